package mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import app.entry.FileInfo;

/**
 * Gives the MIME type of an entry from its extension; folders and unknown extensions give null.
 */
public class MimeResolver {
    private static final MimeResolver instance = new MimeResolver();

    public static MimeResolver getInstance() {
        return instance;
    }

    public String getMimeType(FileInfo file) {
        if (file == null || file.isDirectory() || file.getExtension() == null) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getExtension().toLowerCase(Locale.ROOT));
    }
}
