/*
 * Drives the hidden cabinet end to end through the real screens under Robolectric, using the
 * shared AppSteps helpers to start, wait, find rows and pick action-sheet items. The one test
 * makes a file on the emulated external storage and hides it from the internal storage listing,
 * which sets a PIN. It then walks back to the dashboard, unlocks the cabinet with that PIN and
 * unhides the file. enterPin checks the PIN pad's title before typing, so it also asserts which
 * mode the pad is in.
 */
package cv.x.file.manager.fileexplorer.activities;

import static cv.x.file.manager.fileexplorer.activities.AppSteps.idle;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.row;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.shown;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.startApp;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.apps.FileListAdapter;
import app.apps.FileListFragment;
import app.entry.FileInfo;
import app.apps.DashboardFragment;
import app.pin.PinFragment;
import app.storage.StorageType;
import cv.x.file.manager.fileexplorer.FakeAndroidKeyStore;
import cv.x.file.manager.fileexplorer.R;

/**
 * The hidden cabinet as a user meets it: hide a file from its action sheet (the first hide sets
 * the PIN), open the cabinet from the home dashboard with that PIN, and unhide the file there.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenCabinetTest {

    @After
    public void newEventBus() throws Exception {
        // Clears the default event bus after each test, so the main screen this test leaves
        // running cannot receive the next test's events.
        AppSteps.newEventBus();
    }

    @Test
    public void hideSetsPinThenCabinetAsksForItAndUnhides() throws Exception {
        // Installed before startApp, so anything the app does with the Android key store while
        // setting the PIN finds a provider under Robolectric.
        FakeAndroidKeyStore.install();
        File root = Environment.getExternalStorageDirectory();
        File secret = new File(root, "secret.txt");
        root.mkdirs();
        // createNewFile returns false when the file already exists, so a leftover secret.txt fails
        // the test here.
        assertTrue(secret.createNewFile());
        MainActivity main = startApp();

        ((RecyclerView) shown(main).getView().findViewById(R.id.storageRv))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the listing opened by tapping the first storage card (position 0, the internal
        // storage) load before row searches it.
        idle();
        // row waits until secret.txt is listed; its properties view opens the action sheet, and
        // Hide is picked by its localized title.
        tapSheetItem(row(shown(main), "secret.txt").findViewById(R.id.properties), main.getString(R.string.hide));
        // Hiding renames the file to a dotted name in the same folder, so the plain name must be
        // gone.
        assertTrue(new File(root, ".secret.txt").exists());
        assertFalse(secret.exists());

        // First use: the PIN pad asks for a new PIN.
        enterPin(main, "1234", R.string.set_up_pin);

        // Back leaves the PIN pad, then the folder, for the home dashboard.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        // The shown fragment is the failure message, so a failure names what is actually on
        // screen.
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof DashboardFragment);
        shown(main).getView().findViewById(R.id.lockedfolder).performClick();
        idle();
        // The unlock pad acts on the typed text alone; no confirm tap is needed before the cabinet
        // is shown.
        enterPin(main, "1234", R.string.unlock);
        FileListFragment cabinet = (FileListFragment) shown(main);
        // The cabinet is a file list whose source location type marks hidden files.
        assertEquals(StorageType.HIDDEN_FILES, cabinet.getCurrentFileSource().getLocation().getType());

        View listed = row(cabinet, "secret.txt");
        // Shown without its dot, the entry still stands for the file on disk.
        FileInfo entry = ((FileListAdapter) ((RecyclerView) cabinet.getView().findViewById(R.id.listView)).getAdapter()).getItems().get(0);
        // get(0) takes the hidden file to be the first item in the cabinet's adapter.
        assertEquals(new File(root, ".secret.txt").getPath(), entry.getPath());
        // Unhide comes from the same kind of action sheet and must rename the dotted file back to
        // secret.txt.
        tapSheetItem(listed.findViewById(R.id.properties), main.getString(R.string.unhide));
        assertTrue(secret.exists());
        assertFalse(new File(root, ".secret.txt").exists());
    }

    /**
     * Asserts that the shown fragment is the PIN pad and that its title matches the given string
     * resource, then types the PIN and idles. The title tells set-up from unlock, so a pad in the
     * wrong mode fails here rather than later.
     */
    private static void enterPin(MainActivity main, String pin, int title) throws Exception {
        Fragment pad = shown(main);
        assertTrue(String.valueOf(pad), pad instanceof PinFragment);
        assertEquals(main.getString(title), ((TextView) pad.getView().findViewById(R.id.pin_title)).getText().toString());
        ((EditText) pad.getView().findViewById(R.id.pin_input)).setText(pin);
        idle();
    }

}
