package app.drive;

import com.google.api.services.drive.model.File;

/**
 * Google Drive helpers: folders are the files with the Drive folder MIME type.
 */
public class DriveUtils {

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /**
     * A null MIME type gives false, since the constant is the receiver of equals.
     */
    public static boolean isFolder(File file) {
        return FOLDER_MIME_TYPE.equals(file.getMimeType());
    }

    public static String getFolderMimeType() {
        return FOLDER_MIME_TYPE;
    }
}
