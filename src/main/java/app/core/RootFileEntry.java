/*
 * Several getters alias the same few fields. getInfo returns the permissions, getMimeType returns
 * the label, getDate and getModifiedTime return the modified time, and length returns the size.
 * Name and path come from DirectoryReader, except that a non-empty customName overrides the
 * inherited name. Only getFolderSize reads the file system; every other value is stored state.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.file.FileKind;

/**
 * A file entry whose size, timestamps, permissions, hidden flag and custom name are set by the
 * caller, and which can be sent through a Parcel.
 */
public class RootFileEntry extends DirectoryReader implements Parcelable {
    /**
     * Size and modified time stay zero until set through the setters or the five-argument
     * constructor.
     */
    long size, modified;
    String permissions;
    String label = "";
    boolean hidden;
    String customName;

    /**
     * The kind is fixed to FileKind.FILE in both public constructors.
     */
    public RootFileEntry(String path) {
        super(FileKind.FILE, path);
        this.path = path;
    }

    public long getSize() {
        return size;
    }
    public String getLabel() {
        return label;
    }
    public String getPermissions() {
        return permissions;
    }
    public long getModified() {
        return modified;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setCustomName(String customName) {
        this.customName = customName;
    }
    public void setModified(long modified) {
        this.modified = modified;
    }
    public String getAbsolutePath() {
        return getPath();
    }
    public String getFileName() {
        return getName();
    }
    public String getTitle() {
        return getName();
    }
    public String getInfo() {
        return permissions;
    }
    public String getMimeType() {
        return label;
    }
    public long getModifiedTime() {
        return modified;
    }
    public long getDate() {
        return modified;
    }
    public long length() {
        return size;
    }
    /**
     * Walks the directory tree on disk through commons-io on each call, so the cost grows with the
     * number of files. path must name an existing directory.
     */
    public long getFolderSize() {
        return org.apache.commons.io.FileUtils.sizeOfDirectory(new java.io.File(path));
    }

    public static final Parcelable.Creator<RootFileEntry> CREATOR = new Parcelable.Creator<RootFileEntry>() {
        @Override
        public RootFileEntry createFromParcel(Parcel in) {
            return new RootFileEntry(in);
        }

        @Override
        public RootFileEntry[] newArray(int size) {
            return new RootFileEntry[size];
        }
    };

    @Override
    public FileKind getMode() {
        return mode;
    }

    @Override
    public String getName() {
        // A null or empty customName falls back to the inherited name, so setCustomName("") clears
        // the override.
        if (customName!=null && customName.length()>0) return customName;
        else return super.getName();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: mode ordinal, path, permissions,
        // customName, size, modified, hidden. Label is not written, so a rebuilt entry starts with
        // an empty label.
        dest.writeInt(mode.ordinal());
        dest.writeString(path);
        dest.writeString(permissions);
        dest.writeString(customName);
        dest.writeLong(size);
        dest.writeLong(modified);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public RootFileEntry(String path,String permissions, long modified, long size, boolean hidden) {
        super(FileKind.FILE, path);
        this.size = size;
        this.modified=modified;
        this.hidden=hidden;
        this.path = path;
        this.permissions = permissions;
    }

    protected RootFileEntry(Parcel in) {
        // Java evaluates the super arguments left to right, so the mode int is read before the
        // path, matching writeToParcel.
        super(FileKind.fromOrdinal(in.readInt()), in.readString());
        this.permissions = in.readString();
        this.customName = in.readString();
        this.size = in.readLong();
        this.modified = in.readLong();
        // Any non-zero byte reads as hidden, while writeToParcel writes only 0 or 1.
        this.hidden = in.readByte() != 0;
    }


}
