/*
 * Coordinates the main activity's navigation and file actions. It swaps fragments in the content
 * frame, builds file sources from storage locations and shows them in a file list, and runs
 * rename, hide, create, paste and extract operations, answering their callbacks on the UI thread.
 * The activity sits in a static field that the constructor sets, so the constructor must run
 * before any member that uses it. Many fragment changes are stored in the activity's
 * fragmentHelper field, and dismissPendingTransaction then commits and clears them. Locked cabinet
 * access runs in a fixed order: requestPin, onPinResult, showPinDialog, a PIN listener,
 * refreshFileSystem, then onFileSystemLoaded.
 */
package app.explorer.ui;

import static app.apps.ResourceUtils.getStringRes;
import static app.message.MessageHelper.showDialog;
import static app.message.MessageHelper.showToast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.activities.SettingActivity;
import cv.x.file.manager.fileexplorer.proad.InAppActivity;
import cv.x.file.manager.fileexplorer.system.drive.CloudLoginActivity;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;
import cv.x.file.manager.fileexplorer.system.service.PasteTask;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import app.browse.source.FallbackFileSource;
import app.browse.source.FileSource;
import app.browse.source.SmbStorage;
import app.browse.source.UsbStorage;
import app.browse.source.ZipStorage;
import app.files.SavedLocation;
import app.core.DirectoryReader;
import app.core.FileOperations;
import app.core.StorageLocation;
import app.premium.AdCallback;
import app.premium.AdManager;
import app.premium.ExitDialog;
import app.apps.AppsFragment;
import app.apps.FileListAdapter;
import app.apps.FileListFragment;
import app.apps.JunkCleanerFragment;
import app.apps.DashboardFragment;
import app.apps.ToolsFragment;
import app.apps.ProcessViewerFragment;
import app.storage.StoragePermissionActivity;
import app.storage.StorageType;
import app.file.FileBrowserUtils;
import app.file.FileDeleter;
import app.file.SearchHandler;
import app.file.FileKind;
import app.file.AccessCodeStore;
import app.entry.FileInfo;
import app.entry.SortUtils;
import app.storage2.HiddenFile;
import app.browse.source.SourceFactory;
import icons.IconHelper;
import bolts.Task;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import androidx.documentfile.provider.DocumentFile;
import eu.chainfire.libsuperuser.Shell;
import app.pin.PinFragment;
import app.pinconfig.PinConfig;
import app.pinstate.PinStateLoader;
import model.FileGroup;
import dialogs.PasswordDialog;
import dialogs.ExtractProgressDialog;

public class StorageManager {

    /**
     * Created when the class is first initialised, so it uses the looper of the thread that first
     * touches StorageManager. The root shell delivers its callbacks through this handler.
     */
    public static Handler mainHandler= new Handler();

    /**
     * Static so that the static click handlers and onFileSystemLoaded can reach it. Each new
     * StorageManager overwrites it for every caller, including earlier instances.
     */
    private static MainActivity mainActivity;

    /**
     * Always the most recently constructed manager. onBackPressedNav calls openHome through it
     * rather than through this.
     */
    public static StorageManager instance;
    public boolean firstLaunch = false;

    /**
     * Stays null unless initBackgroundThread ran in root mode or with forcePin.
     */
    public static Shell.Interactive rootShell;
    private static HandlerThread handlerThread;

    /**
     * Taken from the activity at construction. loadPreferences reads its flags from here.
     */
    private SharedPreferences preferences;

    private static int defaultSortMode = 1;
    private static int maxRecentFiles = 6;
    private static int defaultViewMode = 1;
    private static int defaultGridColumns = 2;

    /**
     * Alternation flag for showAdThen. At 0 the next call preloads an ad; at 1 the next call tries
     * to show one. Because it is static, the alternation is shared by every instance and caller.
     */
    public static int adState = 0;

    private static boolean initialized = false;
    /**
     * Filled from the "colorednavigation" preference by loadPreferences and false until then.
     */
    public boolean colorNavigation = false;
    /** Set when the app was started as a ringtone picker: a tapped sound goes back to the caller. */
    public boolean isRingtonePicker = false;

    /**
     * The activity's search handler, copied once at construction.
     */
    private SearchHandler storageHelper;
    private boolean pinEnabled = false;


    /**
     * Stores the activity in the static field, copies the activity's preferences and search
     * handler, and publishes this object as instance. Every later member depends on these
     * assignments.
     */
    public StorageManager(MainActivity mainActivity)
    {
        this.mainActivity=mainActivity;
        this.preferences=mainActivity.preferences;
        this.storageHelper=mainActivity.searchHandler;
        StorageManager.instance =this;
    }

    /**
     * Asks the PIN state loader whether a PIN already exists and registers an observer with the
     * activity. The answer goes to onPinResult, which chooses between create and unlock mode.
     */
    private void requestPin() {
        new PinStateLoader()
                .load()
                .observe(mainActivity, loadResult -> onPinResult(loadResult));
    }

    /**
     * The thread and root shell exist only in root mode or when forced. The shell posts to
     * mainHandler, not to handlerThread's looper.
     */
    public static void initBackgroundThread(boolean forcePin) {
        if (StoragePermissionActivity.rootMode || forcePin) {
            handlerThread = new HandlerThread("handler");
            handlerThread.start();
            // useSU makes the interactive shell run su, so the commands it is given execute with
            // root rights.
            rootShell = new Shell.Builder()
                    .useSU()
                    .setHandler(mainHandler)
                    .open();
        }
    }

    /**
     * This checks only rootMode. When the thread was started through forcePin alone, this method
     * leaves it running, and rootShell must be non-null whenever rootMode is true.
     */
    public void stopBackgroundThread() {
        if (StoragePermissionActivity.rootMode) {
            handlerThread.quitSafely();
            rootShell.close();
        }
    }


