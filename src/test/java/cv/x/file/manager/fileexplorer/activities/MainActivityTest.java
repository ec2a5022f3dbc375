package cv.x.file.manager.fileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.apps.FileListFragment;
import app.apps.OnFileClickListener;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.R;
import settings.SettingsFragment;

/**
 * The app as a user starts it: the launcher's splash screen opens the main screen, which shows the
 * home dashboard; the drawer's items open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void newEventBus() throws Exception {
        AppSteps.newEventBus();
    }

    private MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's StatFs has no disk behind it: it is given the host disk's numbers.
        File disk = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    @Test
    public void startShowsHomeWithInternalStorageCardAndCategories() {
        MainActivity main = startApp();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof OnFileClickListener);

        RecyclerView storages = home.getView().findViewById(R.id.storageRv);
        View card = storages.getLayoutManager().findViewByPosition(0);
        File internal = Environment.getExternalStorageDirectory();
        assertTrue(internal.getTotalSpace() > 0);
        String total = Formatter.formatFileSize(main, internal.getTotalSpace());
        assertEquals(total, ((TextView) card.findViewById(R.id.storage_total)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.msg)).getText().toString().endsWith(" used of " + total));

        RecyclerView categories = home.getView().findViewById(R.id.recyclerView);
        List<String> labels = new ArrayList<>();
        collectTexts(categories, labels);
        assertTrue(labels.toString(), labels.contains(main.getString(R.string.photos)));
        assertTrue(labels.toString(), labels.contains(main.getString(R.string.videos)));
    }

    @Test
    public void drawerSettingsOpensSettingActivity() {
        MainActivity main = startApp();
        main.openDrawer();
        drawer(main).findViewById(R.id.settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.prefsfragment) instanceof SettingsFragment);
    }

    @Test
    public void drawerTrashOpensRecycleBinList() {
        MainActivity main = startApp();
        main.openDrawer();
        drawer(main).findViewById(R.id.trash).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof FileListFragment);
        assertEquals(StorageType.RECYCLE_VIEW,
                ((FileListFragment) shown).getCurrentFileSource().getLocation().getType());
    }

    /** The drawer panel (the home dashboard has its own view with the id "drawer"). */
    private static View drawer(MainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
