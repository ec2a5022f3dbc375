/*
 * Classifies a local java.io.File as a plain file, a directory or a link to either, by comparing
 * its canonical and absolute paths.
 */
package app.entry;

import java.io.File;
import java.io.IOException;

/**
 * IO File
 */
public class LocalFileInfo extends FileInfo {

    private static boolean isSymbolicLink(File file) {
        try {
            File canon;
            if (file.getParent() == null) {
                canon = file;
            } else {
                File canonDir = file.getParentFile().getCanonicalFile();
                canon = new File(canonDir, file.getName());
            }
            // Canonicalizing the parent first means only the last path component is tested; if
            // resolving it still changes the path, that component is a link. A bare name uses the
            // file as it is, and an IOException counts as not a link.
            return !canon.getCanonicalPath().equals(canon.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
    }

    public static FileType getFileType(File file) {
        boolean isSymbolicLink = LocalFileInfo.isSymbolicLink(file);
        boolean isDirectory = file.isDirectory();
        if (isSymbolicLink) {
            return isDirectory ? FileType.DIRECTORY_LINK : FileType.FILE_LINK;
        }
        if (isDirectory) {
            return FileType.DIRECTORY;
        } else {
            return FileType.FILE;
        }
    }


}