    /**
     * Runs on the worker thread started by scrollToEndDelayed. It sleeps for about 100 ms, then
     * posts the scroll to the handler's thread, because views may only be changed on the thread
     * that owns them. An interrupt simply cuts the wait short.
     */
    private void scrollToEnd(Handler handler, HorizontalScrollView scrollView) {
        try {
            Thread.sleep(100);

        } catch (InterruptedException e1) {
        }


        handler.post(new Runnable() {
            public void run() {
                // FOCUS_RIGHT scrolls to the far right end of the horizontal content.
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Closes the drawer, then opens the share chooser built by shareApp.
     */
    private void onInviteClick(View v) {
        mainActivity.closeDrawer();
        shareApp(mainActivity);
    }


    /**
     * Closes the drawer and opens the tools screen through openTextTools. That path skips
     * openToolsFragment's check for an already visible ToolsFragment.
     */
    private void onFunctionClick(View v) {
        mainActivity.closeDrawer();
        openTextTools();

    }

    /**
     * Goes through the activity's presenter rather than this class's openFavorites.
     */
    private static void onFavClick(View v) {
        mainActivity.closeDrawer();
        mainActivity.presenter.openFavorites();
    }

    /**
     * Becomes true once pinSetListener has saved a newly created PIN.
     */
    private boolean pinCreated = false;
    /**
     * Listener for create mode. It stores the entered PIN as the access code, pops the whole back
     * stack so the PIN screen leaves, and then loads the hidden cabinet.
     */
    private final PinFragment.PinCreateListener pinSetListener =
            new PinFragment.PinCreateListener() {

                @Override
                public void onPinCreated(String pin) {
                    pinCreated = true;
                    showToast(R.string.pin_created);
                    AccessCodeStore.saveAccessCode(AppConfig.getInstance(), pin);
                    // The PIN fragment was added with addToBackStack, so popping down to the first
                    // entry removes it before the cabinet view is opened.
                    popBackStackIfAny();
                    refreshFileSystem();
                }

                @Override
                public void onCancelled() {

                }
            };

    private void onHomeClick(View v) {
        mainActivity.closeDrawer();
        openHome();
        // Every second home click shows an interstitial.
        if (homeAdState == 0) {
            homeAdState = 1;

        } else {
            // showAd's return value is ignored here, so the counter resets to 0 even when no ad
            // was ready to show.
            AdManager.getInstance().showAd(mainActivity);
            homeAdState = 0;
        }

    }

    private int layoutMode = 1;

    /**
     * Holds only 0 or 1. onHomeClick flips it on each home click.
     */
    private int homeAdState = 0;

    private void onHiddenCabinetClick(View v) {
        mainActivity.closeDrawer();
        openLockedCabinet();
    }

    /**
     * Opens the hidden cabinet, but only when the "enabledisable" preference is true, in which
     * case a PIN is requested first. Otherwise a dialog asks the user to enable the lock in
     * settings. lastTitle is given the marker "11" on both paths, and onUnlocked sets it again
     * later.
     */
    public void openLockedCabinet() {
        SharedPreferences sharedPreferences = mainActivity.preferences;
        if (!sharedPreferences.getBoolean("enabledisable", false)) {

            mainActivity.lastTitle = "11";
            showDialog(mainActivity, "Password not set!", "Please Enable Lock In Settings");
        } else {
            requestPin();
        }

        mainActivity.lastTitle = "11";
    }

    /**
     * Listener for unlock mode. attempts lives as long as this listener and is never reset, so
     * failures from separate unlock screens add up.
     */
    public final PinFragment.PinUnlockListener pinUnlockListener =
            new PinFragment.PinUnlockListener() {

                int attempts = 0;

                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {

                }

                // After a correct PIN it removes the PIN screen from the back stack and loads the
                // hidden files.
                @Override
                public void onUnlocked() {
                    mainActivity.lastTitle = "11";
                    popBackStackIfAny();
                    refreshFileSystem();
                }

                @Override
                public void onFailed() {
                    // The test is for equality, not for at least 4. Failures 1 to 3 toast
                    // pin_failed. Failure 4 removes the PIN screen and opens SettingActivity.
                    // Failure 5 and later only toast pin_failed again.
                    if (++attempts == 4) {
                        showToast(R.string.reset_pin);
                        popBackStackIfAny();
                        Intent i;
                        i = new Intent(mainActivity, SettingActivity.class);
                        mainActivity.startActivity(i);
                    } else {
                        showToast(R.string.pin_failed);
                    }
                }
            };

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject joins the
     * feedback_app and app_name strings with a space.
     */
    private static void onContactClick(View v) {
        mainActivity.closeDrawer();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.feedback_app) + " " + mainActivity.getString(R.string.app_name));
        mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources().
                getString(R.string.feedback)));
    }

    /**
     * Starts the settings activity first and only then closes the drawer.
     */
    private static void onSettingsClick(View v) {
        Intent i;
        i = new Intent(mainActivity, SettingActivity.class);
        mainActivity.startActivity(i);
        mainActivity.closeDrawer();
    }


    /**
     * Closes the drawer and opens the recycle bin view.
     */
    private void onTrashClick(View v) {
        mainActivity.closeDrawer();
        openRecycleBin();
    }


