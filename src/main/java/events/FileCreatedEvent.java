package events;

import app.entry.FileInfo;

/** Posted when a new file or folder has been created. */
public class FileCreatedEvent {
    /**
     * Final, so every subscriber sees the same created entry.
     */
    public final FileInfo fileInfo;

    public FileCreatedEvent(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
