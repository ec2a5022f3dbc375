/*
 * Orders ItemDetails for a file list, first by folder placement and then by one key chosen by
 * sortBy, with sortOrder as a sign multiplier so -1 reverses the order. Folder placement is
 * decided before the key, so sortOrder never reverses it.
 */
package app.file;

import app.entry.ItemDetails;

import java.util.Comparator;

public class FileSortComparator implements Comparator<ItemDetails> {

    private int sortOrder;
    private int sortBy;
    private boolean ascending;

    /**
     * 0 puts directories first, 1 puts them last, and any other value mixes them in with files.
     */
    private int folderPriority;
    
    public FileSortComparator(int folderPriority, int sortBy, int sortOrder, boolean ascending) {
        this.folderPriority = folderPriority;
        this.sortOrder = sortOrder;
        this.sortBy = sortBy;
        this.ascending = ascending;
    }

    /**
     * Takes the text after the last dot, lowercased; with no dot lastIndexOf gives -1, so "README"
     * yields the whole name "readme", while "a.TAR.GZ" yields "gz".
     */
    static String getExtension(final String file){
        return file.substring(file.lastIndexOf(".") + 1).toLowerCase();
    }


    @Override
    public int compare(final ItemDetails object1, final ItemDetails object2) {

        /* Check if one is a folder and one is a file */

        if (folderPriority == 0){
            if (isDirectory(object1) && !isDirectory(object2)) {
                return -1;
            } else if (isDirectory(object2) && !isDirectory(object1)) {
                return 1;
            }
        } else if (folderPriority == 1){
            if (isDirectory(object1) && !isDirectory(object2)) {
                return 1;
            } else if (isDirectory(object2) && !isDirectory(object1)) {
                return -1;
            }
        }
        
        /* Sort by ascending or descending */

        if (sortBy == 0) {
            // sortBy 0 compares titles ignoring case; e.g. "b" against "A" gives a positive value,
            // which becomes negative when sortOrder is -1.
            return sortOrder * (object1.getTitle().compareToIgnoreCase(object2.getTitle()));
        } else if(sortBy == 1) {

            return sortOrder * (Long.valueOf(object1.getStartDate()).compareTo(Long.valueOf(object2.getStartDate())));
        } else if(sortBy == 2){
            if(object1.isDirectory() || object2.isDirectory()){
                return sortOrder * (Long.valueOf(object1.getSizeBytes()).compareTo(Long.valueOf(object2.getSizeBytes())));
            } else {
                return sortOrder * (Long.valueOf(object1.getSizeBytes()).compareTo(Long.valueOf(object2.getSizeBytes())));
            }
        } else if(sortBy == 3){
            // When sorting by extension, a directory on either side falls back to name order
            // without sortOrder, so directories stay A to Z even when the order is reversed.
            if (isDirectory(object1) || isDirectory(object2)) {
                /* At least one directory, sort by name */
                return (object1.getTitle().compareToIgnoreCase(object2.getTitle()));
            }
            String obj1Extension = getExtension(object1.getTitle());
            String obj2Extension = getExtension(object2.getTitle());
            // Ties on extension fall through to the title, so "a.txt" comes before "b.txt".
            int extensionDifference = sortOrder * (obj1Extension.compareTo(obj2Extension));
            if (extensionDifference != 0) {
                return extensionDifference;
            } else {
                return sortOrder * (object1.getTitle().compareToIgnoreCase(object2.getTitle()));
            }
        } else return 0;
    }

    boolean isDirectory(ItemDetails object) {
        return object.isDirectory();
    }
}
