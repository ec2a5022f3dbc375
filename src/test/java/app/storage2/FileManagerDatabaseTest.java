package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.behavior.Behavior;
import app.behavior.BehaviorType;
import app.entry.FileInfo;
import app.entry.SortUtils;
import app.entry.ViewModeUtils;
import app.file.FileBrowserUtils;
import app.storage.StorageType;

@RunWith(RobolectricTestRunner.class)
public class FileManagerDatabaseTest {

    @Test
    public void keepsHiddenFilesRecycleItemsSmbConnectionsAndFolderSettings() {
        FileManagerDatabase db = new FileManagerDatabase(RuntimeEnvironment.getApplication());

        HiddenFile hidden = new HiddenFile();
        hidden.setPath("/storage/emulated/0/Private/notes.txt");
        db.insertHiddenFile(hidden);
        assertEquals("/storage/emulated/0/Private/notes.txt", db.getHiddenFiles().get(0).getPath());

        FileInfo deleted = new FileInfo();
        deleted.setPath("/storage/emulated/0/Documents");
        deleted.setFileName("report.pdf");
        deleted.setSize(2048);
        deleted.setModifiedTime(1700000000000L);
        db.insertRecycleItem(deleted);
        RecycleItem item = db.getRecycleItems().get(0);
        assertEquals("/storage/emulated/0/Documents", item.getOriginalPath());
        // The trash path is the recycle bin plus the file name; the folder it came from is kept
        // apart as the original path.
        assertEquals(FileBrowserUtils.recycleBinPath + "/report.pdf", item.getTrashPath());
        // Size comes back as text: 2048 is read as "2048".
        assertEquals("2048", item.getSize());

        SmbConnection connection = new SmbConnection("Office NAS", "nas.local");
        connection.setUsername("alice");
        connection.setPassword("secret");
        connection.setShareName("public");
        connection.setFavorite(true);
        db.insertSmbConnection(connection);
        // Looked up by host, not by connection name.
        SmbConnection saved = db.getSmbConnection("nas.local");
        assertEquals("Office NAS", saved.getConName());
        assertEquals("alice", saved.getUsername());
        assertEquals("public", saved.getShareName());
        assertTrue(saved.isFavorite());
        assertEquals(1, db.getSmbConnections().size());

        // SortUtils keeps the rows it read for the process: a test that listed a folder earlier in
        // this sandbox has filled it, so it is emptied as a new process starts.
        ReflectionHelpers.setStaticField(SortUtils.class, "sortBehaviors", null);
        FileInfo music = new FileInfo();
        music.setPath("/storage/emulated/0/Music");
        music.setStorage(StorageType.INTERNAL);
        db.insertBehavior(new Behavior(BehaviorType.SORTING, StorageType.INTERNAL)
                .setPath(music.getPath()).setValue("2").setSecondaryValue("-1"));
        // The stored value "2" becomes the sort field and the secondary value "-1" the direction.
        SortUtils.SortSetting sort = SortUtils.loadSortSetting(music);
        assertEquals(2, sort.field);
        assertEquals(-1, sort.direction);

        FileInfo pictures = new FileInfo();
        pictures.setPath("/storage/emulated/0/Pictures");
        pictures.setStorage(StorageType.INTERNAL);
        db.insertBehavior(new Behavior(BehaviorType.VIEW_MODES, StorageType.INTERNAL)
                .setPath(pictures.getPath()).setValue(ViewModeUtils.ViewMode.GRID.name()));
        Behavior viewMode = ViewModeUtils.findCustomBehavior(BehaviorType.VIEW_MODES,
                db.getBehaviors(BehaviorType.VIEW_MODES), pictures);
        assertEquals(ViewModeUtils.ViewMode.GRID, ViewModeUtils.ViewMode.valueOf(viewMode.getValue()));
    }

    @Test
    public void upgradeKeepsCloudAccountsAndAddsTheNewerColumns() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("FILE_MANAGER");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table as version 5 had it: no "server" column, and a key of three columns.
        old.execSQL("CREATE TABLE es_cloud_connections(connection_type TEXT, account_name TEXT, unique_id TEXT,"
                + " path TEXT, name TEXT, nick_names TEXT, PRIMARY KEY (connection_type,account_name,unique_id))");
        old.execSQL("INSERT INTO es_cloud_connections VALUES ('GOOGLE_DRIVE', 'a@example.com', 'root', '/', 'Drive', 'Drive')");
        // With version 5 stored, the helper opens the file by upgrading from 5 instead of creating
        // a new schema.
        old.setVersion(5);
        old.close();

        FileManagerDatabase db = new FileManagerDatabase(RuntimeEnvironment.getApplication());
        // The row written before the upgrade must survive it.
        assertEquals(1, db.getCloudConnections(StorageType.GOOGLE_DRIVE).size());
        ContentValues values = new ContentValues();
        values.put("connection_type", "GOOGLE_DRIVE");
        values.put("account_name", "b@example.com");
        values.put("server", "drive.example.com");
        // insert returns -1 on failure; it succeeds only if the upgrade added the "server" column.
        assertTrue(db.getWritableDatabase().insert("es_cloud_connections", null, values) != -1);
    }

    @Test
    public void oneHelperServesTwoThreadsAtOnce() throws Exception {
        // The shared helper, so both threads go through one object and one connection.
        FileManagerDatabase db = FileManagerDatabase.getInstance(RuntimeEnvironment.getApplication());
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                try {
                    // 200 distinct paths, so each insert adds its own row and the final count is
                    // 200.
                    db.insertBehavior(new Behavior(BehaviorType.SORTING, StorageType.INTERNAL).setPath("/sdcard/" + i).setValue("1"));
                } catch (Throwable e) {
                    errors.add(e);
                }
            }
        });
        writer.start();
        for (int i = 0; i < 200; i++) {
            try {
                db.getBehaviors(BehaviorType.SORTING);
            } catch (Throwable e) {
                errors.add(e);
            }
        }
        writer.join();
        // The message lists every error caught on either thread.
        assertEquals(String.valueOf(errors), 0, errors.size());
        assertEquals(200, db.getBehaviors(BehaviorType.SORTING).size());
    }
}
