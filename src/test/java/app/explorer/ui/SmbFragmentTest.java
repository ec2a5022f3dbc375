package app.explorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.apps.FileListFragment;
import app.browse.source.SmbStorage;
import app.entry.FileInfo;
import app.storage2.SmbConnection;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.dialog.SmbDialogFragment;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;

/**
 * LAN: a connection added through the SMB dialog is saved and opens the share of a real Samba
 * server on loopback (smbd, started here on 127.0.0.1:445, the port the app's SMB client uses);
 * the share is listed, and PasteFileService copies a file from it and another one to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFragmentTest {

    @After
    public void newEventBus() throws Exception {
        // Gives the next test a new bus from AppSteps instead of the one this test's activity
        // used.
        AppSteps.newEventBus();
    }

    /**
     * smbpasswd -a adds a Samba user for an existing system account, so the current login is used;
     * the same name is typed into the dialog.
     */
    private static final String USER = System.getProperty("user.name");
    private static final String PASSWORD = "lan-test";
    private static File samba;
    private static Process smbd;

    @BeforeClass
    public static void startSamba() throws Exception {
        samba = Files.createTempDirectory("samba").toFile();
        File share = new File(samba, "share");
        File state = new File(samba, "state");
        share.mkdirs();
        state.mkdirs();
        // Nine bytes, the length the copy test later waits for on the local copy.
        Files.write(new File(share, "report.txt").toPath(), "quarterly".getBytes());
        File conf = new File(samba, "smb.conf");
        String s = state.getPath();
        // Binds only to loopback on port 445 without NetBIOS or printing, and points every state,
        // lock, pid and log path into the temporary state folder; the share is writable and open
        // only to USER.
        Files.write(conf.toPath(), ("[global]\nserver role = standalone server\ninterfaces = lo\n"
                + "bind interfaces only = yes\nsmb ports = 445\ndisable netbios = yes\nload printers = no\n"
                + "printcap name = /dev/null\ndisable spoolss = yes\npassdb backend = tdbsam:" + s + "/passdb.tdb\n"
                + "private dir = " + s + "\nstate directory = " + s + "\ncache directory = " + s + "\n"
                + "lock directory = " + s + "\npid directory = " + s + "\nncalrpc dir = " + s + "/ncalrpc\n"
                + "log file = " + s + "/log.%m\n[share]\npath = " + share.getPath() + "\nread only = no\n"
                + "valid users = " + USER + "\n").getBytes());
        // With -s, smbpasswd reads the password twice from stdin, and -c makes it write to the
        // passdb named in the test config.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", USER)
                .redirectErrorStream(true).redirectOutput(new File(samba, "smbpasswd.log")).start();
        passwd.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes());
        // Closing stdin ends the input, so smbpasswd does not wait for more.
        passwd.getOutputStream().close();
        // A nonzero exit fails class setup before smbd is started.
        assertEquals(0, passwd.waitFor());
        // --foreground keeps smbd as this child process, so destroy in stopSamba stops it.
        smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(samba, "smbd.log")).start();
        // Tries to connect up to 100 times, 100 ms apart (about ten seconds); the first connection
        // that succeeds returns.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 445)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // If the port never opens, setup fails with smbd's log text in the message.
        throw new IllegalStateException("smbd did not listen on 127.0.0.1:445: "
                + new String(Files.readAllBytes(new File(samba, "smbd.log").toPath())));
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            // Waits up to ten seconds for smbd to exit before its folder is deleted.
            smbd.waitFor(10, TimeUnit.SECONDS);
        }
        FileUtils.deleteDirectory(samba);
    }

    /** Lets background work (AsyncTasks, bolts tasks, the SMB session) finish, running what it posts. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 polls 50 ms apart (about fifteen seconds); idling the main looper between
        // polls runs what the background work posted to the main thread.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    private static Fragment shown(MainActivity main) {
        // content_frame holds the screen fragment that is currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void type(View dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The drawer's favorites item opens the LAN list (StorageManager.openFavorites). */
    private static SmbFragment openLan(MainActivity main) {
        main.openDrawer();
        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.fav).performClick();
        // Runs one second of main-looper time so the click's fragment change is done before the
        // shown fragment is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (SmbFragment) shown(main);
    }

    /** Taps the listed host with this address (a LAN scan may list others). */
    private static FileListFragment openHost(MainActivity main, SmbFragment lan, String address) throws InterruptedException {
        RecyclerView hosts = lan.getView().findViewById(R.id.smb_recycle_view);
        // Measuring and laying out the list at 1000 by 2000 pixels creates its row views, so
        // getChildAt finds the rows.
        hosts.measure(0, 0);
        hosts.layout(0, 0, 1000, 2000);
        for (int i = 0; i < hosts.getChildCount(); i++) {
            View row = hosts.getChildAt(i);
            // secondLine shows a host's address; only the row with a matching address gets its
            // card clicked.
            if (address.equals(((TextView) row.findViewById(R.id.secondLine)).getText().toString())) {
                row.findViewById(R.id.host_card).performClick();
            }
        }
        // Waits until the shown fragment is a file list that has listed at least one file.
        waitFor(() -> shown(main) instanceof FileListFragment && ((FileListFragment) shown(main)).files != null
                && !((FileListFragment) shown(main)).files.isEmpty());
        FileListFragment browser = (FileListFragment) shown(main);
        assertTrue(browser.getCurrentFileSource() instanceof SmbStorage);
        return browser;
    }

    private static List<String> names(FileListFragment browser) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : browser.files) {
            names.add(file.getFileName());
        }
        return names;
    }

    /** Long-press selects the row, then the copy button puts it on the clipboard. */
    private static void copy(FileListFragment browser, String name) {
        RecyclerView rows = browser.getView().findViewById(R.id.listView);
        // Takes a row's position to be its index in browser.files.
        rows.getLayoutManager().findViewByPosition(names(browser).indexOf(name)).performLongClick();
        browser.getView().findViewById(R.id.copy).performClick();
    }

    /** The paste button runs PasteTask, which starts PasteFileService. */
    private static void paste(MainActivity main, FileListFragment target) throws InterruptedException {
        target.getView().findViewById(R.id.paste).performClick();
        // The started service is only recorded on the shadow, so it is built from the recorded
        // intent and started by hand with flags 0 and start id 1.
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Robolectric.buildService(PasteFileService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void addDialogKeepsWorkingAfterARotation() throws Exception {
        // The controller is kept so recreate can be called on it.
        ActivityController<MainActivity> app = AppSteps.startAppController();
        openLan(app.get()).getView().findViewById(R.id.addSmb).performClick();
        ShadowLooper.idleMainLooper();
        type(dialog(app.get()), R.id.connectionET, "Home");
        // Destroys and recreates the activity as a rotation does; the dialog and its typed name
        // should come back.
        app.recreate();
        ShadowLooper.idleMainLooper();
        // Looked up again by tag, because the earlier view belonged to the destroyed activity.
        View fields = dialog(app.get());
        assertEquals("Home", ((TextView) fields.findViewById(R.id.connectionET)).getText().toString());
        type(fields, R.id.ipET, "10.0.0.7");
        type(fields, R.id.shareNameET, "media");
        fields.findViewById(R.id.create_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The connection is looked up by its address and keeps the name typed before the rotation.
        assertEquals("Home", app.get().database.getSmbConnection("10.0.0.7").getConName());
    }

    private static View dialog(MainActivity main) {
        // The dialog fragment is found by its class name used as the tag.
        return ((SmbDialogFragment) main.getSupportFragmentManager().findFragmentByTag(SmbDialogFragment.class.getName())).getView();
    }

    @Test
    public void addedAndEditedConnectionOpensTheShareAndCopiesFilesFromAndToIt() throws Exception {
        // Seven bytes, placed in external storage to be copied to the share later.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "minutes".getBytes());
        MainActivity main = AppSteps.startApp();
        SmbFragment lan = openLan(main);
        lan.getView().findViewById(R.id.addSmb).performClick();
        ShadowLooper.idleMainLooper();
        SmbDialogFragment dialog = (SmbDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SmbDialogFragment.class.getName());
        View fields = dialog.getView();
        type(fields, R.id.connectionET, "Office");
        type(fields, R.id.ipET, "127.0.0.1");
        type(fields, R.id.shareNameET, "share");
        type(fields, R.id.usernameET, USER);
        type(fields, R.id.passwordET, PASSWORD);
        fields.findViewById(R.id.create_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Saved connections are looked up by IP address.
        SmbConnection saved = main.database.getSmbConnection("127.0.0.1");
        assertEquals("Office", saved.getConName());
        assertEquals("share", saved.getShareName());

        // Edit: the dialog opens filled in, and the saved connection is changed in place.
        RecyclerView hosts = lan.getView().findViewById(R.id.smb_recycle_view);
        hosts.measure(0, 0);
        hosts.layout(0, 0, 1000, 2000);
        // Finds the row by address as openHost does, but clicks its edit button.
        for (int i = 0; i < hosts.getChildCount(); i++) {
            View row = hosts.getChildAt(i);
            if ("127.0.0.1".equals(((TextView) row.findViewById(R.id.secondLine)).getText().toString())) {
                row.findViewById(R.id.edit_smb_connection).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        fields = ((SmbDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SmbDialogFragment.class.getName())).getView();
        assertEquals("127.0.0.1", ((TextView) fields.findViewById(R.id.ipET)).getText().toString());
        type(fields, R.id.connectionET, "Office 2");
        fields.findViewById(R.id.create_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Office 2", main.database.getSmbConnection("127.0.0.1").getConName());
        // The edit replaces the saved connection instead of adding a second one.
        assertEquals(1, main.database.getSmbConnections().size());

        FileListFragment share = openHost(main, lan, "127.0.0.1");
        // The share holds only report.txt, which setup wrote.
        assertEquals("[report.txt]", names(share).toString());
        copy(share, "report.txt");
        // The paste target is the internal storage list, whose files are in the external storage
        // directory, where report.txt is then checked.
        FileListFragment local = main.presenter.openInternalStorage();
        waitFor(() -> local.files != null && local.files.size() > 0);
        paste(main, local);
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        // Waits until the copy reaches the nine bytes of the source file.
        waitFor(() -> report.length() == "quarterly".length());
        assertEquals("quarterly", new String(Files.readAllBytes(report.toPath())));
        // The list reloads on the paste's done event, on the bus's background thread: that reload
        // is let run while the list is still shown (a user takes longer than that to go on).
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);

        // The local list is shown, so notes.txt is copied from it; then the LAN list is opened
        // again to reach the share.
        copy(local, "notes.txt");
        FileListFragment again = openHost(main, openLan(main), "127.0.0.1");
        paste(main, again);
        // The pasted file is checked on disk in the folder smbd serves as the share.
        File copied = new File(samba, "share/notes.txt");
        waitFor(() -> copied.length() == "minutes".length());
        assertEquals("minutes", new String(Files.readAllBytes(copied.toPath())));
    }
}