    /**
     * Sets night mode for the whole app through AppCompatDelegate, which recreates started
     * activities. The checked state is then stored under DARK_MODE, the key
     * setDrawerClickListeners reads to restore the toggle.
     */
    private static void onDarkModeToggled(ToggleButton compoundButton, View v) {
        if (!compoundButton.isChecked()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        AppConfig.getInstance();
        AppConfig.preferences.putBoolean("DARK_MODE", compoundButton.isChecked());
    }

    /**
     * The market scheme is handled by an installed store app. When none can take the intent,
     * ActivityNotFoundException is caught and a long toast is shown instead.
     */
    private static void onRateNowClick(View v) {
        mainActivity.closeDrawer();
        final Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mainActivity.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mainActivity, " unable to find market app", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Closes the drawer and lists compressed files through openCompressed.
     */
    private void onCompressClick(View v) {
        mainActivity.closeDrawer();
        openCompressed();
    }



    /**
     * Shared by all three sort methods, and each call flips it between 1 and -1. The direction
     * therefore depends on the previous sort of any kind. Example: sortByName runs with 1, and a
     * following sortBySize runs with -1.
     */
    private int sortDirection = 1;

    // Outcome of loading the hidden cabinet files.
    class LoadResult {
        /**
         * On success errorMessage is an empty string and files holds the list. On failure
         * errorMessage is the exception's localized message and files is null.
         */
        boolean success;
        String errorMessage;
        List<HiddenFile> files;

        LoadResult(
                boolean success, String errorMessage, List<HiddenFile> files) {
            this.success = success;
            this.errorMessage = errorMessage;
            this.files = files;
        }
    }

    /**
     * A null result is ignored. A result that carries an error shows cannot_get_pin and stops.
     * Otherwise the value tells whether a PIN is already stored: true opens unlock mode, and false
     * opens create mode.
     */
    private void onPinResult(app.security.pin.LoadResult<Boolean> result) {
        if (result == null) return;

        if (result.getError() != null) {
            showToast(R.string.cannot_get_pin);
            Toast.makeText(AppConfig.getInstance(),
                    mainActivity.getResources().getString(R.string.cannot_get_pin),Toast.LENGTH_SHORT).show();
            return;
        }

        Boolean pinInitialized = result.getValue();
        showPinDialog(pinInitialized, pinSetListener, pinUnlockListener);
    }

    /**
     * Loads the hidden files in the background and continues on the UI thread. There
     * onFileSystemLoaded either opens the hidden cabinet view or shows the error.
     */
    private void refreshFileSystem() {
        File hiddenFile = new File(Environment.getExternalStorageDirectory().getPath(), ".");
        loadCabinets(hiddenFile)
                .continueWith(StorageManager::onFileSystemLoaded, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * On success it opens a HIDDEN_FILES source through the presenter, pops one back stack entry,
     * rebuilds the options menu and sets hiddenFilesShown. On failure it toasts errorMessage. The
     * null return only satisfies continueWith's need for a value.
     */
    private static Object onFileSystemLoaded(Task<LoadResult> task) throws Exception {
        LoadResult loaderResult = task.getResult();
        if (loaderResult.success) {
            FileSource fileSystemState = SourceFactory.create(new StorageLocation(StorageType.HIDDEN_FILES, "/", null));
            mainActivity.presenter.openMainFragment(fileSystemState);
            mainActivity.getSupportFragmentManager().popBackStack();
            mainActivity.supportInvalidateOptionsMenu();
            FileListFragment.hiddenFilesShown = true;
        } else {
            String errorText = loaderResult.errorMessage;
            if (errorText == null) {
                Toast.makeText(mainActivity, errorText, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(mainActivity, errorText, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return null;
    }


    /**
     * The file's local form can be a plain File or a DocumentFile, and each goes to its matching
     * opener. Items that no longer exist, and any other local type, are left alone.
     */
    private void openFileItem(FileSource source, FileInfo item) {
        //open file item will open any file in Directory.
        if (source.exists(item)) {
            Object id = source.getLocalFile(item);
            if (id instanceof File) {
                mainActivity.fileOpener.openLocalFile((File)id , mainActivity);
            } else if (id instanceof DocumentFile) {
                mainActivity.fileOpener.openDocumentFile((DocumentFile) id, mainActivity);
            }
        }
    }

    private FileListFragment showStorageFragment(FileSource source) {

        // A transaction still parked in fragmentHelper is committed and cleared first, so it is
        // applied before the current file list is looked up.
        if (mainActivity.fragmentHelper != null) {
            mainActivity.fragmentHelper.commit();
            mainActivity.fragmentHelper=(null);
        }
        // A null source, or an exception while opening, falls through to a null return.
        // After an exception lastTitle is also cleared.
        if (source != null) {
            try {
                // When a file list is already showing, it is given the new source instead of being
                // replaced, so no new fragment is created.
                FileListFragment currentFragment = mainActivity.getFileListFragment();
                if (currentFragment == null) {
                    currentFragment = openMainFragment(source);
                } else {
                    currentFragment.openSource(source);
                }
                return currentFragment;

            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.lastTitle=(null);
            }
        }

        mainActivity.supportInvalidateOptionsMenu();
        return null;
    }

    /**
     * Shows a bottom sheet with a title and a list of items. The adapter receives the dialog along
     * with the items and listener.
     */
    public static void showStorageSheet(
            Context context,
            String title,
            List<FileListAdapter.SheetItem> items,
            FileListAdapter.SheetAdapter.OnSheetActionListener listener) {

        BottomSheetDialog dialog = new BottomSheetDialog(
                context,
                R.style.ThemeOverlay_App_BottomSheetDialog
        );


        dialog.setContentView(R.layout.bottom_sheet_storage);

        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);

        RecyclerView recyclerView = dialog.findViewById(R.id.rv);
        FileListAdapter.SheetAdapter adapter =
                new FileListAdapter.SheetAdapter(dialog, items, listener);

        recyclerView.setAdapter(adapter);

        dialog.show();

        // The behavior is fetched from the dialog's design_bottom_sheet container after show().
        // Expanded state with a peek height of 0 opens the sheet at full height instead of a
        // partial one.
        BottomSheetBehavior<?> behavior =
                BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet));

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    /**
     * Restores a saved location. Without a location, internal storage opens. With saved history,
     * that history replaces the source's own. When the top entry is a file, it is popped so its
     * folder shows, and the file is then opened in it. Example: [/, /Download, /Download/a.pdf]
     * pops to [/, /Download], shows /Download and opens a.pdf.
     */
    public void navigateToPath(SavedLocation location) {
        if (location != null && location.location != null) {
            FileSource source = SourceFactory.create(location.location);
            if (location.root != null && location.root.size() > 0) {

                // clear works on the history wrapper, while addAll fills its inner list with the
                // saved entries in order, so the last saved entry becomes top.
                source.history.clear();
                source.history.history.addAll(location.root.history);

                FileInfo top = source.history.top();
                if (!top.isDirectory()) {
                    source.history.pop();
                    // If popping the file leaves no folder, internal storage is shown instead, and
                    // the file is still opened from the source.
                    if (source.history.size() == 0) {
                        openInternalStorage();
                        openFileItem(source, top);
                        return;
                    }
                    showStorageFragment(source);
                    openFileItem(source, top);
                } else {
                    showStorageFragment(source);
                }
            }

            else {
                showStorageFragment(source);
            }
        } else {
            openInternalStorage();
        }
    }


    /**
     * Always builds a fresh FileListFragment that carries the source as a parcelable under
     * FILE_SYSTEM_STATE, and replaces the content frame without a back stack entry.
     * commitAllowingStateLoss lets this run even after the activity has saved its state. A path
     * waiting from a restore is then consumed once.
     */
    public FileListFragment openMainFragment(FileSource source) {

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();

        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putParcelable("FILE_SYSTEM_STATE", source);
        fragment.setArguments(args);
        Log.d("logs", "goToMain: hidden cabnets");
        transaction.replace(R.id.content_frame, fragment);

        transaction.commitAllowingStateLoss();

        if (mainActivity.pendingRestore) {
            if (mainActivity.pendingPath != null) {
                // Cleared before the open, which comes back here while this fragment is not added yet.
                String path = mainActivity.pendingPath;
                mainActivity.pendingPath=null;
                // The match is case-sensitive. "/a/b.zip" and "/a/b.apk" are browsed as archives
                // through openArchive, while "/a/B.ZIP" goes to the activity's navigateToPath like
                // any other path.
                if (path.endsWith(".zip") || path.endsWith(
                        ".apk")) {
                    openArchive(path);
                } else {
                    mainActivity.navigateToPath(path);
                }
            }
        }

        return fragment;
    }

    /**
     * Public entry to showStorageFragment. It returns null when the source is null or opening it
     * threw an exception.
     */
    public FileListFragment openStorageFragment(FileSource source) {
        return showStorageFragment(source);
    }

    /**
     * Copies three stored flags: "showHidden" into isRestoring (default false), "view" into
     * pendingFlag (default true) and "colorednavigation" into colorNavigation (default false).
     */
    public void loadPreferences() {

        mainActivity.isRestoring=preferences.getBoolean("showHidden", false);
        mainActivity.pendingFlag=preferences.getBoolean("view", true);
        colorNavigation=preferences.getBoolean("colorednavigation", false);


    }

    /**
     * Builds a four-digit PIN screen. In unlock mode it gets the stored access code to compare
     * against, plus the unlock listener. The create listener is set in both modes. The fragment
     * replaces the content frame and goes on the back stack under PinFragment's class name, which
     * popBackStackIfAny later removes.
     */
    public void showPinDialog(
            boolean initialized,
            final PinFragment.PinCreateListener setListener,
            final PinFragment.PinUnlockListener unlockListener) {
        final PinConfig.Builder builder =
                new PinConfig.Builder(AppConfig.getInstance())
                        .setTitle(mainActivity.getResources().getString(initialized ? R.string.unlock : R.string.set_up_pin))
                        .setLength(4);
        final PinFragment dialog = new PinFragment();
        builder.setMode(initialized ? PinConfig.MODE_UNLOCK : PinConfig.MODE_CREATE);
        if (initialized) {
            dialog.setExpectedPin(AccessCodeStore.getAccessCode(AppConfig.getInstance()));
            dialog.setUnlockListener(unlockListener);
        }
        dialog.setConfig(builder.build());
        dialog.setCreateListener(setListener);

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, dialog);
        transaction.addToBackStack(PinFragment.class.getName());
        transaction.commitAllowingStateLoss();
        mainActivity.supportInvalidateOptionsMenu();
    }


    /**
     * Always create mode, with the "main" argument set to true, and both listeners attached.
     * Unlike showPinDialog, it commits through fragmentHelper and dismissPendingTransaction, so a
     * failed commit is recorded rather than thrown.
     */
    public void showSetPinDialog(
            final PinFragment.PinCreateListener setListener,
            final PinFragment.PinUnlockListener unlockListener) {
        final PinConfig.Builder builder =
                new PinConfig.Builder(AppConfig.getInstance())
                        .setTitle(mainActivity.getString(R.string.set_up_pin))
                        .setLength(4);
        final PinFragment dialog = new PinFragment();
        builder.setMode(PinConfig.MODE_CREATE);
        dialog.setConfig(builder.build());
        dialog.setCreateListener(setListener);
        dialog.setUnlockListener(unlockListener);

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();

        Bundle args=new Bundle();
        args.putBoolean("main",true);
        dialog.setArguments(args);

        transaction.replace(R.id.content_frame, dialog);
        transaction.addToBackStack(PinFragment.class.getName());

        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();

        mainActivity.supportInvalidateOptionsMenu();
    }

    public void openVideos() {


        // Media categories all follow one pattern: a location with its type and root "/", turned
        // into a source by SourceFactory and shown through openStorageFragment.
        StorageLocation location = new StorageLocation(StorageType.VIDEO, "/", null);
        FileSource videoSource = SourceFactory.create(location);

        openStorageFragment(videoSource);

    }

    /**
     * Returns the path of the first entry in the activity's storage list, or "/" when that list is
     * empty.
     */
    public String getCurrentPath() {


        List<FileGroup> list = mainActivity.storageList;
        if (list.size() > 0) {
            return list.get(0).getPath();

        }
        return "/";
    }

    /**
     * Decides what back does from the fragment in the content frame. No fragment uses the default
     * back. The dashboard uses the double-press exit when FileBrowserUtils allows it, and
     * otherwise the exit dialog with a native ad. A file list runs its own handleBack. Any
     * exception is swallowed, so a failing back press does nothing.
     */
    public void onBackPressedNav() {

        try {
            Fragment deviceStorageFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (deviceStorageFragment == null) {
                mainActivity.callSuperBackPressed();
            } else if (deviceStorageFragment instanceof DashboardFragment) {
                if (FileBrowserUtils.isAllowed()) {

                    mainActivity.presenter.handleBackExit();
                } else {
                    ExitDialog.show(mainActivity, mainActivity.nativeAdLoader);

                }

            } else if (deviceStorageFragment instanceof FileListFragment)
                ((FileListFragment) deviceStorageFragment).handleBack();
            else if (deviceStorageFragment instanceof ProcessViewerFragment || deviceStorageFragment instanceof ToolsFragment) {
                // A count of one means this screen is the only back stack entry, so home replaces
                // it instead of a plain pop.
                if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
                    instance.openHome();
                else
                    mainActivity.callSuperBackPressed();
            } else
                mainActivity.callSuperBackPressed();

        } catch (Exception e) {

        }
    }

    /**
     * Pastes the pending copy or move held in MainActivity.pasteFileState into the folder that ex
     * is showing. With nothing pending it shows file_not_found, hides the paste button and
     * returns.
     */
    public void pasteFiles(FileListFragment ex) {

        if (MainActivity.pasteFileState != null) {
            MainActivity.pasteFileState.destSystem = ex.getCurrentFileSource();
            MainActivity.pasteFileState.destFolder = ex.getHistory().top();
        } else {
            showDialog(mainActivity, getStringRes(R.string.file_not_found), null);
            ex.hidePasteButton();
            return;
        }

        // A paste into the root of the SMB share clears both the folder path and the location
        // name. The root is found by a case-insensitive comparison with the destination connection.
        if (MainActivity.pasteFileState.destFolder.getStorage().equals(StorageType.SMB) && MainActivity.pasteFileState.destFolder.getPath()
                .equalsIgnoreCase(((SmbStorage) MainActivity.pasteFileState.destSystem).connection
                        .getShare()
                        .getSmbPath()
                        .toString())) {
            MainActivity.pasteFileState.destFolder.setPath("");
            MainActivity.pasteFileState.destSystem.getLocation().setName("");
        }

        // The task gets the state object and its moving flag. Clearing the static field afterwards
        // does not take the object away from the task, and it makes a second call report
        // file_not_found.
        new PasteTask(mainActivity, MainActivity.pasteFileState, MainActivity.pasteFileState.moving, false).execute();
        MainActivity.pasteFileState = null;

        ex.hidePasteButton();
    }

    public FileListFragment openInternalStorage() {

        return openStorage(null);
    }

    /**
     * A null storage stands for internal storage: its root comes from SourceFactory.getRootPath
     * and its owner label is the internal_storage string.
     */
    public FileListFragment openStorage(StorageLocation storage) {
        if (storage == null) {
            storage = new StorageLocation(StorageType.INTERNAL, SourceFactory.getRootPath(), null);
            storage.setOwner(getStringRes(R.string.internal_storage));
        }
        FileSource s = SourceFactory.create(storage);
        return openStorageFragment(s);
    }



    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileTypes.init();

            String action = intent.getAction();
            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // Go back home when the detached device was being browsed
                Fragment currentFragment = mainActivity.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof FileListFragment) {
                    FileListFragment ex = (FileListFragment) currentFragment;
                    if (ex.getCurrentFileSource() instanceof FallbackFileSource
                            || ex.getCurrentFileSource() instanceof UsbStorage)
                        openHome();
                }
            }
        }
    };

    /**
     * Pops back to and including the first entry, which empties the whole back stack in one step.
     * With an empty stack nothing happens.
     */
    private void popBackStackIfAny() {
        FragmentManager manager = mainActivity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Runs getHiddenFiles on a Bolts background thread. Any Exception is turned into a LoadResult
     * with success false and the message, so continuations only need to check success and do not
     * have to inspect task faults.
     */
    public Task<LoadResult> loadCabinets(final File file) {
        return Task.callInBackground(new Callable<LoadResult>() {
            @Override
            public LoadResult call() throws Exception {
                try {
                    List<HiddenFile> files = mainActivity.fileSystemHelper.getHiddenFiles();

                    return new LoadResult(true, "", files);

                } catch (Exception e) {
                    e.printStackTrace();
                    return new LoadResult(false, e.getLocalizedMessage(), null);
                }
            }
        });
    }

    public void openAudio() {
        StorageLocation location = new StorageLocation(StorageType.AUDIO, "/", null);
        FileSource audioSource = SourceFactory.create(location);
        openStorageFragment(audioSource);

    }

    public void openPhotos() {
        StorageLocation location = new StorageLocation(StorageType.PHOTO, "/", null);
        FileSource imageSource = SourceFactory.create(location);

        openStorageFragment(imageSource);
    }

    /**
     * Replaces the content frame without a back stack entry and commits at once through
     * fragmentHelper.
     */
    public void replaceFragment(Fragment fragment) {

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();
    }


    public void openDocuments() {
        StorageLocation location = new StorageLocation(StorageType.DOCUMENTS, "/", null);
        FileSource documentSource = SourceFactory.create(location);

        openStorageFragment(documentSource);
    }

    /**
     * Returns early when tools are already showing, so repeated taps do not stack copies on the
     * back stack.
     */
    public void openToolsFragment() {

        if (mainActivity.getCurrentFragment() instanceof ToolsFragment) return;

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new ToolsFragment());
        transaction.addToBackStack(ToolsFragment.class.getName());
        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();

    }



    //it is home screen
    public void openHome() {

        // Returns early when the dashboard is already current. No back stack entry is added, so
        // home replaces whatever is shown.
        if (mainActivity.getCurrentFragment() instanceof DashboardFragment) return;

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new DashboardFragment());

        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();

    }




