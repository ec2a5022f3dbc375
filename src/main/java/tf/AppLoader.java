/*
 * Follows the AsyncTaskLoader cycle. loadInBackground builds and sorts the items on a background
 * thread, deliverResult keeps the last list, and onStartLoading hands that cached list straight
 * back before deciding whether to reload. Items take their position from the order in which the
 * package manager returns the packages, counted before sorting.
 */
package tf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.entry.ItemDetails;

/**
 * Lists the installed (non-system) apps for the app manager. Each item carries the label as its
 * title, the package name as its date text (what the row launches), the APK size as its source and
 * the last update time as its date. sortField: 0 name, 1 size, 2 last update; sortDirection 1 or
 * -1.
 */
public class AppLoader extends AsyncTaskLoader<List<ItemDetails>> {

    private final int sortField;
    private final int sortDirection;
    private List<ItemDetails> apps;

    public AppLoader(Context context, int sortField, int sortDirection) {
        super(context);
        this.sortField = sortField;
        this.sortDirection = sortDirection;
    }

    @Override
    public List<ItemDetails> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        List<ItemDetails> list = new ArrayList<>();
        int position = 0;
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Packages with no ApplicationInfo and those flagged as system are skipped, so
            // positions count only the listed apps: 0, 1, 2 and so on.
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // File.length returns 0 for a missing file, so an absent APK shows zero bytes instead
            // of failing the load.
            long size = app.sourceDir == null ? 0 : new File(app.sourceDir).length();
            list.add(new ItemDetails(position++, String.valueOf(app.loadLabel(pm)), app.sourceDir, info.packageName,
                    "", Formatter.formatFileSize(getContext(), size), size, false,
                    String.valueOf(info.lastUpdateTime), false));
        }
        Collections.sort(list, new Comparator<ItemDetails>() {
            @Override
            public int compare(ItemDetails a, ItemDetails b) {
                int result;
                if (sortField == 1) {
                    result = Long.compare(a.getSizeBytes(), b.getSizeBytes());
                } else if (sortField == 2) {
                    result = Long.compare(a.getStartDate(), b.getStartDate());
                } else {
                    result = a.getTitle().compareToIgnoreCase(b.getTitle());
                }
                // Multiplying by -1 reverses the order. For example, sizes 5 and 9 give -1 with
                // sortDirection 1 and 1 with sortDirection -1, and ties stay 0 either way.
                return result * sortDirection;
            }
        });
        return list;
    }

    @Override
    public void deliverResult(List<ItemDetails> data) {
        // The list is kept even while the loader is stopped, so the next onStartLoading can
        // deliver it without waiting for a reload.
        apps = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (apps != null) {
            deliverResult(apps);
        }
        // A load is forced when nothing is cached yet or when a content change was flagged while
        // stopped. Otherwise the cached list alone is delivered.
        if (takeContentChanged() || apps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a load in flight, while the cached list stays for the next start.
        cancelLoad();
    }
}
