/*
 * Extends direct file access with Storage Access Framework fallbacks. Most operations first call
 * the LocalFileSystem version and, if it throws, redo the work through DocumentFileResolver. They
 * then refresh the FileInfo from the real path and update the media store or scanner. Listing
 * falls back only when the direct listing comes back empty and the directory cannot be read.
 * listChildren and the write path add no fallback of their own.
 */
package app.browse.source;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.apps.SystemChecks;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.file.FileBrowserUtils;
import app.files.ProgressListener;
import media.scan.MediaScanner;
import media.scan.MediaStoreUtils;
import app.saf.DocumentFileResolver;
import androidx.documentfile.provider.DocumentFile;
import app.core.StorageLocation;

/**
 * Local file system source that falls back to SAF (DocumentFileResolver)
 * when direct file access fails.
 */
public class FallbackFileSource extends LocalFileSystem {

    public FallbackFileSource(StorageLocation location) {
        super(location);
        // As in the media source, pushHistory clears the tree, so this plain directory entry named
        // after the location replaces the base constructor's root.
        super.pushHistory(new FileInfo()
                .setPath(location.getPath())
                .setKey(location.getPath())
                .setFileName(location.getName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType()));
    }

    @Override
    public boolean mkdir(FileInfo file) throws Exception {
        try {
            return super.mkdir(file);
        } catch (Exception e) {
            // An existing entry is rethrown so the caller still sees the conflict; any other
            // failure is retried through SAF.
            if (e instanceof ESException.FileAlreadyExist) throw e;
            DocumentFileResolver.getInstance().createDirectory(file);
            // Reloads the FileInfo from the real path so it reflects the entry SAF just created.
            LocalFileSystem.fillFileInfo(new File(file.getPath()), file.getStorage(), file);
            MediaScanner.getInstance().scheduleScan(file);
        }
        // Reached after either path succeeds; errors from the SAF calls propagate instead.
        return true;
    }

    @Override
    public boolean touch(FileInfo file) throws Exception {
        try {
            return super.touch(file);
        } catch (Exception e) {
            if (e instanceof ESException.FileAlreadyExist) throw e;
            DocumentFileResolver.getInstance().createFile(file);
            LocalFileSystem.fillFileInfo(new File(file.getPath()), file.getStorage(), file);
            MediaScanner.getInstance().scheduleScan(file);
        }
        return true;
    }

    @Override
    public boolean copyFile(FileInfo source, FileInfo target) throws Exception {
        try {
            return super.copyFile(source, target);
        } catch (Exception e) {
            // The fallback picks a rename when both entries share a parent directory, otherwise a
            // move.
            if (source.getParentDirectory().equals(target.getParentDirectory())) {
                DocumentFileResolver.getInstance().renameEntry(source, target);
            } else {
                DocumentFileResolver.getInstance().moveEntry(source, target);
            }
            // The target takes the source's fields, then its key is set from the target's path.
            target.copyFrom(source);
            target.setKey(target.getPath());
            MediaScanner.getInstance().scanFile(target, target.isDirectory());
            MediaStoreUtils.deleteItem(source);
        }
        return true;
    }

    @Override
    public boolean moveFile(FileInfo source, FileInfo target, boolean removeMediaStoreEntry) throws Exception {
        try {
            return super.moveFile(source, target, removeMediaStoreEntry);
        } catch (Exception e) {
            // Under scoped storage an existing target is reported as a conflict before the SAF
            // rename is tried.
            if (SystemChecks.isScopedStorage()) {
                DocumentFile targetFile = DocumentFileResolver.getInstance().findDocument(target.getPath());
                if (targetFile != null && targetFile.exists()) {
                    throw ESException.fileAlreadyExist(null, target.getFileName());
                }
            }
            DocumentFileResolver.getInstance().renameEntry(source, target);
            LocalFileSystem.fillFileInfo(new File(target.getPath()), source.getStorage(), target);
            // With removeMediaStoreEntry the source's media record is deleted; otherwise its old
            // path is rescanned. In both cases the target is scanned afterwards.
            if (removeMediaStoreEntry) {
                MediaStoreUtils.deleteItem(source);
            } else {
                MediaScanner.getInstance().scanFile(source, source.isDirectory());
            }
            MediaScanner.getInstance().scanFile(target, target.isDirectory());
            return true;
        }
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState listing) throws Exception {
        // No fallback here; the SAF listing fallback lives in listRaw.
        return super.listChildren(listing);
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession task, InputStream in,
                                FileInfo source, FileInfo target,
                                ProgressListener progressListener) throws Exception {
        FileInfo info = super.writeStream(task, in, source, target, progressListener);
        if (info != null && source != null) {
            // A written entry that reports size 0 takes the source's size. For example, a
            // 2048-byte source gives 2048. A nonzero size is kept.
            if (info.getSize() == 0) info.setSize(source.getSize());
        }
        return info;
    }

