/*
 * Resolves and stores the sort field and direction for a folder as SORTING behaviors in the app
 * database. Lookups go through a static list that is loaded once from the database and dropped
 * after each save, so the next lookup reloads it. A folder's own path-specific behavior wins over
 * its storage's default, and any failure falls back to field 0 with direction 1.
 */
package app.entry;

import android.widget.Toast;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.List;

import app.apps.FileListFragment;
import app.apps.ResourceUtils;
import app.behavior.Behavior;
import app.behavior.BehaviorType;
import app.storage.StorageType;
import app.browse.source.FileSource;
import app.file.FileBrowserUtils;
import app.storage2.FileManagerDatabase;
import app.storage2.Preferences;

public class SortUtils {
    private static List<Behavior> sortBehaviors;

    public static class SortSetting {
        public int field;
        public int direction;

        public SortSetting() {
        }

        public SortSetting(int field, int direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    public static Behavior findSortBehavior(FileInfo fi) {
        // Loaded on first use through a fresh database handle, and kept until saveSortSetting
        // clears it.
        if (sortBehaviors == null) {
            FileManagerDatabase db = new FileManagerDatabase(AppConfig.getContext());
            sortBehaviors = db.getBehaviors(BehaviorType.SORTING);
        }
        Behavior sort = ViewModeUtils.findCustomBehavior(BehaviorType.SORTING, sortBehaviors, fi);
        if (sort == null) {
            sort = ViewModeUtils.findDefaultBehavior(BehaviorType.SORTING, sortBehaviors, fi);
        }
        return sort;
    }

    /**
     * load default or custom sort pref for directory
     */
    public static SortSetting loadSortSetting(FileInfo fileInfo) {
        SortSetting setting = new SortSetting();
        setting.field = 0;
        setting.direction = 1;
        try {
            Behavior behavior = findSortBehavior(fileInfo);
            if (behavior != null) {
                // Parsing happens one value at a time, so a value of 2 with a non-numeric
                // secondary value gives field 2 and keeps direction 1.
                setting.field = Integer.valueOf(behavior.getValue());
                setting.direction = Integer.valueOf(behavior.getSecondaryValue());
            }
        } catch (Exception e) {
        }
        return setting;
    }

    public static void initSortDefaults(FileManagerDatabase db) {
        try {
            Preferences psp = new Preferences(AppConfig.getContext());
            boolean isOk = psp.getBoolean("FILE_SYSTEM_SORT_MODE_DB", false);
            if (isOk) return;
            // The flag is written before the inserts, so defaults are seeded at most once, even if
            // an insert then fails.
            psp.putBoolean("FILE_SYSTEM_SORT_MODE_DB", true);
            // Seeds a path-specific default for the downloads folder on internal storage and a
            // storage-wide one for recent files, both with field 1 and direction -1.
            Behavior download = new Behavior(BehaviorType.SORTING, StorageType.INTERNAL)
                    .setPath(FileBrowserUtils.getDownloadsPath())
                    .setValue(String.valueOf(1)).
                            setSecondaryValue(String.valueOf(-1));
            Behavior quickAccess = new Behavior(BehaviorType.SORTING, StorageType.RECENT_FILES).setValue(String.valueOf(1)).setSecondaryValue(String.valueOf(-1));
            db.insertBehavior(download);
            db.insertBehavior(quickAccess);
            // default pref saved
        } catch (Exception e) {
        }
    }

    public static void saveSortSetting(FileListFragment fragment, SortSetting spref, boolean isPersist) {
        try {
            FileManagerDatabase db = fragment.getMainActivity().database;
            FileSource fs = fragment.getCurrentFileSource();
            FileInfo fi = fs.history.top();
            Behavior sort = new Behavior(BehaviorType.SORTING, fi.getStorage())
                    .setValue(String.valueOf(spref.field))
                    .setSecondaryValue(String.valueOf(spref.direction));
            // Persisting ties the setting to the current folder's path; otherwise the pathless
            // storage default is deleted and then inserted again with the new values.
            if (isPersist) {
                sort.setPath(fi.getPath());
            } else {
                db.deleteBehavior(sort);
            }
            db.insertBehavior(sort);
            sortBehaviors = null;
        } catch (Exception e) {
            Toast.makeText(fragment.getMainActivity(), ResourceUtils.getStringRes(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();

        }
    }

}
