/*
 * Checks the app's start and navigation under Robolectric. AppSteps.startApp goes through the
 * splash screen to the main screen, whose content frame holds the home dashboard. One test reads
 * the internal storage card and the category labels, and two follow drawer items to the settings
 * screen and the recycle bin. Another reopens the recycle bin from the menu sheet after the main
 * screen is recreated, as on a rotation.
 */
package cv.x.file.manager.fileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.apps.FileListFragment;
import app.apps.DashboardFragment;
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
        // Each test here leaves a main screen running, so the event bus is replaced after each
        // one.
        AppSteps.newEventBus();
    }

    @Test
    public void startShowsHomeWithInternalStorageCardAndCategories() throws Exception {
        MainActivity main = AppSteps.startApp();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Home is identified by the fragment class in the content frame.
        assertTrue(home instanceof DashboardFragment);

        RecyclerView storages = home.getView().findViewById(R.id.storageRv);
        // findViewByPosition returns null for a position that is not laid out; the idling inside
        // startApp lets the first card be laid out.
        View card = storages.getLayoutManager().findViewByPosition(0);
        File internal = Environment.getExternalStorageDirectory();
        // startApp registers StatFs stats from this directory's sizes, and a zero total would make
        // the expected card text meaningless.
        assertTrue(internal.getTotalSpace() > 0);
        // The expected text is formatted with the same Formatter and context as the card, so units
        // match: a total shown as "64 GB" must also end the message as " used of 64 GB".
        String total = Formatter.formatFileSize(main, internal.getTotalSpace());
        assertEquals(total, ((TextView) card.findViewById(R.id.storage_total)).getText().toString());
        // Only the suffix is checked, since the used amount comes before it.
        assertTrue(((TextView) card.findViewById(R.id.msg)).getText().toString().endsWith(" used of " + total));

        RecyclerView categories = home.getView().findViewById(R.id.recyclerView);
        List<String> labels = new ArrayList<>();
        // collectTexts walks every TextView below the category list, so the check holds wherever a
        // label sits within its row.
        AppSteps.collectTexts(categories, labels);
        assertTrue(labels.toString(), labels.contains(main.getString(R.string.photos)));
        assertTrue(labels.toString(), labels.contains(main.getString(R.string.videos)));
    }

    @Test
    public void drawerSettingsOpensSettingActivity() throws Exception {
        MainActivity main = AppSteps.startApp();
        main.openDrawer();
        drawer(main).findViewById(R.id.settings).performClick();
        // The settings item starts another activity instead of swapping a fragment, so the test
        // reads the started intent and builds SettingActivity from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // SettingActivity uses the platform fragment manager, hence getFragmentManager rather than
        // the support one.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.prefsfragment) instanceof SettingsFragment);
    }

    @Test
    public void drawerTrashOpensRecycleBinList() throws Exception {
        MainActivity main = AppSteps.startApp();
        main.openDrawer();
        drawer(main).findViewById(R.id.trash).performClick();
        // Trash swaps the content frame's fragment; a second of looper time lets that transaction
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof FileListFragment);
        assertEquals(StorageType.RECYCLE_VIEW,
                ((FileListFragment) shown).getCurrentFileSource().getLocation().getType());
    }

    @Test
    public void menuSheetShownOverARotationStillOpensTheRecycleBin() throws Exception {
        // The controller is kept so the main screen can be recreated below.
        ActivityController<MainActivity> app = AppSteps.startAppController();
        ((BottomNavigationView) AppSteps.shown(app.get()).getView().findViewById(R.id.navigationbar)).setSelectedItemId(R.id.drawar1);
        // Selecting drawar1 on the bottom bar shows the menu sheet, a dialog fragment tagged
        // ModalBottomSheet.
        AppSteps.idle();
        // recreate destroys and rebuilds the activity as a configuration change does, so the sheet
        // found below is the restored one, and its click must reach the new activity.
        app.recreate();
        AppSteps.idle();
        // After recreate, get returns the new activity instance.
        MainActivity main = app.get();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        sheet.getDialog().findViewById(R.id.txttrash).performClick();
        AppSteps.idle();
        assertEquals(StorageType.RECYCLE_VIEW,
                ((FileListFragment) AppSteps.shown(main)).getCurrentFileSource().getLocation().getType());
    }

    /** The drawer panel (the home dashboard has its own view with the id "drawer"). */
    private static View drawer(MainActivity main) {
        // Index 1 takes the panel to be the second child of the drawer layout, after the content.
        return ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1);
    }

}
