/*
 * Shows the installed apps as a list, loading the items in the background through a Loader and
 * keeping the scroll position across recreation. onCreateView inflates the layout and wires the
 * back button and title. onActivityCreated reads the sort preference, builds the list and adapter,
 * then starts the loader 200 ms later. onCreateLoader passes the sort field and direction to
 * AppLoader, and onLoadFinished gives the result to the static adapter, hides the loading view and
 * scrolls to the saved position.
 */
package app.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kg.ItemDivider;
import me.AppListAdapter;
import tf.AppLoader;
import app.entry.ItemDetails;

/**
 * <b>The "Fragment" to show Apps.</b>
 */

public class AppsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ItemDetails>> {

    AppsFragment fragment = this;
    RecyclerView recyclerView;
    public ArrayList<PackageInfo> installedPackages = new ArrayList<>();
    ArrayList<ItemDetails> appItems = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; onActivityCreated replaces it each time it runs,
     * and the loader callbacks update whichever adapter was assigned last.
     */
    static AppListAdapter appAdapter;
    View rootView;
    private ImageView backButton;
    private TextView titleView;
    int sortField, sortDirection;
    /**
     * Read from the saved "index" and "top" in onActivityCreated and only applied in
     * onLoadFinished, once the list has items to scroll to.
     */
    int scrollIndex = 0, scrollTop = 0;
    public SharedPreferences prefs;
    private MainActivity activity;
    LinearLayout loadingLayout;

    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Returns the theme's colorBackground, or the fallback value 16711935 when the theme does not
     * define it; the attribute array is recycled before returning.
     */
    public int getBackgroundColor(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.colorBackground,
                        android.R.attr.textColorPrimary});
        int backgroundColor = a.getColor(0, 16711935);
        int textColor = a.getColor(1, 16711935);
        a.recycle();
        return backgroundColor;
    }

    /**
     * Maps the stored "sortbyApps" string: values 0 to 2 are the field in ascending order, and
     * higher values subtract 3 with direction -1. For example, "4" gives field 1 and direction -1.
     * A non-numeric value makes parseInt throw. This must run before the loader is created,
     * because onCreateLoader reads both fields.
     */
    public void loadSortOrder() {
        int sortSetting = Integer.parseInt(prefs.getString("sortbyApps", "0"));
        if (sortSetting <= 2) {
            sortField = sortSetting;
            sortDirection = 1;
        } else if (sortSetting > 2) {
            sortField = sortSetting - 3;
            sortDirection = -1;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<ItemDetails>> loader, List<ItemDetails> apps) {
        loadingLayout.setVisibility(View.GONE);
        appAdapter.updateList(apps);
        // The adapter is re-attached only while the fragment is resumed; the data was already
        // pushed into it above.
        if (isResumed())
            recyclerView.setAdapter(appAdapter);
        if (recyclerView != null)
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollIndex, scrollTop);
    }

    @Override
    public void onLoaderReset(Loader<List<ItemDetails>> loader) {
        // Passing null lets the adapter drop its data when the loader's results become invalid.
        appAdapter.updateList(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and so its scroll and sort fields, across configuration changes.
        setRetainInstance(true);
        activity = (MainActivity) getActivity();
        // titleView and rootView are set in onCreateView, which runs before this method.
        titleView.setText(getResources().getString(R.string.apps));
        activity.onSubFragmentCreated();
        recyclerView = rootView.findViewById(R.id.list);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loadSortOrder();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        ItemDivider itemDecoration = new ItemDivider
                (recyclerView.getContext(), layoutManager.getOrientation(), false, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        appAdapter = new AppListAdapter(getContext(), R.layout.es_rowlayout, fragment);
        recyclerView.setAdapter(appAdapter);

        // Only a recreated fragment has these keys, so a fresh one starts at the top with offset
        // 0.
        if (savedInstanceState != null) {
            scrollIndex = savedInstanceState.getInt("index");
            scrollTop = savedInstanceState.getInt("top");
        }
        // Start loading the app list shortly after the view is set up, unless the user has left
        new Handler().postDelayed(new Runnable() {
            @Override
        public void run() {
                // With id 0, initLoader reuses an existing loader and its data, so a changed sort
                // preference is not passed to AppLoader until that loader is recreated.
                if (isAdded())
                    getLoaderManager().initLoader(0, null, AppsFragment.this);
            }
        }, 200);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.aps_view_layout, container, false);
        backButton = rootView.findViewById(R.id.iv);
        backButton.setOnClickListener(view -> goBack(view));
        titleView = rootView.findViewById(R.id.tv);
        getActivity().invalidateOptionsMenu();
        loadingLayout = rootView.findViewById(R.id.loadLayout);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (recyclerView != null) {
            // The index is the first visible adapter position. The top offset of the first visible
            // child is 0 when the list is empty.
            int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            state.putInt("index", index);
            state.putInt("top", top);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Paints the root view with the theme background and turns off the over-scroll glow.
        int background = getBackgroundColor(getContext());
        v.setBackgroundColor(background);
        v.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public Loader<List<ItemDetails>> onCreateLoader(int id, Bundle args) {
        // The sort values are captured when the loader is built, from whatever loadSortOrder last
        // stored.
        return new AppLoader(getContext(), sortField, sortDirection);
    }
}
