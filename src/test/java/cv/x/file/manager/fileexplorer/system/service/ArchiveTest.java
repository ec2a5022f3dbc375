/*
 * Exercises archives through the file list. It compresses a folder with a password and extracts it
 * with a wrong and then the right password, stops a compression midway, browses a zip opened from
 * another app and copies an entry out, and extracts tar.gz and hand-built RAR files. The archive
 * services never run on their own: runStartedService takes the app's last started-service intent,
 * calls onHandleIntent directly on the test thread, then onDestroy, and idles. clickSheetItem
 * drives the action sheets and confirm the name/password dialog; entry, read and write come from
 * PasteFileServiceTest.
 */
package cv.x.file.manager.fileexplorer.system.service;

import static cv.x.file.manager.fileexplorer.system.service.PasteFileServiceTest.entry;
import static cv.x.file.manager.fileexplorer.system.service.PasteFileServiceTest.read;
import static cv.x.file.manager.fileexplorer.system.service.PasteFileServiceTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import app.apps.FileListFragment;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

/** Archives as the user makes and opens them from the file list. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @After
    public void newEventBus() throws Exception {
        // Drops the default EventBus so subscribers such as StopOnProgress and this test's screens
        // see no events from the next test.
        AppSteps.newEventBus();
    }

    /** Runs the compress or extract service the app has just started, as the system would. */
    private static void runStartedService(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedService();
        // The class is chosen from the intent's component; any intent not naming CompressService
        // is run as ExtractService.
        if (CompressService.class.getName().equals(intent.getComponent().getClassName())) {
            CompressService service = Robolectric.buildService(CompressService.class, intent).create().get();
            // onHandleIntent runs on the test thread, so the archive work has ended before this
            // method returns.
            service.onHandleIntent(intent);
            service.onDestroy();
        } else {
            ExtractService service = Robolectric.buildService(ExtractService.class, intent).create().get();
            service.onHandleIntent(intent);
            service.onDestroy();
        }
        ShadowLooper.idleMainLooper();
        // Fails if the service left a channel of no importance, where a device would show nothing.
        AppSteps.assertNoBlockedChannel();
    }

    /** Presses the item with this title in the open action sheet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void clickSheetItem(String title) {
        // A fresh view holder is created and bound for each adapter position rather than reading
        // laid-out children, so an item is found whether or not the sheet's list has been laid
        // out.
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        RecyclerView.Adapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(items, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (title.contentEquals(((TextView) holder.itemView).getText())) {
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no position's text equals the title.
        throw new AssertionError("no sheet item " + title);
    }

    /** Types into the open name/password sheet (a null name keeps the one it shows) and confirms. */
    private static void confirm(String name, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The password field is always set; an empty string asks for no password.
        if (name != null) ((EditText) dialog.findViewById(R.id.name_input)).setText(name);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        dialog.findViewById(R.id.stop_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void compressesAFolderWithAPasswordAndExtractsItFromItsSheetAfterAskingForIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        write(new File(docs, "a.txt"), "first");
        write(new File(docs, "sub/b.txt"), "second");
        File out = new File(root, "Out");
        out.mkdirs();
        MainActivity main = AppSteps.startApp();

        // openInternalStorage returns the list fragment directly, so the test needs no storage
        // card.
        FileListFragment list = main.presenter.openInternalStorage();
        AppSteps.idle();
        AppSteps.row(list, "Docs").findViewById(R.id.properties).performClick();
        clickSheetItem(main.getString(R.string.compress));
        // A null name keeps the suggested one, so the archive appears as Docs.zip beside the
        // folder.
        confirm(null, "secret");
        runStartedService(main);

        File zip = new File(root, "Docs.zip");
        // zip4j reads the archive's header to confirm encryption was applied.
        assertTrue(new net.lingala.zip4j.core.ZipFile(zip).isEncrypted());

        // Moved into Out so extraction lands there, where the archive is the only other entry.
        assertTrue(zip.renameTo(new File(out, "Docs.zip")));
        AppSteps.row(list, "Out").performClick();
        AppSteps.idle();
        AppSteps.row(list, "Docs.zip").findViewById(R.id.properties).performClick();
        clickSheetItem(main.getString(R.string.extract));
        // The first run only asks for a password; the dialog titled with the password string must
        // appear.
        runStartedService(main);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.password), ((TextView) asked.findViewById(R.id.title)).getText().toString());
        confirm(null, "wrong");
        runStartedService(main);
        // A wrong password writes nothing and asks again.
        assertEquals(Arrays.asList("Docs.zip"), Arrays.asList(out.list()));
        // The new prompt must be a different, showing dialog and not the first one left over.
        assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        confirm(null, "secret");
        runStartedService(main);

        // Both files come back under Docs, keeping the sub folder.
        assertEquals("first", read(new File(out, "Docs/a.txt")));
        assertEquals("second", read(new File(out, "Docs/sub/b.txt")));
        // The extracted Docs folder must also show in the Out listing; row throws if it never
        // appears.
        AppSteps.row(list, "Docs");
    }

    /** The user's tap on the compress sheet's stop button, once the sheet shows the first file. */
    public static class StopOnProgress {
        /**
         * Read once when the subscriber is made, so it holds whichever dialog was latest when it
         * was registered, after confirm.
         */
        final Dialog sheet = ShadowDialog.getLatestDialog();

        @Subscribe
        public void onEvent(CompressService.CompressProgressEvent e) {
            // EventBus delivers in the posting thread by default, which here is the test thread
            // inside onHandleIntent, so the stop is pressed while compression runs.
            sheet.findViewById(R.id.stop_button).performClick();
        }
    }

    @Test
    public void aCompressionStoppedFromItsSheetKeepsNoArchiveAndEndsAsCancelled() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Docs/a.txt"), "first");
        MainActivity main = AppSteps.startApp();
        FileListFragment list = main.presenter.openInternalStorage();
        AppSteps.idle();
        AppSteps.row(list, "Docs").findViewById(R.id.properties).performClick();
        clickSheetItem(main.getString(R.string.compress));
        // An empty password asks for a plain archive.
        confirm(null, "");
        // Registered after confirm, so the captured dialog is the one the compression shows.
        EventBus.getDefault().register(new StopOnProgress());
        runStartedService(main);

        assertFalse(new File(root, "Docs.zip").exists());
        // The sticky failure event must be marked as cancelled, and no Docs.zip may be kept.
        assertTrue(EventBus.getDefault().getStickyEvent(CompressService.CompressFailedEvent.class).cancelled);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.firstline)).getText().toString());
        }
        // Sorted so the comparison ignores the order the list shows rows in.
        Collections.sort(names);
        return names;
    }

    @Test
    public void opensAZipViewedWithTheAppFolderByFolderAndCopiesAFileOutOfIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File zip = new File(root, "Holiday.zip");
        new File(root, "Saved").mkdirs();
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip)) {
            // Each entry's content is its own name, so a copied file's text shows which entry it
            // came from.
            for (String name : new String[]{"readme.txt", "photos/a.jpg", "photos/trip/b.jpg"}) {
                out.putArchiveEntry(new ZipArchiveEntry(name));
                out.write(name.getBytes());
                out.closeArchiveEntry();
            }
        }
        AppSteps.startApp();

        // Another app views the zip: the system resolves the intent to the app's screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        // The package manager resolves the view intent to the app's activity, whose package and
        // class are then set on the intent to start it explicitly.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view.setClassName(target.packageName, target.name)).setup().visible().get();
        AppSteps.idle();
        FileListFragment list = main.getFileListFragment();
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // Only the top level shows: photos, taken from the entry paths, and readme.txt.
        assertEquals(Arrays.asList("photos", "readme.txt"), names(rows));

        AppSteps.row(list, "photos").performClick();
        AppSteps.idle();
        assertEquals(Arrays.asList("a.jpg", "trip"), names(rows));

        AppSteps.row(list, "a.jpg").findViewById(R.id.item_layout).performLongClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.copy).performClick();
        // The copied entry is pasted into Saved on internal storage, and PasteFileService is run
        // from the recorded intent.
        list = main.presenter.openInternalStorage();
        AppSteps.idle();
        AppSteps.row(list, "Saved").performClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.paste).performClick();
        AppSteps.idle();
        Intent paste = shadowOf(main).getNextStartedService();
        Robolectric.buildService(PasteFileService.class, paste).create().startCommand(0, 1);
        File copied = new File(root, "Saved/a.jpg");
        // Waits up to 100 idle rounds for the copy to appear.
        for (int i = 0; i < 100 && !copied.exists(); i++) AppSteps.idle();
        assertEquals("photos/a.jpg", read(copied));
    }

    /** A RAR 4 archive holding one stored (uncompressed) file, built byte by byte. */
    private static void writeRar(File rar, String name, String text) throws IOException {
        // Builds a 13-byte main header and a file header of 32 bytes plus the name, both
        // little-endian and each given its CRC by withHeaderCrc, and writes them after a fixed
        // leading byte sequence, followed by the raw data and a fixed trailing byte sequence. The
        // file header stores the data length twice, the CRC32 of the data, the header's total size
        // and the name's length.
        byte[] data = text.getBytes();
        byte[] fileName = name.getBytes();
        CRC32 crc = new CRC32();
        crc.update(data);
        // The first two bytes are left zero here and filled with the CRC by withHeaderCrc.
        ByteBuffer file = ByteBuffer.allocate(32 + fileName.length).order(ByteOrder.LITTLE_ENDIAN);
        file.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + fileName.length))
                .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                .putInt(0x5A210000).put((byte) 20).put((byte) 0x30).putShort((short) fileName.length)
                .putInt(0x20).put(fileName);
        ByteBuffer main = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        main.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
        try (FileOutputStream out = new FileOutputStream(rar)) {
            out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            out.write(withHeaderCrc(main.array()));
            out.write(withHeaderCrc(file.array()));
            out.write(data);
            out.write(new byte[]{(byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00});
        }
    }

    /**
     * Computes CRC32 over every byte after the first two and stores its low 16 bits little-endian
     * in those two bytes; for a CRC of 0x1A2B3C4D, header[0] becomes 0x4D and header[1] 0x3C.
     */
    private static byte[] withHeaderCrc(byte[] header) {
        CRC32 crc = new CRC32();
        crc.update(header, 2, header.length - 2);
        header[0] = (byte) crc.getValue();
        header[1] = (byte) (crc.getValue() >> 8);
        return header;
    }

    @Test
    public void extractsTarGzAndRarArchives() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File tarGz = new File(root, "backup.tar.gz");
        // The tar holds a directory entry followed by a file entry inside it, all gzip-compressed.
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tarGz)))) {
            out.putArchiveEntry(new TarArchiveEntry("logs/"));
            out.closeArchiveEntry();
            TarArchiveEntry log = new TarArchiveEntry("logs/day.txt");
            // A tar entry declares its size before its data, so this must equal the 5 bytes of
            // "first".
            log.setSize(5);
            out.putArchiveEntry(log);
            out.write("first".getBytes());
            out.closeArchiveEntry();
        }
        File rar = new File(root, "notes.rar");
        // The stored name uses a backslash separator, and extraction must turn it into the folder
        // notes holding c.txt.
        writeRar(rar, "notes\\c.txt", "second");
        MainActivity main = AppSteps.startApp();
        File out = new File(root, "Out");
        out.mkdirs();

        // extractArchive is called on the presenter directly, skipping the sheet, and each
        // extraction's service is run before the next starts.
        main.presenter.extractArchive(entry(tarGz), entry(out));
        runStartedService(main);
        main.presenter.extractArchive(entry(rar), entry(out));
        runStartedService(main);

        assertEquals("first", read(new File(out, "logs/day.txt")));
        assertEquals("second", read(new File(out, "notes/c.txt")));
    }
}
