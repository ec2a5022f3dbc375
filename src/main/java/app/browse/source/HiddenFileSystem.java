/*
 * Presents a fixed set of hidden files recorded in the app database as a browsable file source,
 * and runs plain java.io file operations on them and on any path it is given. fillFileInfo turns
 * each File into a FileInfo with the leading dot dropped from its name, and the create, rename,
 * write and listing methods reuse it. listRaw takes its entries from the database's hidden file
 * records, while listChildren either searches the disk or queries MediaStore. Changes on disk are
 * followed by MediaScanner scans or MediaStoreUtils deletions so the media index keeps up with the
 * file system.
 */
package app.browse.source;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.LocalFileInfo;
import app.entry.VirtualFileInfo;
import app.file.FileBrowserUtils;
import app.files.FileSearcher;
import app.files.ProgressListener;
import app.files.StreamCopier;
import app.explorer.ui.MediaCategoryLoader;
import app.storage2.FileManagerDatabase;
import app.storage2.HiddenFile;
import app.storage.StorageType;
import media.scan.FolderStats;
import media.scan.MediaScanner;
import media.scan.MediaStoreUtils;
import app.saf.DocumentFileResolver;
import androidx.documentfile.provider.DocumentFile;
import app.core.StorageLocation;

public class HiddenFileSystem extends FileSource {

    /**
     * Default-locale number format, used only to render folder summaries in listRaw.
     */
    private NumberFormat sizeFormat;
    private StorageLocation folderRequest;
    /**
     * Created lazily by listSearchResults and cleared when a search returns, so each completed
     * search starts with a fresh searcher.
     */
    private FileSearcher searcher;
    /**
     * Database whose hidden file records are the entries listRaw shows.
     */
    public FileManagerDatabase bookmarks;

