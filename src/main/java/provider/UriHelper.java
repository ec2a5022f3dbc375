/*
 * Looks a file path up in MediaStore, first among audio rows and then among all external files,
 * and returns the content URI built from the first row whose data column equals the path exactly.
 * If neither table has such a row, it returns a plain file URI of the path.
 */
package provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** The MediaStore content URI of a file path (what a ringtone picker hands back). */
public class UriHelper {

    public static Uri getContentUri(String path, Context context) {
        Uri[] tables = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.getContentUri("external")};
        for (Uri table : tables) {
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                // A null or empty cursor fails this check, so the loop moves on to the next table
                // and, after both, to the file URI.
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
        }
        return Uri.fromFile(new File(path));
    }
}
