/*
 * Parcelable pair of a path and a FileKind, rebuilt from a Parcel only through CREATOR and the
 * protected constructor.
 */
package app.explorer.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.file.FileKind;

public class HistoryItem implements Parcelable {

    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    public String path;
    public FileKind protocol;

    protected HistoryItem(Parcel in) {
        this.path = in.readString();
        int tmpProtocol = in.readInt();
        // -1 stands for a null protocol, and any other value is used as an index into
        // FileKind.values(), so writer and reader must see the same enum order.
        this.protocol = tmpProtocol == -1 ? null : FileKind.values()[tmpProtocol];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.protocol == null ? -1 : this.protocol.ordinal());
    }
}
