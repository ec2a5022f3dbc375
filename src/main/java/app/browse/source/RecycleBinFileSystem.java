/*
 * Presents the recycle bin as a browsable file source built on local java.io.File operations. At
 * the root path "/", the listing comes from the recycle records in FileManagerDatabase. Each
 * record becomes an entry read from its trash path, and the entry keeps the location the item had
 * before deletion as its original path. Any deeper path lists that directory's children from disk.
 * Every listing, query and search result passes through fillFileInfo, and folder sizes are added
 * from FolderStats only on the list-loader thread. Create, write, rename and delete steps change
 * the disk first and then update MediaScanner or MediaStoreUtils so the media index follows.
 */
package app.browse.source;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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

import androidx.documentfile.provider.DocumentFile;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.LocalFileInfo;
import app.entry.VirtualFileInfo;
import app.file.FileBrowserUtils;
import app.core.StorageLocation;
import app.storage.StorageType;
import app.saf.DocumentFileResolver;
import app.storage2.FileManagerDatabase;
import app.storage2.RecycleItem;
import app.files.FileSearcher;
import app.files.ProgressListener;
import app.files.StreamCopier;
import app.explorer.ui.MediaCategoryLoader;
import media.scan.FolderStats;
import media.scan.MediaScanner;
import media.scan.MediaStoreUtils;

public class RecycleBinFileSystem extends FileSource {
    /**
     * Created lazily by searchFiles and set back to null at the end of each search, so every
     * search starts with a fresh searcher.
     */
    private FileSearcher fileSearcher;

    /**
     * Default-locale number format handed to FolderSummary.formatSummary when a folder size label
     * is added to a listing entry.
     */
    private NumberFormat sizeFormat = null;

