package app.mediaviewer;

import android.text.format.Formatter;

import java.io.File;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

/** Sizes for the junk cleaner: a folder's total size and a readable size text. */
public class FileSizes {

    /** The total size of the files under a folder (or the size of a file). */
    public static long folderSize(File file) {
        // A missing file or folder counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // An unreadable folder (listFiles gives null) counts as 0.
        if (children != null) {
            for (File child : children) {
                // E.g. a folder with files of 100 and 250 bytes gives 350.
                size += folderSize(child);
            }
        }
        return size;
    }

    public static String formatSize(long size) {
        return Formatter.formatFileSize(AppConfig.getInstance(), size);
    }
}
