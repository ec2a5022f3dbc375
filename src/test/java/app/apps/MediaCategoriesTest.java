/*
 * Checks the home dashboard's MediaStore-based figures and the media category screens under
 * Robolectric: category sizes, album and track lists, search in Photos, the recent files list, app
 * totals and recent thumbnails. Most tests fill a MediaStoreProvider with files written under
 * external storage, clear static caches that could hold an earlier test's data, and start the app
 * through AppSteps. They then read rendered rows with rows(), which polls until background loads
 * finish, passing the text view ids that hold each row's name and detail.
 */
package app.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.entry.SortUtils;
import app.explorer.ui.CategoryResources;
import app.explorer.ui.MediaCategoryLoader;
import app.media.MediaStoreProvider;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import model.FileGroup;

/** The home grid's category sizes from MediaStore, and Photos: its album, then the album's files. */
@RunWith(RobolectricTestRunner.class)
public class MediaCategoriesTest {

    /**
     * Runs after every test so that event bus state does not carry over into the next test.
     */
    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    /**
     * Writes size zero bytes at the path under external storage, creating folders as needed, and
     * returns the file for media.add.
     */
    private static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void homeGridShowsCategorySizesAndPhotosListsAlbumThenFiles() throws Exception {
        // Photos come to 100 + 200 = 300, videos to 1000, music to 0 and documents to 50 from the
        // PDF. The Download folder holds the PDF and the APK (50 + 70 = 120), and the APK alone is
        // 70.
        MediaStoreProvider media = MediaStoreProvider.register();
        media.add(write("DCIM/Camera/a.jpg", 100), "image/jpeg");
        media.add(write("DCIM/Camera/b.png", 200), "image/png");
        media.add(write("Movies/c.mp4", 1000), "video/mp4");
        media.add(write("Download/d.pdf", 50), "application/pdf");
        media.add(write("Download/e.apk", 70), "application/vnd.android.package-archive");
        // The grid is loaded once per process (a static list); this test's provider must fill it.
        DashboardFragment.cachedItems = null;
        MainActivity main = AppSteps.startApp();

        RecyclerView grid = current(main).getView().findViewById(R.id.recyclerView);
        // Waits until the Photos row is laid out and no detail still reads loading.
        Map<String, String> sizes = rows(grid, R.id.text, R.id.subText, main.getString(R.string.photos));
        assertEquals(sizes.toString(), size(main, 300), sizes.get(main.getString(R.string.photos)));
        assertEquals(sizes.toString(), size(main, 1000), sizes.get(main.getString(R.string.videos)));
        assertEquals(sizes.toString(), size(main, 0), sizes.get(main.getString(R.string.music)));
        assertEquals(sizes.toString(), size(main, 50), sizes.get(main.getString(R.string.documents)));
        assertEquals(sizes.toString(), size(main, 120), sizes.get(main.getString(R.string.Download)));
        assertEquals(sizes.toString(), size(main, 70), sizes.get(main.getString(R.string.apk)));

        click(grid, R.id.text, main.getString(R.string.photos), R.id.view);
        // Opening Photos shows a PHOTO location whose first level lists albums.
        assertEquals(StorageType.PHOTO, ((FileListFragment) current(main)).getCurrentFileSource().getLocation().getType());
        RecyclerView list = current(main).getView().findViewById(R.id.listView);
        Map<String, String> albums = rows(list, R.id.firstline, R.id.secondLine, "Camera");
        assertEquals(albums.toString(), 1, albums.size());
        // The Camera detail is its file count of 2, some non-digit text, then the formatted 300
        // bytes.
        assertTrue(albums.toString(), albums.get("Camera").matches("2 \\D+ " + size(main, 300)));

        click(list, R.id.firstline, "Camera", R.id.item_layout);
        Map<String, String> files = rows(list, R.id.firstline, R.id.secondLine, "b.png");
        assertEquals(files.toString(), size(main, 100), files.get("a.jpg"));
        assertEquals(files.toString(), size(main, 200), files.get("b.png"));
        // Inside Camera each file shows its own size, and only the two images are listed.
        assertEquals(files.toString(), 2, files.size());
    }

