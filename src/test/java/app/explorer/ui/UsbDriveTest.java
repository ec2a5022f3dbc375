package app.explorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

import app.apps.FileListFragment;
import app.apps.DashboardFragment;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.AppSteps;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

/**
 * A USB drive as the app meets it: attached, it is one more storage volume, listed as a card on
 * home; detached while it is browsed, the app goes home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbDriveTest.DriveMounted.class)
public class UsbDriveTest {

    /** The device's volumes (Robolectric gives one): the drive, once mounted, is the second. */
    @Implements(className = "android.app.ContextImpl")
    public static class DriveMounted extends ShadowContextImpl {
        static File drive;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File own = super.getExternalFilesDirs(type)[0];
            return drive == null ? new File[]{own} : new File[]{own, drive};
        }
    }

    @After
    public void newEventBus() throws Exception {
        DriveMounted.drive = null;
        AppSteps.newEventBus();
    }

    @Test
    public void attachedDriveIsBrowsedFromItsCardAndItsDetachGoesHome() throws Exception {
        MainActivity main = AppSteps.startApp();
        RecyclerView storages = main.findViewById(R.id.storageRv);
        storages.getLayoutManager().findViewByPosition(0).findViewById(R.id.storage_card).performClick();
        AppSteps.idle();
        File drive = new File(Environment.getExternalStorageDirectory().getParentFile(), "usb");
        DriveMounted.drive = new File(drive, "Android/data/" + main.getPackageName() + "/files");
        assertTrue(DriveMounted.drive.mkdirs());
        assertTrue(new File(drive, "song.mp3").createNewFile());
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        AppSteps.idle();

        ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(R.id.home).performClick();
        AppSteps.idle();
        storages = main.findViewById(R.id.storageRv);
        assertEquals(2, storages.getAdapter().getItemCount());
        storages.getLayoutManager().findViewByPosition(1).findViewById(R.id.storage_card).performClick();
        AppSteps.idle();
        FileListFragment list = main.getFileListFragment();
        assertEquals(drive.getPath(), list.getCurrentFileSource().getLocation().getPath());
        AppSteps.row(list, "song.mp3");

        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        AppSteps.idle();
        assertTrue(AppSteps.shown(main) instanceof DashboardFragment);
    }
}
