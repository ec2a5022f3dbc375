/*
 * Presents compressed files from the media content provider as one virtual folder, named from a
 * string resource and rooted at the storage location's path. Listing sets category 10 view options
 * and columns and clears the search query before deferring to the parent. Raw listing runs a
 * provider query for that same category.
 */
package app.browse.source;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.ArrayList;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.explorer.ui.MediaCategoryLoader;
import app.files.FileSearcher;
import app.core.StorageLocation;

public class CompressedFolderSource extends MediaFileSource {
    public CompressedFolderSource(StorageLocation location) {
        super(location);
        // The root uses the location path as both its path and its key.
        super.pushHistory(new VirtualFileInfo()
                .setPath(location.getPath())
                .setKey(location.getPath())
                .setFileName(AppConfig.getInstance().getString(R.string.compressed))
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType()));
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileListState) throws Exception {
        fileListState.setViewOptions(FileSearcher.createFilter(10));
        fileListState.setColumns(10);
        fileListState.setSearchQuery(null);
        return super.listChildren(fileListState);
    }

    @Override
    public String getSourceName() {
        return AppConfig.getInstance().getString(R.string.compressed);
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo folder) throws Exception {
        return readFiles(AppConfig.getInstance().getContentResolver().query(queryHelper.getContentUri(10), fileColumns, MediaCategoryLoader.buildSelection(10, null), null, null), folder);
    }
}
