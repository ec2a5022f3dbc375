package mime;

import android.webkit.MimeTypeMap;

import app.entry.FileInfo;

import java.util.Locale;

/**
 * Gives the MIME type of an entry: the one it carries, else the one its file extension maps to
 * (null when unknown).
 */
public class MimeResolver {
    private static MimeResolver instance;

    public static synchronized MimeResolver getInstance() {
        if (instance == null) instance = new MimeResolver();
        return instance;
    }

    public String getMimeType(FileInfo fileInfo) {
        // A type the entry carries wins; an empty one counts as none.
        if (fileInfo.getMimeType() != null && fileInfo.getMimeType().length() > 0) return fileInfo.getMimeType();
        // Folders get no type from their name, so a folder called 'photos.jpg' gets none.
        if (fileInfo.isDirectory()) return null;
        String name = fileInfo.getFileName() != null ? fileInfo.getFileName() : fileInfo.getPath();
        return getMimeType(name);
    }

    public static String getMimeType(String name) {
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        // No dot, or a trailing dot as in 'notes.', gives null.
        if (dot < 0 || dot == name.length() - 1) return null;
        // Lower-cased so 'PHOTO.JPG' maps the same as 'photo.jpg'.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
