package model;

import android.graphics.drawable.Drawable;

/** One thing the junk cleaner can remove: an app's cache (path = package name), a file or a folder. */
public class CacheItem {
    /**
     * For an app cache this holds the package name, not a file path.
     */
    private final String path;
    private final String label;
    private final long size;
    private final Drawable icon;
    /**
     * Selected by default, like its group.
     */
    public boolean checked = true;

    public CacheItem(String path, String label, long size, Drawable icon) {
        this.path = path;
        this.label = label;
        this.size = size;
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public long getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }
}
