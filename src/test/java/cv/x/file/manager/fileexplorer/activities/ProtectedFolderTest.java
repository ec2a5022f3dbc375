package cv.x.file.manager.fileexplorer.activities;

import static cv.x.file.manager.fileexplorer.activities.AppSteps.idle;
import static cv.x.file.manager.fileexplorer.activities.AppSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.apps.FileListFragment;
import app.file.FileBrowserUtils;
import app.saf.ExternalStorageProvider;
import app.saf.ProtectedFolder;
import cv.x.file.manager.fileexplorer.R;

/**
 * A hidden folder that the app cannot write directly gets its .nomedia file (the step the hide
 * of a folder takes, FileListFragment.scanFolder) through the root shell in root mode, and
 * otherwise through the folder access that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectedFolderTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own File objects.
     */
    private final File hidden = new File(Environment.getExternalStorageDirectory(), ".photos");
    private final File noMedia = new File(hidden, ".nomedia");

    @After
    public void release() throws Exception {
        // Without release the security manager stays on for later tests and refuses their writes
        // in this folder.
        ProtectedFolder.release();
        AppSteps.newEventBus();
    }

    /** Starts the app and opens the internal storage, which holds the protected folder. */
    private MainActivity openStorage() throws Exception {
        // mkdirs returns false if the folder exists; it is made before protect, which never blocks
        // the folder itself.
        assertTrue(hidden.mkdirs());
        ProtectedFolder.protect(hidden);
        MainActivity main = AppSteps.startApp();
        ((RecyclerView) shown(main).getView().findViewById(R.id.storageRv))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return main;
    }

    @Test
    public void rootModeMakesTheNoMediaFileThroughTheRootShell() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rootmode", true).commit();
        MainActivity main = openStorage();
        // Called directly, as the hide of a folder does.
        main.getFileListFragment().scanFolder(hidden.getPath());
        idle();
        // The root shell is another process, so the security manager does not bind it.
        assertTrue(noMedia.isFile());
    }

    @Test
    public void noMediaFileAsksForFolderAccessAndIsMadeThroughTheGrantedTree() throws Exception {
        // Registered before the app starts, so the granted tree resolves to this provider.
        ExternalStorageProvider.register();
        MainActivity main = openStorage();
        main.getFileListFragment().scanFolder(hidden.getPath());
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileBrowserUtils.REQUEST_TREE_ACCESS, request.requestCode);
        // Nothing is written until folder access is granted.
        assertFalse(noMedia.exists());

        // The user picks the folder in the system's folder picker.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(ExternalStorageProvider.treeOf(hidden)));
        idle();
        assertTrue(noMedia.isFile());
    }
}
