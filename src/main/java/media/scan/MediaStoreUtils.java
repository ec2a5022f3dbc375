/*
 * Removes rows for deleted files and folders from the MediaStore images, audio, video and files
 * tables. When asked, it follows up with a media-mounted broadcast for external storage.
 * deleteEntry sends directories to a path-pattern delete that covers the folder and everything
 * under it, and sends single files to an id-based delete. deleteItem makes the same call without a
 * broadcast.
 */
package media.scan;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.entry.FileInfo;
import app.explorer.ui.SqlEscaper;
import app.file.FileBrowserUtils;

import java.io.File;

public class MediaStoreUtils {

    public static void deleteItem(FileInfo entry) {
        deleteEntry(entry, false);
    }

    /**
     * Runs the same where clause and argument against all four tables. When asked, it broadcasts
     * after each call, so a caller making two calls sends two broadcasts.
     */
    private static void deleteFromMediaStore(String where, String path, boolean broadcastMediaStoreChange) {
        Context context = AppConfig.getContext();
        String[] args = {path};
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, args);
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, args);
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, args);
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, args);
        if (broadcastMediaStoreChange) {
            broadcastMediaMounted(Environment.getExternalStorageDirectory());
        }
    }

    /**
     * For "/sdcard/Pics", the LIKE pass matches the escaped "/sdcard/Pics/" plus %, and the exact
     * pass matches "/sdcard/Pics". Errors are printed and swallowed.
     */
    public static void deleteFileFromMediaStore(FileInfo file, boolean broadcastMediaStoreChange) {
        try {
            if (!file.getPath().endsWith(File.separator)) {
                // The path is bound as an argument; in the LIKE pattern its wildcards (% and _)
                // are escaped, so only this folder's rows match.
                String escapedPath = SqlEscaper.escapeLike(file.getPath() + "/");
                deleteFromMediaStore("_data LIKE ? escape '/' ", escapedPath + "%", broadcastMediaStoreChange);
                deleteFromMediaStore("_data=? ", file.getPath(), broadcastMediaStoreChange);
                return;
            }
            // The path already ends in a separator, so it serves as the prefix unchanged and is
            // stripped for the exact pass.
            String escapedPath2 = SqlEscaper.escapeLike(file.getPath());
            deleteFromMediaStore("_data LIKE ? escape '/' ", escapedPath2 + "%", broadcastMediaStoreChange);
            deleteFromMediaStore("_data=? ", FileBrowserUtils.removeTrailingSlash(file.getPath()), broadcastMediaStoreChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input does nothing. Otherwise each table is queried for the ids of the exact
     * paths, and each row found is deleted by its id Uri.
     */
    public static void deleteFilesFromMediaStore(String[] paths, boolean broadcastMediaStoreChange) {
        if (paths == null || paths.length == 0) {
            return;
        }
        String fileList = "";
        // Any exception skips the remaining steps without a report.
        try {
            String[] projection = {"_id"};
            Context context = AppConfig.getContext();
            // Builds one placeholder per path, so three paths give "_data=? OR _data=? OR
            // _data=?", matching the paths array passed as arguments.
            for (String path : paths) {
                if (!fileList.equals("")) {
                    fileList = fileList + " OR ";
                }
                fileList = fileList + "_data=?";
            }
            Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, fileList, paths, null);
            if (imageCursor != null) {
                // Walks the cursor from first to after-last, deleting each row through its id
                // appended to the table Uri. The same loop repeats for audio, video and files.
                for (imageCursor.moveToFirst(); !imageCursor.isAfterLast(); imageCursor.moveToNext()) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageCursor.getInt(imageCursor.getColumnIndex("_id"))), null, null);
                }
                imageCursor.close();
            }
            Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, fileList, paths, null);
            if (audioCursor != null) {
                for (audioCursor.moveToFirst(); !audioCursor.isAfterLast(); audioCursor.moveToNext()) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioCursor.getInt(audioCursor.getColumnIndex("_id"))), null, null);
                }
                audioCursor.close();
            }
            Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, fileList, paths, null);
            if (videoCursor != null) {
                for (videoCursor.moveToFirst(); !videoCursor.isAfterLast(); videoCursor.moveToNext()) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCursor.getInt(videoCursor.getColumnIndex("_id"))), null, null);
                }
                videoCursor.close();
            }
            Cursor allFileCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, fileList, paths, null);
            if (allFileCursor != null) {
                for (allFileCursor.moveToFirst(); !allFileCursor.isAfterLast(); allFileCursor.moveToNext()) {
                    context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), allFileCursor.getInt(allFileCursor.getColumnIndex("_id"))), null, null);
                }
                allFileCursor.close();
            }
            // Broadcasts once, after all four tables are done.
            if (broadcastMediaStoreChange) {
                broadcastMediaMounted(Environment.getExternalStorageDirectory());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Directories take the prefix delete so that rows for their contents go too. Files take the
     * exact-path delete.
     */
    public static void deleteEntry(FileInfo entry, boolean broadcastMediaStoreChange) {
        if (entry.isDirectory()) {
            deleteFileFromMediaStore(entry, broadcastMediaStoreChange);
        } else {
            deleteFilesFromMediaStore(new String[]{entry.getPath()}, broadcastMediaStoreChange);
        }
    }

    /**
     * Sends ACTION_MEDIA_MOUNTED for dir as a file Uri, with the absolute path in a "path" extra.
     * Failures are ignored.
     */
    public static void broadcastMediaMounted(File dir) {
        try {
            Context context = AppConfig.getContext();
            Intent mntIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir));
            mntIntent.putExtra("path", dir.getAbsolutePath());
            context.getApplicationContext().sendBroadcast(mntIntent);
        } catch (Exception e) {
        }
    }
}
