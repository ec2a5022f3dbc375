/*
 * Holds the package name, display label and icon of one app that OpenWithAdapter renders as a row.
 */
package app.explorer.ui;

import android.graphics.drawable.Drawable;

public class ResolvedApp {
    public String packageName;
    public String label;
    public Drawable icon;

    public ResolvedApp(String pkgName, String label, Drawable icon) {
        this.packageName = pkgName;
        this.label = label;
        this.icon = icon;
    }
}
