/*
 * Keeps a stack of FileInfo entries for navigation, with the newest entry at the head of the
 * LinkedList, so top, current and getCurrent all read the most recent one. push ignores null and
 * any entry equal to the current top, and popUntil unwinds back to an earlier entry. The whole
 * list can travel in a Parcel or through Java serialization.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.entry.FileInfo;

import java.io.Serializable;
import java.util.LinkedList;

public class FileTree implements Parcelable, Serializable {
    public LinkedList<FileInfo> history = new LinkedList<>();

    public FileTree() {

    }

    public void push(FileInfo root) {
        if (root == null){
            return ;
        }
        // Consecutive duplicates are skipped by equals, so pushing A, A, B leaves B over a single
        // A.
        if(top() == null || !top().equals(root)) {
            history.push(root);
        }
    }

    public void clear() {
         if(history != null){
             history.clear();
         }
    }
    public LinkedList<FileInfo> getHistory(){
        return history;
    }

    public void add(FileInfo root) {
        push(root);
    }

    public FileInfo current() {
        return top();
    }

    public FileInfo getCurrent() {
        return top();
    }

    public FileInfo top() {
        if(history == null || history.peek() == null)
            return null;
        return history.peek();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int size() {
        return history.size();
    }

    public FileInfo pop() {
        if(history.isEmpty()) {
            return null;
        }
        return history.pop();
    }

    public void popUntil(FileInfo root) {
        if(root == null)
            return;
        // The loop stops when the top equals root. If root is not in the history, it pops every
        // entry and leaves the history empty.
        for (;;) {
            if (history.size() > 0 && !top().equals(root))
                pop();
            else
                return;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList keeps head-first order, so the rebuilt tree has the same top.
        dest.writeTypedList(history);
    }

    protected FileTree(Parcel in) {
        history = new LinkedList<>();
        in.readTypedList(history, FileInfo.CREATOR);
    }

    public static final Creator<FileTree> CREATOR = new Creator<FileTree>() {
        @Override
        public FileTree createFromParcel(Parcel in) {
            return new FileTree(in);

        }

        @Override
        public FileTree[] newArray(int size) {
            return new FileTree[size];
        }
    };
}
