/*
 * Presents the media store's documents category as one virtual directory at the storage location's
 * path. The constructor replaces the base root with a virtual entry titled with the documents
 * string. listChildren resets the listing's view options, column count and search query, then
 * hands off to MediaFileSource. listRaw queries the content resolver for category 4 and turns the
 * cursor into FileInfo entries through readFiles.
 */
package app.browse.source;

import android.database.Cursor;
import android.net.Uri;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.util.ArrayList;

import app.entry.FileInfo;
import app.entry.FileListState;
import app.entry.VirtualFileInfo;
import app.explorer.ui.MediaCategoryLoader;
import app.files.FileSearcher;
import app.core.StorageLocation;

/**
 * Media-backed source that lists the documents category of the media store.
 */
public class DocumentsSource extends MediaFileSource {

    public DocumentsSource(StorageLocation location) {
        super(location);
        // pushHistory clears the tree first, so this replaces the root node the base constructor
        // already pushed.
        super.pushHistory(new VirtualFileInfo()
                .setPath(location.getPath())
                .setKey(location.getPath())
                .setFileName(AppConfig.getContext().getString(R.string.documents))
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType()));
    }

    @Override
    public ArrayList<FileInfo> listChildren(FileListState listing) throws Exception {
        listing.setViewOptions(FileSearcher.createFilter(4));
        listing.setColumns(4);
        // Any search query carried in the passed listing is dropped here, before the parent sees
        // it.
        listing.setSearchQuery(null);
        return super.listChildren(listing);
    }

    @Override
    public String getSourceName() {
        return AppConfig.getContext().getString(R.string.documents);
    }

    @Override
    public ArrayList<FileInfo> listRaw(FileInfo dir) throws Exception {
        // Media category 4 holds the documents.
        Uri contentUri = queryHelper.getContentUri(4);
        String selection = MediaCategoryLoader.buildSelection(4, null);
        Cursor cursor = AppConfig.getContext().getContentResolver().query(
                contentUri, fileColumns, selection, null, null);
        return readFiles(cursor, dir);
    }
}
