/*
 * Runs each rename, hide or create on a new background thread and reports the result through an
 * OperationCallback method called on that thread, so callers must switch to the UI thread
 * themselves. Each operation tries its routes in a fixed order: the name check, the OTG document,
 * the existence check, a plain java.io call, a shell command when root is allowed, and last the
 * granted document tree from DocumentFileResolver.
 */
package app.core;

import android.app.Activity;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

import app.file.FileKind;
import app.saf.DocumentFileResolver;
import cv.x.file.manager.fileexplorer.exceptions.RootNotPermittedException;

/**
 * Renames, hides (a rename to a dot name) and creates files off the main thread, directly, as root,
 * on OTG storage or through a granted document tree, and reports through an OperationCallback.
 */
public class FileOperations {

    /**
     * Each branch of an operation calls one of these methods and returns; onFinished carries the
     * success flag, and the other methods mean the operation stopped before any change was made.
     */
    public interface OperationCallback {
        void onInvalidName(DirectoryReader file);

        void onRenamePermissionRequired(DirectoryReader source, DirectoryReader target);

        void onFileExists(DirectoryReader file);

        void onFinished(DirectoryReader file, boolean success);

        void onCreatePermissionRequired(DirectoryReader file);
    }

    /** The last segment of the path as typed: "folder/" (an empty name) has none. */
    private static boolean isValidName(DirectoryReader file) {
        // Takes the text after the last '/': "/sdcard/a/b.txt" gives "b.txt" (valid), while
        // "/sdcard/a/" gives "" and "/sdcard/.." gives ".." (both invalid).
        String name = file.getPath().substring(file.getPath().lastIndexOf('/') + 1);
        return name.length() > 0 && !name.equals(".") && !name.equals("..") && !name.contains("/");
    }

    public static void rename(final DirectoryReader source, final DirectoryReader target, final boolean root,
                              final Activity activity, final OperationCallback callback) {
        new Thread(() -> {
            if (!isValidName(target)) {
                callback.onInvalidName(target);
                return;
            }
            // OTG paths skip the existence check and report only whether the document was found
            // and renamed.
            if (source.isOtgFile()) {
                DocumentFile file = FileUtils.findOtgFile(source.getPath(), activity, false);
                callback.onFinished(target, file != null && file.renameTo(target.getName()));
                return;
            }
            File from = new File(source.getPath());
            File to = new File(target.getPath());
            // An existing target stops the operation here, before the direct, root or
            // document-tree attempts are tried.
            if (to.exists()) {
                callback.onFileExists(target);
                return;
            }
            if (from.renameTo(to)) {
                callback.onFinished(target, true);
                return;
            }
            if (root) {
                try {
                    // Both paths are shell-escaped, and success is reported whenever
                    // runRootCommand does not throw RootNotPermittedException.
                    FileUtils.runRootCommand("mv " + FileUtils.escapeShell(source.getPath()) + " "
                            + FileUtils.escapeShell(target.getPath()));
                    callback.onFinished(target, true);
                } catch (RootNotPermittedException e) {
                    callback.onFinished(target, false);
                }
                return;
            }
            // The document is renamed to the target's last segment only, so this route keeps the
            // file in its current folder.
            DocumentFile document = DocumentFileResolver.getInstance().findDocument(source.getPath());
            if (document == null) {
                callback.onRenamePermissionRequired(source, target);
                return;
            }
            callback.onFinished(target, document.renameTo(target.getName()));
        }).start();
    }

    public static void hide(DirectoryReader source, DirectoryReader target, boolean root,
                            Activity activity, OperationCallback callback) {
        // Hiding is a rename whose target already carries the dot name, so it goes through every
        // step and callback of rename.
        rename(source, target, root, activity, callback);
    }

    public static void create(final DirectoryReader file, final Activity activity, final boolean root,
                              final OperationCallback callback) {
        new Thread(() -> {
            if (!isValidName(file)) {
                callback.onInvalidName(file);
                return;
            }
            if (file.getMode() == FileKind.OTG) {
                // Success here is only whether findOtgFile returns a document when it is called
                // with true as its last argument.
                callback.onFinished(file, FileUtils.findOtgFile(file.getPath(), activity, true) != null);
                return;
            }
            File target = new File(file.getPath());
            if (target.exists()) {
                callback.onFileExists(file);
                return;
            }
            try {
                // If createNewFile returns false (the file already exists by now) or throws, the
                // code falls through to the root and document-tree attempts.
                if (target.createNewFile()) {
                    callback.onFinished(file, true);
                    return;
                }
            } catch (IOException e) {
                // not writable directly: root or a granted document tree below
            }
            if (root) {
                try {
                    FileUtils.runRootCommand("touch " + FileUtils.escapeShell(file.getPath()));
                    callback.onFinished(file, true);
                } catch (RootNotPermittedException e) {
                    callback.onFinished(file, false);
                }
                return;
            }
            DocumentFile parent = DocumentFileResolver.getInstance().findDocument(target.getParent());
            if (parent == null) {
                callback.onCreatePermissionRequired(file);
                return;
            }
            // The file is created in the parent's granted tree under its bare name, with a generic
            // binary MIME type.
            callback.onFinished(file, parent.createFile("application/octet-stream", target.getName()) != null);
        }).start();
    }
}
