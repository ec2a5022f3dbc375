/*
 * Drives MainActivity under Robolectric as a user would: it opens internal storage from the home
 * storage card, then sorts, opens, shares, creates, renames, pastes, picks, trashes, restores and
 * deletes files in the Docs folder that setUp writes. Each step acts, then polls with idle() until
 * the background listing or service result shows up, because loads and file work run on other
 * threads. Robolectric only records the services the screen starts, so the tests take each started
 * intent and run the service themselves. Rows are found by laying out the RecyclerView and
 * matching their firstline text.
 */
package app.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.media.MediaStoreProvider;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.DeleteService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;

/** Browsing the internal storage from the home dashboard's storage card, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    /**
     * Runs after every test. Several tests poll EventBus.getDefault() for sticky events, so what
     * one test leaves on the bus must not reach the next.
     */
    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    /**
     * This is the external storage directory, used to build the paths the tests expect.
     */
    private File root;

    /**
     * Grants storage and media permissions so the app can list storage, and registers StatFs
     * figures (1000 blocks, 500 free) for the storage card. Docs gets three files of 300, 10 and
     * 100 bytes, so by name the order is a, b, c and by size it is b, c, a.
     */
    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        File docs = new File(root, "Docs");
        docs.mkdirs();
        write(new File(docs, "a_big.txt"), 300);
        write(new File(docs, "b_small.txt"), 10);
        write(new File(docs, "c_mid.txt"), 100);
    }

    @Test
    public void openFolderSortBySizeKeptForFolderAndBack() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        assertTrue(names(list).toString(), names(list).contains("Docs"));

        click(list, "Docs");
        // Docs opens sorted by name, ascending.
        assertEquals(List.of("a_big.txt", "b_small.txt", "c_mid.txt"), names(list));

        main.presenter.sortBySize();
        idle();
        List<String> bySize = names(list);
        // With sizes 300, 10 and 100, a size sort gives a, c, b descending or b, c, a ascending.
        // Either direction passes; the test only fixes that size, not name, decides the order.
        assertTrue(bySize.toString(), bySize.equals(List.of("a_big.txt", "c_mid.txt", "b_small.txt"))
                || bySize.equals(List.of("b_small.txt", "c_mid.txt", "a_big.txt")));

        main.onBackPressed();
        idle();
        assertTrue(names(list).contains("Docs"));
        click(list, "Docs");
        // Leaving Docs and opening it again must keep the size order chosen inside it.
        assertEquals(bySize, names(list));
    }

    @Test
    public void tapOpensFileInViewerSheetSharesItAndFolderPropertiesCountItsFiles() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        click(list, "c_mid.txt");
        // Tapping a file starts a viewer intent typed text/plain, whose data URI comes from the
        // app's .fileprovider authority.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(main.getPackageName() + ".fileprovider", view.getData().getAuthority());

        AppSteps.tapSheetItem(row(list, "c_mid.txt").findViewById(R.id.properties), main.getString(R.string.share));
        // With no app yet registered for ACTION_SEND, Share ends in the no_app_found toast.
        assertEquals(main.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        // A mail activity with a SEND text/plain filter becomes the single share target.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        AppSteps.tapSheetItem(row(list, "c_mid.txt").findViewById(R.id.properties), main.getString(R.string.share));
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        assertEquals(1, targets.getAdapter().getItemCount());
        targets.getChildAt(0).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mail, send.getComponent());
        // Choosing that target sends the viewer's URI as EXTRA_STREAM, addressed explicitly to
        // that component.
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Goes back to the storage root, where the Docs row itself has a properties button.
        main.onBackPressed();
        idle();
        AppSteps.tapSheetItem(row(list, "Docs").findViewById(R.id.properties), main.getString(R.string.properties));
        List<String> texts = new ArrayList<>();
        View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Measures and lays out the dialog window at 1080 wide and up to 1920 tall so its views
        // have been laid out before their texts are collected.
        properties.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        properties.layout(0, 0, 1080, properties.getMeasuredHeight());
        AppSteps.collectTexts(properties, texts);
        // 410 is the folder total (300 + 10 + 100 bytes), and 3 is its file count.
        assertTrue(texts.toString(), texts.contains(Formatter.formatFileSize(main, 410)));
        assertTrue(texts.toString(), texts.contains("3"));
    }

    @Test
    public void menuCreatesFolderAndFileAndSheetRenames() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // The popup button opens a sheet with create folder and create file items, and each of
        // them opens a name sheet.
        AppSteps.tapSheetItem(list.getView().findViewById(R.id.popup), main.getString(R.string.create_folder));
        typeAndConfirm("Trips");
        AppSteps.tapSheetItem(list.getView().findViewById(R.id.popup), main.getString(R.string.create_file));
        typeAndConfirm("plan.txt");
        assertTrue(new File(root, "Docs/Trips").isDirectory());
        assertTrue(new File(root, "Docs/plan.txt").isFile());
        assertTrue(names(list).containsAll(List.of("Trips", "plan.txt")));

        // Rename is reached from the row's properties sheet.
        AppSteps.tapSheetItem(row(list, "plan.txt").findViewById(R.id.properties), main.getString(R.string.rename));
        typeAndConfirm("route.txt");
        // The rename's change event comes 600 ms after the rename, from a background thread.
        for (int i = 0; i < 20 && !names(list).contains("route.txt"); i++) idle();
        assertTrue(new File(root, "Docs/route.txt").isFile());
        assertFalse(new File(root, "Docs/plan.txt").exists());
        assertTrue(names(list).toString(), names(list).contains("route.txt"));
    }

    @Test
    public void longPressBelowAnAdRowSelectsThatRow() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // An ad row at the top, as the list's scroll listener inserts one once an ad has loaded.
        list.adapter.insertFile(0, adRow());
        // The ad row shifts c_mid.txt down by one position. A subtitle showing 100 bytes proves
        // the long press selected c_mid.txt despite that shift.
        row(list, "c_mid.txt").findViewById(R.id.item_layout).performLongClick();
        idle();
        assertEquals(Formatter.formatFileSize(main, 100), list.subtitleView.getText().toString());
    }

    @Test
    public void gridSpansFollowTheListSetLater() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // Switches the listing to the grid before the new list is set.
        list.getView().findViewById(R.id.grid).performClick();
        idle();
        ArrayList<FileInfo> files = new ArrayList<>(list.files);
        files.add(adRow());
        list.adapter.setFiles(files);
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // The copy has the ad appended at position 3, after the three files. A span of 3 there
        // shows the span lookup reads the list given to setFiles after the grid switch.
        assertEquals(3, ((GridLayoutManager) rows.getLayoutManager()).getSpanSizeLookup().getSpanSize(3));
    }

    /**
     * Builds an ad entry: a FileInfo around a NativeAd whose headline is "Ad", whose other assets
     * are null and whose destroy does nothing.
     */
    private static FileInfo adRow() {
        return new FileInfo(new NativeAd() {
            public String getHeadline() { return "Ad"; }
            public String getCallToAction() { return null; }
            public Image getIcon() { return null; }
            public Double getStarRating() { return null; }
            public String getAdvertiser() { return null; }
            public void destroy() { }
        });
    }

    /** Types the name into the open name sheet and confirms it. */
    private static void typeAndConfirm(String name) {
        // The name sheet is the latest dialog, and its stop_button confirms the typed name.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.name_input)).setText(name);
        sheet.findViewById(R.id.stop_button).performClick();
        idle();
    }

    @Test
    public void pasteOverANameThatExistsAsksAndOverwrites() throws Exception {
        // Other already holds a 5-byte a_big.txt, so pasting the 300-byte one there clashes by
        // name.
        File other = new File(root, "Other/a_big.txt");
        other.getParentFile().mkdirs();
        write(other, 5);
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // The long press selects a_big.txt and copy marks it for pasting. Going back and opening
        // Other keeps that pending copy for the paste button.
        row(list, "a_big.txt").findViewById(R.id.item_layout).performLongClick();
        idle();
        list.getView().findViewById(R.id.copy).performClick();
        main.onBackPressed();
        idle();
        click(list, "Other");
        list.getView().findViewById(R.id.paste).performClick();
        idle();

        Dialog conflict = ShadowDialog.getLatestDialog();
        // The conflict dialog's hide_button reads Overwrite, and tapping it starts
        // PasteFileService.
        assertEquals(main.getString(R.string.overwrite), ((TextView) conflict.findViewById(R.id.hide_button)).getText().toString());
        conflict.findViewById(R.id.hide_button).performClick();
        Intent intent = shadowOf(main).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is run here.
        Robolectric.buildService(PasteFileService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && other.length() != 300; i++) idle();
        assertEquals(300, other.length());
        // A single file in Other means the paste replaced the old file instead of adding a second
        // copy.
        assertEquals(1, other.getParentFile().list().length);
    }

    @Test
    public void pickRequestReturnsTappedFile() {
        // ACTION_GET_CONTENT for any type opens the app for picking, where a tapped file ends the
        // activity with a result.
        MainActivity main = start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        click(list, "c_mid.txt");

        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The result is a file URI of the tapped path, not the fileprovider URI that the viewer
        // receives.
        assertEquals(Uri.fromFile(new File(root, "Docs/c_mid.txt")), shadowOf(main).getResultIntent().getData());
    }

    @Test
    public void deleteMovesSelectionToRecycleBinUnlessDeleteIsTickedAndRestoreTakesItOut() throws IOException {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // With the box unticked, a_big.txt and b_small.txt go to the recycle bin through
        // PasteFileService, and the wait watches b_small.txt appear there.
        confirmDelete(main, list, false, "a_big.txt", "b_small.txt");
        File trashed = new File(FileBrowserUtils.recycleBinPath, "b_small.txt");
        runStartedService(main, PasteFileService.class, trashed);
        assertTrue(new File(FileBrowserUtils.recycleBinPath, "a_big.txt").exists());
        assertEquals(List.of("c_mid.txt"), names(list));

        // Ticked, c_mid.txt goes through DeleteService, which removes it without putting it in the
        // bin.
        confirmDelete(main, list, true, "c_mid.txt");
        File deleted = new File(root, "Docs/c_mid.txt");
        runStartedService(main, DeleteService.class, deleted);
        assertFalse(new File(FileBrowserUtils.recycleBinPath, "c_mid.txt").exists());

        // Screens put on the back stack before home stay under the bin.
        for (int item : new int[]{R.id.function, R.id.fav, R.id.home, R.id.trash}) {
            // Visits the drawer items function, fav, home and then trash in turn.
            main.openDrawer();
            main.findViewById(R.id.nav_drawer).findViewById(item).performClick();
            idle();
        }
        FileListFragment bin = main.getFileListFragment();
        // The bin lists both trashed files by name.
        assertEquals(List.of("a_big.txt", "b_small.txt"), names(bin));

        restore(main, bin, "b_small.txt");
        // Restore runs PasteFileService, which brings b_small.txt back to Docs and so out of the
        // bin.
        runStartedService(main, PasteFileService.class, new File(root, "Docs/b_small.txt"));
        assertFalse(trashed.exists());
        // The bin reloads its list (empty for a moment) once the restore has run.
        for (int i = 0; i < 20 && !names(bin).equals(List.of("a_big.txt")); i++) idle();
        assertEquals(List.of("a_big.txt"), names(bin));
        main.openDrawer();
        main.findViewById(R.id.nav_drawer).findViewById(R.id.trash).performClick();
        idle();
        // Opening the bin again from the drawer shows the same single file.
        assertEquals(List.of("a_big.txt"), names(main.getFileListFragment()));

        // A restore to a path that is taken again fails and keeps the file in the bin.
        write(new File(root, "Docs/a_big.txt"), 5);
        restore(main, main.getFileListFragment(), "a_big.txt");
        // A failed restore makes no file appear or vanish, so the wait is for the sticky
        // PasteFailedEvent instead.
        Robolectric.buildService(PasteFileService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 100 && EventBus.getDefault().getStickyEvent(PasteFileService.PasteFailedEvent.class) == null; i++) idle();
        // The 5-byte file in Docs is untouched.
        assertEquals(5, new File(root, "Docs/a_big.txt").length());
        assertTrue(new File(FileBrowserUtils.recycleBinPath, "a_big.txt").exists());
        main.openDrawer();
        main.findViewById(R.id.nav_drawer).findViewById(R.id.trash).performClick();
        idle();
        // row throws an AssertionError when a_big.txt is not listed, so this line checks that the
        // bin still shows it.
        row(main.getFileListFragment(), "a_big.txt");
    }

    /** Taps Restore in the action sheet of a row of the bin. */
    private static void restore(MainActivity main, FileListFragment bin, String name) {
        // The row's properties button opens the bin's action sheet.
        row(bin, name).findViewById(R.id.properties).performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // Position 0 is built and bound directly from the sheet's adapter instead of being taken
        // from laid-out children. It is checked to be Restore before it is clicked.
        RecyclerView.ViewHolder restore = sheet.getAdapter().createViewHolder(sheet, 0);
        sheet.getAdapter().bindViewHolder(restore, 0);
        assertEquals(main.getString(R.string.restore), ((TextView) restore.itemView).getText().toString());
        restore.itemView.performClick();
    }

    @Test
    public void deletingAFolderForGoodKeepsThePhotosOfAFolderWithALikeName() throws IOException {
        // media.add puts both photos into the provider that register returns.
        MediaStoreProvider media = MediaStoreProvider.register();
        File trip = new File(root, "Trip_1/a.jpg");
        // The folder names differ where Trip_1 has an underscore. SQL LIKE treats an underscore as
        // any one character, so a LIKE pattern built from Trip_1 would also match Trip21.
        File other = new File(root, "Trip21/b.jpg");
        for (File photo : new File[]{trip, other}) {
            photo.getParentFile().mkdirs();
            write(photo, 10);
            media.add(photo, "image/jpeg");
        }
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        confirmDelete(main, list, true, "Trip_1");
        runStartedService(main, DeleteService.class, trip.getParentFile());
        // Waits up to 40 rounds for the sticky DeleteDoneEvent, so the check runs after the
        // service reports it is done.
        for (int i = 0; i < 40 && EventBus.getDefault().getStickyEvent(DeleteService.DeleteDoneEvent.class) == null; i++) idle();

        // The photo in Trip21 must survive.
        assertTrue(other.exists());
    }

    @Test
    public void aDeleteForGoodOfAFileRemovedMeanwhileEndsWithAFailureNotice() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        FileListFragment list = openInternalStorage(main);
        click(list, "Docs");
        // Confirming starts DeleteService, but its intent is run only after the file has been
        // removed.
        confirmDelete(main, list, true, "c_mid.txt");
        // Another app removes the file before the delete runs.
        assertTrue(new File(root, "Docs/c_mid.txt").delete());
        Robolectric.buildService(DeleteService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);

        // Expects the delete_failed message through AppSteps.notice.
        AppSteps.notice(main.getString(R.string.delete_failed));
    }

    /** Long-presses the first name, taps the others, then deletes the selection. */
    private static void confirmDelete(MainActivity main, FileListFragment list, boolean forGood, String... names) {
        // The long press starts selection, so the following plain taps add rows to the selection
        // instead of opening them.
        row(list, names[0]).findViewById(R.id.item_layout).performLongClick();
        idle();
        for (int i = 1; i < names.length; i++) click(list, names[i]);
        list.getView().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A ticked check_view deletes for good, while unticked sends the selection to the recycle
        // bin.
        if (forGood) ((CheckBox) confirm.findViewById(R.id.check_view)).setChecked(true);
        confirm.findViewById(R.id.stop_button).performClick();
        idle();
    }

    /** Runs the service the screen started, until the file it works on has come or gone. */
    private static void runStartedService(MainActivity main, Class<? extends Service> type, File changed) {
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // existed is read before the service runs, so the same helper can wait for a file to
        // appear (in the bin) or disappear (deleted).
        boolean existed = changed.exists();
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // The helper waits up to 100 idle rounds, about 50 s of real time, then asserts that the
        // file's state flipped.
        for (int i = 0; i < 100 && changed.exists() == existed; i++) idle();
        assertTrue(changed.exists() != existed);
    }

    private static MainActivity start(Intent intent) {
        // Makes MainActivity the explicit target, so the caller's action (MAIN or GET_CONTENT)
        // reaches it.
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return main;
    }

    private static FileListFragment openInternalStorage(MainActivity main) {
        RecyclerView storages = main.findViewById(R.id.storageRv);
        // Clicks the storage card of the first row in the home storage list, then returns the
        // listing fragment that opens.
        storages.getLayoutManager().findViewByPosition(0).findViewById(R.id.storage_card).performClick();
        idle();
        return main.getFileListFragment();
    }

    private static void click(FileListFragment list, String name) {
        row(list, name).findViewById(R.id.item_layout).performClick();
        idle();
    }

    /** The row with this name, once the listing (loaded in the background) shows it. */
    private static View row(FileListFragment list, String name) {
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        for (int attempt = 0; attempt < 40; attempt++) {
            // Called first for its layout pass, so rows bound since the last attempt are children
            // by now. 40 attempts with idle() between them take about 20 s of real time at most.
            names(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                TextView text = row.findViewById(R.id.firstline);
                if (text != null && name.equals(text.getText().toString())) return row;
            }
            idle();
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    private static List<String> names(FileListFragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // A measure spec of 0 is UNSPECIFIED. The layout at 1080×1920 then creates the rows that
        // fit that area, and only those rows are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.firstline);
            // Rows without a firstline view, such as ad rows, are skipped.
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    private static void idle() {
        // The listings load on background threads and post back to the main looper.
        for (int i = 0; i < 10; i++) {
            // Each idle() advances the main looper clock by 10 s in 1-second steps and sleeps 0.5
            // s in total, giving other threads time to post back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes, since only the length matters to the tests.
            out.write(new byte[bytes]);
        }
    }
}
