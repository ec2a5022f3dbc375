/*
 * Remembers the last seen configuration and density in static fields, so each hasConfigChanged
 * call reports whether locale, screen layout, UI mode or density changed since the previous call;
 * reset forgets both.
 */
package app.file;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ConfigurationUtils {
    private static Configuration cachedConfiguration = new Configuration();
    /**
     * -1 matches no real density, so the first check after start or reset reports a change.
     */
    private static int cachedDensity = -1;

    public static boolean hasConfigChanged(Resources resources){
        // updateFrom copies the new values into the cache and returns a mask of the fields that
        // changed.
        int difference = cachedConfiguration.updateFrom(resources.getConfiguration());
        boolean qualifiersChanged = (difference & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE)) != 0;
        boolean densityChanged = cachedDensity != resources.getDisplayMetrics().densityDpi;
        cachedDensity = resources.getDisplayMetrics().densityDpi;
        return densityChanged || qualifiersChanged;
    }

    public static void reset(){
        cachedConfiguration = new Configuration();
        cachedDensity = -1;
    }
}
