/*
 * Presents a folder on internal or external storage as a file source built directly on
 * java.io.File. fillFileInfo turns each File into a FileInfo that keeps its real name, and the
 * create, rename, write and listing methods reuse it. listRaw lists a folder's direct children and
 * adds folder size summaries on the list loader thread, while listChildren switches between a disk
 * search and a MediaStore query. Changes on disk are followed by MediaScanner scans or
 * MediaStoreUtils deletions so the media index stays in step.
 */
package app.browse.source;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.LocalFileInfo;
import app.entry.VirtualFileInfo;
import app.file.FileBrowserUtils;
import app.files.FileSearcher;
import app.files.ProgressListener;
import app.files.StreamCopier;
import app.explorer.ui.MediaCategoryLoader;
import app.storage.StorageType;
import media.scan.FolderStats;
import media.scan.MediaScanner;
import media.scan.MediaStoreUtils;
import app.saf.DocumentFileResolver;
import androidx.documentfile.provider.DocumentFile;
import app.core.StorageLocation;

public class LocalFileSystem extends FileSource {

    /**
     * Default-locale number format used to render folder summaries in listRaw.
     */
    private NumberFormat sizeFormat;
    private StorageLocation folderRequest;
    /**
     * Created lazily for each search and cleared after a search returns.
     */
    private FileSearcher searcher;

    public LocalFileSystem(StorageLocation request) {
        super(request);
        folderRequest = request;
        sizeFormat = NumberFormat.getInstance();
        // History starts at the requested location, shown under its own name and typed as a
        // directory.
        super.pushHistory(new FileInfo()
                .setPath(request.getPath())
                .setKey(request.getPath())
                .setFileName(request.getName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(request.getType()));

    }


    /**
     * Summaries are gathered only on the thread named LIST_LOADER_THREAD and only for internal or
     * external storage, so other callers get plain listings.
     */
    private boolean isListLoaderView() {
        return Thread.currentThread().getName().equals("LIST_LOADER_THREAD") &&
                (folderRequest.getType() == StorageType.INTERNAL || folderRequest.getType() == StorageType.EXTERNAL);
    }

    /**
     * Key and path hold the absolute path, and the name is kept as it is, so /sdcard/.notes keeps
     * the name .notes. Directories get size 0, which listRaw may replace with a summary total.
     */
    public static void fillFileInfo(File file, StorageType storage, FileInfo fileInfo) {

        fileInfo.setKey(file.getAbsolutePath())
                .setExtension(file.getParent())
                .setParentDirectory(file.getParent())
                .setPath(file.getAbsolutePath())
                .setFileName(file.getName())
                .setSize(file.isDirectory() ? 0 : file.length())
                .setModifiedTime(file.lastModified())
                .setStorage(storage)
                .setSizeLabel(FileBrowserUtils.getMimeType(file.getAbsolutePath()))
                .setIncludeHidden(file.isHidden());
        // setMimeType receives the canonical path. If resolving it or reading the type throws, the
        // plain path is stored instead and the type is left as it was.
        try {
            fileInfo.setMimeType(file.getCanonicalPath());
            fileInfo.setType(LocalFileInfo.getFileType(file));
        } catch (Throwable e) {
            fileInfo.setMimeType(file.getPath());
        }
    }

    /**
     * Converts the files in list order into plain FileInfo entries that share one storage type. An
     * empty list gives an empty result.
     */
    public static ArrayList<FileInfo> toFileInfos(List<File> files, StorageType storage) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();

        for (File file : files) {
            FileInfo info = new FileInfo();
            fillFileInfo(file, storage, info);

            fileInfos.add(info);
        }

        return fileInfos;
    }