    /**
     * Builds a child FileInfo from a SAF entry.
     * Used when the real File path cannot be listed.
     */
    public void buildChildFromEntry(FileInfo child, DocumentFile entry, FileInfo parent) {
        // The path joins the parent path with the SAF display name. The other fields are then
        // filled from a java.io.File view of that path, not from the DocumentFile's own metadata.
        File childFile = new File(joinPath(parent.getPath(), entry.getName()));
        LocalFileSystem.fillFileInfo(childFile, parent.getStorage(), child);
    }

    public String joinPath(String dir, String name) {
        return FileBrowserUtils.joinPath(dir, name);
    }

    @Override
    public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception {
        try {
            super.deleteContents(file, updateMedia, allowDelete);
        } catch (Exception e) {
            // If the entry is already gone after the failed delete, nothing more is done and the
            // call returns normally.
            if (file.exists()) {
                DocumentFileResolver.getInstance().deleteEntry(file);
                // Under scoped storage, a document still found at the path after the SAF delete
                // becomes a deleteFailed error.
                if (SystemChecks.isScopedStorage()) {
                    DocumentFile targetFile = DocumentFileResolver.getInstance().findDocument(file.getPath());
                    if (targetFile != null && targetFile.exists()) {
                        throw ESException.deleteFailed(file.getPath(), null);
                    }
                }
                if (updateMedia) MediaStoreUtils.deleteItem(file);
            }
        }
    }

    @Override
    public InputStream openStreamAt(FileInfo file, long skip) throws Exception {
        InputStream stream;
        try {
            stream = super.openStreamAt(file, skip);
        } catch (Exception e) {
            // Without SAF the original exception is rethrown unchanged.
            if (!SystemChecks.isSafAvailable()) throw e;
            DocumentFile sourceFile = DocumentFileResolver.getInstance().findDocument(file.getPath());
            stream = AppConfig.getContext().getContentResolver().openInputStream(sourceFile.getUri());
            // The offset is applied only when positive; a skip of 0 reads from the start.
            if (skip > 0) stream.skip(skip);
        }
        return stream;
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo dir) throws Exception {
        ArrayList<FileInfo> files = super.listRaw(dir);
        // The fallback runs only for an empty direct listing while SAF is available.
        if (files.isEmpty() && SystemChecks.isSafAvailable()) {
            // Fall back to SAF when the directory cannot be read directly.
            String[] names = new File(dir.getPath()).list();
            // File.list returns null for an unreadable directory but an empty array for a
            // readable, empty one. So a truly empty folder returns the empty list without
            // consulting SAF.
            if (names == null) {
                DocumentFile fileInfo = DocumentFileResolver.getInstance().findDocument(dir.getPath());
                if (fileInfo == null) {
                    // No SAF document for the path means the directory is reported as not found.
                    throw ESException.fileNotFound(dir.getPath());
                }
                DocumentFile[] children = fileInfo.listFiles();
                for (DocumentFile child : children) {
                    FileInfo fileChild = new FileInfo();
                    // Each SAF child is converted and appended to the empty list returned by the
                    // direct listing.
                    buildChildFromEntry(fileChild, child, dir);
                    files.add(fileChild);
                }
            }
        }
        return files;
    }
}
