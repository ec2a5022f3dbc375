package cv.x.file.manager.fileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.apps.FileListFragment;
import app.apps.OnFileClickListener;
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

    @Test
    public void hideSetsPinThenCabinetAsksForItAndUnhides() throws Exception {
        FakeAndroidKeyStore.install();
        File root = Environment.getExternalStorageDirectory();
        File secret = new File(root, "secret.txt");
        root.mkdirs();
        assertTrue(secret.createNewFile());
        MainActivity main = startApp();

        ((RecyclerView) shown(main).getView().findViewById(R.id.storageRv))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        tapSheetItem(row(shown(main), "secret.txt").findViewById(R.id.properties), main.getString(R.string.hide));
        assertTrue(new File(root, ".secret.txt").exists());
        assertFalse(secret.exists());

        // First use: the PIN pad asks for a new PIN.
        enterPin(main, "1234", R.string.set_up_pin);

        // Back leaves the PIN pad, then the folder, for the home dashboard.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof OnFileClickListener);
        shown(main).getView().findViewById(R.id.lockedfolder).performClick();
        idle();
        enterPin(main, "1234", R.string.unlock);
        FileListFragment cabinet = (FileListFragment) shown(main);
        assertEquals(StorageType.HIDDEN_FILES, cabinet.getCurrentFileSource().getLocation().getType());

        tapSheetItem(row(cabinet, "secret.txt").findViewById(R.id.properties), main.getString(R.string.unhide));
        assertTrue(secret.exists());
        assertFalse(new File(root, ".secret.txt").exists());
    }

    private static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File disk = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();
        return main;
    }

    private static void enterPin(MainActivity main, String pin, int title) throws Exception {
        Fragment pad = shown(main);
        assertTrue(String.valueOf(pad), pad instanceof PinFragment);
        assertEquals(main.getString(title), ((TextView) pad.getView().findViewById(R.id.pin_title)).getText().toString());
        ((EditText) pad.getView().findViewById(R.id.pin_input)).setText(pin);
        idle();
    }

    /** Lets the background work and the main looper settle. */
    static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list row whose name is the given text. */
    static View row(Fragment list, String name) {
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.firstline);
            if (label != null && name.contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Opens a row's action sheet and taps the item with the given title. */
    static void tapSheetItem(View more, String title) throws Exception {
        more.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = sheet.findViewById(R.id.rv);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the sheet");
    }
}
