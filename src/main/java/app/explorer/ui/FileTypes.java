package app.explorer.ui;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cv.x.file.manager.fileexplorer.R;
import model.FileGroup;

/**
 * The mounted storages (internal first, then removable volumes) with their used and total bytes,
 * and the MIME types of the archive, document and video categories.
 */
public class FileTypes {

    private static List<FileGroup> storages;

    /** Drops the cached storage list, so the next call reads the mounted volumes again. */
    public static synchronized void init() {
        storages = null;
    }

    /** Each entry: path, used bytes in size, total bytes in modifiedTime, icon in type, selected = removable. */
    public static synchronized List<FileGroup> getStorages(Context context) {
        if (storages == null) {
            storages = new ArrayList<>();
            storages.add(toStorage(Environment.getExternalStorageDirectory(), false));
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] == null) continue;
                String path = dirs[i].getPath();
                int app = path.indexOf("/Android/data/");
                storages.add(toStorage(new File(app > 0 ? path.substring(0, app) : path), true));
            }
        }
        return new ArrayList<>(storages);
    }

    public static List<FileGroup> getStorageList(Context context) {
        return getStorages(context);
    }

    public static List<FileGroup> getStorageRoots(Context context) {
        return getStorages(context);
    }

    private static FileGroup toStorage(File root, boolean removable) {
        FileGroup storage = new FileGroup();
        storage.setPath(root.getPath());
        storage.setTitle(root.getName());
        long total = root.getTotalSpace();
        storage.setModifiedTime(total);
        storage.setSize(total - root.getFreeSpace());
        storage.setSelected(removable);
        storage.setType(removable ? R.drawable.ic_sd_storage : R.drawable.ic_internal_storage);
        return storage;
    }

    public static List<String> getArchiveMimeTypes() {
        return Arrays.asList("application/zip", "application/x-zip-compressed", "application/x-rar-compressed",
                "application/vnd.rar", "application/x-7z-compressed", "application/x-tar", "application/gzip",
                "application/x-gzip", "application/java-archive");
    }

    public static List<String> getDocumentMimeTypes() {
        return Arrays.asList("application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.oasis.opendocument.text", "application/rtf", "text/plain", "text/html",
                "text/csv");
    }

    public static HashSet<String> getVideoMimeTypes() {
        return new HashSet<>(Arrays.asList("video/mp4", "video/3gpp", "video/x-matroska", "video/webm",
                "video/avi", "video/x-msvideo", "video/quicktime", "video/mpeg", "video/x-flv", "video/x-ms-wmv"));
    }
}
