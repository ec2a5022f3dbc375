package app.entry;

public class VirtualFileInfo extends FileInfo {

    @Override
    public boolean isLocal() {
        // Always local, whatever its storage, so exists checks its path on disk.
        return true;
    }

    long totalSize;

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
