/*
 * Shows the app's home dashboard: storage cards with used and free space, a grid of media
 * categories, up to nine recent files, and a set of shortcut buttons with a bottom navigation bar.
 * Taps are passed to the hosting MainActivity, mostly to its presenter, so the fragment mainly
 * builds lists and forwards actions. Setup runs in a fixed order: onCreate stores the activity,
 * onViewCreated wires the fixed buttons and the bottom bar, and then initViews builds the three
 * lists. Category counts and recent files load in background tasks whose results are applied on
 * the UI thread. Scan progress events, received between onStart and onStop, redraw the category
 * grid.
 */
package app.apps;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.RecentFilesAdapter;
import me.StorageGridAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import app.core.FileUtils;
import app.core.RootFileEntry;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.entry.ItemDetails;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.ScanProgressEvent;

import app.explorer.ui.CategoryResources;
import app.explorer.ui.MediaCategoryLoader;
import app.explorer.ui.FileTypes;
import app.explorer.ui.StorageManager;

import app.file.FileBrowserUtils;
import app.file.FileKind;

import app.files.SavedLocation;
import app.files.SavedLocations;

import app.ui.homesheet.HomeBottomSheet;

import icons.IconHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.FileGroup;

import org.greenrobot.eventbus.ThreadMode;

import app.premium.AdManager;

import app.browse.source.SourceFactory;

import bolts.Task;

/**
 * Acts as the listener for category grid taps, search view queries and navigation item selection;
 * its own onNavigationItemSelected returns false, and the bottom bar gets a separate listener in
 * onViewCreated.
 */
