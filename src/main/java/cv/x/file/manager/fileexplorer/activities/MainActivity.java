package cv.x.file.manager.fileexplorer.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.apps.ExternalSource;
import app.apps.FileActions;
import app.apps.FileListFragment;
import app.apps.ProcessViewerFragment;
import app.apps.SearchFragment;
import app.browse.source.FileSource;
import app.core.DirectoryReader;
import app.core.StorageLocation;
import app.entry.SortUtils;
import app.explorer.ui.FileTypes;
import app.explorer.ui.MediaCategoryLoader;
import app.explorer.ui.StorageManager;
import app.file.FileBrowserUtils;
import app.file.FileKind;
import app.file.KeyValueStore;
import app.file.SearchHandler;
import app.files.SavedLocations;
import app.files.FileHelper;
import app.premium.NativeAdLoader;
import app.storage.StoragePermissionActivity;
import app.storage.StorageType;
import app.storage2.FileManagerDatabase;
import app.storage2.SmbConnection;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.dialog.SmbDialogFragment;
import cv.x.file.manager.fileexplorer.system.service.DownloadService;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;
import model.FileGroup;

/**
 * The main screen: a drawer beside the R.id.content_frame container that shows the app's
 * fragments. StorageManager (presenter) switches the screens; the home dashboard opens at start.
 */
public class MainActivity extends AppCompatActivity implements SearchFragment.SearchListener {

    /** The copied or cut files waiting to be pasted. */
    public static PasteFileService.PasteSession pasteFileState;

    public SharedPreferences preferences;
    public StorageManager presenter;
    public SearchHandler searchHandler;
    public FileManagerDatabase database;
    public FileManagerDatabase fileSystemHelper;
    public KeyValueStore historyDb;
    public FileHelper fileOpener;
    public NativeAdLoader nativeAdLoader;
    public List<FileGroup> storageList;
    public FragmentTransaction fragmentHelper;
    public String lastTitle;
    public boolean pendingRestore, isRestoring, pendingFlag, isProcessing, returnIntentFlag;
    public String pendingPath, operationPathOne, operationPathTwo;
    public int operationType;
    public FileActions.CompressRequest pendingCopyTarget;

    private MediaCategoryLoader mediaCategoryLoader;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        database = new FileManagerDatabase(this);
        // Both fields hold the same database instance.
        fileSystemHelper = database;
        // The sort defaults are read from the database, so this must follow its creation.
        SortUtils.initSortDefaults(database);
        historyDb = new KeyValueStore(this, "KEY_VALUE_PAIR_DB");
        historyDb.createTable("HISTORY_TABLE", 0);
        fileOpener = AppConfig.getInstance().getFileRepository();
        // The storage permission is granted by now, so the recycle bin folder can be made.
        AppConfig.getPreferences().ensureStorageDirectory();
        nativeAdLoader = new NativeAdLoader(this);
        // The mounted storages are read anew each time the main screen starts.
        FileTypes.init();
        storageList = FileTypes.getStorages(this);
        mediaCategoryLoader = new MediaCategoryLoader(this);
        searchHandler = new SearchHandler(this);
        presenter = new StorageManager(this);
        presenter.loadPreferences();
        // Root mode is loaded as the StoragePermissionActivity screens load it; it opens the root shell.
        StoragePermissionActivity.rootMode = preferences.getBoolean("rootmode", false);
        StorageManager.initBackgroundThread(false);

        drawerLayout = findViewById(R.id.drawer_layout);
        presenter.setDrawerClickListeners(findViewById(R.id.nav_drawer));