    @Test
    public void searchAtThePhotosRootListsTheAlbumsWhoseNameMatches() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        media.add(write("DCIM/Camera/a.jpg", 100), "image/jpeg");
        media.add(write("Pictures/Screenshots/s.png", 10), "image/png");
        DashboardFragment.cachedItems = null;
        MainActivity main = AppSteps.startApp();
        click(current(main).getView().findViewById(R.id.recyclerView), R.id.text, main.getString(R.string.photos), R.id.view);
        RecyclerView list = current(main).getView().findViewById(R.id.listView);
        // Waits until Screenshots is listed, so the search starts from a full album list.
        rows(list, R.id.firstline, R.id.secondLine, "Screenshots");
        ((SearchView) current(main).getView().findViewById(R.id.sv)).setQuery("cam", true);
        // Polls up to 20 idle rounds until Screenshots drops out. The query "cam" still keeps
        // Camera, so the match ignores case.
        for (int i = 0; i < 20 && rows(list, R.id.firstline, R.id.secondLine, "Camera").containsKey("Screenshots"); i++) AppSteps.idle();
        assertEquals("[Camera]", rows(list, R.id.firstline, R.id.secondLine, "Camera").keySet().toString());
    }

    @Test
    public void musicListsAlbumsThenAnAlbumsTracks() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        // Two tracks of 300 and 400 bytes in one folder bring music to 700.
        media.add(write("Music/Road Trip/one.mp3", 300), "audio/mpeg");
        media.add(write("Music/Road Trip/two.mp3", 400), "audio/mpeg");
        DashboardFragment.cachedItems = null;
        MainActivity main = AppSteps.startApp();
        RecyclerView grid = current(main).getView().findViewById(R.id.recyclerView);
        assertEquals(size(main, 700), rows(grid, R.id.text, R.id.subText, main.getString(R.string.music)).get(main.getString(R.string.music)));

        click(grid, R.id.text, main.getString(R.string.music), R.id.view);
        RecyclerView list = current(main).getView().findViewById(R.id.listView);
        String albums = main.getString(R.string.albums);
        // The music root lists two entries, all tracks and albums. A set is compared because their
        // order is not checked here.
        assertEquals(new HashSet<>(Arrays.asList(main.getString(R.string.all_tracks), albums)),
                rows(list, R.id.firstline, R.id.secondLine, albums).keySet());
        click(list, R.id.firstline, albums, R.id.item_layout);
        Map<String, String> rows = rows(list, R.id.firstline, R.id.secondLine, "Road Trip");
        assertEquals(rows.toString(), 1, rows.size());
        // Road Trip shows its 2 tracks and their 700 bytes.
        assertTrue(rows.toString(), rows.get("Road Trip").matches("2 \\D+ " + size(main, 700)));
        click(list, R.id.firstline, "Road Trip", R.id.item_layout);
        // The tracks are listed one.mp3, then two.mp3.
        assertEquals("[one.mp3, two.mp3]", rows(list, R.id.firstline, R.id.secondLine, "two.mp3").keySet().toString());
    }

    @Test
    public void viewAllRecentListsRecentFilesNewestFirst() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        String[] names = {"old.txt", "mid.pdf", "new.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = write("Download/" + names[i], 10 + i);
            // The timestamps are one minute apart with i = 0 the oldest, so newest first is
            // new.jpg, mid.pdf, old.txt.
            file.setLastModified(1_700_000_000_000L + i * 60_000L);
            media.add(file, i == 2 ? "image/jpeg" : "application/octet-stream");
        }
        DashboardFragment.cachedItems = null;
        // The sort rows are cached per process; an earlier test may have cached them before the
        // main screen seeded the recent files' order (newest first).
        Field sortRows = SortUtils.class.getDeclaredField("sortBehaviors");
        // The private static field is nulled through reflection so the main screen seeds the order
        // again for this test.
        sortRows.setAccessible(true);
        sortRows.set(null, null);
        MainActivity main = AppSteps.startApp();
        // View all opens the RECENT_FILES location.
        current(main).getView().findViewById(R.id.txt_view_all_recent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StorageType.RECENT_FILES, ((FileListFragment) current(main)).getCurrentFileSource().getLocation().getType());
        RecyclerView list = current(main).getView().findViewById(R.id.listView);
        assertEquals("[new.jpg, mid.pdf, old.txt]", rows(list, R.id.firstline, R.id.secondLine, "old.txt").keySet().toString());
    }

    @Test
    public void appTotalsCountSystemAppsApartFromUserApps() {
        // Installs three packages: settings and phone are flagged as system, and game is flagged
        // only as on external storage.
        for (String pkg : new String[]{"org.example.settings", "org.example.phone", "org.example.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            // Two system apps, and a user app installed on the SD card.
            info.applicationInfo.flags = pkg.endsWith("game") ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // totals is a static cache in MediaCategoryLoader, cleared so that these packages are
        // counted.
        ReflectionHelpers.setStaticField(MediaCategoryLoader.class, "totals", null);
        MediaCategoryLoader loader = new MediaCategoryLoader(RuntimeEnvironment.getApplication());
        FileGroup system = new FileGroup();
        system.setSelected(true);
        // all is the count with no group. It is read rather than fixed at 3, because the package
        // manager may list other packages as well.
        long all = loader.fillAppStats(null, new CategoryResources()).maxSize;
        // A selected FileGroup counts the two system apps, and an unselected one counts the rest,
        // all - 2.
        assertEquals(2, loader.fillAppStats(system, new CategoryResources()).maxSize);
        assertEquals(all - 2, loader.fillAppStats(new FileGroup(), new CategoryResources()).maxSize);
    }

    @Test
    public void homeRecentPhotoRowShowsItsThumbnailAlsoFromTheMemoryCache() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        File photo = write("DCIM/p.png", 0);
        // The photo must be a real 20 by 20 PNG so a thumbnail can be decoded, since write only
        // created an empty file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        media.add(photo, "image/png");
        DashboardFragment.cachedItems = null;
        MainActivity main = AppSteps.startApp();
        RecyclerView recent = current(main).getView().findViewById(R.id.recent_file_view);
        // Waits up to 40 idle rounds for the first recent row to show a bitmap.
        for (int i = 0; i < 40 && !(recent.getChildCount() > 0 && icon(recent) instanceof BitmapDrawable); i++) AppSteps.idle();
        assertTrue(String.valueOf(icon(recent)), icon(recent) instanceof BitmapDrawable);
        // Bound again in place, as a recycled row is, it gets its thumbnail at once from Glide's
        // memory cache.
        recent.setItemAnimator(null);
        // With no item animator, the change rebinds the same holder in place instead of animating
        // a separate one.
        recent.getAdapter().notifyItemChanged(0);
        ShadowLooper.idleMainLooper();
        recent.measure(1080, 1920);
        recent.layout(0, 0, 1080, 1920);
        // After one looper pass and a layout, the icon must already be a bitmap, with no further
        // polling.
        assertTrue(String.valueOf(icon(recent)), icon(recent) instanceof BitmapDrawable);
    }

    private static Drawable icon(RecyclerView recent) {
        // Reads the generic_icon drawable of the holder at adapter position 0, not of a child
        // index.
        return ((ImageView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.generic_icon)).getDrawable();
    }

    private static String size(MainActivity main, long bytes) {
        return Formatter.formatFileSize(main, bytes);
    }

    private static Fragment current(MainActivity main) {
        // The fragment in content_frame is the screen currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Name to detail text of the list's rows, once the row `until` is there and none is loading. */
    private static Map<String, String> rows(RecyclerView list, int name, int detail, String until) throws Exception {
        // Polls for up to 60 s of real time. Each round advances the main looper by 300 ms, sleeps
        // 100 ms, lays the list out at 1080×1920 and rebuilds the map from the children. It stops
        // once the until row is present and no detail reads loading. On timeout it returns the
        // last map, so the caller's assertion fails showing that map. The map keeps row order,
        // which the keySet().toString() checks rely on, and a repeated name keeps its last detail.
        Map<String, String> rows = new LinkedHashMap<>();
        // The lists load on background threads.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.put(((TextView) list.getChildAt(i).findViewById(name)).getText().toString(),
                        ((TextView) list.getChildAt(i).findViewById(detail)).getText().toString());
            }
            if (rows.containsKey(until) && !rows.containsValue(list.getContext().getString(R.string.loading))) break;
        }
        return rows;
    }

    private static void click(RecyclerView list, int name, String text, int target) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out children are searched. The match is on the name view, while the click
            // goes to target: view for grid tiles and item_layout for list rows in these tests.
            if (((TextView) row.findViewById(name)).getText().toString().equals(text)) {
                row.findViewById(target).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing row fails the test at once, without waiting.
        throw new AssertionError(text + " not listed");
    }
}
