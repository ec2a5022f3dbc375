package cv.x.file.manager.fileexplorer.utils;

import android.app.Application;
import android.content.Context;

import app.file.AppIconLoader;
import app.files.SizeFormatter;
import app.storage2.FileManagerDatabase;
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
        new AppIconLoader(this);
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

    private SizeFormatter fileRepository;

    /** The file helper: open, open with, share and delete files. */
    public SizeFormatter getFileRepository() {
        if (fileRepository == null) {
            fileRepository = new SizeFormatter();
        }
        return fileRepository;
    }

    /** The same helper, under the name the home dashboard uses. */
    public SizeFormatter getFileHelper() {
        return getFileRepository();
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
}
