/*
 * Runs as an AsyncTask. For each entry of the first list passed to execute, it deletes the file or
 * folder tree at the entry's path, then removes the MediaStore files row whose data column equals
 * that path. It reports true only if every entry that existed was deleted.
 */
package tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import app.core.DirectoryReader;
import app.file.FileDeleter;

/**
 * Deletes entries in the background and drops their MediaStore rows, so galleries stop showing
 * them.
 */
public class DeleteTask extends AsyncTask<ArrayList<DirectoryReader>, Void, Boolean> {

    private final ContentResolver contentResolver;
    private final Context context;
    private final boolean rootMode;

    public DeleteTask(ContentResolver contentResolver, Context context, boolean rootMode) {
        this.contentResolver = contentResolver;
        this.context = context;
        this.rootMode = rootMode;
    }

    @SafeVarargs
    @Override
    protected final Boolean doInBackground(ArrayList<DirectoryReader>... lists) {
        // An entry that no longer exists does not make the result false, and its MediaStore row is
        // still removed.
        boolean all = true;
        // Only lists[0] is read, so any further lists passed to execute are ignored.
        for (DirectoryReader entry : lists[0]) {
            File file = new File(entry.getPath());
            if (file.exists() && !FileDeleter.deleteRecursively(file)) {
                all = false;
            }
            contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        }
        return all;
    }

    /** Removes the MediaStore row of a deleted file. */
    public static void removeMediaEntry(Context context, String path) {
        // This is the same row removal as in doInBackground, done on the calling thread.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
