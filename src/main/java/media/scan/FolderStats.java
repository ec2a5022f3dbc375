/*
 * Counts files and bytes per direct subfolder of a folder, using MediaStore rows rather than
 * walking the disk. summarizeSubfolders queries every row at least two levels below the folder. It
 * groups those rows by their first path segment under the folder into FolderSummary objects, which
 * formatSummary renders as a count and a size.
 */
package media.scan;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.apps.ResourceUtils;
import app.file.FileBrowserUtils;

import java.text.NumberFormat;
import java.util.HashMap;

public class FolderStats {
    public static class FolderSummary {
        public int count = 1;
        public long totalSize;

        /**
         * A summary starts from its first file, hence a count of 1.
         */
        public FolderSummary(long len) {
            this.totalSize = len;
        }

        /**
         * Uses the plural string when count is above 1, and joins the count and the formatted size
         * with three spaces.
         */
        public String formatSummary(NumberFormat formatter) {
            String items = count > 1?
                    ResourceUtils.getStringRes(R.string.files) :
                    ResourceUtils.getStringRes(R.string.file);

            String countStr = formatter.format(count) + " " + items;

            return String.format("%s   %s", countStr, Formatter.formatFileSize(AppConfig.getContext(), totalSize));
        }

        public FolderSummary addSize(long size) {
            this.totalSize += size;
            count += 1;
            return this;
        }
    }

    public static HashMap<String, FolderSummary> summarizeSubfolders(String folder) {
        FolderSummary summary;
        String path = FileBrowserUtils.removeTrailingSlash(folder);

        // lastSlash is where the last path segment of the folder begins.
        int lastSlash = path.lastIndexOf('/');

        HashMap<String, FolderSummary> summaryMap = new HashMap<String, FolderSummary>();
        Cursor cur = null;
        try {
            cur = AppConfig.getContext().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{"_data", "_size"},
                    "_data LIKE ?",
                    new String[]{path + "/%/%"},
                    null);
            if (cur != null) {

                // Trace for folder "/sdcard/DCIM": lastSlash is 7 and prefixLen is 13. For
                // "/sdcard/DCIM/Camera/x.jpg", the inner indexOf finds 12 and the outer finds 19,
                // so the key is substring(13, 19), which is "Camera".
                int prefixLen = path.length() + 1;
                while (cur.moveToNext()) {
                    String filePath = cur.getString(0);
                    // name of the direct child folder that contains this file
                    int end = filePath.indexOf('/', filePath.indexOf('/', lastSlash + 1) + 1);
                    // If no further slash follows, the key runs to the end of the path.
                    if (end < 0) {
                        end = filePath.length();
                    }
                    String key = filePath.substring(prefixLen, end);
                    long size = cur.getLong(1);
                    if (summaryMap.containsKey(key)) {
                        summary = summaryMap.get(key);
                        summaryMap.put(key, summary.addSize(size));
                    } else {
                        summaryMap.put(key, new FolderSummary(size));
                    }
                }
                cur.close();
            }
        } catch (Throwable e) {
            // Any failure ends the scan, and the map built so far is still returned.
            if (cur != null) {
                cur.close();
            }
        }
        return summaryMap;
    }

}