    /**
     * Makes one entry for each MediaStore row whose DATA path still exists, so rows for files gone
     * from disk are dropped. The sample decides between VirtualFileInfo and FileInfo and supplies
     * the storage. The cursor is always closed on return, even when it has no rows.
     */
    private ArrayList<FileInfo> readCursor(Cursor cursor, FileInfo sample) throws Exception {
        ArrayList<FileInfo> records = new ArrayList<>();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                FileInfo info = sample instanceof VirtualFileInfo?new VirtualFileInfo():new FileInfo();
                File file = new File(path);

                if(file.exists()) {
                    fillFileInfo(file, sample.getStorage(), info);

                    records.add(info);
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return records;
    }

    /**
     * Only the DATA column is requested, sorted by modification date with the newest first, using
     * the URI and selection from MediaCategoryLoader. Without a cursor the result is empty.
     */
    private ArrayList<FileInfo> queryMediaStore(int mediaColumn, String searchPath, String searchTerm, FileInfo root) throws Exception {
        ArrayList<FileInfo> records = new ArrayList<>();
        MediaCategoryLoader mediaStore = new MediaCategoryLoader(AppConfig.getAppContext());

        String[] columns = new String[]{MediaStore.Files.FileColumns.DATA};
        Uri className = mediaStore.getContentUri(mediaColumn);
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";

        Cursor cursor = AppConfig.getAppContext().getContentResolver().query(className, columns, mediaStore.buildFilterSelection(mediaColumn, searchPath, searchTerm), null, sortOrder);
        if (cursor != null) records = readCursor(cursor, root);
        return records;
    }

    /**
     * The media index changes only if the rename succeeds. After it, dst is rebuilt from disk with
     * the source's storage. A move deletes the source's media entry, otherwise the source is
     * rescanned, and the destination is scanned in either case.
     */
    private void renameFile(FileInfo src, FileInfo dst, boolean move) throws Exception {
        File srcFile = new File(src.getPath());
        File dstFile = new File(dst.getPath());
        if (!srcFile.renameTo(dstFile)) {
            throw ESException.renameErrorPaths(srcFile.getPath(), dst.getPath(), null);
        } else {
            fillFileInfo(dstFile, src.getStorage(), dst);
            if (move) MediaStoreUtils.deleteItem(src);
            else MediaScanner.getInstance().scanFile(src, src.isDirectory());

            MediaScanner.getInstance().scanFile(dst, dst.isDirectory());
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

// Simple FileSource Implementations

    @Override
    public boolean mkdir(FileInfo fileInfo) throws Exception {
        // A path that already exists is refused, and mkdirs also creates any missing parents. The
        // passed FileInfo is then refreshed and scheduled for a scan.
        File newDir = new File(fileInfo.getPath());
        if (newDir.exists()) throw ESException.fileAlreadyExist(null, newDir.getPath());
        if (!newDir.mkdirs())
            throw ESException.createFolderError(newDir.getAbsolutePath(), null);
        else {
            fillFileInfo(newDir, fileInfo.getStorage(), fileInfo);
            MediaScanner.getInstance().scheduleScan(fileInfo);
            return true;
        }


    }

    @Override
    public boolean touch(FileInfo fileInfo) throws Exception {
        // The explicit create error thrown inside the try is caught by the same handler and
        // rethrown wrapped. Callers therefore see one error type for every failure after the
        // existence check.
        File newFile = new File(fileInfo.getPath());
        if (newFile.exists()) throw ESException.fileAlreadyExist(null, newFile.getName());
        try {
            if (!newFile.createNewFile())
                throw ESException.createFileError(newFile.getAbsolutePath(), null);
            else {
                fillFileInfo(newFile, fileInfo.getStorage(), fileInfo);
                MediaScanner.getInstance().scheduleScan(fileInfo);
                return true;
            }
        } catch (Exception e) {
            throw ESException.createFileError(newFile.getAbsolutePath(), e);
        }
    }

    @Override
    public boolean copyFile(FileInfo src, FileInfo dst) throws Exception {
        // Implemented as a rename. On success dst copies src's fields, is keyed by its own path
        // and is scanned, and the source's media entry is deleted. Otherwise an unknown error is
        // thrown and nothing else changes.
        File rename = new File(src.getPath());
        File toRename = new File(dst.getPath());

        if (rename.renameTo(toRename)) {
            dst.copyFrom(src);
            dst.setKey(dst.getPath());

            MediaScanner.getInstance().scanFile(dst, dst.isDirectory());
            MediaStoreUtils.deleteItem(src);

            return true;
        } else throw ESException.unknownError(null);
    }

    @Override
    public boolean canPaste(FileInfo src, FileInfo destDir) throws Exception {
        return false;
    }

    /**
     * Refuses an existing destination. isMove becomes renameFile's move flag, which decides
     * whether the source entry is deleted or rescanned.
     */
    @Override
    public boolean moveFile(FileInfo information, FileInfo destination, boolean isMove) throws Exception {
        if (new File(destination.getPath()).exists()) {
            throw ESException.fileAlreadyExist(null, destination.getFileName());
        }
        renameFile(information, destination, isMove);
        return true;
    }

    @Override
    public void deleteContents(FileInfo fileInfo, boolean updateModel, boolean allowDelete) throws Exception {
        // File.delete succeeds only for files and empty directories. If it fails, a
        // VirtualFileInfo is rescanned so the index reflects the disk, and then the error is
        // thrown.
        if (!new File(fileInfo.getPath()).delete()) {
            if (fileInfo instanceof VirtualFileInfo) {
                MediaScanner.getInstance().scanFile(fileInfo, fileInfo.isDirectory());
            }
            throw ESException.deleteFailed(fileInfo.getPath(), null);
        } else {
            // A reported success with the path still present throws the same error. Only a
            // confirmed deletion with updateModel set removes the media entry.
            if (new File(fileInfo.getPath()).exists())
                throw ESException.deleteFailed(fileInfo.getPath(), null);
            else if (updateModel) MediaStoreUtils.deleteItem(fileInfo);
        }
    }

    @Override
    public void removeEntry(FileInfo entry) throws Exception {

    }


    @Override
    public long getSize(FileInfo fileInfo) {
        return new File(fileInfo.getPath()).getUsableSpace();
    }

    @Override
    public InputStream openStreamAt(FileInfo fileInfo, long offset) throws Exception {
        // Positive offsets are skipped before the stream is returned, and the caller must close
        // it.
        InputStream fileInputStream = new FileInputStream(new File(fileInfo.getPath()));

        if (offset > 0) fileInputStream.skip(offset);

        return fileInputStream;

    }


    @Override
    public OutputStream openOutputStream(FileInfo file) throws Exception {
        if (file.isDirectory()) throw ESException.fileNotFound(file.getPath());

        try {
            // Direct file output is tried first. Any exception falls back to a storage access
            // framework document, found for an existing path or created for a new one. Without a
            // document the original exception is wrapped as access denied.
            return new FileOutputStream(file.getPath());
        } catch (Exception e) {
            Log.d("pastefileerror", "error" + e);

            DocumentFile documentFile;
            if (new File(file.getPath()).exists())
                documentFile = DocumentFileResolver.getInstance().findDocument(file.getPath());
            else documentFile = DocumentFileResolver.getInstance().createDocumentFile(file);
            if (documentFile == null) throw ESException.accessDenied(e);
            else
                return AppConfig.getAppContext().getContentResolver().openOutputStream(documentFile.getUri());
        }
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession task, InputStream sourceStream, FileInfo sourceFile,
                                FileInfo destinationInfo, ProgressListener progressListener) throws Exception {

        // After the copy, the destination info is refilled from the file actually written and a
        // scan is scheduled.
        StreamCopier.copyStream(sourceStream, new BufferedOutputStream(openOutputStream(destinationInfo)), progressListener);
        fillFileInfo(new File(destinationInfo.getPath()), destinationInfo.getStorage(), destinationInfo);
        MediaScanner.getInstance().scheduleScan(destinationInfo);
        return destinationInfo;

    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) cursor.close();
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState request) throws Exception {
        // The show-hidden flag selects the disk search. Otherwise MediaStore is queried, and the
        // current folder is the sample for entry type and storage.
        if (request.isShowHidden()) {
            return listSearchResults(request);
        } else return queryMediaStore(request.getColumns(), request.getRootPath(), request.getSearchQuery(), request.getCurrentFolder());
    }

    /**
     * With no search query, every storage device under the root path is searched; with one, the
     * query names a folder that must exist. Results become VirtualFileInfo when the current folder
     * is one. The searcher is cleared only on a normal return.
     */
    public ArrayList<FileInfo> listSearchResults(FileListState request) throws Exception {
        if (searcher == null) searcher = new FileSearcher();
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        FileInfo root = request.getCurrentFolder();
        if (request.getSearchQuery() == null) {
            //Search Storage Devices
            searcher.searchStorages(files, request.getRootPath(), request.getViewOptions());
        } else {

            //Get the requested directory and ensure it exists
            File fsFolder = new File(request.getSearchQuery());
            if (!fsFolder.exists())
                throw ESException.fileNotFound(request.getSearchQuery());

            //Search through the folder requested
            searcher.searchDirectory(files, fsFolder, request.getRootPath(), request.getViewOptions());
        }
        for (File file : files) {
            FileInfo info = root instanceof VirtualFileInfo?new VirtualFileInfo():new FileInfo();
            fillFileInfo(file, request.getCurrentFolder().getStorage(), info);
            fileInfos.add(info);
        }
        searcher = null;
        return fileInfos;
    }

    @Override
    public File getLocalFile(FileInfo fileInfo) {
        return new File(fileInfo.getPath());
    }

    @Override
    public File getLocalFolder(FileInfo info) {
        // File.getParentFile returns null for a path with no parent, such as the root.
        return new File(info.getPath()).getParentFile();
    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }

    @Override
    public String getSourceName() {
        // The name comes from the app's my_files string resource, not from the location.
        return AppConfig.getAppContext().getString(R.string.my_files);
    }

    @Override
    public Uri getUri(FileInfo fileInfo) {

        // A file URI is returned only when the FileInfo reports that the file exists; otherwise
        // the result is null.
        if (exists(fileInfo)) {
            return Uri.fromFile(getLocalFile(fileInfo));
        } else return null;
    }


    @Override
    public boolean exists(FileInfo fileInfo) {
        return fileInfo.exists();
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo fileInfo) throws Exception {
        // Lists only the direct children of fileInfo's folder.
        HashMap<String, FolderStats.FolderSummary> folders = null;
        if (isListLoaderView()) {
            folders = FolderStats.summarizeSubfolders(fileInfo.getPath());
        }
        File file = new File(fileInfo.getPath());
        ArrayList<FileInfo> list = new ArrayList<>();

        // listFiles returns null when the path is not a readable directory, and that gives an
        // empty list rather than an error.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                FileInfo fInfo = new FileInfo();
                fillFileInfo(child, fileInfo.getStorage(), fInfo);
                // When summaries exist, a child directory found by name takes the summary total
                // and a formatted FOLDER_SIZE extra, and one not found gets size 0. Files, and
                // every entry listed off the loader thread, keep the size fillFileInfo set. For
                // example, a child folder named DCIM that is present in the map takes that
                // folder's totalSize.
                if (folders != null) {
                    if (child.isDirectory()) {
                        String name = fInfo.getFileName();
                        if (folders.containsKey(name)) {
                            FolderStats.FolderSummary summary = folders.get(name);
                            fInfo.setSize(summary.totalSize);
                            fInfo.putExtra("FOLDER_SIZE", summary.formatSummary(sizeFormat));
                        } else {
                            fInfo.setSize(0);
                        }
                    }
                }
                list.add(fInfo);
            }
        }
        return list;
    }
}
