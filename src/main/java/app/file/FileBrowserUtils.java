package app.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Static helpers and paths shared by the file browser.
 */
public class FileBrowserUtils {

    /**
     * The folder that deleted files are moved into.
     */
    public static String recycleBinPath = Environment.getExternalStorageDirectory() + "/.recycle_bin";

    /** The premium ("ads removed") flag, read once from the preferences; null means read it again. */
    public static Boolean cachedFlag;

    /** The folder icon the lists draw for folders. */
    public static Drawable folderIcon;

    public static boolean getCachedFlag() {
        if (cachedFlag == null) {
            cachedFlag = AppConfig.preferences.getBoolean("IS_PREMIUM", false);
        }
        return cachedFlag;
    }

    /** True on Firebase Test Lab devices, where no ads are loaded. */
    public static boolean isTestLab() {
        return "true".equals(Settings.System.getString(AppConfig.getInstance().getContentResolver(), "firebase.test.lab"));
    }

    /** Premium users get the extras (folder sizes on home, no exit ad). */
    public static boolean isAllowed() {
        return getCachedFlag();
    }

    public static void setFolderIcon(Drawable icon) {
        folderIcon = icon;
    }

    /** Whether lists show the last-modified date of an entry. */
    public static boolean isShowLastModified() {
        return AppConfig.preferences.getBoolean("SHOW_LAST_MODIFIED", true);
    }

    /** An id from the current time, for a task or notification. */
    public static int getTimeSeed() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getUriMimeType(Uri uri, Context context) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type == null ? "*/*" : type;
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
