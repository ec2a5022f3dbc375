package app.browse.source;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.file.FileBrowserUtils;
import app.files.ProgressListener;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import app.core.FileTree;
import org.greenrobot.eventbus.EventBus;
import app.core.StorageLocation;
import app.storage.StorageType;

/**
 * The fundamental entry point for all filesystem operations.
 *
 * <p>Every concrete source owns a single {@link StorageLocation}, a
 * navigation {@link FileTree}, and a {@link FileListCache}. This base
 * class wraps the low-level mutation primitives with cache management,
 * event dispatch, and navigation helpers.</p>
 */
public abstract class FileSource implements Parcelable {
    public StorageLocation location;
    public FileTree history;
    public FileListState listing;
    public FileListCache cache;

    public FileSource(StorageLocation location) {
        this.history = new FileTree();
        this.location = location;
        // The root node is pushed here, but subclasses such as DocumentsSource call pushHistory,
        // which clears it and pushes their own root.
        history.push(SourceFactory.rootNode(location));
        // The cache is created last because it keeps a reference to this source and asks it
        // isCacheBacked.
        cache = new FileListCache(this);
    }

    // =========================================================================
    // Abstract primitives — subclasses must implement these
    // =========================================================================

    /** Lists the files for the given listing state. */
    public abstract ArrayList<FileInfo> listChildren(FileListState listing) throws Exception;

    /** Deletes the file. */
    public abstract void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception;

    /** Creates the given directory. */
    public abstract boolean mkdir(FileInfo destDir) throws Exception;

    /** Creates the given empty file. */
    public abstract boolean touch(FileInfo destDir) throws Exception;

    /** Opens a stream for reading the file starting at {@code skip} bytes. */
    public abstract InputStream openStreamAt(FileInfo file, long skip) throws Exception;

    /** Opens a stream for writing to the file. */
    public abstract OutputStream openOutputStream(FileInfo file) throws Exception;

    /** Moves a file to a new name. Set {@code isMove=true} for a move. */
    public abstract boolean moveFile(FileInfo source, FileInfo target, boolean isMove) throws Exception;

    public abstract boolean copyFile(FileInfo source, FileInfo target) throws Exception;

    /** Writes data from {@code in} to the target file, updating progress via {@code listener}. */
    public abstract FileInfo writeStream(PasteFileService.PasteSession task, InputStream in,
                                         FileInfo target, FileInfo destination,
                                         ProgressListener listener) throws Exception;

    /** Lists the children of the given directory without caching them. */
    public abstract ArrayList<FileInfo> listRaw(FileInfo dir) throws Exception;

    /** Returns a human-readable name for this source. */
    public abstract String getSourceName();

    /** Returns the root file entry for this source. */
    public abstract FileInfo getRootFile();

    /** Removes a file entry from the underlying store. */
    public abstract void removeEntry(FileInfo fileInfo) throws Exception;

    public abstract void onStart();

    public abstract void onStop();

    /** Returns the free space in bytes where the entry lies, which a paste checks against the bytes it copies. */
    public abstract long getSize(FileInfo fileInfo);

    /** The entry on this device: its file, the cached copy of a remote file, or its document. */
    public abstract Object getLocalFile(FileInfo fileInfo);

    /** Returns the URI for the file. */
    public abstract Uri getUri(FileInfo file);

    /** Returns {@code true} if the target path exists. */
    public abstract boolean exists(FileInfo target);

    /** Returns {@code true} if both source and target can be pasted to this source. */
    public abstract boolean canPaste(FileInfo source, FileInfo target) throws Exception;

    /** The folder on this device that holds {@link #getLocalFile}. */
    public abstract Object getLocalFolder(FileInfo fileInfo);

    // =========================================================================
    // Concrete helpers — cache-aware wrappers around the primitives above
    // =========================================================================

    /** Lists children and stores the result in the cache. */
    public ArrayList<FileInfo> listAndCache(FileInfo parent) throws Exception {
        // Only listRaw is used here; for cache-backed sources putEntries does nothing, so this
        // always lists again.
        ArrayList<FileInfo> files = listRaw(parent);
        cache.putEntries(parent, files);
        return files;
    }

    /** Returns the cached file list for the given directory, or {@code null} if not cached. */
    public ArrayList<FileInfo> getCachedList(FileInfo fileInfo) {
        return cache.getEntries(fileInfo.getPath());
    }

    /** Touches a new file, adds it to the cache, and optionally dispatches a change event. */
    public final FileInfo createFile(FileInfo file, String fileName, boolean notify) throws Exception {
        FileInfo newFile = buildChild(file, fileName);
        if (touch(newFile)) {
            // addEntry only appends if the parent listing is already cached, otherwise the new
            // file shows up on the next listing.
            cache.addEntry(file.getPath(), newFile);
            if (notify) {
                FileChangeEvent e = new FileChangeEvent(this, newFile, null, FileChangeEvent.ChangeType.CREATED);
                EventBus.getDefault().post(e);
            }
            return newFile;
        }
        return null;
    }

    /** Creates a new folder, adds it to the cache, and optionally dispatches a change event. */
    public final FileInfo createDirectory(FileInfo file, String fileName, boolean notify) throws Exception {
        String targetPath = FileBrowserUtils.joinPath(file.getPath(), fileName);
        FileInfo newFile = new FileInfo()
                .setFileName(fileName)
                .setPath(targetPath)
                .setExtension(file.getKey())
                .setParentDirectory(file.getPath())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(file.getStorage());
        if (mkdir(newFile)) {
            cache.addEntry(file.getPath(), newFile);
            if (notify) {
                FileChangeEvent e = new FileChangeEvent(this, newFile, null, FileChangeEvent.ChangeType.CREATED);
                EventBus.getDefault().post(e);
            }
            return newFile;
        }
        return null;
    }

