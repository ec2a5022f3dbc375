/*
 * Returns the launcher icon of an installed package, or the app's own launcher icon when the
 * package is not found. The Context is kept in a static field, so one AppIconLoader must be
 * constructed before the static getAppIcon is called.
 */
package app.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cv.x.file.manager.fileexplorer.R;

public class AppIconLoader {

    /**
     * Shared by all callers; each new AppIconLoader replaces it.
     */
    private static Context appContext;

    public AppIconLoader(Context context) {
        appContext = context;
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            return appContext.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Handle case where app not found
            return androidx.core.content.ContextCompat.getDrawable(appContext, R.mipmap.ic_launcher);
        }
    }

}
