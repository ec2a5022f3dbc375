/*
 * Builds a folder named storage in the app's files directory, holding a five-byte a.txt and an
 * empty docs folder, and opens it through SourceFactory as an internal StorageLocation. The test
 * checks the listing, then creates, renames and deletes entries through the FileSource, checking
 * both the disk and the FileChangeEvents that onEvent collects from the default EventBus. The test
 * registers on the bus only after listing, and tearDown unregisters it, so the events list holds
 * exactly the four change events in the order they were posted.
 */
package app.browse.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.StorageLocation;
import app.entry.FileInfo;
import app.storage.StorageType;

/**
 * A local folder opened through SourceFactory: its listing, and create, rename and delete through
 * the FileSource with the FileChangeEvents they post.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSystemTest {

    /**
     * Filled by onEvent in post order: the two creates, then the rename, then the delete, which
     * the test reads by index.
     */
    private final List<FileChangeEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(FileChangeEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // Pairs with the register call in the test, so this instance does not stay subscribed to
        // the process-wide default bus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Linear search by file name that returns null when no entry matches, so a missing child fails
     * as a NullPointerException at the caller's assertion.
     */
    private static FileInfo child(List<FileInfo> files, String name) {
        for (FileInfo file : files) {
            if (file.getFileName().equals(name)) return file;
        }
        return null;
    }

    @Test
    public void listsAndChangesALocalFolder() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        // One mkdirs call creates both storage and storage/docs; it returns false if docs already
        // exists.
        assertTrue(new File(root, "docs").mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(root, "a.txt"))) {
            // Five bytes of text, which is the size asserted for a.txt in the listing.
            out.write("hello".getBytes());
        }
        // Built the way StorageManager.openStorage builds the internal storage location.
        FileSource source = SourceFactory.create(new StorageLocation(StorageType.INTERNAL, root.getAbsolutePath(), null));
        assertTrue(source instanceof LocalFileSystem);
        // The top of the history is the folder the source was opened at, which is the root path
        // passed in.
        FileInfo folder = source.history.top();
        assertEquals(root.getAbsolutePath(), folder.getPath());

        ArrayList<FileInfo> children = source.listAndCache(folder);
        // Exactly two children are expected: a.txt and docs.
        assertEquals(2, children.size());
        FileInfo file = child(children, "a.txt");
        assertEquals(5, file.getSize());
        assertFalse(file.isDirectory());
        assertTrue(child(children, "docs").isDirectory());

        // Registering only here means events starts with the first create, which the index-based
        // checks below rely on.
        EventBus.getDefault().register(this);

        FileInfo created = source.createFile(folder, "new.txt", true);
        assertTrue(new File(root, "new.txt").isFile());
        FileInfo createdFolder = source.createDirectory(folder, "photos", true);
        assertTrue(new File(root, "photos").isDirectory());
        assertEquals(2, events.size());
        assertEquals(FileChangeEvent.ChangeType.CREATED, events.get(0).getType());
        assertEquals("new.txt", events.get(0).getFileInfo().getFileName());
        assertEquals(FileChangeEvent.ChangeType.CREATED, events.get(1).getType());
        assertEquals("photos", events.get(1).getFileInfo().getFileName());

        // The new name is given as a FileInfo with only the file name set; the event then carries
        // the old info under the old name and the new info with the full path under root.
        assertTrue(source.rename(created, new FileInfo().setFileName("renamed.txt"), false, true));
        assertFalse(new File(root, "new.txt").exists());
        assertTrue(new File(root, "renamed.txt").isFile());
        FileChangeEvent renamed = events.get(2);
        assertEquals(FileChangeEvent.ChangeType.MODIFIED, renamed.getType());
        assertEquals("new.txt", renamed.getOldInfo().getFileName());
        assertEquals(new File(root, "renamed.txt").getAbsolutePath(), renamed.getFileInfo().getPath());

        source.delete(createdFolder, true, false, false);
        assertFalse(new File(root, "photos").exists());
        FileChangeEvent deleted = events.get(3);
        assertEquals(FileChangeEvent.ChangeType.DELETED, deleted.getType());
        assertNotNull(deleted.getFileInfo());
        assertEquals("photos", deleted.getFileInfo().getFileName());
        // The rename and the delete each post one event, so the total is four.
        assertEquals(4, events.size());
    }
}
