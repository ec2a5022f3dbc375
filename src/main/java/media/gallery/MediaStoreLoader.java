/*
 * Queries the external MediaStore files table for one bucket and turns each row into a MediaFile.
 * It returns an empty list when the query gives no cursor.
 */
package media.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the images (and, if asked, the videos) of one MediaStore bucket, newest first, in the
 * column order MediaFile(Cursor) expects: path, date modified, mime, size, orientation.
 */
public class MediaStoreLoader {

    public static Collection<MediaFile> loadBucket(Context context, long bucketId, boolean includeVideo) {
        // With videos the filter reads "media_type IN (?, ?) AND bucket_id = ?", otherwise
        // "media_type = ? AND bucket_id = ?". The argument arrays below must list values in that
        // same order, with the bucket id last.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + (includeVideo ? " IN (?, ?)" : " = ?")
                + " AND " + MediaStore.MediaColumns.BUCKET_ID + " = ?";
        String[] args = includeVideo
                ? new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(bucketId)}
                : new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(bucketId)};
        // MediaFile(Cursor) reads the columns by index in this order, so adding or moving a column
        // here must be matched there.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.ORIENTATION};
        ArrayList<MediaFile> files = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) return files;
        try {
            while (cursor.moveToNext()) {
                files.add(new MediaFile(cursor));
            }
        } finally {
            // Closed in finally so an exception thrown while building a MediaFile does not leave
            // the cursor open.
            cursor.close();
        }
        return files;
    }
}
