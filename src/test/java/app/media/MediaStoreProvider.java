package app.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Host stand-in for the MediaStore provider, which Robolectric does not have: one SQLite table of
 * files that answers the images/video/audio/files URIs with the projection, selection, arguments,
 * sort order and limit/offset the caller passes; like the device's provider, deleting a row deletes
 * its file. Tests register it and add files to it.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds an existing file as the media scanner would (media type from the MIME type). */
    public void add(File file, String mime) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("mime_type", mime);
        row.put("media_type", mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0);
        row.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        // The album of a track is its folder.
        row.put("album_id", String.valueOf(file.getParent().hashCode()));
        row.put("album", file.getParentFile().getName());
        db.insert("files", null, row);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, album_id TEXT, album TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) args = Bundle.EMPTY;
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
            sort = String.join(", ", args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS))
                    + (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : "");
        }
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        int type = type(uri);
        if (type > 0) builder.appendWhere("media_type=" + type);
        // A row's own Uri ends with its _id.
        if (uri.getLastPathSegment().matches("\\d+")) builder.appendWhere((type > 0 ? " AND " : "") + "_id=" + uri.getLastPathSegment());
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /** content://media/external/{images,audio,video}/media (1, 2, 3) or content://media/external/file (0). */
    private static int type(Uri uri) {
        return java.util.Arrays.asList("file", "images", "audio", "video").indexOf(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (type(uri) > 0) values.put("media_type", type(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /** Deletes the matching rows and, as the device's provider does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor rows = select(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(1)).delete();
                deleted += db.delete("files", "_id=" + rows.getLong(0), null);
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
