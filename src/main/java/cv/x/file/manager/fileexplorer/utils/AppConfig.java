package cv.x.file.manager.fileexplorer.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.entry.FileInfo;
import app.file.AppIconLoader;
import app.file.LocaleManager;
import app.files.FileHelper;
import app.storage2.FileManagerDatabase;
import app.storage2.Preferences;

/**
 * The application: keeps the static instance that the app uses as its Context, and the shared
 * preferences wrapper.
 */
public class AppConfig extends Application {

    private static AppConfig instance;
    public static Preferences preferences;
    private FileHelper fileHelper;
    /** Applies the stored app language to each activity's base context. */
    public static LocaleManager contextWrapper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters work for the objects built below. Before onCreate they
        // return null.
        instance = this;
        preferences = new Preferences(this);
        contextWrapper = new LocaleManager(this);
        // Built only for what its constructor does. No reference is kept.
        new AppIconLoader(this);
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

    /** Writes a flag to the default shared preferences (e.g. "IS_PREMIUM"). */
    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, and the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).apply();
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /** The file helper (open, share, delete, dates); the callers name it three ways. */
    public synchronized FileHelper getFileHelper() {
        if (fileHelper == null) fileHelper = new FileHelper();
        return fileHelper;
    }

    public FileHelper getFileRepository() {
        return getFileHelper();
    }

    /** The path of the file or folder the user opened last. */
    public String lastOpenedPath;

    public void onPathOpened(String path) {
        lastOpenedPath = path;
    }

    /** The app's database (recycle bin, hidden files, connections). */
    public FileManagerDatabase getRepository() {
        return FileManagerDatabase.getInstance(this);
    }

    /** Folder listings kept across screens, by path. */
    public final ConcurrentHashMap<String, ArrayList<FileInfo>> fileCache = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, ArrayList<FileInfo>> getCache() {
        return fileCache;
    }

    /** The app's default SharedPreferences (settings such as CACHE_SIZE). */
    public SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
