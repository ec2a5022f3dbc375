/*
 * Robolectric tests for PasteFileService. Each paste builds a PasteSession of local-file entries,
 * stores it in the static sessions map under an id, and runs onHandleIntent directly with an
 * intent that carries that id. The tests then check the files on disk, the sticky EventBus events
 * and the notifications. They cover a copy under a unique name, an overwrite of a kept folder, a
 * move that removes its source, a move cancelled partway, a missing source, and StreamCopier
 * failing when the last buffered bytes are written out.
 */
package cv.x.file.manager.fileexplorer.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.browse.source.FileChangeEvent;
import app.browse.source.LocalFileSystem;
import app.core.StorageLocation;
import app.entry.FileInfo;
import app.files.StreamCopier;
import app.media.MediaStoreProvider;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PasteFileServiceTest {

    /**
     * Runs after every test: the sticky events these tests read and the subscriber one test
     * registers live on the default EventBus, so each test starts on a new one from AppSteps.
     */
    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    /**
     * Parent folders are made first, so a deep path such as Camera/Album/trip/b.txt can be written
     * in one call.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * Decodes with the platform charset, the same one FileWriter used in write, so texts
     * round-trip.
     */
    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Describes the path as internal storage, the form that session lists, the destination folder
     * and history entries all take.
     */
    static FileInfo entry(File file) {
        FileInfo info = new FileInfo();
        LocalFileSystem.fillFileInfo(file, StorageType.INTERNAL, info);
        return info;
    }

    /** Hands a session to the service the way PasteTask.startPasteService does (replacing the entries named last). */
    private static void paste(File root, File item, File destination, boolean moving, File... replaced) {
        StorageLocation location = new StorageLocation(StorageType.INTERNAL, root.getPath(), "Internal");
        PasteFileService.PasteSession session = new PasteFileService.PasteSession();
        session.sourceSystem = new LocalFileSystem(location);
        session.destSystem = new LocalFileSystem(location);
        session.destSystem.history.push(entry(destination));
        session.files = new ArrayList<>();
        session.files.add(entry(item));
        session.destFolder = entry(destination);
        session.moving = moving;
        session.keptFiles = new ArrayList<>();
        for (File file : replaced) session.keptFiles.add(entry(file));
        // The number itself doesn't matter; it only has to match both the sessions map key and the
        // PASTE_ID extra.
        int pasteId = 4242;
        PasteFileService.getSessions().put(pasteId, session);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteFileService.class);
        intent.putExtra("PASTE_ID", pasteId);
        // create() only runs onCreate. Calling onHandleIntent on the test thread means the paste
        // has finished by the time paste returns, and onDestroy then ends the service.
        PasteFileService service = Robolectric.buildService(PasteFileService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
    }

    @Test
    public void copiesAFolderTreeUnderAUniqueNameOrOverTheFolderItReplacesAndMovesWithoutLeavingTheSource() throws Exception {
        // Holds every test's fake storage inside the app's files folder.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        MediaStoreProvider.register();
        File album = new File(root, "Camera/Album");
        write(new File(album, "a.txt"), "first");
        write(new File(album, "a.jpg"), "photo");
        write(new File(album, "trip/b.txt"), "second");
        File backup = new File(root, "Backup");
        // An existing, empty Backup/Album forces the plain copy to take the next free name, "Album
        // 2".
        new File(backup, "Album").mkdirs();

        paste(root, album, backup, false);

        File copy = new File(backup, "Album 2");
        assertEquals("first", read(new File(copy, "a.txt")));
        assertEquals("second", read(new File(copy, "trip/b.txt")));
        // A copy leaves the source tree in place.
        assertTrue(new File(album, "trip/b.txt").exists());
        assertNotNull(EventBus.getDefault().getStickyEvent(PasteFileService.PasteDoneEvent.class));
        // The "copy complete" notification opens the folder that was pasted into.
        Intent open = shadowOf(AppSteps.notice(RuntimeEnvironment.getApplication().getString(R.string.copy_complete)).contentIntent).getSavedIntent();
        // Robolectric keeps the service's Intent object, to which the service then gives the
        // progress action for its other PendingIntent; a device keeps a copy without it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(open).setAction(null)).setup().get();
        // Lets the activity's posted main-thread work run before its history is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(backup.getPath(), main.getFileListFragment().getHistory().top().getPath());

        // Overwrite: the copy, made under a unique name, is renamed over the folder it replaces.
        paste(root, album, backup, false, new File(backup, "Album"));
        // Backup/Album started empty, so finding a.jpg there shows the copy took the replaced
        // folder's place.
        assertEquals("photo", read(new File(backup, "Album/a.jpg")));

        File archive = new File(root, "Archive");
        archive.mkdirs();
        // Archive has no Album, so the move keeps the original name.
        paste(root, album, archive, true);

        assertEquals("first", read(new File(archive, "Album/a.txt")));
        assertEquals("second", read(new File(archive, "Album/trip/b.txt")));
        // A move removes the whole source folder, its subfolder trip included.
        assertFalse(album.exists());
    }

    /** Cancels the paste as soon as a moved file's source is deleted, between two entries. */
    public static class CancelAfterFirstMove {
        /**
         * Posts the cancel on the first FileChangeEvent, which means after the first of the two
         * entries has moved.
         */
        @Subscribe
        public void onEvent(FileChangeEvent event) {
            EventBus.getDefault().post(new PasteFileService.PasteCancelEvent());
        }
    }

    @Test
    public void aMoveCancelledBetweenTwoEntriesKeepsTheFolderItWouldReplace() throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        File album = new File(root, "Camera/Album");
        write(new File(album, "a.txt"), "first");
        write(new File(album, "b.txt"), "second");
        File old = new File(root, "Backup/Album");
        write(new File(old, "old.txt"), "kept");
        // Stays registered for this test only, because the bus is replaced after it.
        EventBus.getDefault().register(new CancelAfterFirstMove());

        // Moves Camera/Album into Backup, replacing Backup/Album.
        paste(root, album, old.getParentFile(), true, old);

        // The cancel comes before the replacement happens, so old.txt survives. One of the two
        // files is still in the source, so exactly one entry moved.
        assertEquals("kept", read(new File(old, "old.txt")));
        assertEquals(1, album.list().length);
    }

    @Test
    public void aPasteOfAFileThatIsGoneEndsWithAFailureNotice() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        File backup = new File(root, "Backup");
        backup.mkdirs();

        // gone.txt is never created, so reading the source fails.
        paste(root, new File(root, "gone.txt"), backup, false);

        assertNotNull(EventBus.getDefault().getStickyEvent(PasteFileService.PasteFailedEvent.class));
        AppSteps.notice(RuntimeEnvironment.getApplication().getString(R.string.copying_failed));
    }

    @Test
    public void aCopyWhoseBufferedTailCannotBeWrittenFails() {
        // The disk is full when the last buffered bytes are written out.
        OutputStream full = new BufferedOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        assertThrows(IOException.class, () -> StreamCopier.copyStream(new ByteArrayInputStream("minutes".getBytes()), full, null));
    }
}
