package cv.x.file.manager.fileexplorer.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.apps.FileActions;
import app.apps.FileListFragment;
import app.explorer.ui.MediaCategoryLoader;
import app.explorer.ui.StorageManager;
import app.file.KeyValueStore;
import app.file.SearchHandler;
import app.model.StorageVolume;
import app.storage2.FileManagerDatabase;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;

/**
 * The main screen: a drawer beside the R.id.content_frame container that shows the app's
 * fragments.
 */
public class MainActivity extends AppCompatActivity {

    /** The files waiting for Paste (copy or move), set by the file list. */
    public static PasteFileService.PasteSession pasteFileState;

    public StorageManager presenter;
    public SearchHandler searchHandler;
    public SharedPreferences preferences;
    public FileManagerDatabase fileSystemHelper;
    public KeyValueStore historyDb;
    public List<StorageVolume> storageList;
    /** True when another app started this one to pick a file (GET_CONTENT / ringtone picker). */
    public boolean returnIntentFlag;
    /** A compress request waiting for access to its folder. */
    public FileActions.CompressRequest pendingCopyTarget;
    private MediaCategoryLoader contextMenuHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        fileSystemHelper = FileManagerDatabase.getInstance(this);
        historyDb = new KeyValueStore(this, "KEY_VALUE_PAIR_DB");
        searchHandler = new SearchHandler(this);
        presenter = new StorageManager(this);
    }

    /** The file list on screen, or null when another screen is shown. */
    public FileListFragment getFileListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof FileListFragment ? (FileListFragment) fragment : null;
    }

    public MediaCategoryLoader getContextMenuHelper() {
        if (contextMenuHelper == null) {
            contextMenuHelper = new MediaCategoryLoader(this);
        }
        return contextMenuHelper;
    }

    public void openDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    /** The home dashboard is shown: its drawer button may open the drawer. */
    public void onDashboardCreated() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** A tool screen (apps, cleaner) is shown: the drawer stays closed under it. */
    public void onSubFragmentCreated() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** Back without the presenter's handling: the fragment back stack or leaving the app. */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }
}