    /** Deletes recursively. Returns {@code false} on first failure. */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // dir.list() returns null for an unreadable directory, which fails the delete.
            if (children == null) return false;
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                // Deletion stops at the first failure, so part of the tree may already be gone.
                if (!success) return false;
            }
        }
        return dir.delete();
    }

    /** Removes a file from the cache (no disk I/O). */
    public final void evictCache(FileInfo fileInfo) throws Exception {
        try {
            cache.removeEntry(fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file from disk and evicts the cache, without dispatching events. A failed delete
     * keeps the cache entry and is thrown.
     */
    public final void removeFromDisk(FileInfo fileInfo, boolean onlyContents) throws Exception {
        try {
            boolean deleted;
            if (onlyContents) {
                // With onlyContents a plain delete is used, which fails for a non-empty directory.
                deleted = new File(fileInfo.getPath()).delete();
            } else {
                File dir = new File(fileInfo.getPath());
                deleted = deleteRecursively(dir);
            }
            if (!deleted) throw ESException.deleteFailed(fileInfo.getPath(), null);
            cache.removeEntry(fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** Deletes the file, evicts it from the cache and optionally dispatches a change event. */
    public final void delete(FileInfo fileInfo, boolean notify, boolean updateMedia, boolean allowDelete) throws Exception {
        // The order is disk first, then the store entry, then the cache, so a failed delete throws
        // before the cache drops the file.
        deleteContents(fileInfo, updateMedia, allowDelete);
        removeEntry(fileInfo);
        cache.removeEntry(fileInfo);
        if (notify) {
            FileChangeEvent e = new FileChangeEvent(this, fileInfo, null, FileChangeEvent.ChangeType.DELETED);
            EventBus.getDefault().post(e);
        }
    }

    /** After a restore from the recycle bin: drops the restored entry from this source. */
    public void afterRestore(FileInfo file, boolean isFile) throws Exception {
        removeEntry(file);
        cache.removeEntry(file);
    }

    /** Opens an input stream starting at byte 0. */
    public InputStream openStream(FileInfo file) throws Exception {
        return openStreamAt(file, 0);
    }

    /** Renames a file without a full remove/re-add cycle. */
    public boolean rename(FileInfo old, FileInfo newFile, boolean isFolder, boolean notify) throws Exception {
        // The new path keeps the old parent and takes only the new file name, so rename never
        // changes folder.
        newFile.setPath(FileBrowserUtils.joinPath(FileBrowserUtils.getParentPath(old.getPath()), newFile.getFileName()))
                .setExtension(old.getExtension())
                .setParentDirectory(old.getParentDirectory())
                .setType(old.getType())
                .setStorage(old.getStorage());
        if (moveFile(old, newFile, isFolder)) {
            removeEntry(old);
            cache.replaceEntry(old, newFile);
            if (notify) {
                // The change event is delayed by 600 ms before it is sent.
                FileBrowserUtils.sleepQuietly(600);
                FileChangeEvent e = new FileChangeEvent(this, old, newFile, FileChangeEvent.ChangeType.MODIFIED);
                EventBus.getDefault().post(e);
            }
            return true;
        }
        return false;
    }

    /** Resets the navigation history to the given directory. */
    public void pushHistory(FileInfo root) {
        history.clear();
        // The root is forced to DIRECTORY type whatever the caller passed.
        history.push(root.setType(FileInfo.FileType.DIRECTORY));
    }

    /** Builds a {@link FileInfo} child entry with common metadata filled in. */
    public FileInfo buildChild(FileInfo parent, String name) {
        String targetPath = FileBrowserUtils.joinPath(parent.getPath(), name);
        FileInfo newFile = new FileInfo()
                .setFileName(name)
                .setPath(targetPath)
                .setExtension(parent.getKey())
                .setParentDirectory(parent.getPath())
                .setType(FileInfo.FileType.FILE)
                .setStorage(parent.getStorage());
        return newFile;
    }

    public StorageLocation getLocation() { return location; }
    public boolean isExternal() { return location.getType() == StorageType.EXTERNAL; }
    public boolean isInternal() { return location.getType() == StorageType.INTERNAL; }
    public boolean isAccessible() {
        return location.getType() == StorageType.INTERNAL
                || location.getType() == StorageType.EXTERNAL
                || FileInfo.isMediaCategory(location.getType());
    }

    /** Returns {@code true} for sources whose listings are not stored in the {@link FileListCache}. */
    public boolean isCacheBacked() {
        // These local and media sources read their listings straight from the backing store, so
        // FileListCache skips storing for them.
        return this instanceof LocalFileSystem
                || this instanceof FallbackFileSource
                || this instanceof RootFileSystem
                || this instanceof MediaFileSource
                || this instanceof UsbStorage;
    }

    // =========================================================================
    // Parcelable boilerplate
    // =========================================================================

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the location and history are written; the cache and listing state are not restored
        // after unparceling.
        dest.writeParcelable(location, flags);
        dest.writeParcelable(history, flags);
    }

    public static final Parcelable.Creator<FileSource> CREATOR =
            new Parcelable.Creator<FileSource>() {
                public FileSource createFromParcel(Parcel in) {
                    StorageLocation location = in.readParcelable(StorageLocation.class.getClassLoader());
                    FileTree tree = in.readParcelable(FileTree.class.getClassLoader());
                    FileSource src = SourceFactory.create(location);
                    // An empty or missing history keeps the root the factory-built source created
                    // rather than replacing it with nothing.
                    if (tree != null && tree.size() > 0) src.history = tree;
                    return src;
                }

                public FileSource[] newArray(int size) { return new FileSource[size]; }
            };
}
