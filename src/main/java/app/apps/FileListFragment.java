/*
 * Shows the folder contents of the current file source in a RecyclerView, with a tappable path
 * bar, a file/folder count, selection mode, copy/move/paste, rename, search and deep search, and
 * inline native ads. Open sources are kept on navigationStack: the top session is the current
 * source, and its history (a FileTree) holds the trail of opened folders. loadFolderContents hands
 * each load to a ListLoaderTask built with this fragment. displayFiles applies a finished list: it
 * pushes the folder onto history when the entry is enabled, rebuilds the layout manager and
 * adapter, restores the scroll offset saved for that path, then refreshes the counts and path bar.
 * EventBus subscriptions, registered from onStart to onStop, keep the list in step with file
 * changes, finished pastes, extractions and settings.
 */
package app.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browse.source.ApkFolderSource;
import app.browse.source.AudioFolderSource;
import app.browse.source.CompressedFolderSource;
import app.browse.source.DocumentsSource;
import app.browse.source.FallbackFileSource;
import app.browse.source.FileSource;
import app.browse.source.LocalFileSystem;
import app.browse.source.MediaFileSource;
import app.browse.source.PhotosSource;
import app.browse.source.RecycleBinFileSystem;
import app.browse.source.HiddenFileSystem;
import app.browse.source.RootFileSystem;
import app.browse.source.VideoStorage;

import app.files.SearchTasks;
import app.files.SavedLocations;
import app.files.SessionStack;
import app.files.FileHelper;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.system.exception.ESFPermissionException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.browse.source.FileChangeEvent;
import app.browse.source.SourceFactory;

import app.storage.StoragePermissionActivity;
import app.storage.StorageType;

import dialogs.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.file.PinHelper;
import app.pin.PinFragment;

import app.security.pin.LoadResult;

import app.file.FileBrowserUtils;
import app.file.FileDeleter;
import app.file.FileKind;
import app.file.FileSelectionState;
import app.file.AccessCodeStore;


import org.greenrobot.eventbus.ThreadMode;

import icons.IconHelper;

import bolts.Task;

import app.storage2.HiddenFile;

import app.saf.DocumentFileResolver;

import app.core.DirectoryReader;
import app.core.FileTree;
import app.core.RootFileEntry;
import app.core.StorageLocation;

import app.premium.NativeAdManager;

import app.listing.ListLoaderTask;

import app.explorer.ui.FileTypes;
import app.explorer.ui.HistoryEntry;
import app.explorer.ui.NavHistory;
import app.explorer.ui.StorageManager;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.ViewModeUtils;

import model.FileGroup;

import app.cloud.CloudEvents;
import events.ExtractDoneEvent;
import events.SettingsChangedEvent;

import errors.ErrorMessages;

public class FileListFragment extends Fragment implements SearchView.OnQueryTextListener, SearchFragment.SearchListener {
    /**
     * Static, so it is shared by every instance. It is set from the "showHidden" preference in
     * onActivityCreated and applyChanges, and is forced true in onActivityCreated when the current
     * source is the hidden-files location.
     */
    public static boolean hiddenFilesShown;
    /**
     * Static activity reference that onAttach, onCreate and onCreateView each overwrite. The
     * static listeners (switchToGridView, onBackClicked, onSortMenuItemClicked) reach the activity
     * only through this field.
     */
    public static MainActivity mainActivity;
    /**
     * Static position read by onDeleteClicked on the single-file path for cache-backed sources; it
     * indexes into files, so it must be a valid position in the current list when that path runs.
     */
    public static int selectedIndex;

    /**
     * Totals shown by updateCounts in the count label; onSaveInstanceState saves them under
     * "folder_count" and "file_count", and restoreState reads them back with a default of 0.
     */
    public int fileCount, folderCount;
    public Resources resources;
    public TextView pathNameView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView fullPathView;
    public TextView messageView;
    public FileActions fileOperations;
    public ViewModeUtils.ViewMode viewMode;
    public FrameLayout pathBarFrame;
    public HorizontalScrollView pathScroll, pathScrollAlt;
    View divider;
    String itemsLabel;
    LinearLayoutManager llm;
    GridLayoutManager glm;
    public FileHelper fileRepository;
    int hideMode;
    /**
     * List currently on screen, replaced by displayFiles. Adapter selected positions index into
     * it, so copy, move and delete read the selection through this list. loadFolderContents clears
     * it in place for sources that are not cache-backed.
     */
    public ArrayList<FileInfo> files;
    /**
     * useGridLayout and useListLayout set this to null, so displayFiles creates a new adapter
     * bound to the freshly created layout manager instead of reusing the old one.
     */
    public FileListAdapter adapter;
    RelativeLayout noFileLayout;
    DisplayMetrics displayMetrics;
    View deepSearchButton;
    SearchView searchView;
    private ImageView pasteButton, emptyImage, selectAllButton;
    /**
     * Adapter position where the next native ad goes. loadFolderContents resets it to 0, and each
     * insert moves it on by adInterval + 1.
     */
    private int nextAdPosition;
    public androidx.appcompat.view.ActionMode actionMode;
    public SharedPreferences preferences;
    public LinearLayout buttonBar;
    public boolean selectionMode;
    /**
     * At most one load task is referenced at a time; startFileLoad and loadFolderContents cancel
     * it before replacing it.
     */
    ListLoaderTask loadTask;
    public boolean circularImages;
    private View rootView;
    public boolean showPermissions;
    public boolean showLastModified;
    private NativeAdManager adLoader;
    /**
     * Most recent native ad wrapped as a FileInfo, set by the NativeAdManager callback registered
     * in displayFiles and inserted by the scroll listener in loadFolderContents.
     */
    private FileInfo nativeAd;
    public LinearLayout pathBarLayout;
    public RecyclerView recyclerView;
    public TextView fileCountLabel;
    public boolean showThumbs;
    public boolean colorIcons;
    public boolean showDividers;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Gap between inline ads. Since the next position is the current one plus 13, ads land at 0,
     * 13, 26, leaving twelve rows between each pair.
     */
    private final int adInterval = 12;
    /**
     * True while the list holds search output; displayFiles then keeps the RecyclerView visible
     * even for an empty list, and the value is saved under "results".
     */
    public boolean searchResults = false;
    public boolean lazyLoad = true;
    public boolean cacheEnabled = true;
    public boolean dashboardAsBack = false;
    public ArrayList<RootFileEntry> historyItems = new ArrayList<>();
    public String currentPath = "";
    /**
     * Scroll offsets per folder, keyed by getCurrentPathKey (the top history entry's path). Each
     * Bundle holds "index" and "top", and displayFiles applies them only when returning to a
     * folder whose entry is not enabled.
     */
    HashMap<String, Bundle> scrollStates = new HashMap<>();
    FileListFragment selfFragment = this;
    boolean pendingScroll = false;
    boolean adapterReady = true;
    /**
     * Set by loadFolderContents when the source's location type is RECYCLE_VIEW; showCreateMenu
     * then goes straight to the sort menu with no create options.
     */
    private boolean compactMenu = false;

    /**
     * Used when a PIN check finds no PIN. After a PIN is created it stores the code, turns on the
     * "enabledisable" preference, hides currentPath through scanFolder and refreshes the drawer.
     */
    private final PinFragment.PinCreateListener pinDialogListener = new PinFragment.PinCreateListener() {
        @Override
        public void onPinCreated(String pin) {
            Toast.makeText(AppConfig.getInstance(), FileListFragment.this.getResources().getString(R.string.pin_created), Toast.LENGTH_SHORT).show();
            AccessCodeStore.saveAccessCode(AppConfig.getInstance(), pin);
            SharedPreferences.Editor edit = mainActivity.preferences.edit();
            edit.putBoolean("enabledisable", true);
            edit.apply();
            scanFolder(FileListFragment.this.currentPath);
            mainActivity.presenter.refreshDrawer();
        }

        @Override
        public void onCancelled() {
        }
    };

    /**
     * Same PIN creation steps as pinDialogListener, but it does not call scanFolder, so no folder
     * is hidden afterwards.
     */
    private final PinFragment.PinCreateListener pinCreatedListener = new PinFragment.PinCreateListener() {
        @Override
        public void onPinCreated(String pin) {
            Toast.makeText(AppConfig.getInstance(), FileListFragment.this.getResources().getString(R.string.pin_created), Toast.LENGTH_SHORT).show();
            AccessCodeStore.saveAccessCode(AppConfig.getInstance(), pin);
            SharedPreferences.Editor edit = mainActivity.preferences.edit();
            edit.putBoolean("enabledisable", true);
            edit.apply();
            mainActivity.presenter.refreshDrawer();
        }

        @Override
        public void onCancelled() {
        }
    };

