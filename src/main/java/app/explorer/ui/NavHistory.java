/*
 * Parcelable navigation state: a linked list of HistoryItem entries plus the current HistoryEntry,
 * a title and a restored flag. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order: items, current, title, restored.
 */
package app.explorer.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import app.file.FileKind;

public class NavHistory implements Parcelable {


    public static final Parcelable.Creator<NavHistory> CREATOR = new Parcelable.Creator<NavHistory>() {
        @Override
        public NavHistory createFromParcel(Parcel source) {
            return new NavHistory(source);
        }

        @Override
        public NavHistory[] newArray(int size) {
            return new NavHistory[size];
        }
    };



    public LinkedList<HistoryItem> items=new LinkedList<>();
    public HistoryEntry current;
    public String title;
    public boolean restored = false;


    public FileKind getProtocol() {
        // Reads the head of the list with peek(), so a null or empty list gives UNKNOWN, while a
        // head whose protocol is null returns null.
        return items!=null&& items.peek()!=null?items.peek().protocol: FileKind.UNKNOWN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.items);
        dest.writeSerializable(this.current);
        dest.writeString(this.title);
        dest.writeByte(this.restored ? (byte) 1 : (byte) 0);
    }

    public NavHistory() {
    }

    private NavHistory(Parcel in) {
        this.items = new LinkedList<HistoryItem>();
        // Passing HistoryItem's class loader lets readList rebuild each element through its
        // CREATOR.
        in.readList(this.items, HistoryItem.class.getClassLoader());
        this.current = (HistoryEntry) in.readSerializable();
        this.title = in.readString();
        this.restored = in.readByte() != 0;
    }

}
