/*
 * Holds one entry's title, timings, ordering indexes and selection and pin flags so that it can
 * pass through a Parcel, for example in a Bundle or Intent. writeToParcel and the Parcel
 * constructor write and read the fields in the same fixed order, and CREATOR rebuilds items
 * through that constructor. The remaining members are plain getters and setters over those fields.
 */
package app.file;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItem implements Parcelable {

    /**
     * Package-private fields, so classes in app.file can set them directly without the setters.
     */
    boolean selected = false;
    boolean pinned = false;
    long duration, timestamp;
    int position, pageIndex, sortOrder;
    String title;

    public static long nextId = 0;

    /**
     * Leaves numbers at 0, flags false and title null until the setters fill them in.
     */
    public ListItem() {
    }


    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSortOrder() {
        return sortOrder;
    }


    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }


    public boolean isSelected() {
        return selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    /**
     * The order here is a contract with ListItem(Parcel): sortOrder, timestamp, pageIndex,
     * duration, selected, pinned, title, position. Adding or reordering a field here without the
     * same change there makes every later read pick up the wrong bytes.
     */
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(sortOrder);
        out.writeLong(timestamp);
        out.writeInt(pageIndex);
        out.writeLong(duration);
        // Parcel has no boolean writer in this form, so each flag is stored as one byte, 1 or 0.
        out.writeByte((byte) (selected ? 1 : 0));
        out.writeByte((byte) (pinned ? 1 : 0));
        // writeString accepts null, so an item with no title still round-trips with title null.
        out.writeString(title);
        out.writeInt(position);
    }


    public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {

        public ListItem createFromParcel(Parcel in) {
            return new ListItem(in);
        }

        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };


    protected ListItem(Parcel in) {
        sortOrder = in.readInt();
        timestamp = in.readLong();
        pageIndex = in.readInt();
        duration = in.readLong();
        // Any nonzero byte reads back as true, which matches the 1 written for true.
        selected = in.readByte() != 0;
        pinned = in.readByte() != 0;
        title = in.readString();
        position = in.readInt();
    }
}
