/*
 * Describes one storage location, holding its type, path, name, permissions and metadata such as
 * owner, size, link target and account and root ids. It can be passed between Android components
 * as a Parcelable or through Java serialization. Identity is the pair of type and path; equals and
 * hashCode ignore every other field. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package app.core;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.storage.StorageType;

import java.io.Serializable;

public class StorageLocation implements Serializable, Parcelable {
    private String displayName;
    public String name;
    public String path;
    public String permissions;
    public StorageType type;

    // Neither Bundle nor Uri is Serializable, so these two travel only in a Parcel.
    private transient Bundle extras;
    private transient Uri uri;
    private String owner;
    private String group;
    private int size;
    private String modified;
    private String target;

    private String mimeType;
    public String accountName;
    private String rootId;


    /**
     * The path and name are stored as given; permissions, owner, size and the other metadata stay
     * unset until setters or a Parcel fill them.
     */
    public StorageLocation(StorageType type, String mPath, String name) {
        this.type = type;

        this.name = name;

        // Only this constructor and the Parcel one set extras. An instance restored by Java
        // serialization runs neither, so its extras and uri are null.
        this.extras = new Bundle();

        this.path = mPath;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getTarget() {
        return target;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Two locations are equal when their types match and their paths are equal or both null. For
     * example, two locations of the same type with path "/sdcard" but names "A" and "B" are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StorageLocation that = (StorageLocation) o;

        if (type != that.type) return false;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSize() {
        return size;
    }

    public String getModified() {
        return modified;
    }

    @Override
    public int hashCode() {
        // Mixes only type and path, so objects that equals treats as the same always share a hash.
        int result = type.hashCode();
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }


    public String getDisplayName() {
        return displayName;
    }


    public StorageType getType() {
        return type;
    }

    public String getAccountId() {
        return accountName;
    }

    public void setAccountId(String accountName) {
        this.accountName = accountName;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written as its ordinal, with -1 for null, so sender and receiver must share the
        // same StorageType order. displayName is not written, so a copy rebuilt from a Parcel has
        // it null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.permissions);
        dest.writeBundle(this.extras);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.owner);
        dest.writeString(this.group);
        dest.writeInt(this.size);
        dest.writeString(this.modified);
        dest.writeString(this.target);
        dest.writeString(this.mimeType);
        dest.writeString(this.accountName);
        dest.writeString(this.rootId);
    }

    protected StorageLocation(Parcel in) {
        int tmpType = in.readInt();
        // -1 maps back to null; any other value indexes StorageType.values(), so an out-of-range
        // value throws.
        this.type = tmpType == -1 ? null : StorageType.values()[tmpType];
        this.path = in.readString();
        this.name = in.readString();
        this.permissions = in.readString();
        this.extras = in.readBundle();
        // Uri's class loader lets readParcelable find the Uri creator.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.owner = in.readString();
        this.group = in.readString();
        this.size = in.readInt();
        this.modified = in.readString();
        this.target = in.readString();
        this.mimeType = in.readString();
        this.accountName = in.readString();
        this.rootId = in.readString();
    }

    /**
     * The framework uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<StorageLocation> CREATOR = new Parcelable.Creator<StorageLocation>() {
        @Override
        public StorageLocation createFromParcel(Parcel source) {
            return new StorageLocation(source);
        }

        @Override
        public StorageLocation[] newArray(int size) {
            return new StorageLocation[size];
        }
    };
}
