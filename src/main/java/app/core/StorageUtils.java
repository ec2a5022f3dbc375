package app.core;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.saf.DocumentFileResolver;

/**
 * Direct file access checks, with the SAF (DocumentFile) fallback for paths that cannot be written
 * directly, such as SD-card paths.
 */
public class StorageUtils {

    public static boolean isReadable(File file) {
        return file.canRead();
    }

    /** A missing file counts as writable when its folder is. */
    public static boolean isWritable(File file) {
        // An existing file answers for itself. A missing one needs a writable parent, and a path
        // with no parent counts as not writable.
        if (file.exists()) return file.canWrite();
        File parent = file.getParentFile();
        return parent != null && parent.canWrite();
    }

    /** The document for the file inside a granted tree, created there if it is missing; null without access. */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        DocumentFileResolver resolver = DocumentFileResolver.getInstance();
        DocumentFile document = resolver.findDocument(file.getPath());
        if (document != null) return document;
        // Only one level is created. If the parent folder is itself missing from the tree, the
        // result is null.
        DocumentFile parent = resolver.findDocument(file.getParent());
        if (parent == null) return null;
        return isDirectory ? parent.createDirectory(file.getName())
                : parent.createFile("application/octet-stream", file.getName());
    }
}