public class DashboardFragment extends Fragment implements StorageGridAdapter.OnItemClickListener, SearchView.OnQueryTextListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the category list and its loaded values outlive this fragment and are reused by
     * every later instance instead of being queried again.
     */
    static ArrayList<CategoryResources> cachedItems;
    /**
     * Static flag set to true just before the first storage is opened from a search tap; nothing
     * in this class resets it.
     */
    public static boolean searchRequested = false;
    public MainActivity activity;
    BottomNavigationView navigationBar;
    /**
     * Icon resource for folder rows in toFileItems; initViews sets it before the recent files task
     * starts.
     */
    public int iconRes;
    public LinearLayout recentHeader;
    private StorageAdapter storageAdapter;
    private StorageGridAdapter adapter;
    private RecyclerView storageRecycler;
    private TextView viewAllRecent;
    private NestedScrollView scrollView;

    /**
     * Flips between 0 and 1 on each Home tap, so an ad is shown on every second tap.
     */
    private int homeToggle = 0;

    /**
     * Callback for a tap on a storage card; setupStorageList passes one that opens the tapped
     * storage.
     */
    public interface OnStorageClickListener {
        void onStorageClick(FileGroup item);
    }

    /**
     * Turns scanned entries into display rows in input order. Folders get iconRes and, only when
     * FileBrowserUtils.isAllowed() holds and length() is not -1, a formatted total size; files get
     * image_icon and their own length. A length of -1 leaves the size text empty and the byte
     * count at 0. The entry date is stored as text through string concatenation.
     */
    private ArrayList<ItemDetails> toFileItems(ArrayList<RootFileEntry> entries) {
        ArrayList<ItemDetails> fileItems = new ArrayList();
        for (int i = 0; i < entries.size(); i++) {
            RootFileEntry entry = entries.get(i);
            File file = new File(entry.getPath());
            String size = "";
            Log.d("check", "addTo:///// " + entry);
            if (entry.isDirectory()) {
                Log.d("check1", "addTo: ");
                long len = 0;
                try {
                    // When access is not allowed, the folder size is still computed into len, but
                    // the shown size text stays empty.
                    if (FileBrowserUtils.isAllowed()) {
                        if (entry.length() != -1) {
                            len = entry.getFolderSize();
                            size = Formatter.formatFileSize(getContext(), len);
                        } else {
                            size = "";
                        }
                    } else {
                        len = entry.getFolderSize();
                        size = "";
                    }
                } catch (NumberFormatException e) {
                }
                ItemDetails item = AppConfig.getInstance().getFileHelper().createItemDetails(iconRes, file.getPath(), entry.getTitle(), entry.getInfo(), size, len, true, false, "" + entry.getDate());
                item.setKind(entry.getKind());
                Log.d("ckeck", "addTo: add elements in array");
                fileItems.add(item);

            } else {
                long len = 0;
                try {
                    if (entry.length() != -1) {
                        len = entry.length();
                        size = Formatter.formatFileSize(getContext(), len);
                    } else {
                        size = "";
                    }
                } catch (NumberFormatException e) {
                }
                // Unlike the folder branch, a failure while building a file row is logged, and
                // only that row is dropped.
                try {
                    ItemDetails item = AppConfig.getInstance().getFileHelper().createItemDetails(R.drawable.image_icon, file.getPath(), entry.getTitle(), entry.getInfo(), size, len, false, false, "" + entry.getDate());
                    item.setKind(entry.getKind());
                    fileItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileItems;
    }

    /**
     * Accepts null because ContentResolver.query can return null.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Converts bytes to whole kilobytes as an int, so long sizes fit ProgressBar's int range. It
     * divides by 1024, formats the result as "N KB", strips the 3-character suffix and parses N
     * back through a float; for example, 5,000,000 bytes gives 4882. Any parse failure returns 0.
     */
    private int bytesToKb(long bytes) {
        long b = bytes / 1024;
        try {
            String text = b + " KB";
            float f = Float.parseFloat(text.substring(0, text.length() - 3));
            return (int) f;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs the chosen category action once the ad step finishes, and only after that sets
     * AdManager's listener to null.
     */
    private void runDashboardAction(final int position) {
        handleAction(position);
        AdManager.getInstance().setListener(null);
    }

    /**
     * Binds one card per local storage or cloud account; setupStorageList lays the cards out in a
     * single grid row.
     */
    private class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.StorageViewHolder> {

        /**
         * The same list setupStorageList built; positions index straight into it.
         */
        private List<FileGroup> items;
        private OnStorageClickListener listener;

        class StorageViewHolder extends RecyclerView.ViewHolder {
            TextView typeText;
            TextView usedText;
            TextView availableText;
            TextView totalText;
            ProgressBar progressBar;
            ImageView iconView;
            RelativeLayout cardLayout;

            public StorageViewHolder(View view) {
                super(view);

                cardLayout = view.findViewById(R.id.storage_card);
                availableText = view.findViewById(R.id.storage_available);
                totalText = view.findViewById(R.id.storage_total);
                typeText = view.findViewById(R.id.storage_text);
                iconView = view.findViewById(R.id.img_storage);
                usedText = view.findViewById(R.id.msg);
                progressBar = view.findViewById(R.id.seekBar_storage);
            }

        }

        public StorageAdapter(List<FileGroup> items, OnStorageClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(StorageViewHolder holder, int pos) {
            final FileGroup item = items.get(pos);

            // Reads getSize() as bytes used and getModifiedTime() as total bytes, so a card with
            // 20 GB used of 64 GB shows 44 GB available, the total minus the used.
            holder.usedText.setText(Formatter.formatFileSize(getContext(), item.getSize()) + " used of " + Formatter.formatFileSize(getContext(), item.getModifiedTime()));
            holder.availableText.setText(Formatter.formatFileSize(getContext(), item.getModifiedTime() - item.getSize()));
            holder.totalText.setText(Formatter.formatFileSize(getContext(), item.getModifiedTime()));
            // The bar is scaled in kilobytes: 68,719,476,736 bytes total gives a max of
            // 67,108,864, and 21,474,836,480 bytes used gives a progress of 20,971,520, both
            // within int range.
            holder.progressBar.setMax(bytesToKb(item.getModifiedTime()));
            holder.progressBar.setProgress(bytesToKb(item.getSize()));
            holder.progressBar.invalidate();
            // Non-clickable and disabled, so the bar only displays usage and takes no input of its
            // own.
            holder.progressBar.setClickable(false);
            holder.progressBar.setEnabled(false);
            holder.iconView.setImageResource(item.getType());
            // typeText is set for selected items and for cloud accounts (their name); other items
            // keep the text from the layout.
            if (item.isSelected()) {
                holder.typeText.setText(getString(R.string.ext_storage));
            } else if (item.location != null) {
                holder.typeText.setText(item.getTitle());
            }
            // A tap anywhere on the card is forwarded to the adapter's listener with this item;
            // the tapped view is passed along but not read.
            holder.cardLayout.setOnClickListener((View view) -> notifyCardClick(item,view));
        }

        /**
         * Does nothing when no listener was given.
         */
        private void notifyCardClick(FileGroup item, View v) {
            if (listener != null)
                listener.onStorageClick(item);
        }

        @Override
        public StorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, because RecyclerView attaches item views
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_storage_card, parent, false);
            return new StorageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Redraws the category grid from the shared cachedItems list, but only once initViews has
     * created the grid adapter.
     */
    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Converts the card's FileGroup to a location and has the presenter open it; local and cloud
     * cards both use this path.
     */
    private void openStorage(FileGroup item) {
        activity.presenter.openStorage(SourceFactory.toLocation(item));
    }

    /**
     * Handles the recent files "view all" link; in handleAction, action 9 selects drawer item 56.
     */
    private void onFilesClick(View view) {
        handleAction(9);
    }

    /**
     * Runs on the UI thread after the background category query for cachedItems completes, and
     * redraws the grid; it returns null only because continueWith needs a result.
     */
    private Object onCacheLoaded(Task task) throws Exception {
        adapter.notifyDataSetChanged();
        return null;
    }

    /**
     * Receives the list from listRecentFiles on the UI thread. A non-empty list replaces the
     * adapter's rows and shows the header; an empty list hides the header.
     */
    private Object showRecentFiles(RecentFilesAdapter recentAdapter, Task task) throws Exception {
        if (((ArrayList<ItemDetails>) task.getResult()).size() > 0) {
            Log.d("dev1", "setView:  add recentfilehhhhhhhhs    " + ((ArrayList<ItemDetails>) task.getResult()).size());
            recentAdapter.updateFiles((ArrayList<ItemDetails>) task.getResult());
            recentHeader.setVisibility(View.VISIBLE);
            Log.d("dev", "////// recentfiles " + task.getResult());
        } else {
            recentHeader.setVisibility(View.GONE);
        }
        return null;
    }

    private void openDrawer(View view) {
        activity.openDrawer();
    }

    /**
     * Opens the in-app purchase page; this is wired only when the pro icon is shown.
     */
    private void openPro(View view) {
        activity.presenter.openInAppPage();
    }

    /**
     * Search starts from the first storage: the flag is raised first, and then that storage is
     * opened. activity.storageList must hold at least one entry, which setupStorageList fills.
     */
    private void onSearchClick(View view) {
        searchRequested = true;
        activity.presenter.openStorage(SourceFactory.toLocation(activity.storageList.get(0)));
    }

    /**
     * Maps a category grid position or shortcut code to a presenter call: 0 audio, 1 videos, 2
     * APKs, 4 documents, 5 photos, 6 archives and 7 Downloads, while 8, 9 and 10 select drawer
     * items 55, 56 and 10. Position 3, and any other value, does nothing.
     */
    private void handleAction(int action) {
        switch (action) {
            case 0:
                activity.presenter.openAudio();
                break;
            case 1:
                activity.presenter.openVideos();
                break;
            case 2:
                activity.presenter.openApk();
                break;
            case 4:
                activity.presenter.openDocuments();
                break;
            case 5:
                activity.presenter.openPhotos();
                break;
            case 6:
                activity.presenter.openCompressed();
                break;
            case 7: {
                SavedLocation location = SavedLocations.createDownloads();
                // keep only the first entry of the location's history
                if (location.root.history.size() > 1) {
                    // The first entry is read before clear(), so it can be put back as the only
                    // history entry.
                    app.entry.FileInfo first = location.root.history.get(0);
                    location.root.clear();
                    location.root.history.add(first);
                }
                activity.presenter.navigateToPath(location);
                break;
            }
            case 8:
                activity.presenter.selectDrawerItem(55, true);
                break;
            case 9:
                activity.presenter.selectDrawerItem(56, true);
                break;
            case 10:
                activity.presenter.selectDrawerItem(10, true);
                break;
            default:
                break;
        }
    }

    private void initCategories() {
        ArrayList<Integer> colorList = new ArrayList<>(Arrays.asList(
                getResources().getColor(R.color.photo),
                getResources().getColor(R.color.video),
                getResources().getColor(R.color.audio),
                getResources().getColor(R.color.doc),
                getResources().getColor(R.color.apk),
                getResources().getColor(R.color.download),
                getResources().getColor(R.color.archive),
                getResources().getColor(R.color.apps),
                getResources().getColor(R.color.md_grey_600),
                getResources().getColor(R.color.md_grey_400)));

        ArrayList<String> typelist = new ArrayList<>(Arrays.asList(
                getResources().getString(R.string.images),
                getResources().getString(R.string.video),
                getResources().getString(R.string.audio),
                getResources().getString(R.string.doc),
                getResources().getString(R.string.apk),
                getResources().getString(R.string.Download),
                getResources().getString(R.string.archive),
                getResources().getString(R.string.app),
                getResources().getString(R.string.other),
                getResources().getString(R.string.unused)));

        ArrayList<Enum> iconlist = new ArrayList<>(Arrays.asList(
                CommunityMaterial.Icon.cmd_file_image,
                CommunityMaterial.Icon.cmd_file_video,
                CommunityMaterial.Icon.cmd_file_music,
                CommunityMaterial.Icon.cmd_file_document_box,
                CommunityMaterial.Icon.cmd_android,
                CommunityMaterial.Icon.cmd_download,
                CommunityMaterial.Icon.cmd_zip_box,
                CommunityMaterial.Icon.cmd_application));
    }

    /**
     * Category grid tap: the action runs inside presenter.showAdThen, so it follows the ad step.
     * When there is no presenter, the tap is ignored.
     */
    @Override
    public void onItemClick(int position) {
        StorageManager presenter = activity.presenter;
        if (presenter != null) {
            presenter.showAdThen(() -> runDashboardAction(position));
        }
    }

    /**
     * Must run after initViews has looked up viewAllRecent; an earlier call would find the field
     * still null.
     */
    private void bindViewAllListener() {
        viewAllRecent.setOnClickListener(this::onFilesClick);
    }

    /**
     * Builds the dashboard lists from the inflated root view, using the activity stored in
     * onCreate. The order matters: viewAllRecent is looked up before its listener is bound, and
     * the grid adapter exists before the background query whose callback redraws it.
     */
    private void initViews(View rootView) {
        // Sets the shared folder icon in FileBrowserUtils before any rows are built.
        FileBrowserUtils.setFolderIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_folder, 0, 60));
        iconRes = R.drawable.image_icon;
        storageRecycler = rootView.findViewById(R.id.storageRv);
        RecyclerView categories = rootView.findViewById(R.id.recyclerView);
        RecyclerView recentFileList = rootView.findViewById(R.id.recent_file_view);
        recentHeader = rootView.findViewById(R.id.recent_view_header);
        viewAllRecent = rootView.findViewById(R.id.txt_view_all_recent);
        setupStorageList();
        bindViewAllListener();

        categories.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Only the first dashboard loads the default categories and starts the background count
        // query; later instances reuse the static list and its values without querying again.
        if (cachedItems == null) {
            cachedItems = (ArrayList<CategoryResources>) activity.getMediaCategoryLoader().getDefaultCategories();
            adapter = new StorageGridAdapter(getActivity(), cachedItems, this);
            activity.getMediaCategoryLoader().queryCategoriesAsync(null, cachedItems).continueWith(this::onCacheLoaded, Task.UI_THREAD_EXECUTOR);
        } else
            adapter = new StorageGridAdapter(getActivity(), cachedItems, this);
        categories.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recentFileList.setLayoutManager(linearLayoutManager1);

        // Starts empty and is attached at once; the rows arrive when the background task finishes.
        RecentFilesAdapter recentFilesAdapter = new RecentFilesAdapter(this, new ArrayList<>());

        // listRecentFiles runs on a background thread, and showRecentFiles then runs on the UI
        // thread because it touches views.
        recentFilesTask().continueWith(task -> showRecentFiles(recentFilesAdapter, task), Task.UI_THREAD_EXECUTOR);
        Log.d("dev", "setView: setadapter in recyclerview");
        recentFileList.setAdapter(recentFilesAdapter);
        final LinearLayoutCompat layJunks = rootView.findViewById(R.id.layJunks);
        layJunks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("DashBoardFragment.onClick  ");
                // The junk shortcut asks for usage access, just like the bottom bar's cleaner
                // item.
                activity.presenter.requestUsageAccess();

            }
        });

        rootView.findViewById(R.id.drawer).setOnClickListener(this::openDrawer);
        ImageView proView = rootView.findViewById(R.id.pro);
        // When getCachedFlag() is true, the pro icon is hidden and gets no click listener.
        if (FileBrowserUtils.getCachedFlag()) {
            proView.setVisibility(View.GONE);
        } else {
            proView.setVisibility(View.VISIBLE);
            proView.setOnClickListener(this::openPro);
        }

        rootView.findViewById(R.id.search).setOnClickListener(this::onSearchClick);
    }

    /**
     * Searches only when the activity has a file list fragment; otherwise it returns false, which
     * leaves the submit to SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (activity.getFileListFragment() != null) {
            activity.searchHandler.performSearch(query);
            return true;
        }
        return false;
    }

    /**
     * Every text change runs a search at once and, unlike submit, does not check for the file list
     * fragment.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        activity.searchHandler.performSearch(newText);
        return true;
    }

    /**
     * Runs listRecentFiles on the Bolts background executor; callers continue from the returned
     * task.
     */
    public Task<ArrayList<ItemDetails>> recentFilesTask() {
        return Task.callInBackground(this::listRecentFiles);
    }

    /**
     * Collects up to nine recently changed, non-empty regular files from MediaStore and converts
     * them to rows, reading only the DATA path column of getContentUri(3). On Android O and later,
     * the query asks for 100 rows sorted by DATE_MODIFIED descending; older versions filter with
     * buildSelection(9, recycleBinPath) and sort with the loader's small sort order. It runs off
     * the UI thread.
     */
    public ArrayList<ItemDetails> listRecentFiles() {
        ArrayList<RootFileEntry> fileItems = new ArrayList<>();
        String[] columnPath = new String[]{MediaStore.Files.FileColumns.DATA};
        MediaCategoryLoader scanner = activity.getMediaCategoryLoader();
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("path", " if listRecentFiles: " + FileBrowserUtils.recycleBinPath);
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 100);
            // The limit reads at most 100 rows, newest first.
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{MediaStore.Files.FileColumns.DATE_MODIFIED});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

            cursor = activity.getContentResolver().query(
                    scanner.getContentUri(3),
                    columnPath,
                    queryArgs,
                    null);
        } else {
            cursor = activity.getContentResolver().query(scanner.getContentUri(3), columnPath,
                    MediaCategoryLoader.buildSelection(9, FileBrowserUtils.recycleBinPath), null, scanner.getSmallSortOrder());
        }

        RootFileEntry fileItem;
        // The null check, getCount() > 0 and moveToFirst() together ensure the do-while loop only
        // starts on a real first row.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // Skips rows with an empty path, folders, and zero-length or missing files;
                // File.length() returns 0 for a file that does not exist.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (!file.isDirectory()) {
                        if (file.length() > 0) {
                            fileItem = FileUtils.toFileItem(file, false);
                            // toFileItem may return null; such rows are skipped, though they are
                            // still logged.
                            if (fileItem != null)
                                fileItems.add(fileItem);
                            Log.d("path", " string listRecentFiles: " + fileItem);
                        }
                    }
                }
            } while (cursor.moveToNext()
                    && fileItems.size() < 9);
        }
        // Closed before conversion, since toFileItems works only from the collected entries.
        closeCursor(cursor);
        Log.d("check", "listRecentFiles: ");
        return toFileItems(fileItems);
    }


    /**
     * Opens a tapped recent file, using its subtitle as the path: OTG items are looked up as
     * document files through FileUtils.findOtgFile, and all others are opened as a local File.
     */
    public void openItem(ItemDetails item) {
        if (item.getKind() == FileKind.OTG) {
            AppConfig.getInstance().getFileHelper().openDocumentFile(FileUtils.findOtgFile(item.getSubtitle(), getContext(), false), (MainActivity) getActivity());
        } else
            AppConfig.getInstance().getFileHelper().openLocalFile(new File(item.getSubtitle()), (MainActivity) getActivity());
    }

    /**
     * Returns false, so no item is marked selected; the bottom bar in onViewCreated uses its own
     * listener instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }


    /**
     * Refreshes activity.storageList with the local storages, then shows those plus any cloud
     * accounts as cards. The span count equals the card count, so every card sits in one row. With
     * no cards, GridLayoutManager rejects a span count of 0 with an IllegalArgumentException,
     * which is caught and logged; activity.storageList is already set by then, and the recycler is
     * left without an adapter.
     */
    public void setupStorageList() {
        try {
            activity.storageList = FileTypes.getStorages(requireContext());
            List<FileGroup> cards = new ArrayList<>(activity.storageList);
            cards.addAll(FileTypes.getCloudStorages(requireContext()));

            storageRecycler.setLayoutManager(new GridLayoutManager(requireContext(), cards.size()));

            storageAdapter = new StorageAdapter(cards, (FileGroup item) -> {
                openStorage(item);
            });
            storageRecycler.setAdapter(storageAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after the base class work; activity was stored earlier, in onCreate.
        activity.onDashboardCreated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so later callbacks can reach the presenter; the cast throws
        // ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initCategories();
        return inflater.inflate(R.layout.es_dashboard_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scan progress events arrive on the main thread while the fragment is started, and each one
     * redraws the category grid. If the fragment is detached, getActivity() returns null and the
     * resulting exception is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanProgressEvent event) {
        try {
            getActivity().runOnUiThread(this::refreshAdapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so scan events refresh only a started
        // dashboard, and the bus holds no reference to it afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scrollView);
        navigationBar = view.findViewById(R.id.navigationbar);


        // Makes the same presenter call as category action 6.
        view.findViewById(R.id.compressedlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.presenter.openCompressed();
            }
        });
        view.findViewById(R.id.lockedfolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.presenter.openLockedCabinet();
            }
        });


        // Bottom bar handling: every branch returns true, so the tapped item shows as selected,
        // including ids not matched here.
        navigationBar.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        activity.closeDrawer();
                        activity.presenter.openHome();
                        // The first Home tap only flips the toggle; the second shows an ad and
                        // resets it, so an ad appears on every other tap.
                        if (homeToggle == 0) {
                            homeToggle = 1;
                        } else {
                            AdManager.getInstance().showAd(activity);
                            homeToggle = 0;
                        }
                        break;
                    case R.id.drawar1:
                        HomeBottomSheet bottomSheet = new HomeBottomSheet(activity);
                        bottomSheet.show(getFragmentManager(), "ModalBottomSheet");
                        break;
                    case R.id.search:
                        // Same as the search button in initViews: it raises searchRequested and
                        // opens the first storage.
                        searchRequested = true;
                        activity.presenter.openStorage(SourceFactory.toLocation(activity.storageList.get(0)));
                        break;
                    case R.id.cleaner:
                        Log.d("clear", "onNavigationItemSelected: clear ");
                        activity.presenter.requestUsageAccess();
                        break;
                }

                return true;
            }
        });

        // Runs last, after the fixed buttons and the bottom bar are wired.
        initViews(view);
    }
}
