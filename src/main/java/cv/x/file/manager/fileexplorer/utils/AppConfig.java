package cv.x.file.manager.fileexplorer.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.storage2.Preferences;

/**
 * The application: keeps the static instance that the app uses as its Context, and the shared
 * preferences wrapper.
 */
public class AppConfig extends Application {

    private static AppConfig instance;
    public static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new Preferences(this);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /** The app's default SharedPreferences (settings such as CACHE_SIZE). */
    public SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
