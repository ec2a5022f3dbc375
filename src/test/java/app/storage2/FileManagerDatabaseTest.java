package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        assertEquals(FileBrowserUtils.recycleBinPath + "/report.pdf", item.getTrashPath());
        assertEquals("2048", item.getSize());

        SmbConnection connection = new SmbConnection("Office NAS", "nas.local");
        connection.setUsername("alice");
        connection.setPassword("secret");
        connection.setShareName("public");
        connection.setFavorite(true);
        db.insertSmbConnection(connection);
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
}
