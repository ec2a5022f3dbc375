package app.browse.source;

import app.entry.FileInfo;

/**
 * Posted on the EventBus when a FileSource creates, deletes or renames an entry. For MODIFIED the
 * old entry is {@link #getOldInfo()} and the new one {@link #getFileInfo()}.
 */
public class FileChangeEvent {

    public enum ChangeType {CREATED, DELETED, MODIFIED}

    private final FileSource source;
    private final FileInfo fileInfo;
    private final FileInfo oldInfo;
    private final ChangeType type;

    /**
     * The meaning of the arguments depends on the type. For MODIFIED the first is the old entry
     * and the second the new one; for CREATED and DELETED the first is the entry and the second
     * becomes oldInfo.
     */
    public FileChangeEvent(FileSource source, FileInfo first, FileInfo second, ChangeType type) {
        this.source = source;
        this.type = type;
        if (type == ChangeType.MODIFIED) {
            this.oldInfo = first;
            this.fileInfo = second;
        } else {
            this.fileInfo = first;
            this.oldInfo = second;
        }
    }

    public FileInfo getFileInfo() { return fileInfo; }
    public FileInfo getOldInfo() { return oldInfo; }
    public ChangeType getType() { return type; }
}
