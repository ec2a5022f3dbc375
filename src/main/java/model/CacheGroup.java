package model;

import java.util.ArrayList;

/** A group of junk items (app caches, residual files, empty folders) with its total size. */
public class CacheGroup {
    private final String title;
    /**
     * Fixed at construction; unchecking items does not change it.
     */
    private final long size;
    private final ArrayList<CacheItem> items;
    /**
     * Checked by default, so a new scan starts with everything selected.
     */
    public boolean checked = true;
    public boolean expanded;

    public CacheGroup(String title, long size, ArrayList<CacheItem> items) {
        this.title = title;
        this.size = size;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public ArrayList<CacheItem> getItems() {
        return items;
    }
}
