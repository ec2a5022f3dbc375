package app.browse.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.entry.FileInfo;

/**
 * A cache holder for storing or caching files and folders contents
 * <p>
 *     It is meant to hold any files that is created, paste. Or files that
 *     were listed and should be kept until they are changed or refreshed
 * </p>
 */
public class FileListCache {

    private ConcurrentHashMap<String, ArrayList<FileInfo>> entries;
    FileSource source;

    FileListCache(FileSource source){
        this.source = source;
        this.entries = new ConcurrentHashMap<>();
    }

    /**
     * A check to identify whether storing entries should be skipped.
     * @return true if the source is one whose listings are not stored here
     */
    private boolean isSourceAvailable(){
        // Despite its name, this returns true for sources whose listings are not stored, and every
        // write below is skipped in that case.
        if(source.isCacheBacked()){
            return true;
        }
        return false;
    }

    /**
     * If we already stored entries for a certain folder, this is going to add another entry to
     * @param path path to search for
     * @param fileInfo file info to add
     */
    public void addEntry(String path, FileInfo fileInfo){
        if(isSourceAvailable()) {
            return;
        }

        ArrayList<FileInfo> files = entries.get(path);
        // Entries are only appended to listings already stored; a path never listed stays uncached
        // rather than holding a partial list.
        if(files == null) {
            return;
        }
        files.add(fileInfo);
        entries.put(path, files);
    }

    /**
     * puts the current entry.
     * This has nothing to do with Events or notifying. We just store entries for a certain file info
     * @param fileInfo file info to store and not load all files again
     * @param files files we have opened or created
     */
    public void putEntries(FileInfo fileInfo, ArrayList<FileInfo> files){
        if(isSourceAvailable()) {
            return;
        }
        entries.put(fileInfo.getPath(), files);
    }

    /**
     * Clears all cached entries
     */
    public void clearAll(){
        // A null check on the map is kept although the constructor always creates it.
        if(entries!=null) entries.clear();
    }

    /**
     * Gets entries for a path
     * @param path path to search for
     * @return cached entries
     */
    public ArrayList<FileInfo> getEntries(String path){
        return entries.get(path);
    }

    /**
     * Remove a file info entry from all listings because it doesn't exist anymore, you deleted it :P
     * @param fileInfo file info to remove
     */
    void removeEntry(FileInfo fileInfo){
        Iterator<String> iterator = entries.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            ArrayList<FileInfo> files = entries.get(key);
            // indexOf relies on FileInfo.equals; only the first match in each listing is removed.
            int index = files.indexOf(fileInfo);
            if(index>=0){
                files.remove(index);
                // The list is changed in place, so this put only re-stores the same reference.
                entries.put(key, files);
            }
        }
    }

    /**
     * Removes all folder contents.
     * Just like what {@link #removeEntry(FileInfo)} does but removes all data from key
     * @param fileInfo folder or something to remove contents for.
     */
    public void removeEntries(FileInfo fileInfo){
        entries.remove(fileInfo.getPath());
    }

    /**
     * Replaces a file entry from all listings with correct info if you moved it, renamed or created etc..
     * @param old old fileInfo value.
     * @param newItem newFileInfo object
     */
    public void replaceEntry(FileInfo old, FileInfo newItem){
        Iterator<String> iterator = entries.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            ArrayList<FileInfo> files = entries.get(key);
            // Each listing holding the old entry gets the new one at the same position, keeping
            // order intact.
            int index = files.indexOf(old);
            if(index>=0){
                files.set(index, newItem);
                entries.put(key, files);
            }
        }
    }


}