        IntentFilter usb = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usb.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is unregistered in onDestroy. Both calls must stay paired.
        registerReceiver(presenter.usbReceiver, usb);
        // Needed for onEvent to receive download results. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // On recreation the fragment manager restores the screens, so home is not opened again and
        // the launch intent is not handled again.
        if (savedInstanceState == null) {
            presenter.openHome();
            handleIntent(getIntent());
        }
    }

    /**
     * A pinned folder shortcut opens its saved location; a notification opens its folder (or, for
     * its progress action, the running operations); a pick request (GET_CONTENT, PICK, ringtone
     * picker) makes a tapped file go back to the caller.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("FILE_SYSTEM_SORTCUT_ACTION".equals(action)) {
            presenter.navigateToPath(SavedLocations.fromJson(intent.getStringExtra("FILE_SYSTEM_SORTCUT")));
        } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            // From now on a tapped file goes back to the caller instead of opening.
            returnIntentFlag = true;
        } else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action)) {
            returnIntentFlag = true;
            presenter.isRingtonePicker = true;
        } else if (action != null && action.endsWith("_PROCESS_VIEW")) {
            // Added to the back stack, so back returns to the screen shown before.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new ProcessViewerFragment(), "openprocesses")
                    .addToBackStack(ProcessViewerFragment.class.getName())
                    .commit();
        } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            // A zip opened with the app: the storage's fragment opens it through openArchive.
            pendingRestore = true;
            pendingPath = intent.getData().getPath();
            presenter.openInternalStorage();
        } else if (intent.getParcelableExtra("OPEN_FOLDER_PATH") instanceof FileSource) {
            presenter.openStorageFragment(intent.getParcelableExtra("OPEN_FOLDER_PATH"));
        }
    }

    @Override
    protected void onDestroy() {
        // This undoes what onCreate registered. unregisterReceiver throws if the receiver was not
        // registered.
        unregisterReceiver(presenter.usbReceiver);
        presenter.stopBackgroundThread();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A file downloaded into the cache (from a Drive or a share) gets what its download was
     * started for: it is opened, opened with, shared or returned to the app that asked for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.DownloadFinishedEvent event) {
        // Opening, opening with and returning use only the first file, so files must not be empty.
        // Sharing uses all of them.
        File file = event.files.get(0);
        // String.valueOf turns a null action into "null", which matches no case, so the event is
        // ignored instead of throwing.
        switch (String.valueOf(event.action)) {
            case "FILE_OPEN_ACTION": fileOpener.openLocalFile(file, this); break;
            case "FILE_OPEN_WITH_ACTION": fileOpener.openLocalFileWith(file, this); break;
            case "FILE_SHARE_ACTION": fileOpener.shareLocalFiles(this, event.files); break;
            case "FILE_RETURN_INTENT_ACTION": FileActions.returnFileResult(this, file); break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            presenter.onBackPressedNav();
        }
    }

    /** The plain activity back: pops the back stack, or leaves the app. */
    public void callSuperBackPressed() {
        // This skips the presenter's own back navigation.
        super.onBackPressed();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public FileListFragment getFileListFragment() {
        Fragment fragment = getCurrentFragment();
        // Null when the shown screen is not a file list, for example the dashboard.
        return fragment instanceof FileListFragment ? (FileListFragment) fragment : null;
    }

    public MediaCategoryLoader getMediaCategoryLoader() {
        return mediaCategoryLoader;
    }

    /** Opens the folder of a pending path (e.g. from a notification) in the internal storage. */
    public void navigateToPath(String path) {
        // The path is always opened as internal storage.
        presenter.openStorage(new StorageLocation(StorageType.INTERNAL, path, null));
    }

    public void updateUi() {
        supportInvalidateOptionsMenu();
    }

    public void onDashboardCreated() {
        closeDrawer();
    }

    public void onSubFragmentCreated() {
        closeDrawer();
    }

    /** A paste has started: the pending paste is gone, so the paste button goes. */
    public void onPasteStarted() {
        FileListFragment fragment = getFileListFragment();
        if (fragment != null) {
            fragment.hidePasteButton();
        }
    }

    public void showSmbDialog(SmbConnection connection, boolean edit, SmbDialogFragment.ConnectionListener listener) {
        SmbDialogFragment dialog = new SmbDialogFragment(connection);
        Bundle args = new Bundle();
        args.putBoolean("edit", edit);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), SmbDialogFragment.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == FileBrowserUtils.REQUEST_TREE_ACCESS || requestCode == ExternalSource.REQUEST_ACCESS)
                && resultCode == RESULT_OK && data != null) {
            // The granted tree is kept for the later writes to that storage.
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Both request codes store the tree under the same key.
            preferences.edit().putString("uri_usb_otg", data.getData().toString()).apply();
            // A compress that waited for this access now runs.
            if ("COMPRESS_FILE_TAG".equals(ExternalSource.pendingTag) && pendingCopyTarget != null && getFileListFragment() != null) {
                FileActions.startCompressService(getFileListFragment(), pendingCopyTarget.files, pendingCopyTarget.archiveName,
                        pendingCopyTarget.password, getFileListFragment().getHistory().top());
                // Cleared so that the compress runs only once.
                pendingCopyTarget = null;
            } else if (requestCode == FileBrowserUtils.REQUEST_TREE_ACCESS && operationType == 4) {
                // A rename or hide (4), or a create (5), that waited for this access runs again with the granted tree.
                presenter.renameFile(FileKind.FILE, operationPathOne, operationPathTwo, this, StoragePermissionActivity.rootMode, false);
            } else if (requestCode == FileBrowserUtils.REQUEST_TREE_ACCESS && operationType == 5 && getFileListFragment() != null) {
                presenter.createFile(new DirectoryReader(FileKind.FILE, operationPathOne), getFileListFragment());
            }
        } else if (requestCode == 53342 && FileBrowserUtils.hasUsageStatsPermission()) {
            presenter.requestUsageAccess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a reused activity the new intent is handled here. getIntent() still returns the old
        // one, because setIntent is not called.
        handleIntent(intent);
    }

    @Override
    public void onSearchStart() {
        // Search callbacks reach the screen only when it is a file list that listens for them.
        // Otherwise they are dropped.
        if (getFileListFragment() instanceof SearchFragment.SearchListener) {
            ((SearchFragment.SearchListener) getFileListFragment()).onSearchStart();
        }
    }

    @Override
    public void onSearchCancel() {
        if (getFileListFragment() instanceof SearchFragment.SearchListener) {
            ((SearchFragment.SearchListener) getFileListFragment()).onSearchCancel();
        }
    }

    @Override
    public void onSearchProgress(Object file) {
        if (getFileListFragment() instanceof SearchFragment.SearchListener) {
            ((SearchFragment.SearchListener) getFileListFragment()).onSearchProgress(file);
        }
    }

    @Override
    public void onSearchFinish() {
        if (getFileListFragment() instanceof SearchFragment.SearchListener) {
            ((SearchFragment.SearchListener) getFileListFragment()).onSearchFinish();
        }
    }
}
