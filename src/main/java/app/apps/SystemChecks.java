package app.apps;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/** What the device offers: SDK-level features and root access. */
public class SystemChecks {

    /**
     * The system's clear-cache screen (StorageManager.ACTION_CLEAR_APP_CACHE) exists from API 30
     * and opens only for an app with all-files access.
     */
    public static boolean isClearCacheSupported() {
        // Environment.isExternalStorageManager exists only from API 30, so the SDK check must stay
        // first and short-circuit on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /** Context.getCodeCacheDir exists from API 21. */
    public static boolean isCodeCacheSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Scoped storage applies from API 29. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Document trees (the storage access framework's folder access) exist from API 21. */
    public static boolean isSafAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when an su binary is installed in one of the usual places. */
    public static boolean hasRoot() {
        // Only checks whether one of these files exists. It neither runs su nor learns whether
        // access would be granted.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
