/*
 * Compares two listing entries in two stages: first an optional folder-versus-file split chosen by
 * folderPriority, then the chosen field, with the sign flipped by direction.
 */
package sorting;

import java.util.Comparator;

import app.entry.FileInfo;

/**
 * Orders listing entries: folderPriority 0 puts folders first, 1 last, anything else mixes them;
 * field 0 name, 1 modified time, 2 size, 3 extension; direction 1 ascending, -1 descending.
 */
public class FileComparator implements Comparator<FileInfo> {
    private final int folderPriority;
    private final int field;
    private final int direction;

    public FileComparator(int folderPriority, int field, int direction) {
        this.folderPriority = folderPriority;
        this.field = field;
        this.direction = direction;
    }

    private static String name(FileInfo file) {
        return file.getFileName() == null ? "" : file.getFileName();
    }

    @Override
    public int compare(FileInfo a, FileInfo b) {
        // This stage decides only when exactly one of the two entries is a folder. Two folders or
        // two files fall through to the field comparison, and so does any folderPriority other
        // than 0 or 1.
        if (folderPriority == 0 || folderPriority == 1) {
            int first = folderPriority == 0 ? -1 : 1;
            if (a.isDirectory() && !b.isDirectory()) return first;
            if (b.isDirectory() && !a.isDirectory()) return -first;
        }
        switch (field) {
            case 1:
                return direction * Long.compare(a.getModifiedTime(), b.getModifiedTime());
            case 2:
                return direction * Long.compare(a.getSize(), b.getSize());
            case 3:
                if (!a.isDirectory() && !b.isDirectory()) {
                    // A name without a dot gives lastIndexOf -1, so the whole lowercased name
                    // counts as the extension. For example, README against a.txt compares "readme"
                    // with "txt".
                    String extA = name(a).substring(name(a).lastIndexOf('.') + 1).toLowerCase();
                    String extB = name(b).substring(name(b).lastIndexOf('.') + 1).toLowerCase();
                    if (!extA.equals(extB)) return direction * extA.compareTo(extB);
                }
                // Folders, and files that share an extension, are ordered by name, ignoring case.
                return direction * name(a).compareToIgnoreCase(name(b));
            default:
                return direction * name(a).compareToIgnoreCase(name(b));
        }
    }
}
