/*
 * Builds the storage cards shown to the user. Local volumes come from the app's external files
 * folders, are measured with StatFs and are cached in a static field until init() clears it.
 * Google Drive accounts are read fresh from the database on every call. In both lists, size holds
 * the used bytes and modifiedTime the total bytes. The class also supplies fixed MIME type lists
 * for archives, documents and video.
 */
package app.explorer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import cv.x.file.manager.fileexplorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import model.FileGroup;

import app.core.StorageLocation;
import app.storage.StorageType;
import app.storage2.FileManagerDatabase;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * The mounted storage volumes (kept until init() is called again, e.g. when a USB drive goes) and
 * the MIME types of the media categories.
 */
public class FileTypes {
    /**
     * Shared by all callers and guarded by the class lock through the synchronized methods; null
     * means the list has not been built yet or was cleared.
     */
    private static List<FileGroup> storages;

    public static synchronized void init() {
        storages = null;
    }

    /**
     * Primary storage first, then each removable volume; size holds the used bytes, modifiedTime
     * the total bytes, selected marks a removable volume.
     */
    public static synchronized List<FileGroup> getStorages(Context context) {
        // Returns the cached list itself, not a copy, so any change a caller makes is seen by
        // every later caller until init() runs.
        if (storages != null) return storages;
        ArrayList<FileGroup> list = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 0; i < dirs.length; i++) {
            String path;
            // Index 0 of getExternalFilesDirs is the primary volume, so its root is taken from
            // Environment instead of being cut out of the app folder path.
            if (i == 0) {
                path = Environment.getExternalStorageDirectory().getPath();
            } else if (dirs[i] == null) {
                continue;
            } else {
                path = dirs[i].getPath();
                // Cuts off the app's own folder to get the volume root:
                // "/storage/ABCD-1234/Android/data/pkg/files" becomes "/storage/ABCD-1234".
                int data = path.indexOf("/Android/data");
                if (data > 0) path = path.substring(0, data);
            }
            FileGroup volume = new FileGroup();
            volume.setPath(path);
            volume.setTitle(new File(path).getName());
            // The selected field is reused to mark a removable volume, which is every index after
            // 0.
            volume.setSelected(i > 0);
            volume.setType(i > 0 ? R.drawable.ic_storage_sd : R.drawable.ic_storage_phone);
            try {
                StatFs stat = new StatFs(path);
                // Example: a 64 GB volume with 40 GB free gets modifiedTime 64 GB and size 24 GB.
                volume.setModifiedTime(stat.getTotalBytes());
                volume.setSize(stat.getTotalBytes() - stat.getAvailableBytes());
            } catch (IllegalArgumentException e) {
                // a volume that cannot be measured is listed with no sizes
            }
            list.add(volume);
        }
        storages = list;
        return storages;
    }

    /**
     * The saved Google Drive accounts as storage cards: size holds the used bytes and modifiedTime
     * the total, from the quota that DriveStorage.fetchQuota stored.
     */
    public static List<FileGroup> getCloudStorages(Context context) {
        // Every Drive card gets the same used and total figures, 0 by default, because the
        // settings hold a single quota pair for all accounts.
        SharedPreferences settings = AppConfig.getInstance().getSettings();
        List<FileGroup> list = new ArrayList<>();
        for (StorageLocation account : new FileManagerDatabase(context).getCloudConnections(StorageType.GOOGLE_DRIVE)) {
            FileGroup card = new FileGroup();
            card.setTitle(account.getDisplayName());
            card.setPath(account.getAccountId());
            card.setType(R.drawable.ftpserver_ic);
            card.setSize(settings.getLong("DEVISE_DRIVE_USED", 0));
            card.setModifiedTime(settings.getLong("DEVISE_DRIVE_TOTAL", 0));
            // With location set, SourceFactory.toLocation(FileGroup) returns this account instead
            // of building a local volume from the path, which here holds the account id.
            card.location = account;
            list.add(card);
        }
        return list;
    }

    /**
     * Both aliases return the same cached volume list as getStorages.
     */
    public static List<FileGroup> getStorageList(Context context) {
        return getStorages(context);
    }

    public static List<FileGroup> getStorageRoots(Context context) {
        return getStorages(context);
    }

    public static List<String> getArchiveMimeTypes() {
        // Arrays.asList returns a new fixed-size list on each call, so callers cannot add elements
        // to it or remove them.
        return Arrays.asList("application/zip", "application/x-zip-compressed", "application/x-rar-compressed",
                "application/vnd.rar", "application/x-7z-compressed", "application/x-tar", "application/gzip",
                "application/x-gzip", "application/x-bzip2", "application/java-archive");
    }

    public static List<String> getDocumentMimeTypes() {
        return Arrays.asList("application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet",
                "application/vnd.oasis.opendocument.presentation", "application/rtf", "text/plain", "text/csv",
                "text/html", "text/xml");
    }

    public static HashSet<String> getVideoMimeTypes() {
        // A new HashSet is built on each call, so a caller can change its own copy without
        // affecting other callers.
        return new HashSet<>(Arrays.asList("video/mp4", "video/3gpp", "video/3gpp2", "video/webm", "video/x-matroska",
                "video/x-msvideo", "video/avi", "video/quicktime", "video/mpeg", "video/x-flv", "video/x-ms-wmv",
                "video/mp2t"));
    }
}
