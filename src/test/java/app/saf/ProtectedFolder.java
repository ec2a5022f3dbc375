package app.saf;

import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.security.Permission;

/**
 * Host stand-in for the device's storage rules, which a host that runs the tests as root does not
 * have: a folder that the app's own process may not write (on a device, a system folder or one
 * that only the storage provider may write). A java.io write in it fails with the error the
 * device gives ("Permission denied"), unless the documents provider (the system) makes it; another
 * process, such as the root shell, is not bound. Tests protect() a folder and release() it.
 */
public class ProtectedFolder extends SecurityManager {

    private final String folder;

    private ProtectedFolder(File folder) {
        // The trailing slash limits the match to paths inside the folder: the folder itself, and a
        // sibling whose name only begins the same (".photos2" for ".photos"), stay writable.
        this.folder = folder.getAbsolutePath() + "/";
    }

    public static void protect(File folder) {
        System.setSecurityManager(new ProtectedFolder(folder));
    }

    public static void release() {
        // Lifts every check at once, not only this folder's.
        System.setSecurityManager(null);
    }

    @Override
    public void checkPermission(Permission permission) {
        // Only actions naming "write" are refused; reads and deletes always pass.
        if (permission instanceof FilePermission && permission.getActions().contains("write")
                && permission.getName().startsWith(folder) && !byProvider()) {
            ProtectedFolder.<RuntimeException>refuse(new IOException(permission.getName() + ": Permission denied"));
        }
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
        checkPermission(permission);
    }

    private boolean byProvider() {
        // Any DocumentsProvider subclass on the current call stack lets the write through, even
        // when the app itself called into the provider.
        for (Class<?> caller : getClassContext()) {
            if (DocumentsProvider.class.isAssignableFrom(caller)) return true;
        }
        return false;
    }

    /** Throws the IOException that the file call declares, as the device's refusal does. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void refuse(Throwable error) throws E {
        throw (E) error;
    }
}