    /**
     * Pushes a directory entry for the location path onto the inherited history, with the path
     * also used as its key, so browsing starts at the location root.
     */
    public RecycleBinFileSystem(StorageLocation location) {
        super(location);

        sizeFormat = NumberFormat.getInstance();

        super.pushHistory(new FileInfo().setPath(location.getPath())
                .setKey(location.getPath()).setFileName(getRootDisplayName()).setType(FileInfo.FileType.DIRECTORY).setStorage(location.getType()));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * True only on a thread named LIST_LOADER_THREAD and only for INTERNAL or EXTERNAL locations.
     * Both listing methods use it to decide whether to compute per-folder size summaries, which
     * they skip on any other thread.
     */
    private boolean isListLoaderThread() {
        return Thread.currentThread().getName().equals("LIST_LOADER_THREAD") &&
                (location.getType() == StorageType.INTERNAL || location.getType() == StorageType.EXTERNAL);
    }

    @Override
    public boolean canPaste(FileInfo source, FileInfo destination) throws Exception {
        return false;
    }

    @Override
    public OutputStream openOutputStream(FileInfo destination) throws Exception {
        // Directories are rejected with file-not-found because only a regular file can be opened
        // for writing.
        if (destination.isDirectory())
            throw ESException.fileNotFound(destination.getPath());

        // A plain FileOutputStream is tried first. If it throws, the path is resolved to a
        // DocumentFile instead, looked up if the file already exists or created if not, and the
        // stream is opened through the content resolver on that document's URI.
        try {
            return new FileOutputStream(destination.getPath());
        } catch (Exception e) {

            // fall back to a DocumentFile so the file can be written on removable storage
            DocumentFile file = null;
            if(new File(destination.getPath()).exists())
                file = DocumentFileResolver.getInstance().findDocument(destination.getPath());
            else
                file = DocumentFileResolver.getInstance().createDocumentFile(destination);

            // No resolvable document turns the original open failure into an access-denied error
            // that carries it as the cause.
            if (file == null) {
                throw ESException.accessDenied(e);
            }
            return AppConfig.getInstance().getContentResolver().openOutputStream(file.getUri());
        }
    }

    @Override
    public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception {
        // File.delete removes a directory only when it is empty, so a non-empty folder lands in
        // this failure branch.
        if(!new File(file.getPath()).delete())
        {
            // A virtual entry is rescanned before failing, so the media index matches the file
            // that is still on disk.
            if(file instanceof VirtualFileInfo)
                MediaScanner.getInstance().scanFile(file,file.isDirectory());
            throw ESException.deleteFailed(file.getPath(), null);
        }
        else if(new File(file.getPath()).exists())
        {
            throw ESException.deleteFailed(file.getPath(), null);
        }
        else if(updateMedia)
            MediaStoreUtils.deleteItem(file);
    }

    /**
     * Removes only the database record; the file at the trash path is left as it is.
     */
    @Override
    public void removeEntry(FileInfo file) throws Exception {
        // The bin's record is keyed by the original path, which the listing keeps as its original path.
        new FileManagerDatabase(AppConfig.getInstance()).deleteRecycleItem(file.getOriginalPath());
    }

    @Override
    public long getSize(FileInfo file) {
        // Returns the usable free bytes of the volume that holds the path, via
        // File.getUsableSpace.
        return new File(file.getPath()).getUsableSpace();
    }

    @Override
    public InputStream openStreamAt(FileInfo file, long offset) throws Exception {
        InputStream inputStream = null;

        File file1=new File(file.getPath());

        inputStream= new FileInputStream(file1);

        // A positive offset skips ahead so a reader can resume partway through the file; zero or a
        // negative value starts at the beginning.
        if(offset>0)
        {
            inputStream.skip(offset);
        }

        return inputStream;

    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }



    /**
     * Static, so any caller can fill a FileInfo from a java.io.File. The absolute path serves as
     * both key and path. A directory gets size 0, which the listing methods may later replace with
     * a summary total. The modified time and the hidden flag come straight from the file.
     */
    public static void fillFileInfo(File file,StorageType storageType, FileInfo fileInfo) {

        fileInfo.setKey(file.getAbsolutePath())
                .setExtension(file.getParent())
                .setParentDirectory(file.getParent())
                .setPath(file.getAbsolutePath())
                .setFileName(file.getName())
                .setSize(file.isDirectory() ? 0 : file.length())
                .setModifiedTime(file.lastModified())
                .setStorage(storageType)
                .setSizeLabel(FileBrowserUtils.getMimeType(file.getAbsolutePath()))
                .setIncludeHidden(file.isHidden());
        // getCanonicalPath and the type lookup can throw, for example on an unresolvable path. The
        // catch then stores the plain path and leaves the type as it was.
        try {
            fileInfo.setMimeType(file.getCanonicalPath());
            fileInfo.setType(LocalFileInfo.getFileType(file));
        }
        catch (Throwable e)
        {
            fileInfo.setMimeType(file.getPath());
        }


    }



    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.recycle);
    }

    @Override
    public Uri getUri(FileInfo file) {
        // A file URI is built only when exists reports true; otherwise the caller gets null.
        if(exists(file))
            return Uri.fromFile(getLocalFile(file));
        else
            return null;
    }



    @Override
    public boolean exists(FileInfo destination) {
        // Relies on the FileInfo's own existence flag rather than checking the disk here.
        return destination.exists();
    }

    /**
     * Called from the constructor after super has stored the location. It takes the file name of a
     * FileInfo built from the location path and falls back to the RECYCLE_VIEW storage name when
     * that name is null or anything throws.
     */
    private String getRootDisplayName()
    {
        try {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(location.getPath());

            if (fileInfo.getFileName() != null)
                return fileInfo.getFileName();
            else
                return StorageType.RECYCLE_VIEW.getName();
        }catch (Exception e)
        {
            return StorageType.RECYCLE_VIEW.getName();
        }

    }

    /**
     * Reads the DATA column of each row as a path and keeps only rows whose file still exists on
     * disk. Entries are created as VirtualFileInfo when the parent is one, so the results match
     * the parent's kind. The cursor is closed here, so the caller hands it over.
     */
    private ArrayList<FileInfo> readCursor(Cursor cursor, FileInfo parent) throws Exception {
        final ArrayList<FileInfo> results = new ArrayList<>();

        // The count check plus moveToFirst keeps the do-while from reading a row of an empty
        // cursor.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {

            do {
                String path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                FileInfo fileInfo;

                if (parent instanceof VirtualFileInfo)
                    fileInfo=new VirtualFileInfo();
                else
                    fileInfo = new FileInfo();

                // skip entries whose file no longer exists
                File file=new File(path);
                if(file.exists()) {
                    fillFileInfo(file,parent.getStorage(),fileInfo);
                    results.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);

        return results;
    }

    protected void closeCursor(Cursor cursor)
    {
        // Tolerates null so callers can close without checking first.
        if(cursor!=null)
            cursor.close();
    }

    /**
     * Queries MediaStore at the content URI that MediaCategoryLoader picks for the column set. It
     * uses the loader's selection for the root and pattern, fetches only the path column and sorts
     * by newest modification first. A null cursor yields an empty list.
     */
    private ArrayList<FileInfo> queryMediaFiles(int columns, String rootFile, String fileExtPattern, FileInfo currentFolder) throws Exception {
        final ArrayList<FileInfo> results = new ArrayList<>();

        final MediaCategoryLoader loader = new MediaCategoryLoader(AppConfig.getInstance());

        final String selection;

        final String mediaSortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
        final String[] projection = {MediaStore.MediaColumns.DATA};

        Uri uri=loader.getContentUri(columns);

        selection = loader.buildFilterSelection(columns, rootFile, fileExtPattern);

        Cursor cursor = AppConfig.getInstance().getContentResolver().query(uri, projection, selection, null, mediaSortOrder);


        if (cursor != null) {
            return readCursor(cursor,currentFolder);
        }

        return results;
    }

    @Override
    public boolean mkdir(FileInfo destination) throws Exception {
        File file = new File(destination.getPath());
        // An existing path is an error rather than a no-op, so a caller never mistakes an old
        // folder for a new one.
        if (file.exists()) {
            throw ESException.fileAlreadyExist(null,file.getPath());
        }
        // mkdirs also creates missing parents. Afterwards the destination is refreshed from disk
        // and a media scan is scheduled.
        if (!file.mkdirs()) {
            throw ESException.createFolderError(file.getAbsolutePath(),null);
        }
        fillFileInfo(file, destination.getStorage(), destination);
        MediaScanner.getInstance().scheduleScan(destination);
        return true;
    }

    @Override
    public boolean touch(FileInfo destination) throws Exception {
        File file = new File(destination.getPath());
        // Checked up front because createNewFile reports an existing path by returning false
        // rather than throwing.
        if (file.exists()) {
            throw ESException.fileAlreadyExist(null,file.getName());
        }
        // Any failure here, including a false return from createNewFile, surfaces to the caller as
        // createFileError.
        try {
            if (!file.createNewFile()) {
                throw ESException.createFileError(file.getAbsolutePath(),null);
            }
            fillFileInfo(file, destination.getStorage(), destination);
            MediaScanner.getInstance().scheduleScan(destination);
            return true;
        } catch (Exception e) {
            throw ESException.createFileError(file.getAbsolutePath(),e);

        }

    }

    @Override
    public boolean copyFile(FileInfo source, FileInfo destination) throws Exception {
        // The copy is done as a rename, so afterwards the file exists only at the destination
        // path.
        if (!new File(source.getPath()).renameTo(new File(destination.getPath()))) {
            throw ESException.unknownError(null);
        }

        // The destination takes the source's fields, then its key is reset to its own path. The
        // new location is scanned and the old media row is deleted, because the source path no
        // longer holds the file.
        destination.copyFrom(source);

        destination.setKey(destination.getPath());

        MediaScanner.getInstance().scanFile(destination,destination.isDirectory());

        MediaStoreUtils.deleteItem(source);


        return true;
    }

    @Override
    public boolean moveFile(FileInfo source, FileInfo destination, boolean deleteSource) throws Exception {

        // The destination is refused if it already exists. deleteSource is then passed to
        // renameFile as its move flag.
        if (new File(destination.getPath()).exists()) {
            throw ESException.fileAlreadyExist(null,destination.getFileName());
        }

        renameFile(source,destination,deleteSource);

        return true;
    }
    private void renameFile(FileInfo source, FileInfo destination, boolean move) throws Exception {
        File src = new File(source.getPath());
        File dst = new File(destination.getPath());

        if (!src.renameTo(dst)) {
            throw ESException.renameErrorPaths(src.getPath(), destination.getPath(), null);
        }

        // The destination is refilled from the renamed file but tagged with the source's storage
        // type.
        fillFileInfo(dst, source.getStorage(), destination);

        // With move set, the old media row is deleted; otherwise the old path is rescanned. The
        // destination is always scanned afterwards.
        if (move)
            MediaStoreUtils.deleteItem(source);
        else
            MediaScanner.getInstance().scanFile(source, source.isDirectory());

        MediaScanner.getInstance().scanFile(destination, destination.isDirectory());
    }

    /**
     * Builds one entry per recycle bin item from its trash path and keeps the original location as
     * its original path.
     */
    private ArrayList<FileInfo> listStorageVolumes(FileInfo parent) {
        // Summaries are keyed by folder name and computed only on the list-loader thread.
        // Elsewhere, directories keep the 0 size set by fillFileInfo.
        HashMap<String, FolderStats.FolderSummary> subfolders=null;

        if(isListLoaderThread())
            subfolders=FolderStats.summarizeSubfolders(parent.getPath());

        ArrayList<FileInfo> storageLoctions=new ArrayList<>();
        File file;

        // Every recycle record becomes one entry, whether or not its trash file still exists;
        // fillFileInfo reads whatever the disk reports for that path.
        for (RecycleItem volume : new FileManagerDatabase(AppConfig.getInstance()).getRecycleItems()) {
            file=new File(volume.getTrashPath());
            FileInfo fileInfo= new FileInfo();
            // Each entry must carry its original path because removeEntry finds the database
            // record by it.
            fileInfo.setOriginalPath(volume.getOriginalPath());
            fillFileInfo(file,parent.getStorage(),fileInfo);


            // A directory found in the summaries takes the summary total as its size and a
            // formatted label under FOLDER_SIZE. A directory not found gets 0. For example, a
            // trashed folder "Photos" with a 5000000-byte total is listed with size 5000000.
            if(subfolders!=null && file.isDirectory()) {
               String fileName=fileInfo.getFileName();

                if (subfolders.containsKey(fileName)) {
                    FolderStats.FolderSummary summary = subfolders.get(fileName);

                    fileInfo.setSize(summary.totalSize);
                    fileInfo.putExtra("FOLDER_SIZE", summary.formatSummary(sizeFormat));
                }else{
                    fileInfo.setSize(0);
                }



            }


            storageLoctions.add(fileInfo);

        }
        return storageLoctions;
    }

    private ArrayList<FileInfo> listLocalDirectory(FileInfo parent) {
        HashMap<String, FolderStats.FolderSummary> subfolders=null;

        if(isListLoaderThread())
            subfolders=FolderStats.summarizeSubfolders(parent.getPath());

        File file = new File(parent.getPath());

        ArrayList<FileInfo> volumes=new ArrayList<>();
        // listFiles returns null for an unreadable path or a non-directory, which yields an empty
        // list here.
        File[] listFile = file.listFiles();

        if (listFile != null) {
            for (File childFile : listFile) {
                FileInfo fileInfo= new FileInfo();
                fillFileInfo(childFile,parent.getStorage(),fileInfo);

                // Same size rule as the recycle root: summary totals only on the list-loader
                // thread, and 0 for unmatched directories.
                if(subfolders!=null && childFile.isDirectory()) {
                    String fileName=fileInfo.getFileName();

                    if (subfolders.containsKey(fileName)) {
                        FolderStats.FolderSummary summary = subfolders.get(fileName);

                        fileInfo.setSize(summary.totalSize);
                        fileInfo.putExtra("FOLDER_SIZE", summary.formatSummary(sizeFormat));
                    }else{
                        fileInfo.setSize(0);
                    }



                }


                volumes.add(fileInfo);
            }
        }

        return volumes;
    }


    @Override
    public ArrayList<FileInfo> listRaw(FileInfo parent) throws Exception {
        ArrayList<FileInfo> results = new ArrayList<>();
        // the root lists the recycled items, deeper paths list the folder itself
        if (parent.getPath().equals("/")) {
            results= listStorageVolumes(parent);
        } else {
            results = listLocalDirectory(parent);
        }


        return results;
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileLoadState) throws Exception {

        // With isShowHidden set, the listing comes from a file-system search. Otherwise a
        // MediaStore query runs, with the state's search query passed as its extension pattern.
        if(fileLoadState.isShowHidden())
        {
            return searchFiles(fileLoadState);
        }
        return queryMediaFiles(fileLoadState.getColumns(), fileLoadState.getRootPath(), fileLoadState.getSearchQuery(),fileLoadState.getCurrentFolder());
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession pasteSession, InputStream inputStream, FileInfo source, FileInfo destination, ProgressListener progressListener) throws Exception {
        // The destination stream is buffered before StreamCopier writes to it with progress
        // callbacks. The destination is then refreshed from disk and a media scan is scheduled.
        OutputStream fos = new BufferedOutputStream(openOutputStream(destination));
        StreamCopier.copyStream(inputStream, fos, progressListener);

        fillFileInfo(new File(destination.getPath()),destination.getStorage(),destination);
        MediaScanner.getInstance().scheduleScan(destination);
        return destination;

    }

    public ArrayList<FileInfo> searchFiles(FileListState fileLoadState) throws Exception {
        if (fileSearcher == null) {
            fileSearcher = new FileSearcher();
        }
        final ArrayList<FileInfo> results = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        FileInfo fileInfo;
        FileInfo parent = fileLoadState.getCurrentFolder();

        // With no search query, all storages under the root path are searched. Otherwise the query
        // is taken as a directory path to search inside, and a path that does not exist raises
        // file-not-found.
        if (fileLoadState.getSearchQuery() == null) {


            fileSearcher.searchStorages(files, fileLoadState.getRootPath(), fileLoadState.getViewOptions());


        } else {
            File file = new File(fileLoadState.getSearchQuery());
            if (file != null && file.exists()) {
                fileSearcher.searchDirectory(files, file, fileLoadState.getRootPath(), fileLoadState.getViewOptions());
            }else
                throw ESException.fileNotFound(fileLoadState.getSearchQuery());
        }


        // Each found File becomes an entry of the same kind as the current folder, virtual or
        // plain.
        for (File file : files) {
            if(parent instanceof VirtualFileInfo)
                fileInfo = new VirtualFileInfo();
            else
                fileInfo = new FileInfo();
            fillFileInfo(file, fileLoadState.getCurrentFolder().getStorage(), fileInfo);
            results.add(fileInfo);
        }

        fileSearcher = null;
        return results;

    }

    @Override
    public File getLocalFile(FileInfo file) {
        return new File(file.getPath());
    }

    @Override
    public File getLocalFolder(FileInfo file) {
        // Returns the parent directory, which is null for a path that has no parent.
        return new File(file.getPath()).getParentFile();
    }
}
