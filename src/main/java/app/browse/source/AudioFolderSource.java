/*
 * Exposes audio from the external media store as a virtual tree: a root holding an All tracks
 * folder and an Albums folder, album entries built from provider rows, and the tracks inside each
 * album. The code tells folders apart by equality with the root and by the TYPE extra on the two
 * virtual folders. Any other folder is an album, and its key holds the album id. listChildren and
 * listRaw choose their query from the folder kind. moveFile refuses the virtual folders and any
 * directory, writeStream refuses every write, and deleteContents turns an album into the deletion
 * of its tracks.
 */
package app.browse.source;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.apps.ResourceUtils;
import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.files.FileSearcher;
import app.files.ProgressListener;
import app.core.StorageLocation;

public class AudioFolderSource extends MediaFileSource {
    /**
     * Cover image names; not used.
     */
    private static final String[] COVER_NAMES = {"cover.jpg", "album.jpg", "folder.jpg"};
    /**
     * The virtual root pushed into history; listChildren, listRaw, moveFile and deleteContents
     * detect it with equals.
     */
    private FileInfo rootFolder;
    /**
     * External audio content URI that every album and track query in this class runs against.
     */
    private Uri mediaUri;
    /**
     * The two fixed children of the root, which listRaw returns as the same list instance each
     * time; the other methods test their TYPE extra, ALL_TRACKS or ALBUMS.
     */
    private ArrayList<FileInfo> virtualFolders;

    public AudioFolderSource(StorageLocation location) {
        super(location);
        this.rootFolder = new VirtualFileInfo().setPath(location.getPath()).setKey(location.getPath()).setFileName(AppConfig.getInstance().getString(R.string.audio)).setType(FileInfo.FileType.DIRECTORY).setStorage(location.getType());
        super.pushHistory(this.rootFolder);
        this.mediaUri = MediaStore.Audio.Media.getContentUri("external");
        this.virtualFolders = new ArrayList<>();
        this.virtualFolders.add(new VirtualFileInfo().setPath(ResourceUtils.getStringRes(R.string.all_tracks)).setKey(ResourceUtils.getStringRes(R.string.all_tracks)).setFileName(ResourceUtils.getStringRes(R.string.all_tracks)).setType(FileInfo.FileType.DIRECTORY).putExtra("TYPE", "ALL_TRACKS").putExtra("FOLDER_SIZE", "").setStorage(location.getType()));
        this.virtualFolders.add(new VirtualFileInfo().setPath(ResourceUtils.getStringRes(R.string.albums)).setKey(ResourceUtils.getStringRes(R.string.albums)).setFileName(ResourceUtils.getStringRes(R.string.albums)).setType(FileInfo.FileType.DIRECTORY).putExtra("TYPE", "ALBUMS").putExtra("FOLDER_SIZE", "").setStorage(location.getType()));
    }

