/*
 * Carries display data for one list item, built from file attributes passed in as strings and
 * numbers, and moves between components as a Parcel or by serialization. The constructor maps its
 * arguments onto differently named fields. It also turns a numeric modified-time string into both
 * a stored time and a formatted description. Only some fields cross a parcel: position and kind
 * are not written, so an unparceled copy has position 0 and kind FILE.
 */
package app.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;

import app.file.FileKind;
import app.files.FileHelper;

public class ItemDetails implements Serializable, Parcelable {
    private static final String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    private int position;
    private String title;
    private String subtitle;
    private String dateText;
    private String detail;
    private String source;

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getName() {
        return title;
    }

    public long getDate() {
        return startDate;
    }

    public long getSize() {
        return sizeBytes;
    }

    /**
     * Reports the archived flag, which the constructor fills from its isDirectory argument.
     */
    public boolean isDirectory() {
        return archived;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private boolean archived;
    private boolean isPinned;
    private long startDate = 0;
    private long sizeBytes = 0;
    private String description = "";
    private FileKind kind = FileKind.FILE;

    public FileKind getKind() {
        return kind;
    }

    public void setKind(FileKind kind) {
        this.kind = kind;
    }

    public String getDateText() {
        return dateText;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPinned() {
        return isPinned;
    }

    @Override
    public String toString() {
        return title + "\n" + subtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.dateText);
        dest.writeString(this.detail);
        dest.writeInt(this.isPinned ? 1 : 0);
        dest.writeLong(this.startDate);
        dest.writeInt(this.archived ? 1 : 0);
        dest.writeString(this.description);
        dest.writeString(this.source);
        dest.writeLong(this.sizeBytes);
    }

    public static final Creator<ItemDetails> CREATOR
            = new Creator<ItemDetails>() {
        public ItemDetails createFromParcel(Parcel in) {
            return new ItemDetails(in);
        }

        public ItemDetails[] newArray(int size) {
            return new ItemDetails[size];
        }
    };

    /**
     * Stores description as subtitle, parentDirName as dateText, thumbnail as detail, fileType as
     * source and isDirectory as archived; the two path strings are trimmed and null becomes an
     * empty string. A non-blank lastModified must hold a decimal long: 5 sets startDate to 5 and
     * description to FileHelper's formatting of it. A blank or null value leaves startDate 0 and
     * description empty, and a value like 12a throws NumberFormatException.
     */
    public ItemDetails(int position, String name, String description, String parentDirName, String thumbnail, String fileType, long length, boolean isDirectory, String lastModified, boolean isPinned) {
        super();
        this.position = position;
        this.title = name;
        this.subtitle = description;
        this.dateText = parentDirName == null ? "" : parentDirName.trim();
        this.detail = thumbnail == null ? "" : thumbnail.trim();
        this.source = fileType;
        this.archived = isDirectory;
        this.sizeBytes = length;
        this.isPinned = isPinned;
        if (lastModified != null && !lastModified.trim().equals("")) {
            startDate = Long.parseLong(lastModified);
            this.description = FileHelper.formatDate(startDate);
        }
    }

    /**
     * Must mirror the order used by writeToParcel; the pinned int is read before startDate and
     * converted only afterwards, and both booleans travel as ints where any non-zero value means
     * true.
     */
    private ItemDetails(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        dateText = in.readString();
        detail = in.readString();
        int pinnedFlag = in.readInt();
        startDate = in.readLong();
        archived = in.readInt() != 0;
        this.isPinned = pinnedFlag != 0;
        description = in.readString();
        source = in.readString();
        sizeBytes = in.readLong();
    }

}
