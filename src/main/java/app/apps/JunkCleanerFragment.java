/*
 * Finds and clears removable junk from a fragment screen. A worker thread first totals each
 * installed package's cache, using StorageStatsManager from Android Q on or walking each package's
 * cache directories before that. It then walks shared storage for .tmp, .temp and .apk files and
 * for empty folders. In scan mode each pass appends a group to parentList and adds to totalSize,
 * and the groups and total go to JunkViewModel, whose results LiveData the main thread observes to
 * fill the expandable list. Clearing deletes residual files and empty folders, removes app caches
 * through the system screen or directly, then shows a success view and saves a timestamp that
 * suppresses scanning for 30 minutes. The view model state (0 scanning, 1 results, 2 cleaned)
 * picks which view a recreated view restores.
 */
package app.apps;

import app.mediaviewer.FileSizes;
import app.storage2.Preferences;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import app.file.AppIconLoader;
import app.file.FileDeleter;

import cv.x.file.manager.fileexplorer.R;

import junk.JunkAdapter;
import junk.JunkViewModel;
import junk.SizeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import model.CacheGroup;
import model.CacheItem;

import pokercc.android.expandablerecyclerview.ExpandableRecyclerView;

/**
 * Fields are shared between worker threads and the main thread. The scan methods subtract instead
 * of add when cleanRequested is set while they run.
 */
public class JunkCleanerFragment extends Fragment {
    private CircularProgressIndicator progressIndicator;

    private ExpandableRecyclerView recyclerView;

    private JunkAdapter adapter;
    /**
     * Groups in the order appended: System Cache first, then Residual APK and Empty Folders. The
     * clean-mode branches remove index 0.
     */
    private ArrayList<CacheGroup> parentList;
    private TextView totalCacheText;
    private Button clearAllButton;
    private FrameLayout successView;
    /**
     * Last progress step scheduled by animateProgress, kept so stopProgressAnimation can cancel
     * it. Each call overwrites it, so earlier steps are not tracked.
     */
    private Runnable progressRunnable;

    /**
     * Byte total of the System Cache group, reset at the start of each app scan.
     */
    private long appCacheSize;
    /**
     * Running byte total shown in totalCacheText. Scans change it from worker threads, and
     * sizeListener changes it on the main thread as groups or items are checked and unchecked.
     */
    private long totalSize;
    private ArrayList<CacheItem> appList;
    private ArrayList<CacheItem> residualList;
    private ArrayList<CacheItem> emptyFolderList;
    /**
     * Byte totals of the Residual APK and Empty Folders groups. Neither is reset, so a repeated
     * scan on the same instance keeps adding.
     */
    private long residualApkSize;
    private long emptyFolderSize;
    /**
     * Main-looper handler created in onCreate and set to null in onDestroy. Some worker posts
     * check it for null first.
     */
    private Handler handler;
    /**
     * Set in onAttach and used from worker threads for the package manager, system services and
     * size formatting.
     */
    private Context context;
    private TextView scanningText;
    Preferences prefs;
    ScrollView scrollView;
    ConstraintLayout mainLayout;
    private JunkViewModel viewModel;
    /**
     * Set only by onClearClicked and never reset for this fragment instance.
     */
    private boolean cleanRequested = false;
    /**
     * Keeps totalSize in step with the adapter's selection. For example, removing a 2 MB group
     * subtracts 2 MB and the text shows the new total. Group indexes are looked up in parentList,
     * so they match only while the adapter lists parentList's groups in the same order.
     */
    private final SizeListener sizeListener = new SizeListener() {

        @Override
        public void onGroupRemoved(int index) {
            long size = parentList.get(index).getSize();
            totalSize -= size;
            totalCacheText.setText(Formatter.formatFileSize(context, totalSize));
        }

        @Override
        public void onGroupAdded(int index) {
            CacheGroup group = parentList.get(index);
            totalSize += group.getSize();
            totalCacheText.setText(Formatter.formatFileSize(context, totalSize));
        }

        @Override
        public void onBytesAdded(long bytes) {
            totalSize += bytes;
            totalCacheText.setText(Formatter.formatFileSize(context, totalSize));
        }

        @Override
        public void onBytesRemoved(long bytes) {
            totalSize -= bytes;
            totalCacheText.setText(Formatter.formatFileSize(context, totalSize));

        }
    };

