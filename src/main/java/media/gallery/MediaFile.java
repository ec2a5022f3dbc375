/*
 * Describes one media item, built from a file path, a File, a content Uri, a MediaStore-style
 * cursor row or a Parcel. The MIME type drives isImage, isVideo and isGif. getUri and getCacheKey
 * derive a display Uri and an image-cache key from the stored fields. The Parcel read in the
 * protected constructor must mirror writeToParcel field by field.
 */
package media.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.file.FileBrowserUtils;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.Serializable;

public class MediaFile implements Parcelable, Serializable {
    private String path = null;
    private long dateModified = -1;
    private String mimeType = null;
    private int orientation = 0;
    private String uriString = null;
    private long size = 0;
    private boolean selected = false;

    public MediaFile() {

    }

    public Long getDateModified() {
        return dateModified;
    }

    public File getFile() {
        return path != null ? new File(path) : null;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }


    /**
     * Concatenates date, path and orientation into one string; for example, 1000, "/a.jpg" and 90
     * give "1000/a.jpg90". The key therefore changes when the file is modified or rotated.
     */
    public ObjectKey getCacheKey() {
        return new ObjectKey(getDateModified() + getPath() + getOrientation());
    }

    /**
     * Prefers the stored Uri string; otherwise it wraps path as a file Uri, which needs path to be
     * set.
     */
    public Uri getUri() {
        return uriString != null ? Uri.parse(uriString) : Uri.fromFile(new File(path));
    }

    public boolean isGif() {
        return mimeType.endsWith("gif");
    }

    /**
     * Matches on the MIME prefix, so "image/gif" counts as both an image and a GIF.
     */
    public boolean isImage() {
        return mimeType.startsWith("image");
    }

    public boolean isVideo() {
        return mimeType.startsWith("video");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes path, date, mime, size, the selected flag, orientation and uriString. The read
        // order in MediaFile(Parcel) must match this order.
        dest.writeString(this.path);
        dest.writeLong(this.dateModified);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeInt(this.orientation);
        dest.writeString(this.uriString);
    }

    public MediaFile(String path, long dateModified) {
        this.path = path;
        this.dateModified = dateModified;
        this.mimeType = FileBrowserUtils.getMimeType(path);
    }

    public MediaFile(File file) {
        this(file.getPath(), file.lastModified());
        this.size = file.length();
        this.mimeType = FileBrowserUtils.getMimeType(this.path);

    }

    /**
     * A dateModified of -1 marks an unknown time.
     */
    public MediaFile(String path) {
        this(path, -1);
    }

    /**
     * path stays null, so getFile returns null. The MIME type comes from the content resolver.
     */
    public MediaFile(Context context, Uri uri) {
        this.uriString = uri.toString();
        this.path = null;

        mimeType = context.getContentResolver().getType(getUri());
    }

    /**
     * Reads columns by position, so the query must select path, date modified, MIME type, size and
     * orientation in that order.
     */
    public MediaFile(Cursor cursor) {
        this.path = cursor.getString(0);
        this.dateModified = cursor.getLong(1);
        this.mimeType = cursor.getString(2);
        this.size = cursor.getLong(3);
        this.orientation = cursor.getInt(4);
    }

    protected MediaFile(Parcel in) {
        this.path = in.readString();
        this.dateModified = in.readLong();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.selected = in.readByte() != 0;
        this.orientation = in.readInt();
        this.uriString = in.readString();
    }

    public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
