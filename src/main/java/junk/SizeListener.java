package junk;

/** Told when the user takes a junk group or item into, or out of, what will be cleaned. */
public interface SizeListener {
    /**
     * Groups are named by their index in the adapter's list, items by their byte size.
     */
    void onGroupRemoved(int index);

    void onGroupAdded(int index);

    void onBytesAdded(long bytes);

    void onBytesRemoved(long bytes);
}