    public HiddenFileSystem(StorageLocation request) {
        super(request);
        folderRequest = request;
        sizeFormat = NumberFormat.getInstance();
        bookmarks = new FileManagerDatabase(AppConfig.getAppContext());
        // The first history entry is the requested folder, keyed by its path and typed as a
        // directory, so navigation starts there.
        super.pushHistory(new FileInfo()
                .setPath(request.getPath())
                .setKey(request.getPath())
                .setFileName(getRootName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(request.getType()));

    }


    /**
     * Folder size summaries are gathered only when listing runs on the thread named
     * LIST_LOADER_THREAD and the location is hidden, internal or external storage. Everywhere else
     * listRaw skips the summary step.
     */
    private boolean isListLoaderHiddenView() {
        return Thread.currentThread().getName().equals("LIST_LOADER_THREAD") &&
           (folderRequest.getType() == StorageType.HIDDEN_FILES||folderRequest.getType() == StorageType.INTERNAL||folderRequest.getType() == StorageType.EXTERNAL);
    }

    /**
     * Key and path are the real absolute path, and the name is shown without a leading dot. For
     * example, "/sdcard/.notes" gives path "/sdcard/.notes" and name "notes".
     */
    public static void fillFileInfo(File file, StorageType storage, FileInfo fileInfo) {
        // Hidden entries are shown without their leading dot
        String name = file.getName().replaceFirst("^\\.","");
        // Directories get size 0 here, and listRaw may later replace it with a folder summary
        // total.
        fileInfo.setKey(file.getAbsolutePath())
                .setExtension(file.getParent())
                .setParentDirectory(file.getParent())
                .setPath(file.getAbsolutePath())
                .setFileName(name)
                .setSize(file.isDirectory() ? 0 : file.length())
                .setModifiedTime(file.lastModified())
                .setStorage(storage)
                .setSizeLabel(FileBrowserUtils.getMimeType(file.getAbsolutePath()))
                .setIncludeHidden(file.isHidden());
        // The canonical path is stored through setMimeType and the type is read from
        // LocalFileInfo. If either throws, the plain path is stored instead and the type keeps its
        // earlier value.
        try {
            fileInfo.setMimeType(file.getCanonicalPath());
            fileInfo.setType(LocalFileInfo.getFileType(file));
        } catch (Throwable e) {
            fileInfo.setMimeType(file.getPath());
        }
    }


    /**
     * Builds one entry for each MediaStore row whose DATA path still exists on disk, so rows for
     * deleted files are dropped. The sample decides whether entries are VirtualFileInfo or
     * FileInfo and supplies their storage. The cursor is closed here even when it has no rows, so
     * callers must not reuse it.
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
     * Asks MediaStore for file paths only, sorted newest modification first, using the content URI
     * and filter that MediaCategoryLoader builds for the media column. A null cursor yields an
     * empty list.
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
     * Uses the name of a FileInfo given the requested path. It falls back to the hidden files
     * storage name when that name is null or when anything throws.
     */
    private String getRootName() {
        try {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(folderRequest.getPath());
            if(fileInfo.getFileName()!=null) {
                return fileInfo.getFileName();
            }else{
                return StorageType.HIDDEN_FILES.getName();
            }
        } catch (Exception e) {
            return StorageType.HIDDEN_FILES.getName();
        }

    }

    /**
     * Renames on disk, then rebuilds dst from the renamed file using the source's storage. When
     * move is set the source's media entry is deleted; otherwise the source path is rescanned. The
     * destination is scanned last in both cases, and a failed rename throws before any media call.
     */
    private void renameFile(FileInfo src, FileInfo dst, boolean move) throws Exception {
        File srcFile = new File(src.getPath());
        File dstFile = new File(dst.getPath());
        if (!srcFile.renameTo(dstFile))
            throw ESException.renameErrorPaths(srcFile.getPath(), dst.getPath(), null);

        fillFileInfo(dstFile, src.getStorage(), dst);
        if (move) MediaStoreUtils.deleteItem(src);
        else MediaScanner.getInstance().scanFile(src, src.isDirectory());
        MediaScanner.getInstance().scanFile(dst, dst.isDirectory());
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
        // An existing path is refused, and mkdirs also creates any missing parents. On success the
        // passed FileInfo is refilled from disk and a media scan is scheduled.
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
        // An existing path is refused by its name. Any failure inside the try, including the
        // explicit create error, is rethrown as a create-file error wrapping the cause.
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
        // Done by renaming. On success dst takes every field from src through copyFrom and is
        // keyed by its own path; the new location is then scanned and the source's media entry
        // deleted. A failed rename throws an unknown error.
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
     * An existing destination is refused before anything moves. The isMove flag is passed on as
     * renameFile's move flag.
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
        // java.io.File.delete removes only files and empty directories, so a directory with
        // contents fails here. On failure a VirtualFileInfo is rescanned so its media entry
        // matches the disk, and then the error is thrown.
        if (!new File(fileInfo.getPath()).delete()) {
            if (fileInfo instanceof VirtualFileInfo) {
                MediaScanner.getInstance().scanFile(fileInfo, fileInfo.isDirectory());
            }
            throw ESException.deleteFailed(fileInfo.getPath(), null);
        } else {
            // A reported success is checked again on disk. The media entry is removed only when
            // the file is really gone and updateModel is set.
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
        // The stream skips ahead only for a positive offset; a zero or negative offset reads from
        // the start. The caller owns the stream and must close it.
        InputStream fileInputStream = new FileInputStream(new File(fileInfo.getPath()));

        if (offset > 0) fileInputStream.skip(offset);

        return fileInputStream;

    }


    @Override
    public OutputStream openOutputStream(FileInfo file) throws Exception {
        // Directories are refused with a not-found error before any stream is opened.
        if (file.isDirectory()) throw ESException.fileNotFound(file.getPath());

        try {
            // A direct FileOutputStream is tried first. If it throws, the storage access framework
            // is used instead: the document is found for an existing path or created for a new
            // one, and a null document becomes an access-denied error carrying the first
            // exception.
            return new FileOutputStream(file.getPath());
        } catch (Exception e) {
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

        // Copies the source into a buffered output for the destination. It then refreshes the
        // destination info from the written file and schedules a scan so the media index sees it.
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
        // With the show-hidden flag the disk is searched. Otherwise MediaStore is queried with the
        // request's columns, root path and search query, and the current folder is the sample for
        // entry type and storage.
        if (request.isShowHidden()) {
            return listSearchResults(request);
        } else return queryMediaStore(request.getColumns(), request.getRootPath(), request.getSearchQuery(), request.getCurrentFolder());
    }

    /**
     * A null search query searches the storage devices under the root path; any other query is
     * treated as a folder path that must exist. Each found file becomes a VirtualFileInfo when the
     * current folder is one. The searcher is dropped only after a search returns, so a search that
     * throws leaves it in place for the next call to reuse.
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
        return folderRequest.getName();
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
        // Lists every hidden file record in the database rather than the children of fileInfo. The
        // path of fileInfo serves only for folder summaries, and its storage is given to each
        // entry. Records for the root path, or whose file is not hidden, are left out.
        HashMap<String, FolderStats.FolderSummary> folders = null;
        if (isListLoaderHiddenView()) {
            folders = FolderStats.summarizeSubfolders(fileInfo.getPath());
        }
        ArrayList<FileInfo> list = new ArrayList<>();
        for (HiddenFile mHiddenFile : bookmarks.getHiddenFiles()) {

            // get each file path, then file from drive
            File file = new File(mHiddenFile.getPath());
            FileInfo mHiddenFileInfo = new FileInfo();
            if (!file.getPath().equals("/")) {
                if(file.isHidden()) {
                    fillFileInfo(file, fileInfo.getStorage(), mHiddenFileInfo);
                    // Directories found in the summary map, looked up by the entry's shown name,
                    // take its total size and a formatted FOLDER_SIZE extra. Directories missing
                    // from the map get size 0, and files keep their length.
                    if (folders != null) {
                        if (file.isDirectory()) {
                            String name = mHiddenFileInfo.getFileName();
                            if (folders.containsKey(name)) {
                                FolderStats.FolderSummary summary = folders.get(name);
                                mHiddenFileInfo.setSize(summary.totalSize);
                                mHiddenFileInfo.putExtra("FOLDER_SIZE", summary.formatSummary(sizeFormat));
                            } else {
                                mHiddenFileInfo.setSize(0);
                            }
                        }
                    }
                    list.add(mHiddenFileInfo);
                }
            }
        }
        return list;
    }
}
