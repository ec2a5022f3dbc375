/*
 * Represents a directory on an SMB share and lists, deletes and renames it. listEntries walks one
 * directory level and builds each child's slash-separated path. It asks the share whether the
 * child is a directory and wraps it as SmbDirectory or SmbFile. With recursion on, each
 * subdirectory is listed in turn through listFiltered. The public list methods all sort the result
 * by path.
 */
package app.smb;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskEntry;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class SmbDirectory extends SmbEntry {
    public SmbDirectory(DelayedSmbConnection share) {
        super(share, "");
    }

    public SmbDirectory(DelayedSmbConnection share, String path) {
        super(share, path);
    }

    private List<SmbEntry> sortByName(List<SmbEntry> entries) {
        entries.sort(Comparator.comparing(SmbEntry::getPath));
        return entries;
    }

    private void addIfMatches(List<SmbEntry> list, SmbEntry entry, Predicate<SmbEntry> predicate) {
        if (predicate.test(entry)) {
            list.add(entry);
        }
    }

    private List<SmbEntry> listEntries(Predicate<SmbEntry> predicate, boolean fileRecursively) {
        String path = getPath();
        List<SmbEntry> entries = new LinkedList<>();
        for (final FileIdBothDirectoryInformation fileIdBothDirectoryInformation : getDiskShare().list(path)) {
            final String fileName = fileIdBothDirectoryInformation.getFileName();
            // The root has an empty path, so its children are just their names: under "docs" a
            // child becomes "docs/a.txt", while under the root it is "a.txt".
            final String filePath = path.isEmpty() ?
                    fileName : path + "/" + fileName;
            if (SmbPathValidator.isValid(fileName)) {
                SmbEntry smbEntry;
                // Each child costs one extra file-information request to tell directories from
                // files.
                if (getDiskShare().getFileInformation(filePath).getStandardInformation().isDirectory()) {
                    smbEntry = new SmbDirectory(getConnection(), filePath);
                    addIfMatches(entries, smbEntry, predicate);
                    // A directory is added before its descendants, and its descendants are added
                    // whether or not the directory itself matched the predicate.
                    if (fileRecursively) {
                        entries.addAll(((SmbDirectory) smbEntry).listFiltered(predicate, true));
                    }
                } else {
                    smbEntry = new SmbFile(getConnection(), filePath);
                    addIfMatches(entries, smbEntry, predicate);
                }
            }
        }
        return entries;
    }

    private static boolean alwaysTrue(SmbEntry smbEntry) {
        return true;
    }

    private static SmbFile asFile(SmbEntry smbEntry) {
        return (SmbFile) smbEntry;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SmbDirectory) {
            return getUncPath().equals(((SmbDirectory) obj).getUncPath());
        }
        return false;
    }

    public void delete() {
        // false requires the directory to be empty; deleteRecursively passes true so its contents
        // are removed too.
        getDiskShare().rmdir(getPath(), false);
    }

    public void deleteRecursively() {
        getDiskShare().rmdir(getPath(), true);
    }

    public List<SmbFile> listFiles() {
        // The cast to SmbFile holds only for entries the predicate admits, so this depends on
        // fileExists being false for directories.
        return sortByName(listEntries(SmbEntry::fileExists, false)).stream().map(fileCast -> asFile(fileCast)).collect(Collectors.toList());
    }

    public List<SmbEntry> listAll() {
        return sortByName(listEntries(smbEntry -> alwaysTrue(smbEntry), false));
    }

    public List<SmbEntry> listFiltered(Predicate<SmbEntry> predicate, boolean recursiveEnabled) {
        return sortByName(listEntries(predicate, recursiveEnabled));
    }

    /**
     * Renames this directory within its parent.
     *
     * @return Renamed SMBDirectory
     */
    public SmbDirectory rename(String newName, boolean shouldReplace) {
        DiskEntry diskEntry = getDiskShare().openDirectory(getPath(), EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        SmbDirectory renamed;
        try {
            // The new name stays in the same parent: "docs/old" renamed to "new" gives "docs/new",
            // and a top-level entry gets just the name.
            String newToPath = isRoot() ? newName : getParent().getPath() + "/" + newName;
            diskEntry.rename(newToPath, shouldReplace);
            renamed = new SmbDirectory(getConnection(), newToPath);
        } catch (Throwable e) {
            // The handle is also closed on failure, with any close error attached as suppressed,
            // so the rename error is the one thrown.
            try {
                diskEntry.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        diskEntry.close();
        return renamed;
    }
}
