package app.browse.source;

import android.os.Environment;

import java.io.File;

import model.FileGroup;

import app.core.StorageLocation;
import app.drive.DriveStorage;
import app.entry.FileInfo;
import app.storage.StorageType;

/**
 * Builds the FileSource for a StorageLocation according to its StorageType, and the root entry and
 * locations that the sources and their callers start from.
 */
public class SourceFactory {

    /**
     * The root entry's key equals its path, as fillFileInfo does for listed entries.
     */
    public static FileInfo rootNode(StorageLocation location) {
        return new FileInfo()
                .setPath(location.getPath())
                .setKey(location.getPath())
                .setFileName(location.getName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType());
    }

    public static FileSource create(StorageLocation location) {
        switch (location.getType()) {
            // EXTERNAL gets the SAF-backed source. Any type not listed here, INTERNAL included,
            // gets a LocalFileSystem.
            case EXTERNAL: return new FallbackFileSource(location);
            case ROOT: return new RootFileSystem(location);
            case HIDDEN_FILES: return new HiddenFileSystem(location);
            case RECYCLE_VIEW: return new RecycleBinFileSystem(location);
            case PHOTO: return new PhotosSource(location);
            case VIDEO: return new VideoStorage(location);
            case AUDIO: return new AudioFolderSource(location);
            case DOCUMENTS: return new DocumentsSource(location);
            case APK: return new ApkFolderSource(location);
            case COMPRESSED: return new CompressedFolderSource(location);
            case RECENT_FILES: return new RecentFilesSource(location);
            case QUICK_ACCESS: return new QuickAccessSource(location);
            case USB: return new UsbStorage(location);
            case SMB: return new SmbFileSystem(location);
            case GOOGLE_DRIVE: return new DriveStorage(location);
            default: return new LocalFileSystem(location);
        }
    }

    /** The path of the internal storage. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static LocalFileSystem getLocalFileSystem() {
        return new LocalFileSystem(new StorageLocation(StorageType.INTERNAL, getRootPath(), null));
    }

    /** The SAF-backed source of the location, or of the internal storage when it is null. */
    public static FallbackFileSource getFallbackSource(StorageLocation location) {
        // A null location falls back to the internal storage path, with type EXTERNAL.
        if (location == null) location = new StorageLocation(StorageType.EXTERNAL, getRootPath(), null);
        return new FallbackFileSource(location);
    }

    /** The root of the storage volume that holds the path. */
    public static String toPath(String path) {
        // The loop climbs until the parent is "/storage" or the next step would reach "/". For
        // example, "/storage/card/DCIM/a.jpg" gives "/storage/card", and "/data/x/y" gives
        // "/data".
        if (path.startsWith(getRootPath())) return getRootPath();
        File volume = new File(path);
        while (volume.getParentFile() != null && volume.getParentFile().getParentFile() != null
                && !"/storage".equals(volume.getParent())) {
            volume = volume.getParentFile();
        }
        return volume.getAbsolutePath();
    }

    /** The location of a volume root: the internal storage or an external (SD card) volume. */
    public static StorageLocation toLocation(String volumePath) {
        // This is an exact string match, so the same path with a trailing slash is treated as
        // EXTERNAL.
        StorageType type = volumePath.equals(getRootPath()) ? StorageType.INTERNAL : StorageType.EXTERNAL;
        return new StorageLocation(type, volumePath, null);
    }

    /** The location of a storage card: a volume from the volume list, or the card's own (a cloud account). */
    public static StorageLocation toLocation(FileGroup volume) {
        // A card that carries its own location, such as a cloud account, keeps it; otherwise the
        // location is built from the volume path.
        if (volume.location != null) return volume.location;
        return toLocation(volume.getPath());
    }
}
