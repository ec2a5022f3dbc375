/*
 * Resolves and saves whether a folder shows as a list or a grid, stored as VIEW_MODES behaviors
 * keyed by storage and optionally by path. The shared finders also serve SortUtils: each builds a
 * probe behavior and takes the first entry in the list that equals it. A static cache of view-mode
 * behaviors is loaded from the fragment's database on the first lookup and cleared after each
 * save.
 */
package app.entry;

import java.util.List;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.apps.FileListFragment;
import app.behavior.Behavior;
import app.behavior.BehaviorType;
import app.browse.source.FileSource;
import app.storage2.FileManagerDatabase;
import app.storage2.Preferences;

public class ViewModeUtils {

    private static List<Behavior> viewModeBehaviors;

    /**
     * find a custom behavior for this file path
     */
    public static Behavior findCustomBehavior(BehaviorType type, List<Behavior> prefs, FileInfo fi) {
        // The probe matches through Behavior's equality, so the fields that equality compares
        // decide which stored entry is found; a miss returns null.
        Behavior pref = new Behavior(type, fi.getStorage());
        pref.setPath(fi.getPath());
        int index = prefs.indexOf(pref);
        if (index >= 0) {
            return prefs.get(index);
        }
        return null;
    }

    /**
     * find the default behavior for this storage provider
     */
    public static Behavior findDefaultBehavior(BehaviorType type, List<Behavior> prefs, FileInfo fi) {
        Behavior pref = new Behavior(type, fi.getStorage());
        // A null path selects the storage-wide default rather than any folder's own entry.
        pref.setPath(null);
        int index = prefs.indexOf(pref);
        return index >= 0 ? prefs.get(index) : null;
    }

    /**
     * returns the view mode behavior of the current path, or the default one of its storage
     */
    public static Behavior resolveViewModePreference(FileManagerDatabase db, FileSource fs) {
        // The top of the source's history is taken as the folder on screen.
        FileInfo fi = fs.history.top();
        if (viewModeBehaviors == null) {
            viewModeBehaviors = db.getBehaviors(BehaviorType.VIEW_MODES);
        }
        Behavior viewModePreference = findCustomBehavior(BehaviorType.VIEW_MODES, viewModeBehaviors, fi);
        if (viewModePreference == null) {
            viewModePreference = findDefaultBehavior(BehaviorType.VIEW_MODES, viewModeBehaviors, fi);
        }

        return viewModePreference;
    }

    /**
     * load preference for view mode for this file path
     */
    public static ViewMode getViewMode(FileListFragment fragment) {
        try {
            FileManagerDatabase db = fragment.getMainActivity().database;
            FileSource fs = fragment.getCurrentFileSource();
            ViewMode viewMode = null;
            Behavior mp = resolveViewModePreference(db, fs);
            if (mp != null) {
                try {
                    // The stored value is a constant name; an unknown name leaves viewMode null,
                    // so the list mode applies.
                    viewMode = ViewMode.valueOf(mp.getValue());
                } catch (Exception e) {
                }
            }
            // default to the list for path with no preference
            if (viewMode == null) {
                viewMode = ViewMode.LIST;
            }
            return viewMode;
        } catch (Exception e) {
            // A failure reaching the database or the file source also yields LIST.
            return ViewMode.LIST;
        }
    }

    public static void initViewModeDefaults(FileManagerDatabase db) {
        try {
            Preferences psp = new Preferences(AppConfig.getContext());
            boolean isOk = psp.getBoolean("FILE_SYSTEM_VIEW_MODE_DB", false);
            if (isOk) return;
            // Only records that defaults were initialized; no view-mode behavior is inserted, so
            // every storage starts without a default and shows LIST.
            psp.putBoolean("FILE_SYSTEM_VIEW_MODE_DB", true);
        } catch (Exception e) {
        }
    }

    public static boolean isGrid(ViewMode viewMode) {
        return viewMode == ViewModeUtils.ViewMode.GRID;
    }

    public static boolean isList(ViewMode viewMode) {
        return viewMode == ViewModeUtils.ViewMode.LIST;
    }

    /**
     * save view mode to a path
     *
     * @param persist true stores it for the current path, false replaces the default of the storage
     */
    public static void saveViewMode(FileListFragment fragment, ViewMode viewMode, boolean persist) {
        try {
            FileManagerDatabase db = fragment.getMainActivity().database;
            FileSource fs = fragment.getCurrentFileSource();
            FileInfo fi = fs.history.top();
            Behavior behavior = new Behavior(BehaviorType.VIEW_MODES, fi.getStorage())
                    .setValue(viewMode.name());
            if (persist) {
                behavior.setPath(fi.getPath());
            } else {
                db.deleteBehavior(behavior);
            }
            db.insertBehavior(behavior);
            // Dropping the cache makes the next lookup read the saved entry; errors during a save
            // are silently ignored.
            viewModeBehaviors = null;
        } catch (Exception e) {
        }

    }

    public enum ViewMode {
        LIST,
        GRID
    }

}