    /**
     * Only onPinUpdated acts: it runs scanFolder on currentPath and refreshes the drawer. The
     * other callbacks are deliberately empty.
     */
    private final PinHelper.StatusListener pinCallbacks = new PinHelper.StatusListener() {
        @Override
        public void onPinRemoveFailed() {
        }

        @Override
        public void onPinRemoved() {
        }

        @Override
        public void onPinSkipped() {
        }

        @Override
        public void onPinUpdated() {
            scanFolder(FileListFragment.this.currentPath);
            mainActivity.presenter.refreshDrawer();
        }
    };

    /**
     * Like pinCallbacks, but onPinUpdated only refreshes the drawer and does not call scanFolder.
     */
    private final PinHelper.StatusListener pinCallbacksNoRefresh = new PinHelper.StatusListener() {
        @Override
        public void onPinRemoveFailed() {
        }

        @Override
        public void onPinRemoved() {
        }

        @Override
        public void onPinSkipped() {
        }

        @Override
        public void onPinUpdated() {
            mainActivity.presenter.refreshDrawer();
        }
    };

    /**
     * Registered in onResume for the "loadlist" action and unregistered in onPause, so broadcasts
     * reach the list only while it is resumed. Each one drops the cache for the top folder through
     * reloadFiles and reloads it.
     */
    private BroadcastReceiver loadListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadFiles();
        }
    };
    /**
     * getStorageRoot reads the protocol from this object.
     */
    public NavHistory storageHolder = new NavHistory();
    /**
     * Stack of open source sessions. When it is empty, getCurrentFileSource returns a new
     * internal-root source without pushing it. onDestroy closes all of the sessions.
     */
    SessionStack navigationStack = new SessionStack();

    /**
     * Sticky paste results posted before this fragment existed are removed here. Otherwise the
     * sticky subscribers would receive them on register in onStart and reload for a paste that
     * belongs to an earlier list.
     */
    public FileListFragment() {
        EventBus.getDefault().removeStickyEvent(PasteFileService.PasteFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(PasteFileService.PasteDoneEvent.class);
    }

    /**
     * Writes the folder and file totals for the current source into the count label and rebuilds
     * the path bar through updateCounts.
     */
    private void refreshFileCounts() {
        if (!isAtSearchRoot()) {
            updateCounts(getCurrentFileSource(), isAtSearchRoot(), folderCount, fileCount);
        } else {
            updateCounts(getCurrentFileSource(), isAtSearchRoot(), folderCount, fileCount);
        }
    }

    /**
     * Called when a path-bar button is tapped. It trims the source's history back to the tapped
     * entry with popUntil, then reloads from the new top; any failure is only logged.
     */
    private void onPathButtonClick(final FileSource fileSource, List<FileInfo> list, int i, View view) {
        Log.d("buttonclick", "bbar: button clicked");
        try {
            fileSource.history.popUntil(list.get(i));
            refreshCurrent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the tapped entry's full path to the clipboard and confirms with a message. Returning
     * false reports the long press as not consumed.
     */
    private boolean onPathButtonLongClick(List<FileInfo> list, int i, View view) {
        try {
            getMainActivity().presenter.copyToClipboard(getMainActivity(), list.get(i).getPath());
            CloudEvents.showMessage(getActivity(), getResources().getString(R.string.pathcopied), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Posted from rebuildPathBar; skipped once the fragment is no longer added. */
    private void scrollPathBarToEnd() {
        if (!isAdded()) return;
        getMainActivity().presenter.scrollToEndDelayed(pathScroll);
    }

    /**
     * Called when the search icon is tapped; widens the search view and hides the title and
     * toolbar icons through enterSearchMode.
     */
    private void onSearchOpened(View view) {
        enterSearchMode();
    }

    /**
     * Restores the toolbar through exitSearchMode. Returning false lets SearchView run its default
     * close handling, which clears the query and collapses the view.
     */
    private boolean onSearchClosed() {
        exitSearchMode();
        return false;
    }

    /**
     * Swipe-to-refresh handler. It does nothing in selection mode. Otherwise it drops the cache
     * entries for the top folder so the reload reads fresh contents; a failure there is logged and
     * the reload still runs.
     */
    private void onRefreshRequested() {
        if (!selectionMode) {
            try {
                getCurrentFileSource().cache.removeEntries(getHistory().top());
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshCurrent(true);
        }
    }

    /**
     * Saves GRID as the view mode, then reloads so displayFiles picks a grid layout. The grid icon
     * is hidden and the list icon shown, so the visible toggle always offers the other mode.
     */
    private static void switchToGridView(ImageView imageView, ImageView imageView2, View view) {
        ViewModeUtils.saveViewMode(mainActivity.getFileListFragment(), ViewModeUtils.ViewMode.GRID, true);
        if (mainActivity.getFileListFragment() != null) {
            mainActivity.getFileListFragment().reloadFiles();
            imageView.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of switchToGridView: it saves LIST, reloads, and shows the grid icon in place of the
     * list icon.
     */
    private static void switchToListView(ImageView imageView, ImageView imageView2, View view) {
        ViewModeUtils.saveViewMode(mainActivity.getFileListFragment(), ViewModeUtils.ViewMode.LIST, true);
        if (mainActivity.getFileListFragment() != null) {
            mainActivity.getFileListFragment().reloadFiles();
            imageView.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.GONE);
        }
    }

    /**
     * The action is the drawable id of the chosen SheetItem, which serves as the action key. Ids
     * other than create-file, create-folder and sort do nothing.
     */
    private void onCreateMenuItemClicked(int action, int position) {
        switch (action) {
            case R.drawable.ic_create_file:
                mainActivity.getFileListFragment().createFile();
                return;
            case R.drawable.ic_create_folder:
                mainActivity.getFileListFragment().createFolder();
                return;
            case R.drawable.ic_sort:
                showSortMenu();
                return;
            default:
                return;
        }
    }

    /**
     * In compact mode (recycle bin) only the sort menu opens. Otherwise sort is always offered,
     * and create folder/file are added only when the current source is not a photo, video, audio,
     * document, APK or hidden-files view.
     */
    private void showCreateMenu(View view) {
        if (compactMenu) {
            showSortMenu();
            return;
        }

        List<FileListAdapter.SheetItem> items = new ArrayList<>();
        items.add(new FileListAdapter.SheetItem(R.drawable.ic_sort, getString(R.string.sort)));
        FileSource source = getCurrentFileSource();
        if (!(source instanceof PhotosSource)
                && !(source instanceof VideoStorage)
                && !(source instanceof AudioFolderSource)
                && !(source instanceof DocumentsSource)
                && !(source instanceof ApkFolderSource)
                && !(source instanceof HiddenFileSystem)) {
            items.add(new FileListAdapter.SheetItem(R.drawable.ic_create_folder, getString(R.string.create_folder)));
            items.add(new FileListAdapter.SheetItem(R.drawable.ic_create_file, getString(R.string.create_file)));
        }

        StorageManager.showStorageSheet(
                requireContext(),
                getString(R.string.menu),
                items,
                this::onCreateMenuItemClicked
        );
    }

    /**
     * Static click handler; it routes the toolbar back button through the activity's own back
     * handling.
     */
    private static void onBackClicked(View view) {
        mainActivity.onBackPressed();
    }

    /**
     * Hands the pending clipboard session to the presenter, which pastes it into this fragment's
     * current folder.
     */
    private void onPasteClicked(View view) {
        mainActivity.presenter.pasteFiles(this);
    }

    /**
     * No-op action passed to the rename dialog's cancel button.
     */
    private static void onEmptyClick(View view) {
    }

    /**
     * Continuation for the rename task, run on the UI thread through Task.UI_THREAD_EXECUTOR. A
     * faulted task shows the error mapped for the current source, or a generic rename error when
     * it carries none. Success shows nothing here, and the method always returns null.
     */
    private Object onRenameTaskDone(Task task) throws Exception {
        if (task.isFaulted()) {
            Exception error = task.getError();
            if (error != null) {
                ErrorMessages.showError(mainActivity, error, getCurrentFileSource());
            } else {
                FileBrowserUtils.showMessage(mainActivity, ResourceUtils.getStringRes(R.string.rename_error));
            }
        }
        return null;
    }

    /**
     * The destination FileInfo carries only the new name; renameFileAsync receives it together
     * with the source entry and the current file source.
     */
    private void renameFile(FileInfo srcFileInfo, View view, String newFileName) {
        FileInfo destFileInfo = new FileInfo();
        destFileInfo.setFileName(newFileName);
        SearchTasks.renameFileAsync(getCurrentFileSource(), srcFileInfo, destFileInfo).continueWith(this::onRenameTaskDone, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A null result is ignored. An error shows a toast. A false value means no PIN exists yet, so
     * the set-PIN dialog opens and pinDialogListener hides currentPath once a PIN is created. A
     * true value hides the given path and reloads the list.
     */
    private void onPinStatusLoaded(String path, LoadResult loadResult) {
        if (loadResult == null) return;
        if (loadResult.getError() != null) {
            Toast.makeText(AppConfig.getInstance(), getResources().getString(R.string.cannot_get_pin), Toast.LENGTH_SHORT).show();
        } else if (!((Boolean) loadResult.getValue())) {
            mainActivity.presenter.showSetPinDialog(pinDialogListener, null);
        } else {
            scanFolder(path);
            reloadFiles();
        }
    }

    /**
     * Static, so it is reachable as a method reference from showSortMenu. The drawable id
     * identifies the sort key, and ids not listed are ignored.
     */
    private static void onSortMenuItemClicked(int itemId, int position) {
        switch (itemId) {
            case R.drawable.ic_sort_name:
                mainActivity.presenter.sortByName();
                break;
            case R.drawable.ic_sort_size:
                mainActivity.presenter.sortBySize();
                break;
            case R.drawable.ic_sort_time:
                mainActivity.presenter.sortByDate();
                break;
        }
    }

    /**
     * The button's content description doubles as its state: "all" means everything is selected.
     * Each tap swaps icon and description, then sets every item to the opposite of
     * adapter.allSelected(). For example, if everything is selected, the description becomes
     * "check" and selectAll(false) clears the selection.
     */
    private void onSelectAllClicked(View view) {
        if (selectAllButton.getContentDescription().equals("all")) {
            selectAllButton.setImageResource(R.drawable.ic_sel_all);
            selectAllButton.setContentDescription("check");
        } else {
            selectAllButton.setContentDescription("all");
            selectAllButton.setImageResource(R.drawable.ic_selected_all);
        }
        adapter.selectAll(!adapter.allSelected());
    }

    private void onDeleteClicked(View view) {
        // The scroll offset is saved before the delete so the reload that follows can return to
        // the same place in this folder.
        saveScrollPosition();
        ArrayList<Integer> selectedPositions = adapter.getSelectedPositions();
        // Three delete paths: plain sources delete the selection, recent files go through the
        // app-wide repository, and other cache-backed sources delete the selection too, or the
        // file at the static selectedIndex when nothing is selected.
        if (!getCurrentFileSource().isCacheBacked()) {
            fileRepository.deleteSelected(files, this, selectedPositions, true);
        } else if (getCurrentFileSource().getLocation().type == StorageType.RECENT_FILES) {
            AppConfig.getInstance().getFileRepository().deleteSelected(files, this, selectedPositions, false);
        } else {
            FileInfo singleFile = files.get(selectedIndex);
            fileRepository.deleteSingle(singleFile, files, this, selectedPositions, true);
        }
        // Selection UI is torn down first, then the adapter's selection is cleared so no stale
        // checks remain after the list refreshes.
        exitSelectionMode();
        adapter.selectAll(false);
    }

    /**
     * Maps the selected positions to their entries in files and opens a copy session.
     * updatePasteButton then shows paste only if the current source accepts pastes, and the
     * selection is cleared.
     */
    private void onCopyClicked(View view) {
        ArrayList<Integer> selectedPositions = adapter.getSelectedPositions();
        ArrayList<FileInfo> selectedFiles = new ArrayList<>();
        for (Integer intValue : selectedPositions) {
            selectedFiles.add(files.get(intValue));
        }
        setClipboard(selectedFiles, false);
        updatePasteButton();
        adapter.selectAll(false);
    }

    /**
     * Same mapping as onCopyClicked, but it opens a move session and makes the paste view visible
     * directly, without the source checks in updatePasteButton.
     */
    private void onMoveClicked(View view) {
        ArrayList<Integer> selectedPositions = adapter.getSelectedPositions();
        ArrayList<FileInfo> selectedFiles = new ArrayList<>();
        for (Integer intValue : selectedPositions) {
            selectedFiles.add(files.get(intValue));
        }
        setClipboard(selectedFiles, true);
        rootView.findViewById(R.id.paste).setVisibility(View.VISIBLE);
        adapter.selectAll(false);
    }

    /**
     * Converts dp to pixels with the logical density, rounding half up by adding 0.5 before
     * truncating. For example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public int dpToPixels(int dp) {
        return (int) ((dp * this.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Opens the rename dialog prefilled with the current name. Cancel runs the no-op handler, and
     * save passes the typed name to renameFile with the original entry.
     */
    public void showRenameDialog(FileInfo fileInfo) {
        RenameDialog renameDialog = new RenameDialog(
                requireContext(),
                0,
                IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete),
                fileInfo.getFileName(),
                ResourceUtils.getStringRes(R.string.rename)
        );
        renameDialog.show();
        renameDialog.setHideButton(ResourceUtils.getStringRes(R.string.cancel), true, FileListFragment::onEmptyClick)
                .setStopButton(ResourceUtils.getStringRes(R.string.save), true, (view, name) ->
                        renameFile(fileInfo, view, name));
    }

    /**
     * Builds a new INTERNAL source from SourceFactory's root path on every call. It is not pushed
     * onto navigationStack, so repeated calls return distinct objects.
     */
    public FileSource getInternalRoot() {
        String entry = SourceFactory.getRootPath();
        return SourceFactory.create(new StorageLocation(StorageType.INTERNAL, entry, null));
    }

    /**
     * The saved scroll "index" and "top" are stored under the current path key before any display,
     * so displayFiles can reuse them. A retained list is shown again directly; otherwise the
     * source stored in the bundle, or the internal root, is loaded. Selection comes back only when
     * an adapter exists and the bundle holds at least one position.
     */
    void restoreState(Bundle bundle) {
        Bundle scrollBundle = new Bundle();
        scrollBundle.putInt("index", bundle.getInt("index"));
        scrollBundle.putInt("top", bundle.getInt("top"));
        this.scrollStates.put(getCurrentPathKey(), scrollBundle);
        this.folderCount = bundle.getInt("folder_count", 0);
        this.fileCount = bundle.getInt("file_count", 0);
        this.searchResults = bundle.getBoolean("results");
        if (this.files != null) {
            displayFiles(this.files, getHistory().top());
        } else {
            loadSource(resolveInitialSource(bundle));
        }
        selectionMode = bundle.getBoolean("selection");
        ArrayList<Integer> positions = bundle.getIntegerArrayList("position");
        if (this.adapter == null || !bundle.getBoolean("selection") || positions == null || positions.size() <= 0) {
            selectionMode = false;
        } else {
            this.adapter.selectPositions(positions);
        }
        this.dashboardAsBack = bundle.getBoolean("DASHBOARD_AS_BACK_FRAG", false);
    }

    /**
     * Keeps the first limit characters and appends "..." when the name has at least limit
     * characters. With limit 25, a 25-character name still becomes 25 characters plus "...", while
     * 24 characters pass through unchanged. A null or empty name gives "".
     */
    public String ellipsize(String fileName, int limit) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return fileName.length() >= limit ? fileName.substring(0, limit) + "..." : fileName;
    }

    /**
     * Variant of loadFolderContents used for search listings. It always loads from the current
     * source, passes the FileListState to the task, and does not reset ad state or add a scroll
     * listener.
     */
    public void startFileLoad(FileListState fileListState, FileInfo fileInfo) {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        if (this.loadTask != null) {
            this.loadTask.cancelLoad(true);
        }
        this.loadTask = new ListLoaderTask(this, getCurrentFileSource(), fileInfo, fileListState);
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Top of navigationStack, or a fresh internal-root source when the stack is empty.
     */
    public FileSource getCurrentFileSource() {
        FileSource peek = this.navigationStack.peek();
        return peek == null ? getInternalRoot() : peek;
    }

    /**
     * Uses the source's own name when it has one. An unnamed hidden-files source shows the hidden
     * cabinet title, and any other unnamed source shows the app name.
     */
    public void updateTitle() {
        String sourceName = getCurrentFileSource().getSourceName();
        if (TextUtils.isEmpty(sourceName)) {
            if (this.navigationStack.peek() instanceof HiddenFileSystem) {
                this.titleView.setText(getString(R.string.hidden_cabinet));
                return;
            } else {
                this.titleView.setText(getString(R.string.app_name));
                return;
            }
        }
        this.titleView.setText(sourceName);
    }

    /**
     * Outside the storage-root view the current source is reused. In that view, the first storage
     * group whose path is a prefix of the file's path becomes a new source, which is pushed and
     * returned. If no group matches, the root source is kept.
     */
    public FileSource findSourceForFile(FileInfo fileInfo) {
        FileSource current = getCurrentFileSource();
        if (!(current instanceof RootFileSystem)) {
            return current;
        }
        Iterator<FileGroup> it = FileTypes.getStorageList(AppConfig.getInstance()).iterator();
        StorageLocation storageLocation = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            FileGroup next = it.next();
            if (getFilePath(fileInfo).startsWith(next.getPath())) {
                storageLocation = SourceFactory.toLocation(next);
                break;
            }
        }
        if (storageLocation != null) {
            return pushFileSource(SourceFactory.create(storageLocation));
        }
        return current;
    }

    public void setSearchModeVisible(boolean z) {
    }

    /**
     * Always three columns; the flag has no effect on the result.
     */
    public GridLayoutManager createGridLayoutManager(boolean z) {
        return new GridLayoutManager(requireContext(), 3);
    }

    /**
     * Loads the PIN status asynchronously and hands the result and path to onPinStatusLoaded.
     */
    public void checkPinAndOpen(final String path) {
        new PinChecker().prepare().loadPinStatus(mainActivity, loadResult -> onPinStatusLoaded(path, loadResult));
    }

    /**
     * History of folders opened in the current source; every navigation method reads and changes
     * the trail through this accessor.
     */
    public FileTree getHistory() {
        return this.getCurrentFileSource().history;
    }

    /**
     * Offers sorting by name, time and size; the chosen drawable id is dispatched by
     * onSortMenuItemClicked.
     */
    public void showSortMenu() {
        List<FileListAdapter.SheetItem> items = new ArrayList<>();
        items.add(new FileListAdapter.SheetItem(R.drawable.ic_sort_name, getString(R.string.sortName)));
        items.add(new FileListAdapter.SheetItem(R.drawable.ic_sort_time, getString(R.string.sortTime)));
        items.add(new FileListAdapter.SheetItem(R.drawable.ic_sort_size, getString(R.string.sortSize)));

        StorageManager.showStorageSheet(
                requireContext(),
                getString(R.string.sort_by),
                items,
                FileListFragment::onSortMenuItemClicked
        );
    }

    /**
     * List mode is a one-column GridLayoutManager. Because GridLayoutManager extends
     * LinearLayoutManager, the scroll code can cast to either class in both modes.
     */
    public GridLayoutManager createListLayoutManager(boolean z) {
        return new GridLayoutManager(requireContext(), 1);
    }

    /**
     * An empty selection shows an error and leaves any existing session in place. For a move from
     * FallbackFileSource (matched by exact class name), document access for the first file's path
     * is requested first; a permission exception aborts, while other exceptions are ignored. The
     * static pasteFileState is then replaced with a new session tied to the current source.
     */
    public void setClipboard(ArrayList<FileInfo> selectedFiles, boolean moving) {
        if (selectedFiles.size() == 0) {
            CloudEvents.showError(getMainActivity(), ResourceUtils.getStringRes(R.string.unable_to_process_request), null);
            return;
        }
        if (moving) {
            boolean equal = TextUtils.equals(getCurrentFileSource().getClass().getName(), FallbackFileSource.class.getName());
            if (equal) {
                try {
                    DocumentFileResolver.getInstance().requestAccess(selectedFiles.get(0).getPath());
                } catch (ESFPermissionException permissionException) {
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        MainActivity.pasteFileState = new PasteFileService.PasteSession();
        MainActivity.pasteFileState.sourceSystem = getCurrentFileSource();
        MainActivity.pasteFileState.files = selectedFiles;
        MainActivity.pasteFileState.moving = moving;
    }

    /**
     * Resolves the theme's selectableItemBackground to a resource id, or 0 when the theme lacks
     * it. The TypedArray must be recycled after use.
     */
    public int getSelectableBackground(Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    /**
     * Swipe refresh is disabled so a pull cannot reload the list while items are picked. The
     * delete, copy, move and select-all controls are shown and wired; paste, the layout toggles,
     * the menu and search are hidden until exitSelectionMode reverses this.
     */
    public void enterSelectionMode() {
        swipeRefreshLayout.setEnabled(false);
        titleView.setText(getString(R.string.select));
        subtitleView.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setOnClickListener(this::onSelectAllClicked);
        ImageView delete = rootView.findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(FileListFragment.this::onDeleteClicked);
        final ImageView copy = rootView.findViewById(R.id.copy);
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(FileListFragment.this::onCopyClicked);
        final ImageView move = rootView.findViewById(R.id.move);
        move.setVisibility(View.VISIBLE);
        pasteButton.setVisibility(View.GONE);
        move.setOnClickListener(FileListFragment.this::onMoveClicked);
        rootView.findViewById(R.id.grid).setVisibility(View.GONE);
        rootView.findViewById(R.id.list).setVisibility(View.GONE);
        rootView.findViewById(R.id.popup).setVisibility(View.GONE);
        rootView.findViewById(R.id.sv).setVisibility(View.GONE);
    }

    /**
     * Entries with a non-empty mime type field use that field as their path, as onFileClicked also
     * does for hidden and recycle-bin entries; all others use getPath().
     */
    public String getFilePath(FileInfo file) {
        if (TextUtils.isEmpty(file.getMimeType())) {
            return file.getPath();
        }
        return file.getMimeType();
    }

    /**
     * Priority order is: clear the selection; then handle search; then go up one folder; then
     * leave the screen. During search at the results root, the search is closed and the screen
     * left. Deeper inside results, the history is popped, and the listing is reloaded if the new
     * top is the results folder, otherwise the parent folder is.
     */
    public void handleBack() {
        if (this.selectionMode) {
            FileListFragment.this.adapter.selectAll(false);
        } else if (hasSearchResults()) {
            if (isAtSearchRoot()) {
                closeSearch();
                navigateBack();
            } else {
                getHistory().pop();
                if (getCurrentFileSource().listing.getCurrentFolder().equals(getHistory().top())) {
                    openSearchResults();
                } else {
                    navigateUp();
                }
            }
        } else if (this.getHistory().size() > 1) {
            this.getHistory().pop();
            this.navigateUp();
        } else {
            this.navigateBack();
        }
    }

    /**
     * Clears running row animations only when the adapter was not already in selection mode, then
     * marks the adapter as selecting.
     */
    public void clearAnimations() {
        if (!FileListFragment.this.adapter.selectionMode) {
            for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
                final View childAt = this.recyclerView.getChildAt(i);
                if (childAt != null) {
                    childAt.clearAnimation();
                }
            }
        }
        FileListFragment.this.adapter.selectionMode = true;
    }

    /**
     * Marks the top entry as not enabled so displayFiles does not push it again and restores its
     * saved scroll. When the current source has no history left, that source is popped and the
     * next one is tried. If none remains, the screen is left through navigateBack.
     */
    public void navigateUp() {
        FileInfo peek = this.getHistory().top();
        if (peek != null) {
            peek.enabled = false;
            loadFolderContents(getCurrentFileSource(), peek);
        } else {
            navigationStack.pop();
            if (navigationStack.peek() != null) {
                peek = this.getHistory().top();
                if (peek != null) {
                    peek.enabled = false;
                    loadFolderContents(getCurrentFileSource(), peek);
                } else {
                    navigateBack();
                }
            } else {
                navigateBack();
            }
        }
    }

    /**
     * Reverses enterSelectionMode. It resets the select-all icon and its "check" state, shows the
     * layout toggle that offers the other mode, and restores the normal title.
     */
    public void exitSelectionMode() {
        this.swipeRefreshLayout.setEnabled(true);
        this.selectAllButton.setImageResource(R.drawable.ic_sel_all);
        this.selectAllButton.setContentDescription("check");
        this.subtitleView.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.sel_all).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.delete).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.copy).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.move).setVisibility(View.GONE);
        if (this.isGridMode()) {
            this.rootView.findViewById(R.id.grid).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.grid).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.list).setVisibility(View.GONE);
        }
        this.rootView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.sv).setVisibility(View.VISIBLE);
        this.updateTitle();
    }

    /**
     * scanFolder ends by setting currentPath to "", so after this call the field no longer holds
     * the path passed in.
     */
    public void setCurrentPath(String path) {
        this.currentPath = path;
        this.scanFolder(path);
        return;
    }

    /**
     * Installs a new grid layout manager and drops the adapter so displayFiles builds one against
     * it.
     */
    void useGridLayout() {
        this.recyclerView.setLayoutManager(this.createGridLayoutManager(false));
        this.adapter = null;
    }

    /**
     * Records the path as a hidden file in the database and adds it to the selected paths. For a
     * directory it creates a ".nomedia" file if missing and triggers a media scan of the path.
     * Finally it sets currentPath to "".
     */
    public void scanFolder(String path) {
        HiddenFile hiddenFile = new HiddenFile();
        hiddenFile.setPath(path);
        mainActivity.fileSystemHelper.insertHiddenFile(hiddenFile);
        FileSelectionState.addSelectedPath(path);
        if (new File(path).isDirectory()) {
            File noMedia = new File(path + "/.nomedia");
            if (!noMedia.exists()) {
                try {
                    mainActivity.presenter.createFile(new DirectoryReader(FileKind.FILE, noMedia.getPath()), this);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
            FileDeleter.scanMediaFile(path, this.getActivity());
        }
        this.currentPath = "";
    }

    /**
     * Installs a new list layout manager and drops the adapter so displayFiles builds one against
     * it.
     */
    void useListLayout() {
        this.recyclerView.setLayoutManager(this.createListLayoutManager(false));
        this.adapter = null;
    }

    void initNoFileLayout() {
        this.noFileLayout = this.rootView.findViewById(R.id.nofilelayout);
    }

    /**
     * Saves the scroll position, drops the cached listing for the top folder, then reloads so the
     * contents are read again.
     */
    public void reloadFiles() {
        this.saveScrollPosition();
        this.getCurrentFileSource().cache.removeEntries(this.getHistory().top());
        this.refreshCurrent(true);
    }

    /**
     * Expects pasteButton to be assigned already, since it is wired here; onCreateView sets it
     * before calling this method. The path bar is hidden for APK, document, compressed,
     * recycle-bin and hidden-files sources, and paste is hidden for photo and compressed sources.
     */
    void initViews(final View view) {
        this.selectAllButton = view.findViewById(R.id.sel_all);
        this.fileCountLabel = view.findViewById(R.id.fileCount);
        this.deepSearchButton = view.findViewById(R.id.deepSearch);
        this.deepSearchButton.setOnClickListener(this::startDeepSearch);
        this.recyclerView = view.findViewById(R.id.listView);
        this.swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The pull distance is in pixels, so the gesture needs 400 px of travel before a refresh
        // starts.
        this.swipeRefreshLayout.setDistanceToTriggerSync(400);
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            FileListFragment.this.onRefreshRequested();
        });
        this.buttonBar = view.findViewById(R.id.buttons);
        this.pathNameView = view.findViewById(R.id.pathname);
        this.fullPathView = view.findViewById(R.id.fullpath);
        this.pathBarFrame = view.findViewById(R.id.path_bar);
        // Hide path bar for unsupported systems
        final FileSource current = navigationStack.peek();
        if (current instanceof ApkFolderSource || current instanceof DocumentsSource ||
                current instanceof CompressedFolderSource || current instanceof RecycleBinFileSystem || current instanceof HiddenFileSystem) {
            this.pathBarFrame.setVisibility(View.GONE);
        }

        if (this.navigationStack.peek() instanceof PhotosSource) {
            view.findViewById(R.id.paste).setVisibility(View.GONE);
        }

        if (navigationStack.peek() instanceof CompressedFolderSource) {
            view.findViewById(R.id.paste).setVisibility(View.GONE);
        }
        this.pathBarLayout = view.findViewById(R.id.pathbar);
        this.pathScroll = view.findViewById(R.id.scroll);
        this.pathScrollAlt = view.findViewById(R.id.scroll1);
        this.pathScroll.setSmoothScrollingEnabled(true);
        this.pathScrollAlt.setSmoothScrollingEnabled(true);
        final ImageView grid = view.findViewById(R.id.grid);
        final ImageView list = view.findViewById(R.id.list);
        if (this.isGridMode()) {
            grid.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            grid.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        grid.setOnClickListener(view2 -> {
            switchToGridView(grid, list, view2);
        });
        list.setOnClickListener(view2 -> {
            switchToListView(grid, list, view2);
        });
        view.findViewById(R.id.popup).setOnClickListener(this::showCreateMenu);
        view.findViewById(R.id.back).setOnClickListener(FileListFragment::onBackClicked);
        this.pasteButton.setOnClickListener(this::onPasteClicked);
        this.searchView = view.findViewById(R.id.sv);
        // When the dashboard asked for search, the search view opens expanded at once and search
        // mode starts without a tap.
        if (DashboardFragment.searchRequested) {
            if (this.searchView.isIconified()) {
                this.searchView.setIconified(false);
            }
            this.enterSearchMode();
        }
        this.searchView.setOnSearchClickListener(this::onSearchOpened);
        this.searchView.setOnCloseListener(this::onSearchClosed);
        this.searchView.setOnQueryTextListener(this);
    }

    /**
     * Reads the stored view mode once and caches it in viewMode; later calls reuse the cached
     * value.
     */
    public boolean isGridMode() {
        if (this.viewMode == null) {
            this.viewMode = ViewModeUtils.getViewMode(this);
        }
        return ViewModeUtils.isGrid(this.viewMode);
    }

    /**
     * Formats the folder and file totals into the count label, then rebuilds the path bar for the
     * given source.
     */
    public void updateCounts(FileSource fileSource, boolean atSearchRoot, int folders, int fileTotal) {
        this.fileCountLabel.setText(this.getMainActivity().getResources().getString(R.string.file_folder_count, folders, fileTotal));
        this.rebuildPathBar(fileSource);
    }

    public boolean isListMode() {
        if (this.viewMode == null) {
            this.viewMode = ViewModeUtils.getViewMode(this);
        }
        return ViewModeUtils.isList(this.viewMode);
    }

    /**
     * Refreshes the whole adapter as soon as any changed entry is found in files, matched by
     * FileInfo equality. Null inputs do nothing, and exceptions are swallowed.
     */
    public void notifyFilesChanged(ArrayList<FileInfo> arrayList) {
        try {
            if (this.adapter != null && arrayList != null && this.files != null) {
                for (final FileInfo fileInfo : arrayList) {
                    if (this.files.indexOf(fileInfo) >= 0) {
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception x) {
        }
    }

    /**
     * The dashboard state is any media-category source.
     */
    public boolean isDashboard() {
        return this.getCurrentFileSource() instanceof MediaFileSource;
    }

    public boolean isStorageState() {
        return this.getCurrentFileSource() instanceof RootFileSystem;
    }

    /**
     * A source carries a search listing only while a search is active; closeSearch clears it.
     */
    public boolean hasSearchResults() {
        return this.getCurrentFileSource().listing != null;
    }

    /**
     * True when search results are active and the folder at the top of history is the listing's
     * own folder, that is, the user has not opened a subfolder from the results.
     */
    public boolean isAtSearchRoot() {
        if (this.hasSearchResults()) {
            return this.getCurrentFileSource().listing.getCurrentFolder().equals(this.getHistory().top());
        }
        return false;
    }

    /**
     * Sticky, so a change posted while the fragment was stopped still arrives after onStart;
     * removing it means it is handled once. Only hidden-file, divider or icon changes reload the
     * list, through reloadAfterSettings with the flag false, so the scroll position is kept.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void applyChanges(final SettingsChangedEvent settingsChangedEvent) {
        EventBus.getDefault().removeStickyEvent(settingsChangedEvent);
        if (settingsChangedEvent.hiddenChanged || settingsChangedEvent.dividersChanged || settingsChangedEvent.iconsChanged) {
            FileListFragment.hiddenFilesShown = this.preferences.getBoolean("showHidden", false);
            this.showDividers = this.preferences.getBoolean("showDividers", true);
            this.reloadAfterSettings(false, true);
        }
    }

    /**
     * A session equal to src is removed before src is pushed, so one source is never stacked twice
     * and the newest instance ends on top.
     */
    public FileSource pushFileSource(FileSource src) {
        FileSource existing = navigationStack.findSession(src);
        if (existing == null) {
            navigationStack.push(src);
        } else {
            navigationStack.remove(existing);
            navigationStack.push(src);
        }
        return src;
    }

    /**
     * The location is saved as JSON in the intent extra that MainActivity receives under
     * "FILE_SYSTEM_SORTCUT". From API 26 a pinned shortcut is requested, with the file path as its
     * id, or a toast shows when pinning is unsupported. Older versions send the launcher's
     * install-shortcut broadcast and confirm with a message.
     */
    public void createShortcut(FileSource fileSource, FileInfo fileInfo) {
        if (fileSource == null || fileSource.history == null || fileInfo == null) {
            CloudEvents.showError(mainActivity, getString(R.string.unable_to_process_request), null);
            return;
        }
        String location = SavedLocations.toJson(SavedLocations.createWithFile(fileSource, fileInfo));
        if (location == null) {
            CloudEvents.showError(mainActivity, getString(R.string.unable_to_process_request), null);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(getContext())) {
                ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(getContext(), fileInfo.getPath())
                        .setIntent(new Intent(getContext(), MainActivity.class).putExtra("FILE_SYSTEM_SORTCUT", location).setAction("FILE_SYSTEM_SORTCUT_ACTION")).setShortLabel(fileInfo.getFileName()).setIcon(IconCompat.createWithResource(getContext(), R.mipmap.ic_launcher)).build();
                ShortcutManagerCompat.requestPinShortcut(getContext(), pinShortcutInfo, null);
                return;
            } else {
                Toast.makeText(getContext(), "No Shortcut", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent baseIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        baseIntent.putExtra("FILE_SYSTEM_SORTCUT", location);
        baseIntent.setAction("FILE_SYSTEM_SORTCUT_ACTION");
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, baseIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, fileInfo.getFileName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), R.mipmap.ic_launcher));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getActivity().sendBroadcast(shortcutIntent);
        CloudEvents.showMessage(mainActivity, getString(R.string.shortcut_added_msg), null);
    }

    /**
     * Clears the bar first, so a source with no history leaves it empty. The history is copied in
     * reverse order. A blank spacer view leads, then one button per entry with a separator between
     * neighbours and none after the last: three entries give button, separator, button, separator,
     * button. An empty name shows the external storage label.
     */
    public void rebuildPathBar(final FileSource fileSource) {
        try {
            this.buttonBar.removeAllViews();
            this.buttonBar.setMinimumHeight(this.pathBarLayout.getHeight());
            final Drawable drawable = ContextCompat.getDrawable(getMainActivity(), R.drawable.path_ic);
            if (fileSource == null || fileSource.history == null || fileSource.history.size() == 0) {
                return;
            }
            final LinkedList<FileInfo> stack = fileSource.history.getHistory();
            final List<FileInfo> list = new ArrayList<>();
            for (int i = stack.size() - 1; i >= 0; --i) {
                list.add(stack.get(i));
            }
            final View view = new View(getMainActivity());
            this.buttonBar.addView(view);
            for (int j = 0; j < list.size(); ++j) {
                final ImageView imageView = new ImageView(getMainActivity());
                imageView.setImageDrawable(drawable);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(layoutParams);
                final AppCompatButton appCompatButton = new AppCompatButton(getMainActivity());
                String s = this.ellipsize(list.get(j).getFileName(), 25);
                if (s.isEmpty()) {
                    s = this.getString(R.string.ext_storage);
                }
                appCompatButton.setText(s);
                appCompatButton.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.pathcolor));
                appCompatButton.setTextSize(15.0f);
                appCompatButton.setLayoutParams(layoutParams);
                appCompatButton.setBackgroundResource(this.getSelectableBackground(getMainActivity()));
                appCompatButton.setPadding(this.dpToPixels(12), 20, this.dpToPixels(10), 20);
                final int n2 = j;
                appCompatButton.setOnClickListener(view2 -> FileListFragment.this.onPathButtonClick(fileSource, list, n2, view2));
                appCompatButton.setOnLongClickListener(view2 -> FileListFragment.this.onPathButtonLongClick(list, n2, view2));
                this.buttonBar.addView(appCompatButton);
                if (list.size() - j != 1) {
                    this.buttonBar.addView(imageView);
                }
            }
            // Posted so the scroll runs after the new buttons are laid out and the bar's width is
            // known.
            this.pathScroll.post(this::scrollPathBarToEnd);
        } catch (Exception x) {
            x.printStackTrace();
            System.out.println("button view not available");
        }
    }

    /**
     * Pushes the source so it becomes the current one, then loads the top of its history.
     */
    public void openSource(final FileSource fileSource) {
        this.pushFileSource(fileSource);
        this.loadSource(fileSource);
    }

    /**
     * Collapses the search view and clears the source's listing, so hasSearchResults becomes
     * false.
     */
    public void closeSearch() {
        if (!this.searchView.isIconified()) {
            this.searchView.setIconified(true);
        }
        this.searchResults = false;
        this.setSearchModeVisible(false);
        this.getCurrentFileSource().listing = null;
    }

    /**
     * Shrinks the search view back to wrap its content, clears the dashboard's search request, and
     * shows the toggle that offers the other layout mode, together with the menu and the title.
     */
    public void exitSearchMode() {
        final ViewGroup.LayoutParams layoutParams = this.searchView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.searchView.setLayoutParams(layoutParams);
        DashboardFragment.searchRequested = false;
        if (this.isGridMode()) {
            this.rootView.findViewById(R.id.grid).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(R.id.grid).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.list).setVisibility(View.GONE);
        }
        this.rootView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.ttlLay).setVisibility(View.VISIBLE);
        this.deepSearchButton.setVisibility(View.GONE);
    }

    /**
     * Stores the first row's top offset under the current path key. The first visible position is
     * read only in list mode, so in grid mode the index saved is always 0.
     */
    public void saveScrollPosition() {
        View childAt = recyclerView.getChildAt(0);
        int top = 0;
        if (childAt != null) {
            top = childAt.getTop();
        }
        int index = 0;
        if (isListMode()) {
            index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("top", top);
        this.scrollStates.put(getCurrentPathKey(), bundle);
    }

    /**
     * The layout manager is chosen before any data is loaded. Then either the saved state is
     * restored or the current source is loaded from the top of its history.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(false);
        initNoFileLayout();
        // The hidden cabinet lists only hidden files, so it keeps them shown (StorageManager sets
        // the flag before this runs).
        hiddenFilesShown = preferences.getBoolean("showHidden", false)
                || getCurrentFileSource().location.type == StorageType.HIDDEN_FILES;
        colorIcons = preferences.getBoolean("coloriseIcons", true);
        recyclerView.setHasFixedSize(true);

        if (!isListMode()) {
            recyclerView.setLayoutManager(createGridLayoutManager(true));
        } else {
            recyclerView.setLayoutManager(createListLayoutManager(true));
        }
        divider = getActivity().getLayoutInflater().inflate(R.layout.es_divider, null);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        if (bundle != null) {
            restoreState(bundle);
        } else {
            loadSource(getCurrentFileSource());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a MainActivity; any other host throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    /**
     * setRetainInstance(true) keeps this instance, and with it files, navigationStack and
     * scrollStates, across configuration changes. Display preferences are read once here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mainActivity = (MainActivity) getActivity();
        fileOperations = new FileActions(this);
        fileRepository = AppConfig.getInstance().getFileRepository();
        setRetainInstance(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        hideMode = preferences.getInt("hidemode", 0);
        showPermissions = preferences.getBoolean("showPermissions", false);
        showDividers = preferences.getBoolean("showDividers", true);
        circularImages = preferences.getBoolean("circularimages", true);
        showLastModified = preferences.getBoolean("showLastModified", true);
        if (bundle == null) {
            // A new list holds no session from before an account was saved: a pending connection
            // event is not for it, and would drop the source pushed here when it starts.
            EventBus.getDefault().removeStickyEvent(CloudEvents.CloudConnectionEvent.class);
            resolveInitialSource(null);
        } else if (selectionMode) {
            enterSelectionMode();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        if (this.isGridMode()) {
            menu.findItem(R.id.grid).setTitle(this.getString(R.string.list)).setIcon(R.drawable.ic_list);
        } else {
            menu.findItem(R.id.grid).setTitle(this.getString(R.string.grid)).setIcon(R.drawable.ic_grid);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Views are looked up before initViews, which relies on pasteButton. Paste is shown only while
     * a clipboard session exists and the current source is not a media category, compressed, APK
     * or recycle-bin view. The recycle bin gets its own empty-state image.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.es_main_fragment, viewGroup, false);
        mainActivity = (MainActivity) this.getActivity();
        this.rootView = view;
        this.titleView = view.findViewById(R.id.tv);
        this.subtitleView = view.findViewById(R.id.subTv);
        this.emptyImage = view.findViewById(R.id.image);
        this.pasteButton = view.findViewById(R.id.paste);
        this.messageView = view.findViewById(R.id.msg);
        this.fileOperations = new FileActions(this);
        this.fileRepository = AppConfig.getInstance().getFileRepository();
        this.initViews(rootView);
        this.setRetainInstance(true);
        this.showThumbs = preferences.getBoolean("showThumbs", true);
        this.itemsLabel = (this.resources = this.getResources()).getString(R.string.items);
        final FileSource peek = navigationStack.peek();
        boolean inRecycleBin = peek instanceof RecycleBinFileSystem;
        if (inRecycleBin) {
            emptyImage.setImageResource(R.drawable.ic_trash_no_file);
        }
        boolean showPaste = MainActivity.pasteFileState != null && !(peek instanceof PhotosSource)
                && !(peek instanceof CompressedFolderSource) &&
                !(peek instanceof VideoStorage) &&
                !(peek instanceof AudioFolderSource) &&
                !(peek instanceof DocumentsSource) &&
                !(peek instanceof ApkFolderSource) &&
                !inRecycleBin;
        if (showPaste) {
            pasteButton.setVisibility(View.VISIBLE);
        } else {
            pasteButton.setVisibility(View.GONE);
        }
        this.updateTitle();
        if (selectionMode) {
            enterSelectionMode();
        }
        return this.rootView;
    }

    /**
     * Clears Glide's in-memory cache, then closes every source session on the stack.
     */
    @Override
    public void onDestroy() {
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        super.onDestroy();
        SessionStack stack = this.navigationStack;
        if (stack != null) {
            stack.closeAll();
        }
    }

    @Override
    public void onDetach() {
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        super.onDetach();
    }

    /**
     * A finished extraction reloads the current folder and keeps its scroll position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ExtractDoneEvent extractDoneEvent) {
        this.reloadAfterSettings(false, true);
    }

    /**
     * Sticky, and removed on receipt. Sessions for the event's location are dropped from the
     * stack, and failures are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewStorageDeviceAdded(final CloudEvents.CloudConnectionEvent cloudConnectionEvent) {
        EventBus.getDefault().removeStickyEvent(cloudConnectionEvent);
        try {
            navigationStack.removeByLocation(cloudConnectionEvent.location);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(loadListReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(loadListReceiver, new IntentFilter("loadlist"));
    }

    /**
     * If the layout manager lookup fails, the index stays 1. The current source is parcelled so
     * restoreState and resolveInitialSource can rebuild it. With 1000 or more selected items, only
     * "selection" = false is saved and the positions are left out.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.recyclerView != null) {
            int index = 1;
            View childAt = null;
            try {
                if (this.isListMode()) {
                    index = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    childAt = this.recyclerView.getChildAt(0);
                } else {
                    index = ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    childAt = this.recyclerView.getChildAt(0);
                }
            } catch (Exception x) {
            }
            int top = 0;
            if (childAt != null) {
                top = childAt.getTop();
            }
            bundle.putInt("index", index);
            bundle.putInt("top", top);
            bundle.putInt("folder_count", this.folderCount);
            bundle.putInt("file_count", this.fileCount);
            bundle.putParcelable("FILE_SYSTEM_STATE", getCurrentFileSource());
            if (this.selectionMode) {
                final ArrayList<Integer> selectedPositions = this.adapter.getSelectedPositions();
                if (selectedPositions.size() < 1000) {
                    bundle.putIntegerArrayList("position", selectedPositions);
                    bundle.putBoolean("selection", this.selectionMode);
                } else {
                    bundle.putBoolean("selection", false);
                }
            }
            bundle.putBoolean("results", this.searchResults);
            bundle.putBoolean("DASHBOARD_AS_BACK_FRAG", this.dashboardAsBack);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so sticky events posted meanwhile are
        // delivered here on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The new-file dialog is told whether the current list is empty and targets the folder on top
     * of history.
     */
    public void createFile() {
        final boolean empty = this.files.isEmpty();
        this.fileOperations.showNewFileDialog(this.getCurrentFileSource(), this.getHistory().top(), empty);
    }

    /**
     * Same as createFile, but it opens the new-folder dialog.
     */
    public void createFolder() {
        final boolean empty = this.files.isEmpty();
        this.fileOperations.showNewFolderDialog(this.getCurrentFileSource(), this.getHistory().top(), empty);
    }

    /**
     * A null list skips to the count refresh. An enabled entry is pushed onto history, which is
     * how forward navigation grows the trail. An empty list outside search shows the no-file
     * layout and disables refresh. A native ad is requested only when there are more than four
     * files. The layout manager and adapter are rebuilt each time. A saved scroll is applied only
     * for entries that are not enabled, that is, when returning to a folder.
     */
    public void displayFiles(ArrayList<FileInfo> list, FileInfo item) {
        try {
            if (list != null) {
                if (item.enabled) {
                    this.getHistory().push(item);
                }
                if (list.size() == 0 && !this.searchResults) {
                    this.noFileLayout.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                    this.swipeRefreshLayout.setEnabled(false);
                } else {
                    this.swipeRefreshLayout.setEnabled(true);
                    this.noFileLayout.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
                this.files = list;
                adLoader = NativeAdManager.getInstance();
                adLoader.setCallback(new NativeAdManager.NativeAdCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                        nativeAd = new FileInfo(ad);
                    }

                    @Override
                    public void onAdFailed(String error) {
                        System.out.println("NativeAdvance fail " + error);
                    }
                });
                if (files.size() > 4) {
                    adLoader.loadSingleAd(requireContext(), "ca-app-pub-0000000000000000/0000000000");
                }
                if (this.isGridMode()) {
                    this.useGridLayout();
                } else {
                    this.useListLayout();
                }
                if (this.adapter == null) {
                    this.adapter = new FileListAdapter(selfFragment, list, com.bumptech.glide.Glide.with(this), (GridLayoutManager) this.recyclerView.getLayoutManager());
                } else {
                    this.adapter.setFiles(this.files);
                }
                this.adapterReady = true;
                try {
                    this.recyclerView.setAdapter(this.adapter);
                    if (!this.pendingScroll) {
                        this.pendingScroll = true;
                    }
                    if (this.pendingScroll && this.isListMode()) {
                        this.pendingScroll = false;
                    }
                    if (!this.searchResults) {
                        this.searchResults = false;
                    }
                    if (!item.enabled) {
                        if (this.scrollStates.containsKey(this.getCurrentPathKey())) {
                            final Bundle bundle = this.scrollStates.get(this.getCurrentPathKey());
                            if (this.isListMode()) {
                                ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(bundle.getInt("index"), bundle.getInt("top"));
                            } else {
                                ((GridLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(bundle.getInt("index"), bundle.getInt("top"));
                            }
                        }
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
            this.refreshFileCounts();
        } catch (Exception x2) {
            x2.printStackTrace();
        }
    }

    /**
     * Loads the folder on top of the source's history; the history must not be null.
     */
    public void loadSource(FileSource fileSource) {
        this.loadFolderContents(fileSource, fileSource.history.top());
    }

    /**
     * Every keystroke runs a search through the activity's search handler; returning true marks
     * the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        mainActivity.searchHandler.performSearch(query);
        return true;
    }

    /**
     * Also clears the visible list at once for sources that are not cache-backed, so the previous
     * folder's rows do not linger while loading. The ad position resets to 0 for each load.
     */
    public void loadFolderContents(FileSource fileSource, FileInfo fileInfo) {
        if (actionMode != null) {
            actionMode.finish();
        }
        // Only one ListLoaderTask runs at a time. The previous one is cancelled before a new one
        // starts, so a slow folder cannot overwrite a newer one.
        if (loadTask != null) {
            loadTask.cancelLoad(true);
        }
        loadTask = new ListLoaderTask(this, fileSource, fileInfo, null);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        compactMenu = fileSource.location.getType() == StorageType.RECYCLE_VIEW;
        if (!fileSource.isCacheBacked()) {
            if (files != null && !files.isEmpty() && adapter != null) {
                files.clear();
                adapter.notifyDataSetChanged();
            }
        }
        nextAdPosition = 0;
        // Inserts the loaded native ad into the list once scrolling passes the next ad position
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At most five inserts per adapter. An ad goes in once the last visible row passes
                // nextAdPosition and an ad is loaded: first at 0, then at 13, 26 and so on, with a
                // new ad requested after each insert.
                if (FileListFragment.this.adapter.getInsertCount() < 5) {
                    final int lastVisible = ((LinearLayoutManager) FileListFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    try {
                        if (lastVisible > FileListFragment.this.nextAdPosition && FileListFragment.this.nativeAd != null) {
                            FileListFragment.this.adapter.insertFile(FileListFragment.this.nextAdPosition, nativeAd);
                            adLoader.loadSingleAd(requireContext(), "ca-app-pub-0000000000000000/0000000000");
                            FileListFragment.this.nextAdPosition = FileListFragment.this.nextAdPosition + adInterval + 1;
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides paste without any source checks.
     */
    public void hidePasteButton() {
        this.pasteButton.setVisibility(View.GONE);
    }

    /**
     * With enabled true, displayFiles pushes the top entry again; with false, it restores the
     * saved scroll for that path instead.
     */
    public void reloadWithFlag(FileSource fileSource, boolean enabled) {
        fileSource.history.top().enabled = enabled;
        this.loadFolderContents(fileSource, fileSource.history.top());
    }

    /**
     * Uses the physical horizontal dpi, not the logical density, so results track the actual
     * screen. For example, 10 dp at 320 xdpi gives round(10 × 2.0) = 20.
     */
    public int dpToPixelsExact(final int dp) {
        if (this.displayMetrics == null) {
            this.displayMetrics = this.getResources().getDisplayMetrics();
        }
        return Math.round(dp * (this.displayMetrics.xdpi / 160.0f));
    }

    /**
     * Prefers the source parcelled in the given bundle, then the fragment arguments, then the
     * internal root. The result is pushed and returned.
     */
    public FileSource resolveInitialSource(final Bundle arguments) {
        FileSource current = null;
        if (arguments != null) {
            current = arguments.getParcelable("FILE_SYSTEM_STATE");
        } else if (this.getArguments() != null) {
            current = this.getArguments().getParcelable("FILE_SYSTEM_STATE");
        }
        return this.pushFileSource(current == null ? this.getInternalRoot() : current);
    }

    /**
     * Shows paste unless the current source is a photo, compressed, video, audio, document, APK or
     * recycle-bin view. It does not check whether a clipboard session exists.
     */
    public void updatePasteButton() {
        final FileSource peek = navigationStack.peek();
        if (!(peek instanceof PhotosSource)
                && !(peek instanceof CompressedFolderSource)
                && !(peek instanceof VideoStorage)
                && !(peek instanceof AudioFolderSource)
                && !(peek instanceof DocumentsSource)
                && !(peek instanceof ApkFolderSource)
                && !(peek instanceof RecycleBinFileSystem)) {
            pasteButton.setVisibility(View.VISIBLE);
        } else {
            pasteButton.setVisibility(View.GONE);
        }
    }

    /**
     * In selection mode a tap only toggles that row. Otherwise paths are rewritten per storage:
     * SMB file paths are normalized; hidden-file paths come from the mime type field; recycle-bin
     * paths join the bin path and the file name. Files open or are returned to the caller and then
     * added to history; folders save the scroll and load in the matching source. Only
     * NullPointerException is caught.
     */
    public void onFileClicked(final FileInfo fileInfo, final ImageView imageView, final int position) {
        try {
            if (this.selectionMode) {
                this.adapter.toggleSelection(position, imageView);
                return;
            }
            if (fileInfo.isFile() && fileInfo.getStorage().equals(StorageType.SMB)) {
                fileInfo.setPath(app.smb.SmbPathValidator.normalize(fileInfo.getPath()));
            }
            if (fileInfo.getStorage().equals(StorageType.HIDDEN_FILES)) {
                fileInfo.setPath(fileInfo.getMimeType());
                Log.d("jorin", "onListItemClicked: hidden files ");
            }
            if (fileInfo.getStorage().equals(StorageType.RECYCLE_VIEW)) {
                fileInfo.setPath(FileBrowserUtils.recycleBinPath + "/" +
                        fileInfo.getFileName());
            }
            fileInfo.enabled = true;
            if (!fileInfo.isDirectory()) {
                if (mainActivity.returnIntentFlag) {
                    this.fileOperations.returnFileIntent(fileInfo);
                } else {
                    if (fileInfo.getStorage().equals(StorageType.RECYCLE_VIEW)) {
                        if (!fileInfo.getPath().equals(fileInfo.getMimeType())) {
                            fileInfo.setPath(fileInfo.getMimeType());
                        }
                    }
                    this.fileOperations.openCachedFile(fileInfo);
                    Log.d("jorin", "onListItemClicked: open files1");

                }
                this.getMainActivity().historyDb.addToHistory(fileInfo);
            } else {
                this.saveScrollPosition();
                this.loadFolderContents(findSourceForFile(fileInfo), fileInfo);
            }
            Log.d("jorin", "onListItemClicked: open files15");

            AppConfig.getInstance().onPathOpened(fileInfo.getPath());
        } catch (NullPointerException x) {
            x.printStackTrace();
        }
    }

    /**
     * Runs the search with the final query and drops focus, which closes the soft keyboard.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        mainActivity.searchHandler.performSearch(newText);
        searchView.clearFocus();
        return true;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Widens the search view to full width, hides the toolbar icons and title, shows deep search,
     * and starts an empty search right away.
     */
    public void enterSearchMode() {
        final ViewGroup.LayoutParams layoutParams = this.searchView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.searchView.setLayoutParams(layoutParams);
        this.rootView.findViewById(R.id.grid).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.list).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.popup).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.ttlLay).setVisibility(View.GONE);
        this.deepSearchButton.setVisibility(View.VISIBLE);
        mainActivity.searchHandler.performSearch("");
    }

    /**
     * Deep search: SearchFragment walks the current folder and its subfolders for the typed name;
     * MainActivity hands its results to this fragment.
     */
    private void startDeepSearch(View view) {
        HistoryEntry bean = new HistoryEntry();
        bean.name = this.searchView.getQuery().toString();
        bean.type = FileKind.FILE;
        bean.deepSearch = true;
        Bundle args = new Bundle();
        args.putString("path", this.getHistory().top().getPath());
        args.putSerializable("search_bean", bean);
        args.putInt("open_mode", FileKind.FILE.ordinal());
        args.putBoolean("root_mode", StoragePermissionActivity.rootMode);
        SearchFragment search = new SearchFragment();
        search.setArguments(args);
        getParentFragmentManager().beginTransaction().add(search, "search").commitAllowingStateLoss();
    }

    /**
     * Collects deep-search hits between onSearchStart and onSearchFinish; it is cleared at each
     * start.
     */
    private final ArrayList<FileInfo> deepResults = new ArrayList<>();

    @Override
    public void onSearchStart() {
        deepResults.clear();
    }

    /**
     * Each hit arrives as a RootFileEntry. It is turned into a FileInfo tagged with the current
     * source's storage type.
     */
    @Override
    public void onSearchProgress(Object file) {
        FileInfo info = new FileInfo();
        LocalFileSystem.fillFileInfo(new File(((RootFileEntry) file).getPath()), getCurrentFileSource().getLocation().getType(), info);
        deepResults.add(info);
    }

    @Override
    public void onSearchFinish() {
        // Marking results first keeps an empty result list visible. A copy of the collected hits
        // is shown in the current top folder.
        this.searchResults = true;
        displayFiles(new ArrayList<>(deepResults), getHistory().top());
    }

    @Override
    public void onSearchCancel() {
    }

    /**
     * With no back-stack entries the home screen opens. With exactly one, nothing happens. With
     * more, the activity's default back handling runs.
     */
    public void navigateBack() {
        final androidx.fragment.app.FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            mainActivity.presenter.openHome();
        } else if (fragmentManager.getBackStackEntryCount() != 1) {
            mainActivity.callSuperBackPressed();
        }
    }

    /**
     * Reloads the current source's search listing at the listing's own folder, through
     * startFileLoad.
     */
    public void openSearchResults() {
        selfFragment.startFileLoad(this.getCurrentFileSource().listing, this.getCurrentFileSource().listing.getCurrentFolder());
    }

    public FileKind getStorageRoot() {
        return this.storageHolder.getProtocol();
    }

    /**
     * Reloads the current source from the top of its history; the flag does not change the path
     * taken.
     */
    public void refreshCurrent(final boolean b) {
        this.loadSource(this.getCurrentFileSource());
    }

    /**
     * Key for scrollStates; it is "" whenever the history has no top entry or reading it throws.
     */
    public String getCurrentPathKey() {
        try {
            return this.getHistory().top().getPath();
        } catch (Exception x) {
            return "";
        }
    }

    /**
     * Saves the scroll position, then reloads the top entry with enabled set to the first flag;
     * with false, displayFiles restores the saved scroll.
     */
    public void reloadAfterSettings(final boolean b, final boolean b2) {
        this.saveScrollPosition();
        this.reloadWithFlag(this.getCurrentFileSource(), b);
    }

    /**
     * In the storage-root and dashboard views, created and modified events reload the whole list.
     * Elsewhere they patch the adapter in place. Deletions are always removed in place. Events
     * arriving before an adapter exists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FileChangeEvent fileChangeEvent) {
        if (this.adapter == null || fileChangeEvent == null) {
            return;
        }
        if (fileChangeEvent.getType() == FileChangeEvent.ChangeType.MODIFIED) {
            if (this.isStorageState() || this.isDashboard()) {
                this.reloadAfterSettings(false, true);
            } else {
                this.adapter.replaceFile(fileChangeEvent.getOldInfo(), fileChangeEvent.getFileInfo());
            }
        } else if (fileChangeEvent.getType() == FileChangeEvent.ChangeType.DELETED) {
            this.adapter.removeFile(fileChangeEvent.getFileInfo());
        } else if (fileChangeEvent.getType() == FileChangeEvent.ChangeType.CREATED) {
            if (this.isStorageState() || this.isDashboard()) {
                this.reloadAfterSettings(false, true);
            } else {
                this.adapter.addFile(fileChangeEvent.getFileInfo());
            }
        }
    }

    /**
     * Runs on a background thread. The reload is posted to the UI thread and runs only while the
     * fragment is added; the sticky event is
     * removed about 600 ms later so other subscribers can still receive it in that window.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final PasteFileService.PasteDoneEvent pasteDoneEvent) {
        try {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        reloadFiles();
                }
            });
            FileBrowserUtils.sleepQuietly(600);
            EventBus.getDefault().removeStickyEvent(pasteDoneEvent);
        } catch (Exception x) {
        }
    }

    /**
     * Same pattern as the paste-done handler, but it reloads through refreshCurrent, which keeps
     * the cached listing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PasteFileService.PasteFailedEvent pasteFailedEvent) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    refreshCurrent(false);
            }
        });
        FileBrowserUtils.sleepQuietly(600);
        EventBus.getDefault().removeStickyEvent(pasteFailedEvent);
    }

    /**
     * Mutable holder for a single list position.
     */
    public static class ListPosition {
        public int position;

        public ListPosition(final int position) {
            this.position = position;
        }
    }

}
