/*
 * Drives the tools hub reached from the drawer's function item, using Robolectric. One test
 * installs fake packages and checks the app list's rows and name order, then backs out before the
 * list loads. Another runs a copy through PasteFileService and watches its progress and
 * cancellation in the process viewer. A third seeds cache, temporary-file and empty-folder junk
 * for the cleaner to list and delete. Each test starts the app through AppSteps, waits for
 * background work by alternating real sleeps with main-looper idling, and reads the shown screen
 * from the content frame through current.
 */
package app.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.entry.ItemDetails;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.service.CompressService;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import me.AppListAdapter;

/**
 * The tools hub from the drawer's "function" item: its app manager listing installed apps, the
 * running operations and the junk cleaner.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Read when JUnit creates the test instance, before the test method runs, so it holds the root
     * directory from before the junk test replaces Environment's static field by reflection.
     */
    private File androidRoot = Environment.getRootDirectory();

    /**
     * Runs after every test: it drops the default EventBus so subscribers such as SlowSource and
     * screens left registered get no later events, then writes the saved root back into
     * Environment.
     */
    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", androidRoot);
    }

    /**
     * Registers a package with the package manager's shadow, giving both PackageInfo and its
     * ApplicationInfo the same package name; the label is set as nonLocalizedLabel, and each row's
     * first line is later expected to show it.
     */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void drawerFunctionOpensToolsThenAppManagerListsInstalledApps() throws Exception {
        // Notes is installed before Atlas, so the order check further down cannot pass on install
        // order alone.
        install("org.example.notes", "Notes");
        install("org.example.atlas", "Atlas");
        MainActivity main = AppSteps.startApp();
        // After the drawer opens, its child at index 1 holds the function entry that opens
        // ToolsFragment.
        main.openDrawer();
        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.function).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof ToolsFragment);

        current(main).getView().findViewById(R.id.tool_apps).performClick();
        List<String> rows = new ArrayList<>();
        // The loader lists the packages on a background thread.
        for (long end = System.currentTimeMillis() + 120_000; !rows.contains("Notes org.example.notes") && System.currentTimeMillis() < end; ) {
            // Each pass advances the main looper 300 ms and sleeps 100 ms of real time for the
            // loader thread, then rebuilds rows from scratch as "label package"; the loop ends
            // once Notes appears or after 120 seconds of wall time.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            // Checked on every pass, so a screen change during loading fails at once instead of
            // running out the 120 s.
            assertTrue(current(main) instanceof AppsFragment);
            RecyclerView list = current(main).getView().findViewById(R.id.list);
            // Measure and layout are called explicitly at a 1080x1920 size so the RecyclerView
            // binds child rows that getChildCount and getChildAt can read.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int j = 0; j < list.getChildCount(); j++) {
                rows.add(((TextView) list.getChildAt(j).findViewById(R.id.firstline)).getText()
                        + " " + ((TextView) list.getChildAt(j).findViewById(R.id.packes)).getText());
            }
        }
        // On failure the message prints every collected row, which shows what the list held at the
        // time.
        assertTrue(rows.toString(), rows.contains("Atlas org.example.atlas"));
        // Sorted by name (the default "sortbyApps" 0).
        assertTrue(rows.toString(), rows.indexOf("Atlas org.example.atlas") < rows.indexOf("Notes org.example.notes"));

        // A search cleared (empty query), then a new listing: each app is listed once.
        AppListAdapter apps = (AppListAdapter) ((RecyclerView) current(main).getView().findViewById(R.id.list)).getAdapter();
        // A one-element array lets the completion lambda set the flag, since a captured local must
        // be effectively final.
        boolean[] filtered = {false};
        // The filter's work and its result callback are delivered through the looper, so the loop
        // below sleeps 20 ms and idles up to 100 times, about 2 s in all, until the callback has
        // set the flag.
        apps.getFilter().filter("", count -> filtered[0] = true);
        for (int i = 0; i < 100 && !filtered[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only the Atlas entry is passed, so after the cleared search the count must be exactly
        // that one entry and no earlier row may remain.
        apps.updateList(List.of(new ItemDetails(0, "Atlas", "", "org.example.atlas", "", "", 0, false, "", false)));
        assertEquals(1, apps.getItemCount());

        // Back at once, before the list starts loading (200 ms after the screen is made).
        main.onBackPressed();
        // The first back press returns to the hub; the apps screen is then opened again and left
        // at once, before its 200 ms delayed load runs.
        ShadowLooper.idleMainLooper();
        current(main).getView().findViewById(R.id.tool_apps).performClick();
        ShadowLooper.idleMainLooper();
        main.onBackPressed();
        // Idling a full second lets the delayed load's time pass after the screen is gone; the hub
        // must still be shown, so the late load neither reopens the apps screen nor throws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(current(main) instanceof ToolsFragment);
    }

    /** A slow source: each step of a copy's progress takes 300 ms. */
    public static class SlowSource {
        /**
         * EventBus delivers in the posting thread by default, so each 300 ms sleep blocks the
         * copy's posting thread and keeps the copy running long enough to see partial progress and
         * press cancel.
         */
        @Subscribe
        public void onEvent(PasteFileService.ProgressEvent event) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the posting thread can still see
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The host's part of binding: the service's own binder for its bind intent. */
    private static <T extends Service> ServiceController<T> bound(Class<T> type, Intent start) {
        // Creates the service, calls its onBind for an explicit intent, and records that binder on
        // the application shadow, so a later bindService with an equal intent connects to this
        // instance; starting the work is left to the caller.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(type, start).create();
        Intent bind = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), service.get().onBind(bind));
        return service;
    }

    @Test
    public void runningOperationsShowACopyAndCancelStopsIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File movie = new File(root, "trip.mp4");
        try (RandomAccessFile file = new RandomAccessFile(movie, "rw")) {
            // setLength sizes the file to 20 << 20 = 20,971,520 bytes without writing data, so the
            // copy takes many progress steps and is still running when cancel is pressed.
            file.setLength(20 << 20);
        }
        new File(root, "Backup").mkdirs();
        MainActivity main = AppSteps.startApp();
        RecyclerView storages = main.findViewById(R.id.storageRv);
        // Position 0 of the storage list is the card that opens the shared storage where trip.mp4
        // lives.
        storages.getLayoutManager().findViewByPosition(0).findViewById(R.id.storage_card).performClick();
        AppSteps.idle();
        Fragment list = current(main);
        // A long click selects the row; copy then puts it on the clipboard, and tapping Backup
        // enters that folder as the paste target.
        AppSteps.row(list, "trip.mp4").findViewById(R.id.item_layout).performLongClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.copy).performClick();
        AppSteps.row(list, "Backup").findViewById(R.id.item_layout).performClick();
        AppSteps.idle();
        list.getView().findViewById(R.id.paste).performClick();
        AppSteps.idle();

        // The paste only records a service start; the test takes that intent and runs the service
        // itself.
        Intent start = shadowOf(main).getNextStartedService();
        ServiceController<PasteFileService> copying = bound(PasteFileService.class, start);
        // The extract and compress services are bound with no start intent and never started, so
        // any bind made to them has a binder to connect to.
        bound(ExtractService.class, null);
        bound(CompressService.class, null);
        // Registered before startCommand so even the first progress event is slowed.
        EventBus.getDefault().register(new SlowSource());
        copying.startCommand(0, 1);
        main.openDrawer();
        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.function).performClick();
        AppSteps.idle();
        current(main).getView().findViewById(R.id.tool_processes).performClick();
        AppSteps.idle();
        View viewer = current(main).getView();
        assertTrue(current(main) instanceof ProcessViewerFragment);
        TextView progress = viewer.findViewById(R.id.progress_value);
        // The total uses the same formatter as the screen with movie.length(), so the check does
        // not depend on how sizes are worded.
        String total = " / " + Formatter.formatFileSize(main, movie.length());
        // Up to 100 rounds of 100 ms looper time plus 100 ms sleep, until the text ends with the
        // total and no longer starts with "0 ", which means some bytes have been copied.
        for (int i = 0; i < 100 && !(progress.getText().toString().endsWith(total) && !progress.getText().toString().startsWith("0 ")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith(total));
        assertEquals("trip.mp4", ((TextView) viewer.findViewById(R.id.file_detail_value)).getText().toString());

        viewer.findViewById(R.id.cancel_button_action).performClick();
        AppSteps.idle();
        assertEquals(main.getString(R.string.cancelled), ((TextView) viewer.findViewById(R.id.status_value)).getText().toString());
        // Child 2 of the view animator is the panel the viewer must show once the copy is
        // cancelled.
        assertEquals(2, ((ViewAnimator) viewer.findViewById(R.id.view_animator)).getDisplayedChild());
        PasteFileService.PasteFailedEvent failed = null;
        // Polls the sticky PasteFailedEvent; a sticky event stays on the bus after posting, so it
        // can be read without subscribing.
        for (int i = 0; i < 100 && failed == null; i++) {
            AppSteps.idle();
            failed = EventBus.getDefault().getStickyEvent(PasteFileService.PasteFailedEvent.class);
        }
        assertNotNull(failed);
        assertTrue(failed.canceled);
        File copy = new File(root, "Backup/trip.mp4");
        // The partial copy in Backup must be shorter than the 20 MiB source, proving the copy
        // stopped before its end.
        assertTrue(copy.length() < movie.length());
    }

    /**
     * Creates missing parent folders and writes size zero bytes, so the file's length equals size;
     * the file is returned for use in one expression.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The junk list's rows ("title size"), each group tapped open in turn. */
    private static List<String> junkRows(RecyclerView list) {
        // The outer bound grows as groups open. Each pass lays the list out again, rebuilds rows
        // from scratch and clicks the row at index at if it has no icon; the last pass has at
        // equal to the row count, so it clicks nothing and only refreshes the rows. Example: two
        // rows where row 0 is a group of three gives pass 0 a click, then pass 1 sees five rows,
        // and passes continue up to at = 5.
        List<String> rows = new ArrayList<>();
        for (int at = 0; at <= rows.size(); at++) {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.junk_title)).getText() + " " + ((TextView) row.findViewById(R.id.junk_size)).getText());
                // A group's row is the one without an icon.
                if (i == at && row.findViewById(R.id.junk_icon) == null) row.performClick();
            }
        }
        return rows;
    }

    @Test
    @Config(shadows = StorageStatsHost.class)
    public void junkCleanerListsTheAppsJunkAndCleanRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the usage-stats app op to this app's uid and package, together with the
        // StorageStatsHost shadow set on the test.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // As on a device, the shared storage is the primary volume, also at /sdcard (beside the
        // Android root, /system).
        File storage = Environment.getExternalStorageDirectory();
        // Registers the shared storage path with ShadowEnvironment as an external directory.
        ShadowEnvironment.addExternalDir(storage.getPath());
        // Both the replaced root and the sdcard link live under one folder next to the app's data
        // folder; @After restores the root from androidRoot.
        File device = new File(app.getDataDir().getParentFile(), "device");
        device.mkdirs();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", new File(device, "system"));
        Files.createSymbolicLink(new File(device, "sdcard").toPath(), storage.toPath());
        // Three kinds of junk are seeded: a 4096-byte file in the app's cache, expected under the
        // app's name; a 2048-byte .tmp file, expected by its own name; and the empty folder Old.
        File cache = write(new File(app.getCacheDir(), "thumbs.bin"), 4096);
        File tmp = write(new File(storage, "Download/part.tmp"), 2048);
        File empty = new File(storage, "Old");
        empty.mkdirs();

        ActivityController<MainActivity> controller = AppSteps.startAppController();
        MainActivity main = controller.get();
        main.findViewById(R.id.layJunks).performClick();
        AppSteps.idle();
        assertTrue(current(main) instanceof JunkCleanerFragment);
        View cleaner = current(main).getView();
        TextView status = cleaner.findViewById(R.id.text_view_scanning_cache);
        // Each AppSteps.idle round is ten pairs of a 50 ms sleep and 1 s of looper time, so this
        // waits up to 100 rounds for the scan to end.
        for (int i = 0; i < 100 && !"Scanning Completed...".contentEquals(status.getText()); i++) AppSteps.idle();
        List<String> rows = junkRows(cleaner.findViewById(R.id.recyclerview_junk_cleaner_parent));
        assertTrue(rows.toString(), rows.contains(main.getString(R.string.app_name) + " " + Formatter.formatFileSize(main, 4096)));
        assertTrue(rows.toString(), rows.contains("part.tmp " + Formatter.formatFileSize(main, 2048)));
        // The empty folder's size is whatever File.length reports for that directory, formatted
        // the same way as on screen.
        assertTrue(rows.toString(), rows.contains("Old " + Formatter.formatFileSize(main, empty.length())));

        cleaner.findViewById(R.id.button_clear_all_junk).performClick();
        // The clean runs on a worker thread; the app itself deletes the residual files and empty folders.
        for (int i = 0; i < 100 && (tmp.exists() || empty.exists()); i++) {
            // Polls up to 100 times at 50 ms until both the .tmp file and the Old folder are gone.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The app has all-files access, so clean asks the system to clear the apps' caches, whose
        // screen pauses the cleaner until the user leaves it.
        ShadowActivity.IntentForResult clear = shadowOf(main).getNextStartedActivityForResult();
        // The app must ask the system to clear other apps' caches with this action.
        assertEquals(StorageManager.ACTION_CLEAR_APP_CACHE, clear.intent.getAction());
        // StorageStatsHost.clearCaches is called while the activity is paused, where the system's
        // clearing screen would act; the result then arrives and resume lets the cleaner finish,
        // given 3 s of looper time.
        controller.pause();
        StorageStatsHost.clearCaches();
        shadowOf(main).receiveResult(clear.intent, Activity.RESULT_OK, null);
        controller.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The app's own cache file must be gone too, along with the .tmp file and the empty
        // folder.
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.junk_clean_successful).getVisibility());
        assertFalse(cache.exists() || tmp.exists() || empty.exists());

        // The clean is remembered: within half an hour the cleaner opens on its success screen.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.layJunks).performClick();
        AppSteps.idle();
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.junk_clean_successful).getVisibility());
    }

    /**
     * The fragment in the content frame, which the tests treat as the visible screen.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
