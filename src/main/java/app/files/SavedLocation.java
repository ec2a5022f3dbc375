/*
 * Holds a saved place in the file browser: the navigation tree, a display name, the storage
 * location and the time it was created.
 */
package app.files;

import java.io.Serializable;

import app.core.FileTree;
import app.core.StorageLocation;

/**
 * Serializable snapshot of a browsing location
 */
public class SavedLocation implements Serializable
{
    public FileTree root;
    public long timestamp;
    public String name;
    public StorageLocation location;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        SavedLocation that = (SavedLocation) obj;
        // Identity is the timestamp alone, so two snapshots taken in the same millisecond are
        // equal even if their paths differ.
        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit timestamp into an int, hashing the only field that equals compares.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
