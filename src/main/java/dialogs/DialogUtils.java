package dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Colour and size helpers for the bottom-sheet dialogs.
 */
class DialogUtils {

    /** A colour is light when its perceived brightness is above the middle. */
    static boolean isColorLight(int color) {
        // The weights sum to 1, so darkness runs from 0 to 1. Pure red gives 1 - 0.299 = 0.701,
        // which is dark. Mid grey 128 gives about 0.498, which is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    /** Black on a light colour, white on a dark one. */
    static int getContrastColor(int color) {
        return isColorLight(color) ? Color.BLACK : Color.WHITE;
    }

    /** Primary text colour on the given background (87% of the contrast colour). */
    static int getPrimaryColor(int color) {
        // Alpha 0xDE is 222/255, about 87%, and 0x8A below is 138/255, about 54%. The RGB of the
        // contrast colour is kept.
        return (getContrastColor(color) & 0x00FFFFFF) | 0xDE000000;
    }

    /** Secondary text colour on the given background (54% of the contrast colour). */
    static int getSecondaryColor(int color) {
        return (getContrastColor(color) & 0x00FFFFFF) | 0x8A000000;
    }

    static int dpToPx(int dp) {
        // Adding 0.5 rounds to nearest: 3dp at density 2.625 is 7.875, which gives 8px. The system
        // density is used, not the context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The colour a theme attribute resolves to, or -1 when the theme does not set it. */
    static int resolveColorAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return -1;
        // A reference to a colour resource is resolved through the theme. A direct colour value is
        // already in data.
        if (value.resourceId != 0 && value.type < TypedValue.TYPE_FIRST_COLOR_INT) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }
}
