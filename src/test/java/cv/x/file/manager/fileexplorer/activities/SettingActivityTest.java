/*
 * Walks the lock settings and theme paths across two activities under Robolectric. The PIN test
 * opens SettingActivity from the intent the drawer starts, sets a PIN and then changes it. Back on
 * the main screen it checks that the old PIN is refused and the new one opens the hidden cabinet.
 * Three helpers share one order: each asserts what the current fragment shows, acts, then idles.
 * The theme test picks dark in the home menu sheet and builds a new SettingActivity to read its
 * local night mode.
 */
package cv.x.file.manager.fileexplorer.activities;

import static cv.x.file.manager.fileexplorer.activities.AppSteps.idle;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.shown;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.apps.FileListFragment;
import app.pin.PinFragment;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.FakeAndroidKeyStore;
import cv.x.file.manager.fileexplorer.R;
import lock.LockSettingsFragment;
import settings.SettingsFragment;

/**
 * The settings screen as a user meets it: lock settings set up a PIN, then change it; back on the
 * main screen only the new PIN opens the hidden cabinet. The theme chosen on the home screen is
 * applied when the settings screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void newEventBus() throws Exception {
        // Replaces the event bus so this test's screens take no events from the next test.
        AppSteps.newEventBus();
    }

    @Test
    public void lockSettingsChangePinThenOnlyNewPinOpensCabinet() throws Exception {
        // Installed before any PIN is set, so key store use under Robolectric finds a provider.
        FakeAndroidKeyStore.install();
        MainActivity main = startApp();
        main.openDrawer();
        // The settings id is looked up inside nav_drawer, so the item found is the one in the
        // drawer panel.
        main.findViewById(R.id.nav_drawer).findViewById(R.id.settings).performClick();
        // Built from the intent the main screen started and made visible so its views take clicks.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        idle();

        // Lock settings are reached by clicking the preference list row that carries their title.
        openLockSettings(settings);
        // With no PIN yet, the lock_set item reads as set up.
        tap(settings, R.id.lock_set, R.string.set_up_pin);
        enterPin(settings, "1234", R.string.set_up_pin);
        // Once a PIN exists, the same item reads as change.
        tap(settings, R.id.lock_set, R.string.change_pin);
        // A change first asks for the current PIN, then shows the set-up pad for the new one.
        enterPin(settings, "1234", R.string.enter_current_pin);
        enterPin(settings, "5678", R.string.set_up_pin);
        // Back from lock settings keeps the lock on and shows the preferences again.
        settings.onBackPressed();
        idle();
        // The preferences sit in the platform fragment manager under prefsfragment.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.prefsfragment) instanceof SettingsFragment);
        // Page 2 (remove what is shown, then page 0) over the preferences alone.
        settings.showPage(2);
        idle();
        // After showPage(2) the preferences fragment is still the one in prefsfragment.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.prefsfragment) instanceof SettingsFragment);
        settings.onBackPressed();
        // The main screen was built separately and is still running, so it is used directly below.
        idle();

        shown(main).getView().findViewById(R.id.lockedfolder).performClick();
        idle();
        Fragment pad = shown(main);
        ((EditText) pad.getView().findViewById(R.id.pin_input)).setText("1234");
        idle();
        // The same pad is still shown after the old PIN, so the lock refused it.
        assertEquals(pad, shown(main));
        ((EditText) pad.getView().findViewById(R.id.pin_input)).setText("5678");
        idle();
        // The new PIN replaces the pad with the cabinet, a file list of hidden files.
        assertEquals(StorageType.HIDDEN_FILES,
                ((FileListFragment) shown(main)).getCurrentFileSource().getLocation().getType());
    }

    @Test
    public void darkThemeChosenOnHomeIsAppliedWhenSettingsStart() throws Exception {
        MainActivity main = startApp();
        ((BottomNavigationView) shown(main).getView().findViewById(R.id.navigationbar)).setSelectedItemId(R.id.drawar1);
        // drawar1 opens the menu sheet, which is then found by its tag.
        idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        sheet.getDialog().findViewById(R.id.dark).performClick();
        idle();
        // Built with no intent, so its night mode can only come from the choice made on the main
        // screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // getLocalNightMode reads the night mode set on this activity's own delegate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, settings.getDelegate().getLocalNightMode());
    }

    /**
     * Clicks the first row of the preference ListView whose text contains the lock settings title,
     * then asserts that the current fragment is LockSettingsFragment.
     */
    private static void openLockSettings(SettingActivity settings) throws Exception {
        SettingsFragment prefs = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.prefsfragment);
        shadowOf(prefs.getListView()).clickFirstItemContainingText(settings.getString(R.string.lock_settings));
        idle();
        assertTrue(settings.getCurrentFragment() instanceof LockSettingsFragment);
    }

    /**
     * Checks the item's label before tapping it; the label shows whether a PIN is already set.
     */
    private static void tap(SettingActivity settings, int id, int text) throws Exception {
        TextView item = settings.getCurrentFragment().getView().findViewById(id);
        assertEquals(settings.getString(text), item.getText().toString());
        item.performClick();
        idle();
    }

    /**
     * Same as the pad helper in HiddenCabinetTest, but the pad is read from
     * settings.getCurrentFragment instead of the main content frame.
     */
    private static void enterPin(SettingActivity settings, String pin, int title) throws Exception {
        Fragment pad = settings.getCurrentFragment();
        assertTrue(String.valueOf(pad), pad instanceof PinFragment);
        assertEquals(settings.getString(title), ((TextView) pad.getView().findViewById(R.id.pin_title)).getText().toString());
        ((EditText) pad.getView().findViewById(R.id.pin_input)).setText(pin);
        idle();
    }
}