    /**
     * Sums the _size column over every row of one album and counts those rows, returning {count,
     * bytes}; for three tracks of 100, 200 and 300 bytes it returns {3, 600}. The cursor is closed
     * on both paths, and a close failure is added as suppressed to the original error.
     */
    private static long[] bucketStats(Uri uri, String albumId) {
        String[] projection = {"_size"};
        Cursor query = AppConfig.getInstance().getContentResolver().query(uri, projection, "album_id=?", new String[]{albumId}, null);
        try {
            long totalSize = 0;
            if (query != null && query.moveToFirst()) {
                do {
                    totalSize += query.getLong(query.getColumnIndexOrThrow("_size"));
                } while (query.moveToNext());
            }
            // The count is taken only when the cursor exists and can still move to a first row, so
            // a null or empty cursor gives 0 tracks.
            long[] stats = {(query != null && query.moveToFirst()) ? query.getCount() : 0L, totalSize};
            if (query != null) {
                query.close();
            }
            return stats;
        } catch (Throwable e) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }
    }

    /**
     * Builds an extra condition that matches the filter anywhere in the column and doubles single
     * quotes so the filter stays inside the literal. Column album with filter rock's yields  and
     * album like '%rock''s%'. A null or empty filter yields an empty string.
     */
    private String albumFilterClause(String column, String filter) {
        return !TextUtils.isEmpty(filter) ? " and " + column + " like '%" + filter.replace("'", "''") + "%'" : "";
    }

    /**
     * Returns one directory entry per album whose folder exists on disk. Each entry has the album
     * id as key, a track's folder as path, that track's data path as alias, the track count as
     * total size and the summed bytes as size.
     */
    private ArrayList<FileInfo> listAlbums(Uri uri, FileInfo folder, String filter) throws Exception {
        ArrayList<FileInfo> list = new ArrayList<>();
        // Below Android 10 a single grouped query returns each album with its count and byte sum;
        // from Android 10 on, every row is read and each new album id triggers a bucketStats
        // query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String albumFilterClause = albumFilterClause("album", filter);
            String[] projection = {"album_id", "album", "_data", "date_modified", "MAX(date_modified)", "COUNT(*) AS images_count", "SUM(_size) AS totalSize"};
            // Appends a GROUP BY to the selection to aggregate tracks per album
            Cursor cursor = AppConfig.getInstance().getContentResolver().query(uri, projection, "0==0 " + albumFilterClause + ") GROUP BY ( album_id", null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String albumId = cursor.getString(cursor.getColumnIndexOrThrow("album_id"));
                    if (!TextUtils.isEmpty(albumId)) {
                        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        String albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                        if (TextUtils.isEmpty(albumName)) {
                            albumName = "";
                        }
                        // date_modified is stored in seconds, so it is scaled to milliseconds: 60
                        // becomes 60000.
                        long modified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")) * 1000;
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
                        long count = cursor.getLong(cursor.getColumnIndexOrThrow("images_count"));
                        // The album folder is the directory part of the track path, so
                        // /sdcard/Music/a.mp3 gives /sdcard/Music.
                        String folderPath = data.substring(0, data.lastIndexOf("/"));
                        File file = new File(folderPath);
                        if (file.exists()) {
                            VirtualFileInfo virtualFileInfo = new VirtualFileInfo();
                            // The total size field receives the track count rather than bytes; the
                            // byte sum goes to setSize, and both feed the FOLDER_SIZE summary.
                            virtualFileInfo.setTotalSize(count);
                            virtualFileInfo.setKey(albumId).setExtension(folder.getExtension()).setParentDirectory(folder.getParentDirectory()).setPath(folderPath).setFileName(albumName).setSize(size).setModifiedTime(modified).setStorage(folder.getStorage()).setType(FileInfo.FileType.DIRECTORY).setAlias(data).setIncludeHidden(file.isHidden()).putExtra("FOLDER_SIZE", formatFolderSummary(size, count));
                            list.add(virtualFileInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } else {
            String[] projection = {"album_id", "album", "_data", "date_modified"};
            List<String> albumIds = new ArrayList<>();
            // With no selection every audio row comes back, so an album appears once for each of
            // its tracks.
            Cursor cursor = AppConfig.getInstance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String albumId = cursor.getString(cursor.getColumnIndexOrThrow("album_id"));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                    if (albumName == null) {
                        albumName = "";
                    }
                    long modified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")) * 1000;
                    long size;
                    long count;
                    // Only the first row of an album makes its entry, with the album's totals
                    if (!albumIds.contains(albumId)) {
                        // One extra provider query runs per distinct album.
                        long[] stats = bucketStats(uri, albumId);
                        count = stats[0];
                        size = stats[1];
                        albumIds.add(albumId);
                    } else {
                        // Inside a do-while, continue jumps to the moveToNext test, so later rows
                        // of a known album are skipped and the loop still advances.
                        continue;
                    }
                    String folderPath = data.substring(0, data.lastIndexOf("/"));
                    File file = new File(folderPath);
                    if (file.exists()) {
                        VirtualFileInfo virtualFileInfo = new VirtualFileInfo();
                        virtualFileInfo.setTotalSize(count);
                        virtualFileInfo.setKey(albumId).setExtension(folder.getExtension()).setParentDirectory(folder.getParentDirectory()).setPath(folderPath).setFileName(albumName).setSize(size).setModifiedTime(modified).setStorage(folder.getStorage()).setType(FileInfo.FileType.DIRECTORY).setAlias(data).setIncludeHidden(file.isHidden()).putExtra("FOLDER_SIZE", formatFolderSummary(size, count));
                        list.add(virtualFileInfo);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists one album's tracks by matching album_id against the folder key, narrowed by display
     * name when a filter is given, and converts the rows with readFiles.
     */
    private ArrayList<FileInfo> listAlbumTracks(Uri uri, FileInfo folder, String filter) throws Exception {
        String albumFilterClause = albumFilterClause("_display_name", filter);
        return readFiles(AppConfig.getInstance().getContentResolver().query(uri, fileColumns, "album_id=='" + folder.getKey() + "' " + albumFilterClause, null, null), folder);
    }

    /**
     * Shows all audio: it sets category 0 view options and columns, clears the search query and
     * lets the parent list the folder.
     */
    private ArrayList<FileInfo> listAllTracks(FileListState fileListState) throws Exception {
        fileListState.setViewOptions(FileSearcher.createFilter(0));
        fileListState.setColumns(0);
        fileListState.setSearchQuery(null);
        return super.listChildren(fileListState);
    }

    private ArrayList<FileInfo> listTracksByQuery(FileInfo folder, FileListState fileListState) throws Exception {
        return listAlbumTracks(this.mediaUri, folder, fileListState.getRootPath());
    }

    @Override
    public boolean moveFile(FileInfo file, FileInfo target, boolean isMove) throws Exception {
        // Only plain tracks reach the parent. The root, both virtual folders and every directory,
        // album entries included, raise an operation-not-allowed error.
        if (file.equals(this.rootFolder)) {
            throw ESException.operationNotAllowed();
        }
        if (TextUtils.equals(file.getExtra("TYPE", null), "ALL_TRACKS")) {
            throw ESException.operationNotAllowed();
        }
        if (TextUtils.equals(file.getExtra("TYPE", null), "ALBUMS")) {
            throw ESException.operationNotAllowed();
        }
        if (file.isDirectory()) {
            throw ESException.operationNotAllowed();
        }
        return super.moveFile(file, target, isMove);
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileListState) throws Exception {
        // With hidden entries not shown, the root and All tracks list every track, Albums lists
        // the albums followed by every track, and any other folder is read as an album filtered by
        // the root path text. With hidden entries shown, the parent lists the folder with category
        // 0 options, and the search query is cleared first for the root and the virtual folders.
        FileInfo currentFolder = fileListState.getCurrentFolder();
        if (!fileListState.isShowHidden()) {
            if (!currentFolder.equals(this.rootFolder) && !TextUtils.equals(currentFolder.getExtra("TYPE", null), "ALL_TRACKS")) {
                if (TextUtils.equals(currentFolder.getExtra("TYPE", null), "ALBUMS")) {
                    ArrayList<FileInfo> listAlbums = listAlbums(this.mediaUri, fileListState.getCurrentFolder(), fileListState.getRootPath());
                    fileListState.setColumns(0);
                    fileListState.setSearchQuery(null);
                    // listAllTracks sets columns and query again, and its tracks follow the album
                    // entries in the same list.
                    listAlbums.addAll(listAllTracks(fileListState));
                    return listAlbums;
                }
                fileListState.setColumns(0);
                return listTracksByQuery(currentFolder, fileListState);
            }
            return listAllTracks(fileListState);
        }
        if (currentFolder.equals(this.rootFolder) || TextUtils.equals(currentFolder.getExtra("TYPE", null), "ALL_TRACKS") || TextUtils.equals(currentFolder.getExtra("TYPE", null), "ALBUMS")) {
            fileListState.setSearchQuery(null);
        }
        fileListState.setViewOptions(FileSearcher.createFilter(0));
        return super.listChildren(fileListState);
    }

    @Override
    public FileInfo writeStream(PasteFileService.PasteSession pasteSession, InputStream inputStream, FileInfo source, FileInfo target, ProgressListener progressListener) throws Exception {
        // Every write into this source is refused, so it can't act as a paste target.
        throw ESException.operationNotAllowed();
    }

    @Override
    public void deleteContents(FileInfo file, boolean updateMedia, boolean allowDelete) throws Exception {
        if (file.equals(this.rootFolder)) {
            throw ESException.operationNotAllowed();
        }
        if (TextUtils.equals(file.getExtra("TYPE", null), "ALL_TRACKS")) {
            throw ESException.operationNotAllowed();
        }
        if (TextUtils.equals(file.getExtra("TYPE", null), "ALBUMS")) {
            throw ESException.operationNotAllowed();
        }
        // A directory here is an album, so deleting it deletes each file among that album's
        // tracks. Every deletion passes true for updateMedia whatever the caller gave.
        if (file.isDirectory()) {
            for (FileInfo track : listAlbumTracks(this.mediaUri, file, null)) {
                if (track.isFile()) {
                    super.deleteContents(track, true, allowDelete);
                }
            }
        } else {
            super.deleteContents(file, true, allowDelete);
        }
    }

    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.music);
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo folder) throws Exception {
        // The root gives the two virtual folders, All tracks gives category 0 files and Albums
        // gives unfiltered album entries; any other folder is read as an album through its key.
        return folder.equals(this.rootFolder) ? this.virtualFolders : TextUtils.equals(folder.getExtra("TYPE", null), "ALL_TRACKS") ? super.listFilesByType(0, folder) : TextUtils.equals(folder.getExtra("TYPE", null), "ALBUMS") ? listAlbums(this.mediaUri, folder, null) : listAlbumTracks(this.mediaUri, folder, null);
    }
}
