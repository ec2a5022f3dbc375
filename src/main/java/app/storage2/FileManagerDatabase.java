/*
 * Stores the app's saved data in one SQLite database: tabs, SMB connections, hidden paths, recycle
 * bin entries, cloud connections and behaviours. getInstance hands out one shared helper. Each
 * data method opens the database with getWritableDatabase, runs a single insert, delete or query,
 * maps rows to or from the plain model classes, and closes the database before it returns.
 * onCreate builds every table, and onUpgrade rebuilds the local tables while keeping the cloud and
 * behaviour data. Every insert uses CONFLICT_REPLACE, so a row whose primary key already exists
 * replaces the old row.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.file.FileBrowserUtils;
import app.entry.FileInfo;

import app.behavior.Behavior;
import app.behavior.BehaviorType;
import app.storage.StorageType;

import app.core.StorageLocation;

import app.cloud.CloudEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide SQLite helper. Each method opens the database, does one operation, then closes it
 * again; the methods are synchronized, so one thread never closes it under another.
 */
public class FileManagerDatabase extends SQLiteOpenHelper {
    /**
     * Set once by getInstance; volatile so a thread that skips the lock still sees a fully built
     * helper.
     */
    private static volatile FileManagerDatabase instance = null;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS, so onUpgrade can call onCreate after dropping only
        // some tables, and the tables it kept are left as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS tab(tab_no INTEGER PRIMARY KEY,path TEXT,home TEXT)");
        // ip_addr is the key, so there is one row per address; anonym and favorite hold the text
        // "true" or "false" as insertSmbConnection writes them.
        db.execSQL("CREATE TABLE IF NOT EXISTS smb_connections(" +
                "ip_addr TEXT PRIMARY KEY," +
                "con_name TEXT," +
                "username TEXT," +
                "pwd TEXT," +
                "domain TEXT," +
                "sharename TEXT," +
                "anonym TEXT," +
                "favorite TEXT," +
                "smb_path TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS hidden_files(" +
                "files_path_id TEXT PRIMARY KEY," +
                "files_path TEXT" +
                ")");
        // recycle_id is an INTEGER PRIMARY KEY, so SQLite fills it in when an insert leaves it
        // out. getRecycleItems reads the other columns by position 1 to 5, so their order here
        // must stay as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS recycle_bin(" +
                "recycle_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "original_path TEXT," +
                "trash_path TEXT," +
                "size TEXT," +
                "modified_time TEXT" +
                ")");
        createCloudTable(db);
        createBehaviorTable(db);
    }

    // Local tables are dropped and recreated; the cloud connection table is kept and gets the newer columns.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The onCreate call at the end recreates these four tables empty, so their rows are lost
        // on every version change.
        db.execSQL("DROP TABLE IF EXISTS tab");
        db.execSQL("DROP TABLE IF EXISTS recycle_bin");
        db.execSQL("DROP TABLE IF EXISTS smb_connections");
        db.execSQL("DROP TABLE IF EXISTS hidden_files");
        // When an older database has no cloud table at all, it is created with every column and no
        // ALTER is needed.
        if (tableExists("es_cloud_connections", db) == false) {
            createCloudTable(db);
        } else {
            // ALTER TABLE fails if a column already exists, as on any table that has them. The
            // errors are swallowed, so such a table still gets the rest of the upgrade.
            try {
                db.execSQL("ALTER TABLE es_cloud_connections ADD COLUMN server TEXT;");
                db.execSQL("ALTER TABLE es_cloud_connections ADD COLUMN port INTEGER;");
                db.execSQL("ALTER TABLE es_cloud_connections ADD COLUMN transport_protocol TEXT;");
                db.execSQL("ALTER TABLE es_cloud_connections ADD COLUMN description TEXT;");
                db.execSQL("ALTER TABLE es_cloud_connections ADD COLUMN person_name TEXT;");
            } catch (Exception e) {
            }
        }
        // The behaviour table is only created if absent, so stored behaviours survive the upgrade.
        createBehaviorTable(db);
        // Recreates the four dropped tables; the createCloudTable and createBehaviorTable calls
        // inside it find their tables present and change nothing.
        onCreate(db);
    }

    public FileManagerDatabase(Context context) {
        // Database file name and schema version. Raising the version makes SQLiteOpenHelper call
        // onUpgrade the next time an older database is opened, while a fresh install goes through
        // onCreate.
        super(context, "FILE_MANAGER", null, 6);
    }

    /**
     * Double-checked locking: the unlocked check keeps the common path free of the lock, and the
     * second check stops two threads that both saw null from building two helpers. Only the
     * context from the first call is used; later arguments are ignored.
     */
    public static FileManagerDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManagerDatabase.class) {
                if (instance == null) {
                    instance = new FileManagerDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks the name up in sqlite_master. Any matching row means the table exists, and a null
     * cursor counts as absent. The finally block closes the cursor on every return path.
     */
    private boolean tableExists(final String tableName, final SQLiteDatabase db) {
        final String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
        final Cursor c = db.rawQuery(sql, null);
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void createCloudTable(SQLiteDatabase db) {
        // The key is the three columns together, so one account can hold several roots, and the
        // same account name can appear under different connection types.
        db.execSQL("CREATE TABLE IF NOT EXISTS es_cloud_connections(" +
                "connection_type TEXT," +
                "account_name TEXT," +
                "unique_id TEXT," +
                "path TEXT," +
                "name TEXT," +
                "nick_names TEXT, " +
                "server TEXT, " +
                "port INTEGER, " +
                "transport_protocol TEXT, " +
                "description TEXT, " +
                "person_name TEXT, " +
                "PRIMARY KEY (connection_type,account_name,unique_id)" +
                ")");
    }

    public void createBehaviorTable(SQLiteDatabase db) {
        // The key is behaviour type, storage type and path, so each path keeps one row per pair of
        // types.
        db.execSQL("CREATE TABLE IF NOT EXISTS es_behavior(" +
                "bh_type TEXT ," +
                "es_type TEXT ," +
                "path TEXT," +
                "es_value TEXT," +
                "es_attr TEXT," +
                "es_attr1 TEXT, " +
                "PRIMARY KEY (bh_type,es_type,path)" +
                ")");
    }

    /**
     * A row with the same behaviour type, storage type and path is replaced. Enum names are
     * stored, so getBehaviors can turn them back into constants with valueOf.
     */
    public synchronized void insertBehavior(Behavior behavior) {
        ContentValues values = new ContentValues();
        values.put("bh_type", behavior.getBehaviorType().name());
        values.put("es_type", behavior.getStorageType().name());
        values.put("path", behavior.getPath());
        values.put("es_value", behavior.getValue());
        values.put("es_attr", behavior.getAttribute());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("es_behavior", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Maps every row of the given behaviour type back to a Behavior; an empty table gives an empty
     * list. valueOf throws IllegalArgumentException if a stored name no longer matches an enum
     * constant.
     */
    public synchronized List<Behavior> getBehaviors(BehaviorType behaviorType) {
        List<Behavior> behaviors = new ArrayList<Behavior>();
        String selectQuery = "Select * FROM es_behavior WHERE bh_type = \'"+behaviorType.name()+"\'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String bh_type = cursor.getString(cursor.getColumnIndex("bh_type"));
                        String es_type = cursor.getString(cursor.getColumnIndex("es_type"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String es_value = cursor.getString(cursor.getColumnIndex("es_value"));
                        String es_attr = cursor.getString(cursor.getColumnIndex("es_attr"));
                        String es_attr1 = cursor.getString(cursor.getColumnIndex("es_attr1"));
                        Behavior behavior = new Behavior(BehaviorType.valueOf(bh_type), StorageType.valueOf(es_type));
                        behavior.setPath(path);
                        behavior.setValue(es_value);
                        behavior.setAttribute(es_attr);
                        behaviors.add(behavior);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return behaviors;
    }

    /**
     * Only the two types are matched, so every path stored for that pair is deleted, not just the
     * path of the argument.
     */
    public synchronized void deleteBehavior(Behavior behavior) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "bh_type = ? and es_type = ? ";
        db.delete("es_behavior", whereClause, new String[]{behavior.getBehaviorType().name(), behavior.getStorageType().name()});
        db.close();
    }

    /**
     * Matches the full primary key, so at most one row is removed.
     */
    public synchronized void deleteCloudConnection(StorageLocation storageLocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "connection_type = ? and account_name = ? and unique_id = ? ";
        db.delete("es_cloud_connections", whereClause, new String[]{storageLocation.getType().name(), storageLocation.getAccountId(), storageLocation.getRootId()});
        db.close();
        // Posted after the database is closed, whether or not a row matched.
        EventBus.getDefault().post(new CloudEvents.CloudConnectionEvent(storageLocation));
    }

    /**
     * Writes only six columns. REPLACE deletes the old row before inserting the new one, so a
     * replaced row loses any server, port, protocol, description or person_name it had.
     */
    public synchronized void insertCloudConnection(StorageLocation storageLocation) {
        ContentValues values = new ContentValues();
        values.put("connection_type", storageLocation.getType().name());
        values.put("account_name", storageLocation.getAccountId());
        values.put("unique_id", storageLocation.getRootId());
        values.put("path", storageLocation.getPath());
        values.put("name", storageLocation.getName());
        values.put("nick_names", storageLocation.getDisplayName());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("es_cloud_connections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** The saved connections of this type, as insertCloudConnection wrote them. */
    public synchronized List<StorageLocation> getCloudConnections(StorageType type) {
        List<StorageLocation> connections = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The enum name is passed as a bound parameter, and try-with-resources closes the cursor
        // before db.close below.
        try (Cursor cursor = db.rawQuery("Select * FROM es_cloud_connections WHERE connection_type = ?", new String[]{type.name()})) {
            while (cursor.moveToNext()) {
                // Built from the type argument rather than the stored connection_type; the query
                // already forces the two to match.
                StorageLocation location = new StorageLocation(type, cursor.getString(cursor.getColumnIndex("path")),
                        cursor.getString(cursor.getColumnIndex("name")));
                location.setAccountId(cursor.getString(cursor.getColumnIndex("account_name")));
                location.setRootId(cursor.getString(cursor.getColumnIndex("unique_id")));
                location.setDisplayName(cursor.getString(cursor.getColumnIndex("nick_names")));
                connections.add(location);
            }
        }
        db.close();
        return connections;
    }

    @Override
    public synchronized void close() {
        try {
            getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * recycle_id is left out, so SQLite assigns a new one and each call adds a row. trash_path is
     * the recycle bin folder plus the file name: a file named a.txt gets recycleBinPath +
     * "/a.txt".
     */
    public synchronized void insertRecycleItem(FileInfo recycleItem) {
        ContentValues values = new ContentValues();
        values.put("name", recycleItem.getFileName());
        values.put("original_path", recycleItem.getPath());
        values.put("trash_path", FileBrowserUtils.recycleBinPath + "/" + recycleItem.getFileName());
        // RecycleItem.fromFile later parses this value with Long.parseLong, so it must read as a
        // whole number.
        values.put("size", recycleItem.getSize());
        values.put("modified_time", recycleItem.getModifiedTime());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("recycle_bin", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * deleteHiddenFile matches rows on this same path string.
     */
    public synchronized void insertHiddenFile(HiddenFile hiddenFile) {
        ContentValues values = new ContentValues();
        values.put("files_path", hiddenFile.getPath());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("hidden_files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * ip_addr is the primary key, so saving a connection whose address is already stored
     * overwrites that row. This matches SmbConnection.equals, which compares only the address.
     */
    public synchronized void insertSmbConnection(SmbConnection smbConnection) {
        ContentValues values = new ContentValues();
        values.put("ip_addr", smbConnection.getIpAddr());
        values.put("con_name", smbConnection.getConName());
        values.put("username", smbConnection.getUsername());
        values.put("pwd", smbConnection.getPassword());
        values.put("domain", smbConnection.getDomain());
        values.put("sharename", smbConnection.getShareName());
        // Booleans are stored as the text "true" or "false"; the readers turn them back with
        // Boolean.parseBoolean.
        values.put("anonym", String.valueOf(smbConnection.isAnonym()));
        values.put("favorite", String.valueOf(smbConnection.isFavorite()));
        values.put("smb_path", smbConnection.getSmbPath());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("smb_connections", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Returns one SmbConnection per stored row; an empty table gives an empty list because
     * getCount is zero.
     */
    public synchronized List<SmbConnection> getSmbConnections() {
        List<SmbConnection> smbConnections = new ArrayList<SmbConnection>();
        String selectQuery = "Select * FROM smb_connections";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    do {
                        SmbConnection smbConnection = new SmbConnection();
                        smbConnection.setIpAddr(cursor.getString(cursor.getColumnIndex("ip_addr")));
                        smbConnection.setConName(cursor.getString(cursor.getColumnIndex("con_name")));
                        smbConnection.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                        smbConnection.setPassword(cursor.getString(cursor.getColumnIndex("pwd")));
                        smbConnection.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
                        // If reading sharename or anonym throws, anonym is set to false and the
                        // share name stays unset.
                        try {
                            smbConnection.setShareName(cursor.getString(cursor.getColumnIndex("sharename")));
                            // Boolean.parseBoolean returns false for null or for any text other
                            // than "true" (ignoring case), so a missing value reads as false.
                            smbConnection.setAnonym(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("anonym"))));
                        } catch (Exception e) {
                            smbConnection.setAnonym(false);
                        }

                        try {
                            smbConnection.setFavorite(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("favorite"))));
                        } catch (Exception e) {
                            smbConnection.setFavorite(false);
                        }

                        smbConnection.setSmbPath(cursor.getString(cursor.getColumnIndex("smb_path")));
                        smbConnections.add(smbConnection);
                    } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return smbConnections;
    }

    /**
     * Turns each row into a HiddenFile with its id and path. On an empty table the getCount check
     * skips the loop, giving an empty list.
     */
    public synchronized List<HiddenFile> getHiddenFiles() {
        List<HiddenFile> hiddenFiles = new ArrayList<HiddenFile>();
        String selectQuery = "Select * FROM hidden_files";
        Log.d("hidden", "getHiddenFiles: hideeen files 1");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Log.d("hidden", "getHiddenFiles: hideeen files 2");
                do {
                    Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
                    HiddenFile hiddenFile = new HiddenFile();
                    hiddenFile.setFileId(cursor.getString(cursor.getColumnIndex("files_path_id")));
                    hiddenFile.setPath(cursor.getString(cursor.getColumnIndex("files_path")));
                    hiddenFiles.add(hiddenFile);
                    Log.d("hidden", "getHiddenFiles: hideeen files 3");
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return hiddenFiles;
    }

    /**
     * Returns null when no row has this address. ip_addr is the primary key, so at most one row
     * matches and the loop builds at most one object.
     */
    public synchronized SmbConnection getSmbConnection(String ipAddr) {
        String selectQuery = "Select * FROM smb_connections WHERE ip_addr= ?";
        Cursor cursor = null;
        SmbConnection smbConnection = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ipAddr)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    do {

                        smbConnection = new SmbConnection();
                        smbConnection.setIpAddr(cursor.getString(cursor.getColumnIndex("ip_addr")));
                        smbConnection.setConName(cursor.getString(cursor.getColumnIndex("con_name")));
                        smbConnection.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                        smbConnection.setPassword(cursor.getString(cursor.getColumnIndex("pwd")));
                        smbConnection.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
                        try {
                            smbConnection.setShareName(cursor.getString(cursor.getColumnIndex("sharename")));
                            smbConnection.setAnonym(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("anonym"))));
                        } catch (Exception e) {
                            smbConnection.setAnonym(false);
                        }

                        try {
                            smbConnection.setFavorite(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("favorite"))));
                        } catch (Exception e) {
                            smbConnection.setFavorite(false);
                        }

                        smbConnection.setSmbPath(cursor.getString(cursor.getColumnIndex("smb_path")));
                    } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return smbConnection;
    }

    /**
     * Matches on the path string, so the HiddenFile passed in needs only its path set.
     */
    public synchronized void deleteHiddenFile(HiddenFile hiddenFile) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "files_path = ?";
        db.delete("hidden_files", whereClause, new String[]{hiddenFile.getPath()});
        db.close();
    }

    /**
     * Each row becomes a RecycleItem, read by column position: recycle_id is at 0 and the other
     * columns follow the CREATE TABLE order from 1 to 5.
     */
    public synchronized ArrayList<RecycleItem> getRecycleItems() {
        ArrayList<RecycleItem> recycleItems = new ArrayList<RecycleItem>();
        String selectQuery = "Select * FROM recycle_bin";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    do {
                        // Writes the whole cursor to the verbose log on every row.
                        Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
                        RecycleItem recycleItem = new RecycleItem();
                        recycleItem.setName(cursor.getString(1));
                        recycleItem.setOriginalPath(cursor.getString(2));
                        recycleItem.setTrashPath(cursor.getString(3));
                        recycleItem.setSize(cursor.getString(4));
                        recycleItem.setModifiedTime(cursor.getString(5));
                        recycleItems.add(recycleItem);
                    } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return recycleItems;
    }

    /**
     * Removes every row whose original_path equals the argument.
     */
    public synchronized void deleteRecycleItem(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "original_path = ?";
        db.delete("recycle_bin", whereClause, new String[]{path});
        db.close();
    }
}
