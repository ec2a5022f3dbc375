/*
 * Describes one entry in a file browser, which may live on local storage, in a media category, on
 * a remote source or in a native ad slot, and carries it between components by Java serialization
 * or an Android Parcel. Callers build an entry through chained setters that return the same
 * instance. They then read derived values such as the parent directory, the formatted size, date
 * strings and a cache key hashed from path, size and time. Equality and hashing use only key and
 * path, so entries that differ in size or name still compare equal. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package app.entry;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.storage.StorageType;
import app.file.FileBrowserUtils;

public class FileInfo implements Serializable, Parcelable {

    /**
     * Groups the category views (photos, video, audio, documents, APKs, quick access, recent files
     * and compressed) that list files from local storage; isLocal counts these as local, so exists
     * checks them on disk.
     */
    public static boolean isMediaCategory(StorageType category) {
        return category == StorageType.PHOTO || category == StorageType.VIDEO || category == StorageType.AUDIO
                || category == StorageType.DOCUMENTS
                || category == StorageType.APK || category == StorageType.QUICK_ACCESS
                || category == StorageType.RECENT_FILES
                || category == StorageType.COMPRESSED;
    }

    /**
     * Index of the entry in its list; it travels through the parcel but plays no part in equals or
     * hashCode.
     */
    protected int position;
    protected String key;
    protected String path;
    protected FileType type;
    protected StorageType storage;

    // attributes
    protected long size;
    // the original path of a recycled entry; the field keeps its name, which saved locations store
    protected String thumbnail;
    protected String mimeType;
    protected String checksum;
    /**
     * -1 marks an unknown time; both date string methods return an empty string for any negative
     * value.
     */
    protected long modifiedTime = -1;
    protected String fileName;
    protected String extension;
    protected String parentDirectory;
    private String alias;
    public boolean enabled = true;

    private String label;
    private String title;
    // the no-argument constructor creates the bundle; putExtra and getExtra create it where a
    // parcel or the ad constructor left none
    private Bundle extras;
    private String sizeLabel;
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;

    public boolean isLocal() {
        return
                storage == StorageType.INTERNAL
                        || storage == StorageType.EXTERNAL
                        || storage == StorageType.USB
                        || storage == StorageType.ROOT
                        || isMediaCategory(storage);
    }

    /**
     * ROOT and USB entries are taken to exist without a check; other local storages and categories
     * ask the file system about the path, and anything else, including a null storage, exists only
     * if it has a key.
     */
    public boolean exists() {
        if (getStorage() != StorageType.ROOT && getStorage() != StorageType.USB) {
            if (isLocal()) {
                return new File(getPath()).exists();
            } else {
                return key != null;
            }
        }
        return true;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FileInfo putExtra(String key, String value) {
        if (extras == null)
            extras = new Bundle();
        extras.putString(key, value);
        return this;
    }

    public FileInfo setIncludeHidden(boolean include) {
        this.includeHidden = include;
        return this;
    }

    public FileInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public FileInfo setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public FileInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public FileInfo setStorage(StorageType storage) {
        this.storage = storage;
        return this;
    }

    public String getExtra(String key, String defValue) {
        if (extras == null)
            extras = new Bundle();
        return extras.getString(key, defValue);
    }

    /**
     * Hashes the plain concatenation of path, size and modified time; for example path /a.txt,
     * size 12 and time 5 hash the string /a.txt125, so any change to size or time yields a new
     * key.
     */
    public String getCacheKey() {
        return FileBrowserUtils.md5(getPath() + getSize() + getModifiedTime());
    }

    public int getPosition() {
        return position;
    }

    public enum FileType {
        FILE,
        DIRECTORY,
        FILE_LINK,
        DIRECTORY_LINK
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFullPath() {
        return getPath();
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        FileInfo fileInfo = (FileInfo) o;

        // Only key and path decide equality; either may be null, and two null values match each
        // other.
        if (key != null ? !key.equals(fileInfo.key) : fileInfo.key != null) return false;
        return path != null ? path.equals(fileInfo.path) : fileInfo.path == null;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal entries hash alike.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    public String getModifiedDateString() {
        if (modifiedTime < 0) return "";
        try {
            // A new formatter is built on each call; the pattern gives abbreviated month, day and
            // year, then 12-hour time with an AM/PM marker in the default locale.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy | hh:mm a", Locale.getDefault());
            return format.format(modifiedTime);
        } catch (Exception e) {
        }
        // A formatting failure also yields an empty string.
        return "";
    }

    public String getModifiedDateTime() {
        if (modifiedTime < 0) return "";
        try {
            final Date d = new Date(modifiedTime);
            // Uses the platform's default date and time style instead of the fixed pattern above.
            return DateFormat.getDateTimeInstance().format(d);
        } catch (Exception e) {
        }
        return "";
    }

    public String getFormattedSize() {
        // Turns the byte count into a short human-readable size, using the application context
        // held by AppConfig.
        return Formatter.formatFileSize(AppConfig.getContext(), size);
    }

    /**
     * Set through setIncludeHidden or setHidden; when true, isHidden reports true whatever the
     * name.
     */
    private boolean includeHidden;

    public String getKey() {
        return key;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public StorageType getStorage() {
        return storage;
    }

    public FileInfo setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
        return this;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }

    public FileInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public FileInfo setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public FileInfo setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
        return this;
    }

    public String getParentDirectory() {
        // Derived lazily from path and cached; setParentDirectory overrides it. The first call
        // needs a non-null path. For /a.txt the slash is at index 0, which gives /; for
        // /sdcard/a.txt it gives /sdcard. A path with no slash leaves the value null, so it is
        // recomputed on every call.
        if (parentDirectory == null) {
            int sep = path.lastIndexOf('/');
            if (sep == 0) {
                parentDirectory = "/";
            } else if (sep > 0) {
                parentDirectory = path.substring(0, sep);
            }
        }
        return parentDirectory;
    }


    public FileInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public String getPath() {
        return path;
    }

    public FileInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public long getSize() {
        return size;
    }

    public FileInfo setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    /**
     * Same value as getModifiedTime, including -1 when the time is unknown.
     */
    public long getTimestamp() {
        return modifiedTime;
    }

    public String getOriginalPath() {
        return thumbnail;
    }

    public FileInfo setType(FileType type) {
        this.type = type;
        return this;
    }

    public FileType getType() {
        return type;
    }

    public FileInfo setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Copies only size and modified time, and makes this entry share the other entry's extras
     * bundle, so later putExtra calls on either one change both; path, key, name and type stay as
     * they were.
     */
    public FileInfo copyFrom(FileInfo copyFrom) {
        setSize(copyFrom.size)
                .setModifiedTime(copyFrom.getTimestamp());
        extras = copyFrom.extras;
        return this;
    }

    public void setOriginalPath(String originalPath) {
        this.thumbnail = originalPath;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Storage and type come back from
     * their enum ordinals, with -1 standing for null, so reordering either enum changes what an
     * existing parcel decodes to.
     */
    protected FileInfo(Parcel in) {
        title = in.readString();
        key = in.readString();
        includeHidden = in.readByte() != 0;
        modifiedTime = in.readLong();
        mimeType = in.readString();
        int storageIndex = in.readInt();
        storage = storageIndex == -1 ? null : StorageType.values()[storageIndex];
        fileName = in.readString();
        extension = in.readString();
        parentDirectory = in.readString();
        path = in.readString();
        thumbnail = in.readString();
        size = in.readLong();
        int fileTypeIndex = in.readInt();
        type = fileTypeIndex == -1 ? null : FileType.values()[fileTypeIndex];
        enabled = in.readByte() != 0;
        sizeLabel = in.readString();
        alias = in.readString();
        label = in.readString();
        checksum = in.readString();
        position = in.readInt();
    }

    public FileInfo() {
        extras = new Bundle();
    }

    /**
     * Ad placeholders carry only the native ad; path, key, storage and type stay null, so
     * isDirectory is false and isFile is true.
     */
    public FileInfo(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean isLink() {
        return type == FileType.DIRECTORY_LINK || type == FileType.FILE_LINK;
    }

    public boolean isDirectory() {
        return type == FileType.DIRECTORY || type == FileType.DIRECTORY_LINK;
    }

    /**
     * True for anything that is not a directory, including FILE_LINK and an unset type.
     */
    public boolean isFile() {
        return !isDirectory();
    }

    /**
     * True when hidden files are included or when the name starts with a dot; an empty or null
     * name is not hidden unless includeHidden is set.
     */
    public boolean isHidden() {
        return includeHidden || (!FileBrowserUtils.isEmpty(fileName) && fileName.charAt(0) == '.');
    }

    public FileInfo setHidden(boolean include) {
        return setIncludeHidden(include);
    }

    public String getName() {
        return getFileName();
    }

    public String getLastModified() {
        return getModifiedDateString();
    }

    /**
     * A storage outside this pair and outside isLocal's set, such as null, counts as neither
     * remote nor local.
     */
    public boolean isRemote() {
        return storage == StorageType.REMOTE || storage == StorageType.GOOGLE_DRIVE;
    }

    public com.google.android.gms.ads.nativead.NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, with enums as ordinals and -1
     * for null; the native ad is not written, so an unparceled copy has none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(key);
        dest.writeByte((byte) (includeHidden ? 1 : 0));
        dest.writeLong(modifiedTime);
        dest.writeString(mimeType);
        dest.writeInt(storage == null ? -1 : storage.ordinal());
        dest.writeString(fileName);
        dest.writeString(extension);
        dest.writeString(parentDirectory);
        dest.writeString(path);
        dest.writeString(thumbnail);
        dest.writeLong(size);
        dest.writeInt(type != null ? type.ordinal() : -1);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(sizeLabel);
        dest.writeString(alias);
        dest.writeString(label);
        dest.writeString(checksum);
        dest.writeInt(position);
    }
}
