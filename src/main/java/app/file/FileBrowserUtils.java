package app.file;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Static helpers and paths shared by the file browser.
 */
public class FileBrowserUtils {

    /**
     * The folder that deleted files are moved into.
     */
    public static String recycleBinPath = Environment.getExternalStorageDirectory() + "/.recycle_bin";

    /** Request code of the document-tree picker opened by requestStorageAccess. */
    public static final int STORAGE_ACCESS_REQUEST = 3;

    /** Whether the plain double-back exit is allowed (premium), instead of the exit dialog. */
    public static boolean isAllowed() {
        return getCachedFlag();
    }

    /** Whether the user granted this app usage access (needed by the junk cleaner). */
    public static boolean hasUsageStatsPermission() {
        Context context = AppConfig.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Asks for write access to the storage that holds path (SD card or USB) through the
     * document-tree picker; MainActivity keeps the granted tree.
     */
    public static void requestStorageAccess(MainActivity activity, String path) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), STORAGE_ACCESS_REQUEST);
    }
}
