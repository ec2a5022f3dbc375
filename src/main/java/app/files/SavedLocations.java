/*
 * Builds, serializes and restores SavedLocation snapshots, and seeds a default set of bookmarks. A
 * snapshot comes either from a live FileSource, or from a path by way of buildSession, which makes
 * a LocalFileSystem on internal storage with that path as its only history entry. toJson and
 * fromJson convert snapshots with a Gson instance that registers GsonTypeAdapter.
 * addDefaultBookmarks writes the default bookmarks to preferences once, guarded by a flag.
 */
package app.files;

import android.os.Environment;

import app.browse.source.GsonTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import app.storage2.Preferences;

import app.core.FileTree;
import app.core.StorageLocation;

import app.storage.StorageType;

import app.browse.source.FileSource;
import app.browse.source.LocalFileSystem;

import app.entry.FileInfo;

/**
 * {@link SavedLocation} helpers and util methods
 */ 
public class SavedLocations
{
    public static SavedLocation createForPath(String path, String name)
    {
        // Builds a temporary one-entry session and then snapshots it, so the result's root holds
        // that single directory.
        FileSource session = buildSession(path, name);
        return createFromSession(session);
    }

    public static SavedLocation createFromSession(FileSource session)
    {
        // The name comes from the session's current history entry, so the history must not be
        // empty.
        FileInfo current = session.history.getCurrent();
        SavedLocation recentLocation = new SavedLocation();
        recentLocation.timestamp = System.currentTimeMillis();
        recentLocation.name = current.getFileName();
        recentLocation.location = session.location;
        // This assigns the session's own FileTree, not a copy, so later changes to that tree also
        // show in the snapshot.
        recentLocation.root = session.history;
        return recentLocation;
    }

    public static SavedLocation createWithFile(FileSource session, FileInfo fileInfo)
    {
        // Unlike createFromSession, this builds a new tree: it copies the session's history
        // entries and then appends fileInfo, so the session's tree is left unchanged.
        FileTree rootTree = new FileTree();
        rootTree.history.addAll(session.history.history);
        rootTree.add(fileInfo);

        SavedLocation recentLocation = new SavedLocation();
        recentLocation.timestamp = System.currentTimeMillis();
        recentLocation.name = fileInfo.getFileName();
        recentLocation.location = session.location;
        recentLocation.root = rootTree;
        return recentLocation;
    }

    /**
     * Returns null if serialization throws; the exception is discarded.
     */
    public static String toJson(SavedLocation location)
    {
        String json = null;
        try
        {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new GsonTypeAdapter())
                    .create();
            json = gson.toJson(location);
        }
        catch (Exception e)
        {
        }
        return json;
    }

    /**
     * A null input or any parse failure gives null, so callers must check the result.
     */
    public static SavedLocation fromJson(String json)
    {
        SavedLocation location = null;
        if (json != null)
        {
            try
            {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapterFactory(new GsonTypeAdapter())
                        .create();
                location = gson.fromJson(json, SavedLocation.class);
            }
            catch (Exception e)
            {
            }
        }
        return location;
    }

    public static FileSource buildSession(String path, String name)
    {
        // Every session built here is internal storage rooted at the external storage directory.
        // The path argument is not checked against this root.
        String root = Environment.getExternalStorageDirectory() + "/";
        StorageLocation location = new StorageLocation(StorageType.INTERNAL, root, null);
        location.setName(AppConfig.getContext().getString(R.string.internal_storage));
        FileSource session = new LocalFileSystem(location);

        // The key is set to the path itself, and the entry is always typed as a directory.
        FileInfo current = new FileInfo()
                .setPath(path)
                .setKey(path)
                .setFileName(name)
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType());

        session.history.add(current);
        return session;
    }

    public static void addDefaultBookmarks()
    {
        AppConfig.getContext();
        Preferences ref = AppConfig.getPreferences();
        if (ref.getBoolean("es_booksadded_new", false))
        {
            return;
        }

        // The flag is set before the list is written, so the defaults are attempted only once,
        // even if a later step throws.
        ref.putBoolean("es_booksadded_new", true);

        final String root = Environment.getExternalStorageDirectory() + "/";
        ArrayList<SavedLocation> bookmarks = new ArrayList<>();
        // Each call gets its own currentTimeMillis timestamp, but calls made within the same
        // millisecond would get equal timestamps and so be equal bookmarks.
        bookmarks.add(createForPath(root + Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOWNLOADS));
        bookmarks.add(createForPath(root + Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DCIM));
        bookmarks.add(createForPath(root + Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MOVIES));
        bookmarks.add(createForPath(root + Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_PICTURES));

        ref.putList("ES_BOOKMARK", bookmarks);
    }

    /**
     * Builds the same Downloads snapshot as the first default bookmark, with a new timestamp.
     */
    public static SavedLocation createDownloads()
    {
        final String root = Environment.getExternalStorageDirectory() + "/";
        return createForPath(root + Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOWNLOADS);
    }

    public static class EmptyHolder
    {
    }
}
