/*
 * Serializable holder for one grouped item shown in the explorer: title, path, type, size,
 * modified time and selection state, plus child CategoryResources and an optional storage
 * location. Members are plain field reads and writes with no checks.
 */
package model;

import java.io.Serializable;
import java.util.List;

import app.core.StorageLocation;
import app.explorer.ui.CategoryResources;

public class FileGroup implements Serializable {
    private boolean selected;
    private long modifiedTime;
    private String path;
    private String title;
    /**
     * Public and also written through setType; both reach the same field.
     */
    public int type;
    private long size;
    private long offset;
    /**
     * Public with no accessor, so callers read and replace the list directly.
     */
    public List<CategoryResources> children;
    /** The storage a card opens when it is not a volume of the device (a cloud account); else null. */
    public StorageLocation location;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
    public String getPath() {
        return path;
    }



    public long getSize() {
        return size;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
