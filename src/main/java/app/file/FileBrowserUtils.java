package app.file;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;
import dialogs.WaitDialog;

/**
 * Static helpers and paths shared by the file browser.
 */
public class FileBrowserUtils {

    /**
     * The folder that deleted files are moved into.
     */
    public static String recycleBinPath = Environment.getExternalStorageDirectory() + "/.recycle_bin";
    /**
     * Takes recycleBinPath's value when the class loads. Assigning either field later does not
     * change the other.
     */
    public static String trashPath = recycleBinPath;

    /**
     * The premium ("IS_PREMIUM") flag as last read; null makes getCachedFlag read it again.
     */
    public static Boolean cachedFlag;

    /** The folder icon set by the home screen. */
    public static Drawable folderIcon;

    /** Request code of the document-tree (SAF) request sent by requestStorageAccess. */
    public static final int REQUEST_TREE_ACCESS = 3;

    /**
     * Masked to 30 bits, so more than a billion ids can be issued before incrementAndGet passes
     * Integer.MAX_VALUE and turns negative.
     */
    private static final AtomicInteger seed = new AtomicInteger((int) (System.currentTimeMillis() & 0x3fffffff));

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext());
    }

    /** A new id on each call (notification and task ids), started from the clock. */
    public static int getTimeSeed() {
        return seed.incrementAndGet();
    }

    /**
     * An interrupt is swallowed, and the thread's interrupt flag stays cleared.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /** Copy buffer size in bytes. */
    public static int getBufferSize() {
        return 8192;
    }

    public static double roundTo(double value, int places) {
        double scale = Math.pow(10, places);
        // For example, roundTo(3.14159, 2) scales to 314.159, rounds to 314 and returns 3.14.
        // Halves round up.
        return Math.round(value * scale) / scale;
    }

    public static boolean getCachedFlag() {
        // Read once and then cached. Set cachedFlag to null after changing the preference so the
        // new value is picked up.
        if (cachedFlag == null) cachedFlag = prefs().getBoolean("IS_PREMIUM", false);
        return cachedFlag;
    }

    /** Premium users leave with a double back press and see folder sizes without ads. */
    public static boolean isAllowed() {
        return getCachedFlag();
    }

    /** True when running on Firebase Test Lab, where no ads are requested. */
    public static boolean isTestLab() {
        return "true".equals(Settings.System.getString(AppConfig.getContext().getContentResolver(), "firebase.test.lab"));
    }

    public static boolean isShowLastModified() {
        return prefs().getBoolean("showLastModified", true);
    }

    /** The theme chosen in the home sheet (my_preferences/themekey): 1 light, 2 system, 3 dark. */
    public static String currentThemeName() {
        // 2 is the default. Any stored value other than 1 or 3 also gives "system".
        int theme = AppConfig.getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE).getInt("themekey", 2);
        return theme == 1 ? "light" : theme == 3 ? "dark" : "system";
    }

    public static void setFolderIcon(Drawable icon) {
        folderIcon = icon;
    }

    public static void cancelNotification(int id) {
        NotificationManagerCompat.from(AppConfig.getContext()).cancel(id);
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static WaitDialog showProgressDialog(Activity activity) {
        WaitDialog dialog = new WaitDialog(activity).setTitle(R.string.please_wait).setMessage(null).setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String trimOrNull(String text) {
        if (text == null) return null;
        text = text.trim();
        return text.isEmpty() ? null : text;
    }

    /** Joins a folder and a name with one '/'; joinPath(dir, "/") gives "dir/". */
    public static String joinPath(String parent, String name) {
        // An empty or null parent returns name unchanged. Only one slash is stripped on each side,
        // e.g. joinPath("/sdcard/", "/a") gives "/sdcard/a".
        if (TextUtils.isEmpty(parent)) return name;
        if (parent.endsWith("/")) parent = parent.substring(0, parent.length() - 1);
        if (name.startsWith("/")) name = name.substring(1);
        return parent + "/" + name;
    }

    public static String removeTrailingSlash(String path) {
        // A lone "/" is kept, and only one trailing slash is removed.
        if (path != null && path.length() > 1 && path.endsWith("/")) return path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * For example, "/a/b/" gives "/a", "/a" gives "/", and "a" gives "". A null path throws.
     */
    public static String getParentPath(String path) {
        path = removeTrailingSlash(path);
        int i = path.lastIndexOf('/');
        if (i < 0) return "";
        return i == 0 ? "/" : path.substring(0, i);
    }

    public static String getFileName(String path) {
        path = removeTrailingSlash(path);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The MIME type for the name's extension, or the wildcard type when unknown. */
    public static String getMimeType(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The extension is lowercased before lookup, so "IMG.JPG" is looked up as "jpg".
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : "*/*";
    }

    public static String getUriMimeType(Uri uri, Context context) {
        String mime = context.getContentResolver().getType(uri);
        // The content resolver's type wins. The extension of the Uri path is used only when the
        // resolver has none.
        return mime != null ? mime : getMimeType(uri.getPath());
    }

    /** Google Docs, Sheets, Slides, Drawings and the like, which have no bytes of their own. */
    public static boolean isGoogleDocument(String mime) {
        return mime != null && mime.startsWith("application/vnd.google-apps.") && !mime.equals("application/vnd.google-apps.folder");
    }

    public static String md5(String text) {
        try {
            // getBytes uses the platform default charset. %032x restores the leading zeros that
            // BigInteger drops, so the result is always 32 hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getDownloadsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /** The folder for temporary downloads, inside the external cache, which the cache trim keeps. */
    public static String getTempDirectory() {
        File cache = AppConfig.getContext().getExternalCacheDir();
        // The external cache is null while shared storage is unavailable. The internal cache is
        // used then.
        if (cache == null) cache = AppConfig.getContext().getCacheDir();
        return new File(cache, "temp").getAbsolutePath();
    }

    /** The document-tree Uri granted for the storage with this name ("tree_uri_" + name). */
    public static String getSavedTreeUri(String name) {
        return prefs().getString("tree_uri_" + name, null);
    }

    /**
     * Asks for write access to the storage that holds path through the document-tree picker; the
     * activity gets the tree Uri in onActivityResult with REQUEST_TREE_ACCESS.
     */
    public static void requestStorageAccess(Activity activity, String path) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE_ACCESS);
    }

    public static boolean hasUsageStatsPermission() {
        Context context = AppConfig.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts. MODE_DEFAULT gives false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while another service of this app (paste, compress, extract, download, delete) runs. */
    public static boolean isFileManagerServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this lists only the caller's own services. The package check
        // also covers older versions.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            // The cache service is excluded, so its running alone never counts as busy.
            if (info.service.getPackageName().equals(context.getPackageName())
                    && !info.service.getClassName().endsWith("CacheManagerService")) return true;
        }
        return false;
    }
}
