/*
 * Maps file system paths onto Storage Access Framework documents. A path is matched to the first
 * persisted write grant whose tree covers it, then walked name by name from the tree root with
 * findFile. The create, rename, move and delete helpers all go through this lookup and turn a
 * missing document or a refused operation into an ESException. Every lookup reads the current
 * grants from the content resolver.
 */
package app.saf;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.core.StorageLocation;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.exception.ESFPermissionException;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Storage Access Framework access to files that java.io cannot write: a path is looked up in the
 * document trees whose permission the user granted (persisted URI permissions).
 */
public class DocumentFileResolver {

    private static DocumentFileResolver instance;

    public static DocumentFileResolver getInstance() {
        if (instance == null) instance = new DocumentFileResolver();
        return instance;
    }

    private Context context() {
        return AppConfig.getContext();
    }

    /** The file system path of a granted tree, e.g. "primary:DCIM" -> /storage/emulated/0/DCIM. */
    private static String treePath(Uri treeUri) {
        // A tree document id has the form volume:relative-path, and an id without a colon gives
        // null. For example, id 1234-ABCD:Music maps to /storage/1234-ABCD/Music, and an empty
        // part after the colon maps to the volume root.
        String id = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = id.indexOf(':');
        if (colon < 0) return null;
        String volume = id.substring(0, colon);
        String root = "primary".equals(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        String rest = id.substring(colon + 1);
        return rest.isEmpty() ? root : root + "/" + rest;
    }

    private Uri findTree(String path) {
        for (UriPermission permission : context().getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) continue;
            String root = treePath(permission.getUri());
            // Matching on root + "/" stops a tree at /storage/emulated/0/DCIM from claiming
            // /storage/emulated/0/DCIMX. The first matching grant wins, even if a deeper tree also
            // holds the path.
            if (root != null && (path.equals(root) || path.startsWith(root + "/"))) {
                return permission.getUri();
            }
        }
        return null;
    }

    /** The document at the path, or null when no granted tree holds it or it does not exist. */
    public DocumentFile findDocument(String path) {
        Uri tree = findTree(path);
        if (tree == null) return null;
        DocumentFile document = DocumentFile.fromTreeUri(context(), tree);
        // treePath(tree) is non-null here because findTree only returns trees it could map. For
        // /storage/emulated/0/DCIM/a/b.jpg under the DCIM tree, relative is /a/b.jpg; splitting it
        // gives "", "a" and "b.jpg", and the empty piece is skipped.
        String relative = path.substring(treePath(tree).length());
        for (String name : relative.split("/")) {
            if (name.isEmpty()) continue;
            document = document.findFile(name);
            if (document == null) return null;
        }
        return document;
    }

    private DocumentFile findParent(FileInfo file) throws ESException {
        // The parent directory must itself resolve through a granted tree; otherwise the entry is
        // reported as access denied.
        DocumentFile parent = findDocument(new File(file.getPath()).getParent());
        if (parent == null) throw ESException.accessDenied(null);
        return parent;
    }

    public DocumentFile createDirectory(FileInfo file) throws Exception {
        DocumentFile created = findParent(file).createDirectory(file.getFileName());
        if (created == null) throw ESException.createFolderError(file.getPath(), null);
        return created;
    }

    public DocumentFile createFile(FileInfo file) throws Exception {
        // Created with the generic binary MIME type.
        DocumentFile created = findParent(file).createFile("application/octet-stream", file.getFileName());
        if (created == null) throw ESException.createFileError(file.getPath(), null);
        return created;
    }

    /** The existing document of the entry, or a new empty one. */
    public DocumentFile createDocumentFile(FileInfo file) throws Exception {
        DocumentFile document = findDocument(file.getPath());
        // Creates the file only when the lookup finds nothing. That also happens when no tree
        // holds the path, and in that case createFile throws access denied.
        return document != null ? document : createFile(file);
    }

    public void renameEntry(FileInfo source, FileInfo target) throws Exception {
        DocumentFile document = findDocument(source.getPath());
        if (document == null || !document.renameTo(target.getFileName())) {
            throw ESException.renameErrorPaths(source.getPath(), target.getPath(), null);
        }
    }

    public void moveEntry(FileInfo source, FileInfo target) throws Exception {
        DocumentFile document = findDocument(source.getPath());
        DocumentFile from = findDocument(new File(source.getPath()).getParent());
        DocumentFile to = findDocument(new File(target.getPath()).getParent());
        if (document == null || from == null || to == null) throw ESException.accessDenied(null);
        // moveDocument moves between two parent documents, so the parents of both source and
        // target must resolve. A null result is reported as a rename failure.
        Uri moved = DocumentsContract.moveDocument(context().getContentResolver(), document.getUri(), from.getUri(), to.getUri());
        if (moved == null) throw ESException.renameErrorPaths(source.getPath(), target.getPath(), null);
        // moveDocument keeps the original name, so a different target name needs a separate rename
        // of the moved document.
        if (!target.getFileName().equals(source.getFileName())) {
            DocumentFile.fromSingleUri(context(), moved).renameTo(target.getFileName());
        }
    }

    public void deleteEntry(FileInfo file) throws Exception {
        DocumentFile document = findDocument(file.getPath());
        if (document == null || !document.delete()) throw ESException.deleteFailed(file.getPath(), null);
    }

    /** A document of a USB tree: the location's own path stands for the saved tree URI. */
    public DocumentFile resolve(StorageLocation location, String path) {
        // Only the location's root path is swapped for the tree URI saved under its name; any
        // other path must already be a tree URI string.
        String uri = path.equals(location.getPath()) ? FileBrowserUtils.getSavedTreeUri(location.getName()) : path;
        if (uri == null) return null;
        return DocumentFile.fromTreeUri(context(), Uri.parse(uri));
    }

    /** Throws when no granted tree lets the app write at the path. */
    public void requestAccess(String path) throws ESFPermissionException {
        if (findTree(path) == null) throw new ESFPermissionException(path);
    }
}
