/*
 * Builds Iconics font-icon drawables from the application context held by AppConfig, tinted with a
 * given colour or the default grey and sized in dp.
 */
package icons;

import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Drawables from the community-material icon font (Iconics).
 */
public class IconHelper {

    private static final int DEFAULT_COLOR = 0xFF757575;
    private static final int DEFAULT_SIZE_DP = 24;

    public static Drawable getIcon(IIcon icon) {
        // Default colour at 24 dp; the 0 passed here selects DEFAULT_COLOR in the overload below.
        return getIcon(icon, 0, DEFAULT_SIZE_DP);
    }

    /**
     * color 0 stands for the default grey.
     */
    public static Drawable getIcon(IIcon icon, int color, int sizeDp) {
        // Because 0 means default, the fully transparent colour 0x00000000 cannot be asked for.
        return new IconicsDrawable(AppConfig.getContext(), icon)
                .color(color == 0 ? DEFAULT_COLOR : color)
                .sizeDp(sizeDp);
    }

}
