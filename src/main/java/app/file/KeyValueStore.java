/*
 * Keeps lists of paths in a private SQLite database, one table per list, each table holding either
 * a PATH column or NAME and PATH columns. createTable must run before a table is written.
 * insertPath removes any row with the same path before adding it, so each path appears once and
 * the newest sits last, and getPaths reads the rows back from last to first.
 */
package app.file;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import app.entry.FileInfo;

import java.util.ArrayList;

public class KeyValueStore {

    SQLiteDatabase database;
    String databaseName;
    Context context;

    String[] defaultDirectories;

    public KeyValueStore(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
        openDatabase();

        // Paths of the standard public folders under the external storage root, such as the DCIM
        // and Downloads folders.
        String start = Environment.getExternalStorageDirectory() + "/";
        defaultDirectories = new String[]{start+
                Environment.DIRECTORY_DCIM, start + Environment.DIRECTORY_DOWNLOADS,
                start+Environment.DIRECTORY_MOVIES,
                start+Environment.DIRECTORY_MUSIC, start+Environment.DIRECTORY_PICTURES,};
    }


    public void addToHistory(FileInfo fileInfo){
        // History uses the one-column layout, so it is written with mode 0.
        this.insertPath(null, fileInfo.getPath(), "HISTORY_TABLE", 0);
    }


    public void insertPath(String displayName, String path, String location, int mode)
    {


        try
        {
            // Dropping the existing row first moves a re-added path to the end.
            database.execSQL("DELETE FROM " + location + " WHERE PATH=?", new Object[]{path});
        }
        catch (Exception e)
        {

        }

        try
        {
            // mode must match the layout given to createTable: 0 for one column, anything else for
            // name then path.
            if (mode == 0)
                database.execSQL("INSERT INTO " + location + " VALUES(?);", new Object[]{path});
            else
                database.execSQL("INSERT INTO " + location + " VALUES(?,?);", new Object[]{displayName, path});
        }
        catch (Exception e)
        {

            // On a failed insert the database is reopened and the delete and insert are tried once
            // more; a second failure is only logged.
            this.openDatabase();
            // First of all drop any items that match the current rows.
            try
            {
                database.execSQL("DELETE FROM " + location + " WHERE PATH=?", new Object[]{path});
                if (mode == 0)
                    database.execSQL("INSERT INTO " + location + " VALUES(?);", new Object[]{path});
                else
                    database.execSQL("INSERT INTO " + location + " VALUES(?,?);", new Object[]{displayName, path});
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

        }
    }

    public void close(){
        database.close();
    }

    public void createTable(String tableName, int mode) {
        if (mode == 0) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (PATH VARCHAR)");
        } else {
           database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (NAME VARCHAR,PATH VARCHAR)");
        }
    }

    public void openDatabase()
    {
        try {
            database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

        } catch (Exception e) {
            // If opening fails, database keeps its earlier value, which is null when it was never
            // opened.
            Toast.makeText(context, "Unable to connect", Toast.LENGTH_SHORT).show();

        }

    }

    public ArrayList<String> getPaths(String location)
    {
        Cursor c = database.rawQuery("SELECT * FROM " + location, null);
        // On an empty table the loop body still runs once; the read fails, the error is swallowed,
        // and an empty list is returned.
        c.moveToLast();
        ArrayList<String> paths = new ArrayList<>();
        do
        {
            try
            {
                //noinspection ResourceType
                paths.add(c.getString(c.getColumnIndex("PATH")));
            }
            catch (Exception e) {
            }
        } while (c.moveToPrevious());
        c.close();
        return paths;

    }

    public void deletePath(String path, String location) {
        try {
            database.execSQL("DELETE FROM " + location + " WHERE PATH=?", new Object[]{path});
        } catch (Exception e) {

        }

    }

}
