/*
 * Holds a gallery album: the media items of one folder, or a single item opened by content Uri,
 * plus the index of the current item. The folder constructor fills the list through reload and
 * loadItems, then points currentIndex at the opened file. The Uri constructor stores one item at
 * index 0 without loading anything. Callers read items through getItem, getCurrentItem and
 * getFilteredItems.
 */
package media.gallery;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.storage2.Preferences;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable {

    private String folderName = null;
    private String path = null;
    private long bucketId = -1L;
    private int itemCount = -1;
    private int currentIndex = 0;
    private boolean flagged = false;

    private ArrayList<MediaFile> items = new ArrayList<MediaFile>();
    // Kept as its string, as a Uri is not Serializable.
    String uri;

    private Album() {
    }

    public static Album create() {
        return new Album();
    }

    /**
     * Reads the include-video preference (default true) and returns a new list, taken either from
     * a MediaStore bucket or from the folder at getPath.
     */
    private ArrayList<MediaFile> loadItems(Context context) {

        Preferences p = Preferences.getInstance(context);

        ArrayList<MediaFile> listFiles = new ArrayList<MediaFile>();

        if (isMediaStoreBacked()) {
            listFiles.addAll(MediaStoreLoader.loadBucket(context, bucketId, p.getBoolean("set_include_video", true)));
        } else {
            listFiles.addAll(MediaFileLoader.listMediaFiles(getPath(), p.getBoolean("set_include_video", true)));
        }

        return listFiles;
    }

    /**
     * bucketId is private and only holds its initial -1 in this class, so loadItems lists the
     * folder.
     */
    private boolean isMediaStoreBacked() {
        return this.bucketId != -1;
    }

    /**
     * Checks every item without stopping, so with duplicate paths the last match wins. With no
     * match, currentIndex keeps its value, which is 0 after construction.
     */
    private void selectItemByPath(String absolutePath) {
        for (int i = 0; i < items.size(); i++) {
            MediaFile item = items.get(i);
            if (item.getPath().equals(absolutePath)) {
                currentIndex = i;
            }
        }
    }

    public MediaFile getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public FilterType getFilterType() {
        return FilterType.ALL;
    }

    public MediaFile getItem(int i) {
        return items.get(i);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Album) {
            return getPath().equals(((Album) obj).getPath());
        } else {
            return super.equals(obj);
        }
    }

    /**
     * getFilterType returns ALL, so this returns the items list itself, not a copy.
     */
    public ArrayList<MediaFile> getFilteredItems() {
        ArrayList<MediaFile> rv = new ArrayList<MediaFile>();

        switch (getFilterType()) {

            case ALL:
                return items;

            case GIF:
                for (MediaFile item : items) {
                    if (item.isGif()) {
                        rv.add(item);
                    }
                }
                break;
            case IMAGES:
                for (MediaFile item : items) {
                    if (item.isImage()) {
                        rv.add(item);
                    }
                }
                break;
            case VIDEO:
                for (MediaFile item : items) {
                    if (item.isVideo()) {
                        rv.add(item);
                    }
                }
                break;


        }

        return rv;

    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public String getPath() {
        return TextUtils.isEmpty(path) ? uri : path;
    }


    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }


    /**
     * currentIndex is left unchanged, so it may fall outside a shorter new list.
     */
    public void reload(Context context) {
        items = loadItems(context);
        setItemCount(items.size());
    }

    /**
     * The items must be loaded before selectItemByPath can find the index of the opened file.
     */
    public Album(Context context, File currentFile) {
        this();
        File parentFile = currentFile.getParentFile();
        this.path = parentFile.getPath();
        this.folderName = parentFile.getName();
        reload(context);
        selectItemByPath(currentFile.getAbsolutePath());
    }

    /**
     * No listing is loaded, so the album holds only this item. Since path stays null, getPath
     * returns the Uri string.
     */
    public Album(Context context, Uri uri) {
        this();
        this.uri = uri.toString();
        items.add(0, new MediaFile(context, uri));
        setCurrentIndex(0);
    }
}
