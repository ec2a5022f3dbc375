package guard;

import java.io.File;
import java.io.IOException;

/** Paths the app must never delete: the file-system root and the system's own folders. */
public class FileGuard {

    private static final String[] PROTECTED = {"/system", "/proc", "/dev", "/sys", "/vendor"};

    public static boolean isProtected(File file) {
        String path;
        try {
            // The canonical path resolves '..' and links, so '/sdcard/../system' still matches;
            // the absolute path is the fallback.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        if (path.equals("/")) {
            return true;
        }
        for (String root : PROTECTED) {
            // The '/' suffix keeps '/systemx' from counting as '/system'.
            if (path.equals(root) || path.startsWith(root + "/")) {
                return true;
            }
        }
        return false;
    }
}
