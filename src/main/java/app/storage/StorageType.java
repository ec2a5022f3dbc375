package app.storage;

/**
 * The kinds of storage that a StorageLocation, a FileSource and a FileInfo belong to.
 */
public enum StorageType {
    /**
     * Reordering or inserting constants changes their ordinal() values and the order of values().
     */
    INTERNAL("Internal storage"),
    EXTERNAL("External storage"),
    USB("USB storage"),
    ROOT("Root"),
    HIDDEN_FILES("Hidden files"),
    RECYCLE_VIEW("Recycle bin"),
    PHOTO("Photos"),
    VIDEO("Videos"),
    AUDIO("Music"),
    DOCUMENTS("Documents"),
    APK("APKs"),
    COMPRESSED("Compressed"),
    RECENT_FILES("Recent files"),
    QUICK_ACCESS("Quick access"),
    SMB("LAN"),
    REMOTE("Remote"),
    GOOGLE_DRIVE("Google Drive");

    /**
     * This is the display text, not name(). SMB shows as "LAN".
     */
    private final String name;

    StorageType(String name) {
        this.name = name;
    }

    /**
     * The display name of this kind of storage.
     */
    public String getName() {
        return name;
    }
}