    /**
     * Has no check for a ToolsFragment already on screen, so each call adds another ToolsFragment
     * and another back stack entry.
     */
    public void openTextTools() {

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new ToolsFragment());
        transaction.addToBackStack(ToolsFragment.class.getName());
        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();
    }


    public void openApps() {


        // Returns early when the apps list is already current. Otherwise it adds AppsFragment to
        // the back stack.
        if (mainActivity.getCurrentFragment() instanceof AppsFragment) return;

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new AppsFragment());
        transaction.addToBackStack(AppsFragment.class.getName());
        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();
    }

    /**
     * Commits the transaction parked in the activity's fragmentHelper, allowing state loss so it
     * also works after onSaveInstanceState. A failure is reported to Crashlytics instead of
     * crashing. The field is cleared either way, because a FragmentTransaction may only be
     * committed once.
     */
    public void dismissPendingTransaction(){
        if (mainActivity.fragmentHelper != null) {
            try {
                mainActivity.fragmentHelper.commitAllowingStateLoss();
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
            }
            mainActivity.fragmentHelper=(null);
        }
    }


    /**
     * Double-press exit. The first press sets isProcessing and shows pressagain. A second press
     * within 3000 ms finishes the activity. When 3000 ms pass, the flag clears and the next press
     * starts over. The calling thread must have a looper for new Handler().
     */
    public void handleBackExit() {
        if (mainActivity.isProcessing) {
            mainActivity.finish();
        } else {
            mainActivity.isProcessing =true;
            showToast(R.string.pressagain);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.isProcessing =false;
                }
            }, 3000);
        }
    }


    /**
     * Forwards id to onDrawerIndexSelected.
     */
    public void selectDrawerItem(int id, boolean flag) {
        onDrawerIndexSelected(id);
    }

    public void onDrawerIndexSelected(int id) {
        // 56: the home's "view all" recent files (category 9).
        if (id == 56) openStorage(new StorageLocation(StorageType.RECENT_FILES, "/", null));
    }

    /**
     * The handler is created on the calling thread so the worker can post the scroll back to it.
     * The sleep runs on a new thread, so the caller is not blocked.
     */
    public void scrollToEndDelayed(HorizontalScrollView scrollView) {
        final Handler handler = new Handler();
        new Thread(() -> scrollToEnd(handler, scrollView)).start();
    }

    /** Binds the drawer's items again, so its toggles show the current settings. */
    public void refreshDrawer() {
        setDrawerClickListeners(mainActivity.findViewById(R.id.nav_drawer));
    }

    /** Set once the Drive quota has been fetched and stored. */
    public static boolean quotaUpdated;

    public static void setQuotaUpdated(boolean updated) {
        quotaUpdated = updated;
    }

    /**
     * Binds each drawer entry by its view id. Every lookup except themeSW is used without a null
     * check, so v must contain all of those views. The theme toggle is optional; when present, its
     * checked state is restored from DARK_MODE.
     */
    public void setDrawerClickListeners(View v) {
        v.findViewById(R.id.home).setOnClickListener((view) -> onHomeClick(view));
        v.findViewById(R.id.hidCabinet).setOnClickListener((view) -> onHiddenCabinetClick(view));
        v.findViewById(R.id.contactUs).setOnClickListener((view) -> onContactClick(view));
        v.findViewById(R.id.settings).setOnClickListener((view) -> onSettingsClick(view));

        v.findViewById(R.id.trash).setOnClickListener((view) -> onTrashClick(view));
        ToggleButton swDarkTheme = v.findViewById(R.id.themeSW);

        Log.d("tttest", "setDrawerItemClick:mainhelper " + swDarkTheme);
        if (swDarkTheme != null) {
            Log.d("tttest", "setDrawerItemClick:mainhelper under the if condition " + swDarkTheme);

            boolean isDarkModeOn = AppConfig.getInstance().preferences.getBoolean("DARK_MODE", false);
            swDarkTheme.setChecked(isDarkModeOn);
            swDarkTheme.setOnClickListener((v2) -> onDarkModeToggled(swDarkTheme, v2));
        }
        v.findViewById(R.id.rateNow).setOnClickListener((view) -> onRateNowClick(view));
        v.findViewById(R.id.compress).setOnClickListener((view) -> onCompressClick(view));
        v.findViewById(R.id.invite).setOnClickListener((view) -> onInviteClick(view));
        v.findViewById(R.id.function).setOnClickListener((view) -> onFunctionClick(view));
        v.findViewById(R.id.fav).setOnClickListener((view) -> onFavClick(view));
    }



    /**
     * Saves sort key 0 with the current direction for the shown file list, reloads the list, then
     * flips the direction. Example: the first tap sorts with 1 and the next with -1. A file list
     * must be current, since getFileListFragment's result is used without a null check.
     */
    public void sortByName() {

        SortUtils.SortSetting setting = new SortUtils.SortSetting(0, sortDirection);
        SortUtils.saveSortSetting(mainActivity.getFileListFragment(), setting, true);
        mainActivity.getFileListFragment().reloadFiles();

        if (sortDirection == 1) {
            sortDirection=-1;
        } else
            sortDirection=1;

    }

    /**
     * Same steps as sortByName with sort key 2, sharing the same direction flag.
     */
    public void sortBySize() {

        SortUtils.SortSetting setting = new SortUtils.SortSetting(2, sortDirection);
        SortUtils.saveSortSetting(mainActivity.getFileListFragment(), setting, true);
        mainActivity.getFileListFragment().reloadFiles();

        if (sortDirection == 1) {
            sortDirection=-1;
        } else
            sortDirection=1;


    }


    /**
     * Same steps as sortByName with sort key 1, sharing the same direction flag.
     */
    public void sortByDate() {
        SortUtils.SortSetting setting = new SortUtils.SortSetting(1, sortDirection);
        SortUtils.saveSortSetting(mainActivity.getFileListFragment(), setting, true);
        mainActivity.getFileListFragment().reloadFiles();

        if (sortDirection == 1) {
            sortDirection=-1;
        } else
            sortDirection=1;

    }

    /**
     * Stores the task in ExtractService's shared task map under a time-based id. Only that id
     * travels in the intent, and the task itself stays in the map under the same key. A progress
     * dialog is shown right after the service is started.
     */
    public void startExtract(ExtractService.ExtractTask task) {
        int id = FileBrowserUtils.getTimeSeed();
        Intent i;
        i = new Intent(mainActivity, ExtractService.class );
        i.putExtra("EXTRACT_ID", id);
        ExtractService.getTasks().put(id, task);
        mainActivity.startService(i);
        new ExtractProgressDialog(
                mainActivity,
                0,
                IconHelper.getIcon(CommunityMaterial.Icon.cmd_zip_box),
                getStringRes(R.string.extract)).show();
    }

    /**
     * The destination source is derived from the destination's path through toPath and toLocation.
     * The task starts with a null fourth argument, while askExtractPassword fills task.password
     * later.
     */
    public void extractArchive(final FileInfo archive, FileInfo destination) {

        StorageLocation location = SourceFactory.toLocation(SourceFactory.toPath(destination.getPath()));

        FileSource destinationSource = SourceFactory.create(location);
        final ExtractService.ExtractTask task = new ExtractService.ExtractTask(archive, destination, destinationSource, null);

        startExtract(task);


    }

    /**
     * Reuses PasswordDialog with the name field hidden and the password field visible. Cancel has
     * an empty handler. OK stores the typed password on the task and runs startExtract again,
     * which registers the task under a new id.
     */
    public void askExtractPassword(final ExtractService.ExtractTask task) {
        final PasswordDialog dlg = new PasswordDialog(
                mainActivity,
                0,
                IconHelper.getIcon(CommunityMaterial.Icon.cmd_textbox_password),
                getStringRes(R.string.password),
                getStringRes(R.string.password));

        dlg.show();
        dlg.setNameHidden(true);

        dlg.setPasswordHidden(false);
        dlg.setPasswordHint(getStringRes(R.string.password));
        dlg.setHideButton(getStringRes(R.string.cancel), true,
                new PasswordDialog.HideClickListener() {
                    @Override
                    public void onClick(View btnHide) {

                    }
                });

        dlg.setStopButton(getStringRes(R.string.ok), true, new PasswordDialog.InputConfirmListener() {
            @Override
            public void onConfirm(View stopView, String name, String pwd) {
                task.password=pwd;
                startExtract(task);
            }
        });

    }


    /**
     * Runs the listener from the ad's done callback when showAd reports that an ad was shown, or
     * runs it directly when none was ready. Either way the caller's action follows the ad
     * decision.
     */
    public void showInterstitialThen(AdCallback listener) {
        AdManager ad = AdManager.getInstance();
        if (ad.showAd(mainActivity)) {
            ad.setListener(new AdCallback() {
                @Override
                public void onDone() {
                    listener.onDone();
                }
            });
        } else {
            // ad not ready → continue immediately
            listener.onDone();
        }
    }

    /**
     * Copies text to the system clipboard.
     * @return true if copy succeeded, false otherwise
     */
    public boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is the path_copied_to_clipboard string. Any exception, including a
            // missing clipboard service, makes the method return false.
            ClipData clip = ClipData.newPlainText(
                    context.getString(R.string.path_copied_to_clipboard),
                    text
            );
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Shows an interstitial on every second call; on the other calls one is preloaded.
    public void showAdThen(AdCallback listener) {
        AdManager ad = AdManager.getInstance();
        // Example: with adState 0 the call preloads an ad, sets 1 and runs the listener at once.
        // The next call finds 1, shows the ad if one is ready and sets 0.
        if (adState == 1) {
            if (ad.showAd(mainActivity)) {
                ad.setListener(new AdCallback() {
                    @Override
                    public void onDone() {
                        listener.onDone();
                    }
                });
            } else {
                // ad not ready → continue immediately
                listener.onDone();
            }
            adState = 0;
        } else {
            ad.reloadAd("ca-app-pub-3940256099942544/1033173712");
            adState = 1;
            listener.onDone();
        }
    }


    /**
     * Opens an SmbFragment on the back stack, and does nothing if one is already current.
     */
    public void openFavorites() {
        Fragment currentFragment = mainActivity.getCurrentFragment();
        if (currentFragment instanceof SmbFragment)
            return;
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new SmbFragment());
        transaction.addToBackStack(SmbFragment.class.getName());
        mainActivity.fragmentHelper=transaction;
        dismissPendingTransaction();
    }

    /**
     * Without usage stats permission it opens the system usage access screen, whose result returns
     * to the activity with request code 53342. A device lacking that screen only logs the error.
     * With the permission granted, the junk cleaner opens on the back stack.
     */
    public void requestUsageAccess() {
        if (!FileBrowserUtils.hasUsageStatsPermission()) {
            try {
                mainActivity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 53342);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, JunkCleanerFragment.newInstance());
            transaction.addToBackStack(JunkCleanerFragment.class.getName());
            transaction.commitAllowingStateLoss();
            mainActivity.supportInvalidateOptionsMenu();
        }
    }


    /**
     * Asks for a file name and then creates folderPath + "/" + name with the given kind through
     * createFile. The name is read from the MaterialDialog's own input field when Create is
     * pressed.
     */
    void showNewFileDialog(
            final FileKind fileKind, final String folderPath, final FileListFragment fileListFragment) {
        LayoutInflater layoutInflater =
                (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dirview = layoutInflater.inflate(R.layout.cv_rename_dir, null);
        final EditText inputName = dirview.findViewById(R.id.name_dir);

        final MaterialDialog dialog = FileDeleter.buildDialog(
                mainActivity,
                new String[]{mainActivity.getResources().getString(R.string.new_file), "",
                        mainActivity.getResources().getString(R.string.new_file), mainActivity.getResources().getString(R.string.create),
                        mainActivity.getResources().getString(R.string.cancel), null}
        );
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = dialog.getInputEditText().getText().toString();
                DirectoryReader file = new DirectoryReader(
                        fileKind, folderPath + "/" + fileName);
                createFile(file, fileListFragment);
                // The dialog closes as soon as creation starts. A name clash reopens it later
                // through createFile's onFileExists callback.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The paste button shows only while a paste is pending in MainActivity.pasteFileState.
     */
    public void updateMenuVisibility(MenuItem pasteButton) {
        if (MainActivity.pasteFileState != null) {

            pasteButton.setVisible(true);
        } else {
            pasteButton.setVisible(false);
        }

    }

    /**
     * Preloads an ad, then opens the recycle bin source through the presenter rather than
     * showStorageFragment.
     */
    public void openRecycleBin() {
        AdManager.getInstance().reloadAd("ca-app-pub-3940256099942544/1033173712");

        StorageLocation location = new StorageLocation(StorageType.RECYCLE_VIEW, "/", null);
        FileSource recycleSource = SourceFactory.create(location);


        mainActivity.presenter.openMainFragment(recycleSource);
        mainActivity.supportInvalidateOptionsMenu();
    }


    /**
     * Renames oldPath to newPath through FileOperations and handles each callback on the UI
     * thread. For image or video buckets, newPath is cut to its last segment and placed beside
     * oldPath. Example: oldPath /sdcard/DCIM/Trip with newPath /x/Holiday becomes
     * /sdcard/DCIM/Holiday.
     */
    public void renameFile(
            final FileKind operation,
            String oldPath,
            String newPath,
            final Activity activity,
            final boolean mRoot,
            final boolean updateImageMedia) {

        if (operation == FileKind.BUCKET_IMAGE || operation == FileKind.BUCKET_VIDEO) {
            File rName = new File(oldPath);
            String parent = rName.getParent();
            newPath = parent + "/" + Uri.parse(newPath).getLastPathSegment();
        }
        // A final copy is needed because newPath is reassigned above, and the callbacks below
        // capture the target.
        final String targetPath = newPath;

        FileOperations.rename(
                new DirectoryReader(operation, oldPath),
                new DirectoryReader(operation, targetPath),
                mRoot,
                activity,
                new FileOperations.OperationCallback() {
                    @Override
                    public void onInvalidName(final DirectoryReader filepath) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        activity.getString(R.string.invalid_name) + ": " + filepath.getName(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                    }

                    @Override
                    public void onRenamePermissionRequired(
                            final DirectoryReader filepath, final DirectoryReader filepath2) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both paths and operation type 4 are stored on the activity
                                // before storage access is requested for the target path.
                                mainActivity.operationPathOne=filepath.getFullPath();
                                mainActivity.operationPathTwo=(filepath2.getFullPath());
                                mainActivity.operationType =(4);
                                FileBrowserUtils.requestStorageAccess(mainActivity, mainActivity.operationPathTwo);
                            }
                        });
                    }

                    @Override
                    public void onFileExists(final DirectoryReader filepath) {
                        activity.runOnUiThread(() -> Toast.makeText(
                                mainActivity,
                                activity.getString(R.string.file_exist),
                                Toast.LENGTH_SHORT
                        ).show());
                    }

                    @Override
                    public void onFinished(DirectoryReader filepath, final boolean success) {

                        // activity is a final parameter, so this guard only trips when null was
                        // passed in or the static activity was never set.
                        if (activity == null || mainActivity == null) {
                            return;
                        }

                        activity.runOnUiThread(() -> {

                            if (success) {
                                activity.runOnUiThread(() -> {

                                    // updateImageMedia only suppresses the success toast. The
                                    // MediaStore update below still runs for bucket kinds.
                                    if (!updateImageMedia) {
                                        Toast.makeText(
                                                activity,
                                                activity.getString(R.string.renamed_successfully),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    FileKind requestType = filepath.kind;
                                    // Each child of a renamed bucket folder has its MediaStore row
                                    // found by its old path and repointed to its new path.
                                    // Example: child /sdcard/DCIM/Holiday/a.jpg updates the row
                                    // whose DATA is /sdcard/DCIM/Trip/a.jpg.
                                    if (requestType == FileKind.BUCKET_IMAGE || requestType == FileKind.BUCKET_VIDEO) {
                                        File scanDirectory = new File(targetPath);

                                        if (scanDirectory.isDirectory()) {
                                            for (File child : Objects.requireNonNull(scanDirectory.listFiles())) {
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.Files.FileColumns.DATA, child.getPath());
                                                Uri uri = MediaStore.Files.getContentUri("external");
                                                String selection = MediaStore.Files.FileColumns.DATA + "=?";

                                                String oldFilePath =
                                                        new File(oldPath).
                                                                getPath() + "/"
                                                                + Uri.parse(child.getPath()).getLastPathSegment();

                                                String[] selectionArgs = new String[]{oldFilePath};
                                                Context context = AppConfig.getInstance();
                                                ContentResolver contentResolver = context.getContentResolver();
                                                contentResolver.update(uri, values, selection, selectionArgs);
                                            }
                                        }
                                    }
                                });

                                // Scans both the old and the new path, so the media index can drop
                                // the old entry and add the new one. Each finished scan sends a
                                // "loadlist" broadcast.
                                MediaScannerConnection.scanFile(
                                        mainActivity,
                                        new String[]{oldPath, targetPath},
                                        null,
                                        new MediaScannerConnection.MediaScannerConnectionClient() {
                                            @Override
                                            public void onMediaScannerConnected() {

                                            }

                                            public void onScanCompleted(String str, Uri uri) {
                                                Intent in = new Intent("loadlist");
                                                mainActivity.sendBroadcast(in);

                                            }
                                        }
                                );
                            } else {
                                // On failure the list is still asked to reload through "loadlist",
                                // and the failure toast is shown.
                                Intent in = new Intent("loadlist");
                                mainActivity.sendBroadcast(in);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                activity,
                                                activity.getString(R.string.operation_unsuccesful),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCreatePermissionRequired(DirectoryReader filepath) {
                    }
                }
        );
    }

    /**
     * Follows renameFile's flow but calls FileOperations.hide, and rename_hide suppresses the
     * success toast. Unlike renameFile, the MediaStore path update here runs for any kind whenever
     * the target is a directory.
     */
    public void renameHide(
            final FileKind operation,
            String oldPath,
            String newPath,
            final Activity activity,
            final boolean mRoot,
            final boolean rename_hide) {
        // The same bucket rule as renameFile: the new name's last segment is placed beside
        // oldPath.
        if (operation == FileKind.BUCKET_IMAGE || operation == FileKind.BUCKET_VIDEO) {
            File rName = new File(oldPath);
            String parent = rName.getParent();
            newPath = parent + "/" + Uri.parse(newPath).getLastPathSegment();
            Log.d("tag3", "renameHide: this is the image and video hide");
        }
        final String targetPath = newPath;

        Log.d("tag3", "renameHide: this new path " + targetPath);
        FileOperations.hide(new DirectoryReader(operation, oldPath),
                new DirectoryReader(operation, targetPath),
                mRoot,
                activity,
                new FileOperations.OperationCallback() {
                    @Override
                    public void onInvalidName(final DirectoryReader filepath) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        activity.getString(R.string.invalid_name) + ": " + filepath.getName(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                    }

                    @Override
                    public void onRenamePermissionRequired(
                            final DirectoryReader filepath, final DirectoryReader filepath2) {
                        activity.runOnUiThread(() -> {
                            mainActivity.operationPathOne=filepath.getFullPath();
                            mainActivity.operationPathTwo=filepath2.getFullPath();
                            mainActivity.operationType =(4);
                            FileBrowserUtils.requestStorageAccess(mainActivity, mainActivity.operationPathTwo);
                        });
                    }

                    @Override
                    public void onFileExists(final DirectoryReader filepath) {
                        activity.runOnUiThread(() -> Toast.makeText(
                                mainActivity,
                                activity.getString(R.string.file_exist),
                                Toast.LENGTH_SHORT
                        ).show());
                    }

                    @Override
                    public void onFinished(DirectoryReader filepath, final boolean success) {

                        // Same guard as in renameFile: only a null activity argument, or a
                        // never-set static activity, ends the callback early.
                        if (activity == null || mainActivity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            if (success) {
                                activity.runOnUiThread(() -> {
                                    if (!rename_hide) {
                                        Toast.makeText(
                                                activity,
                                                activity.getString(R.string.renamed_successfully),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    // Runs for every kind, not only buckets. Each child's
                                    // MediaStore row is moved from its old path to its new one.
                                    File scanDirectory = new File(targetPath);

                                    if (scanDirectory.isDirectory()) {
                                        for (File child : Objects.requireNonNull(scanDirectory.listFiles())) {
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Files.FileColumns.DATA, child.getPath());
                                            Uri uri = MediaStore.Files.getContentUri("external");
                                            String selection = MediaStore.Files.FileColumns.DATA + "=?";
                                            String oldFilePath =
                                                    new File(oldPath).getPath() + "/" + Uri.parse(child.getPath())
                                                            .getLastPathSegment();
                                            String[] selectionArgs = new String[]{oldFilePath};
                                            Context context = AppConfig.getInstance();
                                            ContentResolver contentResolver = context.getContentResolver();
                                            contentResolver.update(uri, values, selection, selectionArgs);
                                        }
                                    }
                                });

                                // Scans both paths and sends a "loadlist" broadcast after each
                                // scan completes.
                                MediaScannerConnection.scanFile(
                                        mainActivity,
                                        new String[]{oldPath, targetPath},
                                        null,
                                        new MediaScannerConnection.MediaScannerConnectionClient() {
                                            @Override
                                            public void onMediaScannerConnected() {

                                            }

                                            public void onScanCompleted(String str, Uri uri) {
                                                Intent in = new Intent("loadlist");
                                                mainActivity.sendBroadcast(in);
                                            }
                                        }
                                );
                            } else {
                                Intent in = new Intent("loadlist");
                                mainActivity.sendBroadcast(in);
                                activity.runOnUiThread(() -> Toast.makeText(
                                        activity,
                                        activity.getString(R.string.operation_unsuccesful),
                                        Toast.LENGTH_SHORT
                                ).show());
                            }
                        });
                    }

                    @Override
                    public void onCreatePermissionRequired(DirectoryReader filepath) {
                    }
                }
        );
    }


    /**
     * Creates targetFile through FileOperations, in root mode when
     * StoragePermissionActivity.rootMode is set. A "creating" toast appears at once. The
     * invalid-name, file-exists and permission callbacks cancel it before showing their own
     * messages, while success or failure adds a toast on top.
     */
    public void createFile(DirectoryReader targetFile, final FileListFragment fileListFragment) {

        final Toast loadingToast = Toast.makeText(
                fileListFragment.getActivity(),
                fileListFragment.getString(R.string.creating_file),
                Toast.LENGTH_SHORT
        );
        loadingToast.show();

        FileOperations.create(
                targetFile,
                fileListFragment.getActivity(),
                StoragePermissionActivity.rootMode,
                new FileOperations.OperationCallback() {
                    @Override
                    public void onInvalidName(final DirectoryReader filepath) {
                        fileListFragment.getActivity().runOnUiThread(() -> {
                            if (loadingToast != null) {
                                loadingToast.cancel();
                            }
                            Toast.makeText(
                                    fileListFragment.getActivity(),
                                    fileListFragment.getString(R.string.invalid_name) + ": " + filepath.getName(),
                                    Toast.LENGTH_LONG
                            ).show();
                        });
                    }

                    @Override
                    public void onRenamePermissionRequired(DirectoryReader filepath, DirectoryReader filepath2) {
                    }

                    @Override
                    public void onFileExists(final DirectoryReader filepath) {
                        fileListFragment.getActivity().runOnUiThread(() -> {
                            if (loadingToast != null) {
                                loadingToast.cancel();
                            }
                            Toast.makeText(
                                    mainActivity,
                                    mainActivity.getString(R.string.file_exist),
                                    Toast.LENGTH_SHORT
                            ).show();
                            // The name dialog reopens for the same folder and kind, so the user
                            // can choose another name, but only while the fragment is still
                            // attached.
                            if (fileListFragment.getActivity() != null) {
                                showNewFileDialog(
                                        filepath.getKind(), filepath.getDirectoryPath(), fileListFragment);
                            }
                        });
                    }

                    @Override
                    public void onFinished(DirectoryReader filepath, final boolean success) {

                        if (fileListFragment.getActivity() == null) {
                            return;
                        }

                        fileListFragment.getActivity().runOnUiThread(() -> {
                            if (success) {
                                Toast.makeText(
                                        mainActivity,
                                        fileListFragment.getResources().getString(R.string.file_create),
                                        Toast.LENGTH_SHORT
                                ).show();
                                // The list is reloaded so the newly created file appears.
                                fileListFragment.reloadFiles();
                            } else {
                                Toast.makeText(
                                        fileListFragment.getActivity(),
                                        fileListFragment.getString(R.string.operation_unsuccesful),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        });
                    }

                    @Override
                    public void onCreatePermissionRequired(DirectoryReader filepath) {

                        fileListFragment.getActivity().runOnUiThread(() -> {
                            if (loadingToast != null) {
                                loadingToast.cancel();
                            }
                            // Operation type 5 and the target's full path are stored on the
                            // activity before storage access is requested.
                            mainActivity.operationPathOne=(targetFile.getFullPath());
                            mainActivity.operationType =(5);
                            FileBrowserUtils.requestStorageAccess(mainActivity, mainActivity.operationPathOne);
                        });
                    }
                });
    }


    /**
     * Offers a fixed promotional text with a store link through a chooser. Any failure to start it
     * is silently ignored.
     */
    public void shareApp(Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    "I've been using File Manager X to manage all my files and folders at one place, it's free and easy " +
                            "to "
                            +
                            "use. Check it out: " +
                            "https://play.google.com/store/apps/details?id=" + "cv.x.file.manager.fileexplorer" +
                            "\n\n");
            context.startActivity(Intent.createChooser(share, "choose one"));
        } catch (Exception e) {
        }
    }



    public void openApk() {
        StorageLocation location = new StorageLocation(StorageType.APK, "/", null);
        FileSource apkSource = SourceFactory.create(location);
        openStorageFragment(apkSource);
    }



    public void openCompressed() {
        StorageLocation location = new StorageLocation(StorageType.COMPRESSED, "/", null);
        FileSource compressedSource = SourceFactory.create(location);

        openStorageFragment(compressedSource);
    }

    /**
     * Browses the archive at path as a ZipStorage whose location has type REMOTE and root "/",
     * with the archive path as its third argument.
     */
    public void openArchive(String path) {
        showStorageFragment(new ZipStorage(new StorageLocation(StorageType.REMOTE, "/", path)));
    }

    /**
     * Starts the cloud login screen with CLOUD_SELECTED set to GOOGLE_DRIVE.
     */
    public void openCloudLogin() {
        Intent i;
        i = new Intent(mainActivity, CloudLoginActivity.class);
        i.putExtra("CLOUD_SELECTED", "GOOGLE_DRIVE");
        mainActivity.startActivity(i);
    }

    /**
     * Starts the in-app purchase screen.
     */
    public void openInAppPage(){
        Intent i = new Intent(mainActivity,
                InAppActivity.class);
        mainActivity.startActivity(i);
    }

}