    /**
     * Runs on the worker thread started by onCreateView. App caches are summed first, so the
     * System Cache group lands at index 0 before scanStorageRoot appends the residual and
     * empty-folder groups.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                scanStorageStats();
            } else {
                scanAppsLegacy();
            }
            scanStorageRoot();
            // After scanning is done, switch to the main thread
            if (handler != null) {
                // LiveData observers must be registered on the main thread, so observation waits
                // for this post. A null handler after onDestroy skips it.
                handler.post(() -> observeScanResult());
            }
        }

        private void observeScanResult() {
            viewModel.getResults().observe(
                    getViewLifecycleOwner(),
                    this::onScanResult
            );
        }

        // Builds a fresh adapter from the view model's groups and attaches sizeListener so
        // selection changes update the total. State 1 lets a recreated view restore this list. If
        // a clean is already under way, the progress animation keeps running, because showCleaned
        // stops it.
        private void onScanResult(List result) {
            adapter = new JunkAdapter(result);
            adapter.setSizeListener(sizeListener);
            recyclerView.setAdapter(adapter);
            scanningText.setText("Scanning Completed...");
            clearAllButton.setVisibility(View.VISIBLE);
            if (scrollView != null)
            scrollView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (!cleanRequested)
                stopProgressAnimation();
            viewModel.setState(1);
        }
    };

    /**
     * Same scan order as scanRunnable, but it chooses storage stats from Android O. Its result
     * shows the list with the main layout, clear button and scroll view hidden.
     */
    Runnable fallbackScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("kkk", "run: junkrunnable within if condition");
                scanStorageStats();
            } else {
                Log.d("kkk", "run: junkrunnable within else condition");

                scanAppsLegacy();
            }
            Log.d("kkk", "run: junkrunnable out if condition condition");
            scanStorageRoot();
            // After scanning is done, switch to the main thread
            if (handler != null) {
                handler.post(() -> observeFallbackResult());
            }
        }

        private void observeFallbackResult() {
            viewModel.getResults().observe(
                    getViewLifecycleOwner(),
                    this::onFallbackResult
            );
            adapter.setSizeListener(sizeListener);
            recyclerView.setAdapter(adapter);
            scanningText.setText("Scanning Completed...");
            mainLayout.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.GONE);
            if(scrollView != null)
                scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (!cleanRequested)
                stopProgressAnimation();
        }

        private void onFallbackResult(List result) {
            adapter = new JunkAdapter(result);
        }

    };

    /**
     * Before Android Q, measures each installed package's cache by opening a package context and
     * summing its directories with calculateCacheSize. A package that throws, such as one whose
     * context cannot be created, is logged and skipped. Two UI updates are posted per package, and
     * showFetchingText sets state 0 each time.
     */
    private void scanAppsLegacy() {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            // Reset per run so a repeat scan does not double the group size. totalSize is not
            // reset here.
            appCacheSize = 0;
            for (PackageInfo packageInfo : packages) {
                try {
                    String packageName = packageInfo.packageName;
                    Context contextApp = context.createPackageContext(packageName, 0);
                    Log.d("ChildListAllApp", "AppName  : " + packageName + " ||  " +contextApp);

                    long size = calculateCacheSize(contextApp);
                    String label = packageInfo.applicationInfo.loadLabel(pm).toString();
                    String pkg = packageInfo.packageName;
                    // In clean mode sizes are subtracted and no items are added, so the group
                    // total falls toward zero.
                    if (cleanRequested) {
                        appCacheSize -= size;
                        totalSize -= size;
                    } else {
                        appCacheSize += size;
                        totalSize += size;
                        Drawable icon = AppIconLoader.getAppIcon(pkg);
                        appList.add(new CacheItem(pkg, label, size, icon));
                    }

                    handler.post(() -> updateTotalCache());
                    handler.post(() -> showFetchingText());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both scan runnables call an app scan before scanStorageRoot, so the System Cache
            // group is at index 0, which is what clean mode removes.
            if (cleanRequested) {
                parentList.remove(0);
            } else {
                Log.d("add", "getAppCacheSize: system cache");

                parentList.add(new CacheGroup("System Cache", appCacheSize, appList));
            }
            Log.d("listsize", "parentList Size::  " + parentList.size());
        }

    /**
     * Looks up views once per onCreateView. The 0 to 100 progress scale matches the values
     * onProgressChanged and animateProgress use.
     */
    private void bindViews(View view) {
        mainLayout = view.findViewById(R.id.main);
        scrollView = view.findViewById(R.id.scrollView);
        successView = view.findViewById(R.id.junk_clean_successful);

        totalCacheText = view.findViewById(R.id.junkCleaner_totalCache_textView);
        scanningText = view.findViewById(R.id.text_view_scanning_cache);
        clearAllButton = view.findViewById(R.id.button_clear_all_junk);
        recyclerView = view.findViewById(R.id.recyclerview_junk_cleaner_parent);
        progressIndicator =
                view.findViewById(R.id.junkCleaner_circular_progress_bar_outer);

        progressIndicator.setMaxProgress(100f);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        view.findViewById(R.id.back)
                .setOnClickListener(this::onBackClicked);
        clearAllButton.setOnClickListener(this::onClearClicked);

    }

    /**
     * Used when restoring state 1. Unlike onScanResult it does not change list visibility, which
     * showResultsView sets.
     */
    private void showResults(List<CacheGroup> results) {
        adapter = new JunkAdapter(results);
        adapter.setSizeListener(sizeListener);
        recyclerView.setAdapter(adapter);
        scanningText.setText("Scanning Completed...");
        clearAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * On devices that support it, the system clear-cache screen is opened and its result comes
     * back in onActivityResult with the same request code, 999. Otherwise every package's
     * cache directories are deleted on a separate thread. Residual files and empty folders are removed
     * here in both cases. This runs on the thread from startCleanThread, not the main thread.
     */
    private void clearCacheFiles() {
        if (SystemChecks.isClearCacheSupported())
            startActivityForResult(new Intent(StorageManager.ACTION_CLEAR_APP_CACHE), 999);
        else
            startDeleteThread();
        // Delete results are not checked. A file that vanished since the scan is skipped by the
        // exists test.
        for (CacheItem file : residualList) {
            File residualFile = new File(file.getPath());
            if (residualFile.exists()) {
                residualFile.delete();
            }
        }
        // File.delete removes a directory only while it is empty, so a folder that gained entries
        // since the scan stays.
        for (CacheItem folder : emptyFolderList) {
            if (folder != null) {
                File emptyFile = new File(folder.getPath());
                if (emptyFile.exists()) {
                    emptyFile.delete();
                }
            }
        }
    }

    private static void noOp() {
    }

    /**
     * Runs on the thread from startDeleteThread. One try block wraps the whole loop, so an
     * exception for one package, such as a failed package context, ends the pass for the packages
     * after it.
     */
    private void deleteAllAppCaches() {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            int total = packages.size();

            for (int i = 0; i < total; i++) {
                PackageInfo packageInfo = packages.get(i);
                String packageName = packageInfo.packageName;
                Context contextApp = context.createPackageContext(packageName, 0);

                Log.d("deleted", "Going to delete cache for :: " + packageName);
                deleteAppCache(contextApp); // delete cache for this app

                // Percent done before this package. For example, the sixth of 20 packages (i = 5)
                // gives 5 × 100 / 20 = 25. Multiplying first keeps integer division from rounding
                // to 0.
                int progress = (i * 100) / total;
                handler.post(() -> noOp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTotalText() {

        totalCacheText.setText(FileSizes.formatSize(totalSize));
    }

    private void showAdapter(List<CacheGroup> cacheGroups) {
        recyclerView.setAdapter(new JunkAdapter(cacheGroups));
    }

    /**
     * Posted by scanStorageStats. The adapter it sets has no sizeListener, unlike the one built in
     * onScanResult.
     */
    private void observeResults() {
        viewModel.getResults().observe(getViewLifecycleOwner(), this::showAdapter);
    }

    private void updateEmptyFolderText() {
        totalCacheText.setText(FileSizes.formatSize(totalSize));
        viewModel.setTotal(totalSize);
    }

    /**
     * Posted per package by scanAppsLegacy. updateEmptyFolderText does the same for empty folders.
     * Both store the total in the view model so showResultsView can show it after recreation.
     */
    private void updateTotalCache() {
        totalCacheText.setText(FileSizes.formatSize(totalSize));
        viewModel.setTotal(totalSize);

    }

    /**
     * Called for every package in the legacy scan, so state stays 0 until onScanResult sets 1.
     */
    private void showFetchingText() {
        scanningText.setText("Fetching to clean the cache");
        viewModel.setState(0);
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    private void onClearClicked(View view) {
        // Set before the worker starts, so a scan still running switches to subtract mode and
        // onScanResult leaves the progress animation for showCleaned to stop.
        cleanRequested = true;
        clearAllButton.setVisibility(View.GONE);
        if (scrollView != null)scrollView.setVisibility(View.GONE);
        startProgressAnimation();
        startCleanThread();
        // The success screen appears after a fixed 3 seconds whether or not the clean thread has
        // finished. onPause clears the handler, and onResume posts it again.
        handler.postDelayed(this::showCleaned, 3000);

    }

    /**
     * Drives a repeating sweep. Reaching 100 schedules an animated fall to 0 after 1.5 s. Reaching
     * 0 schedules a jump back to 100 after 1 s with animation off, which reaches 100 again. Values
     * in between are ignored, and the loop ends when stopProgressAnimation removes this listener.
     */
    private void onProgressChanged(double value, double maxValue) {
        if (value == 0) {
            progressIndicator.setAnimationEnabled(false);
            animateProgress(100f, 1000);
        }
        if (value == (100.0)) {
            progressIndicator.setAnimationEnabled(true);
            animateProgress(0, 1500);
        }
    }

    public static JunkCleanerFragment newInstance() {
        return new JunkCleanerFragment();
    }

    private void animateProgress(final double targetValue, int delayMs) {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                progressIndicator.setCurrentProgress(targetValue);
            }
        };
        handler.postDelayed(progressRunnable, delayMs);
    }

    /**
     * Used when a clean happened within the last 30 minutes. It shows the success view without
     * saving a new timestamp or changing the view model state.
     */
    private void showCleanedDelayed() {
        stopProgressAnimation();
        Bundle args = new Bundle();
        args.putBoolean("ALREADY_CLEANED", true);
        mainLayout.setVisibility(View.GONE);
        clearAllButton.setVisibility(View.GONE);
        if (scrollView != null)scrollView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the clean time under KeyJunkTimeStamp, which onCreateView compares against its
     * 30-minute window. State 2 keeps onResume from scheduling this screen again.
     */
    private void showCleaned() {
        stopProgressAnimation();
        totalCacheText.setText("0 KB");
        prefs.putLong("KeyJunkTimeStamp", System.currentTimeMillis());
        scanningText.setVisibility(View.GONE);
        clearAllButton.setVisibility(View.GONE);
        if (scrollView != null) scrollView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        viewModel.setState(2);
    }

    /**
     * Setting 100 with the listener attached starts the sweep in onProgressChanged.
     */
    private void startProgressAnimation() {
        progressIndicator.setAnimationEnabled(true);
        progressIndicator.setOnProgressChangeListener(this::onProgressChanged);
        progressIndicator.setCurrentProgress(100f);
    }

    /**
     * The listener is detached before the final set to 100, so that set does not schedule another
     * sweep step.
     */
    private void stopProgressAnimation() {
        progressIndicator.setOnProgressChangeListener(null);
        handler.removeCallbacks(progressRunnable);
        progressIndicator.setCurrentProgress(100.0d);
    }

    /**
     * Restores state 1 from the view model without rescanning. The total comes from its stored
     * bytes and the list from its current results.
     */
    private void showResultsView() {

        mainLayout.setVisibility(View.VISIBLE);
        if (scrollView != null)scrollView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        totalCacheText.setText(Formatter.formatFileSize(context, viewModel.getTotalBytes()));
        viewModel.getResults().observe(getViewLifecycleOwner(), this::showResults);
    }

    /**
     * Shown for state 2 on recreation and after the system clear-cache screen returns OK.
     */
    private void showEmptyView() {
        mainLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        clearAllButton.setVisibility(View.GONE);
    }

    /**
     * Deletes the cache, code-cache and external cache directories. getExternalCacheDir() can
     * return null even when media is mounted.
     */
    public static void deleteAppCache(Context context) {

        File cacheDir = context.getCacheDir();
        FileDeleter.deleteRecursively(cacheDir);

        if (SystemChecks.isCodeCacheSupported()) {
            File codeCacheDir = context.getCodeCacheDir();
            FileDeleter.deleteRecursively(codeCacheDir);
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalDir = context.getExternalCacheDir();
            FileDeleter.deleteRecursively(externalDir);
        }
    }

    /**
     * Nothing joins this thread, so completion is not tracked. The success screen relies on the
     * fixed delay set in onClearClicked.
     */
    private void startCleanThread() {
        new Thread(this::clearCacheFiles).start();
    }

    private void startDeleteThread() {
        new Thread(this::deleteAllAppCaches).start();
    }

    /**
     * Reads each package's cache bytes from StorageStatsManager by uid and storage volume, without
     * opening package contexts. App and data bytes are formatted only for the log. Only
     * IOException is caught per package, so any other exception ends the loop before the group is
     * added.
     */
    private void scanStorageStats() {
            StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            PackageManager pm = context.getPackageManager();

            List<PackageInfo> packages = pm.getInstalledPackages(0);
            appCacheSize = 0;
            for (PackageInfo packageInfo : packages) {

                try {
                    int uid = packageInfo.applicationInfo.uid;
                    UUID uuid = packageInfo.applicationInfo.storageUuid;
                    StorageStats stats = statsManager.queryStatsForUid(uuid, uid);
                    long appBytes = stats.getAppBytes();
                    long dataBytes = stats.getDataBytes();
                    long cacheBytes = stats.getCacheBytes();

                    String appSize = Formatter.formatFileSize(context, appBytes);
                    String dataSize = Formatter.formatFileSize(context, dataBytes);
                    String cacheSize = Formatter.formatFileSize(context, cacheBytes);

                    String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                    String path = packageInfo.applicationInfo.publicSourceDir.toString();

                    if (cleanRequested) {
                        // Clean mode reduces the total only while it is above 100000 bytes and
                        // sets it to 0 otherwise. For example, a total of 80000 becomes 0, not
                        // 80000 minus the package's cache.
                        if (totalSize > 100000L) {
                            totalSize -= cacheBytes;
                            appCacheSize -= cacheBytes;
                        } else
                            totalSize = 0;

                    } else {
                        totalSize += cacheBytes;
                        appCacheSize += cacheBytes;
                    }

                    // Items are added in both modes here, unlike in the legacy scan.
                    String pkg = packageInfo.packageName;
                        Drawable icon = AppIconLoader.getAppIcon(pkg);
                        appList.add(new CacheItem(pkg, name, cacheBytes,icon));
                        Log.d("ChildListAllApp", "AppName  : " + name + packageInfo.packageName+ " : "+ appList.size());

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                totalCacheText.setText(Formatter.formatFileSize(context, totalSize));
                                scanningText.setText("Fetching to clean the cache");
                            }
                        });
                    }

                    Log.d("MyCache", "AppName  : " + name);
                    Log.d("MyCache", "appSize: " + appSize);
                    Log.d("MyCache", "dataSize: " + dataSize);
                    Log.d("MyCache", "cacheSize: " + cacheSize);
                    Log.d("MyCache", "=============================================== ");
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            if (cleanRequested) {
                parentList.remove(0);
            } else {
                Log.d("sys", "getAllAppCacheSize: system cache");
                parentList.add(new CacheGroup("System Cache", appCacheSize, appList));
                Log.d("listsize", "parentList Size::  " + parentList.size());
            }
            if (handler != null) {
                handler.post(() -> observeResults());
            }

        }

    /**
     * Sums the cache, code-cache and external cache directories. For example, 2 MB plus 1 MB plus
     * 0.5 MB gives 3.5 MB.
     */
    public long calculateCacheSize(Context contextApp) throws Exception {

        Log.d("fileNameSizeCache", "file name to calculate size :" + contextApp.getPackageName());

        long size = FileSizes.folderSize(contextApp.getCacheDir());
        if (SystemChecks.isCodeCacheSupported())
            size = size + FileSizes.folderSize(contextApp.getCodeCacheDir());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            size += FileSizes.folderSize(contextApp.getExternalCacheDir());
            Log.d("getTotalCacheSize: ", contextApp + " : " + size);
        }
        return size;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 matches the request code in clearCacheFiles. A cancelled system screen leaves the
        // view unchanged.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            showEmptyView();
            Toast.makeText(context, "junk cleaned", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for worker threads and for onCreate, which builds Preferences from it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSharedElementEnterTransition(TransitionInflater
                .from(requireContext())
                .inflateTransition(android.R.transition.move));
        setSharedElementReturnTransition(TransitionInflater
                .from(requireContext())
                .inflateTransition(android.R.transition.move));

        // The lists are created once per fragment instance, and the scan methods do not clear
        // them.
        handler = new Handler(Looper.getMainLooper());
        parentList = new ArrayList<>();
        appList=new ArrayList<>();
        residualList = new ArrayList<>();
        emptyFolderList = new ArrayList<>();
        prefs = new Preferences(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_junk_cleaner, container, false);
        // Scoped to this fragment, so state and results survive view recreation such as a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(JunkViewModel.class);
        bindViews(view);
        // Holds the time saved by showCleaned. The default 0 makes the difference exceed 30
        // minutes, so a first visit scans.
        long lastScanTime = prefs.getLong("KeyJunkTimeStamp", 0);
        long currentTime = System.currentTimeMillis();
        // 30 × 60 × 1000 = 1,800,000 ms.
        long thirtyMinutesMillis = 30 * 60 * 1000; // 30 Min
        // State: 0 = scanning, 1 = results shown, 2 = cleaned
        if (viewModel.getState() == 0) {
            startProgressAnimation();
        } else if (viewModel.getState() == 1) {
            showResultsView();
        } else if (viewModel.getState() == 2) {
            showEmptyView();
        }
        // Example: a clean 10 minutes ago gives 600,000 ms, not above 1,800,000, so a short
        // animation and a 0 KB total lead to the success view after 2 s instead of a scan. Past
        // the window, results already held by the view model are shown; otherwise a new scan
        // thread starts.
        if ((currentTime - lastScanTime) > thirtyMinutesMillis) {
            if(viewModel.getResults().getValue() == null){
                startProgressAnimation();
                Thread thread =new Thread(scanRunnable);
                thread.start();
            }else {
                showResultsView();
            }
        } else {
            startProgressAnimation();
            totalCacheText.setText("0 KB");
            handler.postDelayed(this::showCleanedDelayed, 2000);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending progress steps and delayed screens. Null makes the null-checked worker
            // posts skip their updates.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("LifecycleJunk", "onPause");
        // Pending progress steps and the delayed success screen are dropped when the screen is
        // paused, and onResume starts them again for a clean under way. Posts made later by a
        // running worker still arrive.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system clear-cache screen pauses this one while a clean is under way.
        if (cleanRequested && viewModel.getState() != 2) {
            startProgressAnimation();
            handler.postDelayed(this::showCleaned, 3000);
        }
    }

    /**
     * Walks the tree depth first and records each file ending in .tmp, .temp or .apk. A directory
     * whose listing returns null is skipped. In both modes each match is appended to residualList
     * and posts a text refresh. Its size is added in scan mode, so a 5 MB .apk adds 5 MB to
     * residualApkSize and totalSize, and subtracted in clean mode while totalSize is above 0.
     */
    public void scanResidualFiles(File directory) throws Exception {
        if (!directory.exists()) return;

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    scanResidualFiles(file);
                }
            }
        } else if (directory.isFile()) {
            String name = directory.getName();
            if (name.endsWith(".tmp") || name.endsWith(".temp") ||  name.endsWith(".apk")) {
                long size = directory.length();

                if (cleanRequested) {
                    if (totalSize > 0) {
                        residualApkSize -= size;
                        totalSize -= size;
                    }
                } else {
                    residualApkSize += size;
                    totalSize += size;
                }

                handler.post(this::updateTotalText);
                Drawable icon = AppIconLoader.getAppIcon("ResidualOrEmpty");

                String path = directory.toString();
                residualList.add(new CacheItem(path,name, size, icon));
            }
        }
    }

    /**
     * Counts only directories with no entries. A folder whose only children are empty folders is
     * not counted itself, only those children. The recorded size is whatever File.length reports
     * for the directory, not the size of any contents.
     */
    public void scanEmptyFolders(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) return;

        File[] files = directory.listFiles();
        // Null means the listing failed, and the folder is skipped rather than treated as empty.
        if (files != null) {
            if (files.length == 0) {
                long size = directory.length();
                if (cleanRequested) {
                    if (totalSize > 0) {
                        emptyFolderSize -= size;
                        totalSize -= size;
                    }
                } else {
                    emptyFolderSize += size;
                    totalSize += size;
                }

                handler.post(this::updateEmptyFolderText);
                Drawable icon = AppIconLoader.getAppIcon("ResidualOrEmpty");

                String path = directory.toString();
                emptyFolderList.add(new CacheItem(path,directory.getName(), size , icon));
            } else {
                for (File file : files)  // recursive call
                    scanEmptyFolders(file);
            }
        }
    }

    /**
     * Scans sdcard under the parent of the system root directory for residual files, then for
     * empty folders. In scan mode it appends their two groups after System Cache and hands
     * parentList and totalSize to the view model.
     */
    public void scanStorageRoot() {
        File rootDir = new File(Environment.getRootDirectory().getParentFile(), "/sdcard");

        try {
            // Both scans share one try block, so an exception from the residual scan also skips
            // the empty-folder scan. The groups are still appended with whatever was found.
            scanResidualFiles(rootDir);
            scanEmptyFolders(rootDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cleanRequested) {
            parentList.remove(0);
        } else {
            Log.d("add", "getAppCacheSize: empty folder");

            parentList.add(new CacheGroup("Residual APK", residualApkSize,residualList));
            parentList.add(new CacheGroup("Empty Folders", emptyFolderSize,emptyFolderList));
            viewModel.setParents(parentList);
            viewModel.setTotal(totalSize);

        }
    }

}
