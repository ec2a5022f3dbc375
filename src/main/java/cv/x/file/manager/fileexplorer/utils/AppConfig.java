package cv.x.file.manager.fileexplorer.utils;

import android.app.Application;
import android.content.Context;

import app.files.SizeFormatter;
import app.storage2.Preferences;

/**
 * The application: keeps the static instance that the app uses as its Context, and the shared
 * preferences wrapper.
 */
public class AppConfig extends Application {

    private static AppConfig instance;
    public static Preferences preferences;
    private SizeFormatter fileHelper;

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

    public static Context getAppContext() {
        return instance;
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /** The file helper (open, share, delete, dates); the callers name it three ways. */
    public synchronized SizeFormatter getFileHelper() {
        if (fileHelper == null) fileHelper = new SizeFormatter();
        return fileHelper;
    }

    public SizeFormatter getFileRepository() {
        return getFileHelper();
    }

    public SizeFormatter getSizeFormatter() {
        return getFileHelper();
    }
}
