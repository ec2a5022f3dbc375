package app.file;

import android.os.Environment;

/**
 * Static helpers and paths shared by the file browser.
 */
public class FileBrowserUtils {

    /**
     * The folder that deleted files are moved into.
     */
    public static String recycleBinPath = Environment.getExternalStorageDirectory() + "/.recycle_bin";
}
