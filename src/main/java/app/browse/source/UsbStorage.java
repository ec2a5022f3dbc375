/*
 * Presents a USB volume reached through the Storage Access Framework as a file source.
 * findDocument resolves each path to a DocumentFile for this location and throws fileNotFound when
 * the resolver gives null. Create, rename and write act on documents. fillNode then copies a
 * document's URI, name, size, time and type into the FileInfo, so afterwards a node's path is a
 * document URI string. Changes are pushed to the media scanner or removed from the media store.
 * Copy and paste between sources are refused, and folder listing goes through FileSearcher in
 * scanDocuments.
 */
package app.browse.source;

import android.net.Uri;

import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.files.FileSearcher;
import app.files.ProgressListener;
import app.files.StreamCopier;
import media.scan.MediaScanner;
import media.scan.MediaStoreUtils;
import androidx.documentfile.provider.DocumentFile;
import mime.MimeResolver;
import app.storage.StorageType;
import app.file.FileBrowserUtils;
import app.saf.DocumentFileResolver;
import app.core.StorageLocation;
import app.entry.FileInfo;
import app.entry.FileListState;

public class UsbStorage extends FileSource {
    private StorageLocation config;
    /**
     * Created on demand by scanDocuments and set back to null after each successful scan.
     */
    FileSearcher scanner;

    public UsbStorage(StorageLocation location) {
        super(location);
        this.config = location;

        pushHistory(new FileInfo()
                .setPath(location.getPath())
                .setKey(location.getPath())
                .setFileName(location.getDisplayName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(location.getType()));
    }

    /**
     * The location's own path maps to the tree URI saved under the location's name; any other
     * node's path is already a document URI string and is parsed as-is.
     */
    private Uri toUri(FileInfo fileNode) {

        String configPath = config.getPath();
        String nodePath = fileNode.getPath();

        String path = nodePath.equals(configPath) ? FileBrowserUtils.getSavedTreeUri(config.getName()) : fileNode.getPath();
        return Uri.parse(path
        );
    }


    /**
     * Creates the folder inside the document resolved from the node's parent directory, fills the
     * node from the new document and schedules a media scan. A null result from createDirectory
     * throws createFolderError.
     */
    @Override
    public boolean mkdir(FileInfo fileNode) throws Exception {
        DocumentFile dir = findDocument(fileNode.getParentDirectory()).createDirectory(fileNode.getFileName());
        if (dir != null) {
            fillNode(dir, fileNode);
            MediaScanner.getInstance().scheduleScan(fileNode);
            return true;
        }

        throw ESException.createFolderError(fileNode.getFileName(), null);
    }

    @Override
    public boolean touch(FileInfo fileNode) throws Exception {

        DocumentFile parentDir = findDocument(fileNode.getParentDirectory());
        // The new file's MIME type comes from MimeResolver for this node, and its display name is
        // the node's file name.
        DocumentFile file = parentDir.createFile(MimeResolver.getInstance().getMimeType(fileNode), fileNode.getFileName());

        if (file != null) {
            fillNode(file, fileNode);
            MediaScanner.getInstance().scheduleScan(fileNode);
            return true;
        }

        throw ESException.createFileError(fileNode.getPath(), null);
    }


    /**
     * Copying into this source is refused by returning false.
     */
    @Override
    public boolean copyFile(FileInfo sourceNode, FileInfo targetDir) throws Exception {
        return false;
    }

    /**
     * Directories cannot be written and throw fileNotFound. A file is opened through the app's
     * ContentResolver on its document URI.
     */
    @Override
    public OutputStream openOutputStream(FileInfo fileNode) throws Exception {
        if (fileNode.isDirectory()) {
            throw ESException.fileNotFound(fileNode.getPath());
        }

        DocumentFile source = findDocument(fileNode.getPath());
        if (source == null) {
            throw ESException.fileNotFound(fileNode.getFileName());
        }

        return AppConfig.getInstance().getContentResolver().openOutputStream(source.getUri());
    }

    /**
     * Renames the source document to the target's file name; only that name is used, and the
     * target path serves just for the collision check. On success the source's document fills
     * targetDir.
     */
    @Override
    public boolean moveFile(FileInfo sourceNode, FileInfo targetDir, boolean isMove) throws Exception {
        DocumentFile target = findDocument(targetDir.getPath());
        if (target != null && target.exists()) {
            throw ESException.fileAlreadyExist(null, targetDir.getFileName());
        }
        DocumentFile source = findDocument(sourceNode.getPath());
        if (source.renameTo(targetDir.getFileName())) {
            fillNode(source, targetDir);

            // With isMove set, the old media-store row is deleted; otherwise the old path is
            // rescanned. The new path is scanned in both cases.
            if (isMove) {
                MediaStoreUtils.deleteItem(sourceNode);
            } else MediaScanner.getInstance().scanFile(sourceNode, sourceNode.isDirectory());
            MediaScanner.getInstance().scanFile(targetDir, targetDir.isDirectory());
            return true;
        }

        throw ESException.renameError(targetDir.getFileName(), null);
    }

    /**
     * Forces the caller's state to show hidden entries before scanning, so this flag is changed on
     * the passed object.
     */
    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileState) throws Exception {
        fileState.setShowHidden(true);
        return scanDocuments(fileState);
    }


    /**
     * Creates the target file with touch (which throws rather than returning false), writes the
     * input through a buffered stream and refreshes the node from the new document. It then
     * schedules a media scan. Any failure is rethrown via ESException.fromException.
     */
    @Override
    public FileInfo writeStream(PasteFileService.PasteSession session, InputStream in, FileInfo fileNode, FileInfo targetDir, ProgressListener listener) throws Exception {
        try {
            targetDir = touch(targetDir) ? targetDir : null;
            OutputStream out = new BufferedOutputStream(openOutputStream(targetDir));
            StreamCopier.copyStream(in, out, listener);
            fillNode(findDocument(targetDir.getPath()), targetDir);
            MediaScanner.getInstance().scheduleScan(targetDir);
            return targetDir;
        } catch (Exception e) {
            throw ESException.fromException(e);
        }
    }

    /**
     * Resolves the current folder, then lets FileSearcher collect documents using the state's root
     * path and view options, and converts each one with fillNode. If the folder cannot be
     * resolved, the thrown fileNotFound carries the search query as its argument.
     */
    public ArrayList<FileInfo> scanDocuments(FileListState fileState) throws Exception {
        if (scanner == null) {
            scanner = new FileSearcher();
        }

        ArrayList<FileInfo> fileNodes = new ArrayList<>();
        ArrayList<DocumentFile> fileEntries = new ArrayList<>();
        DocumentFile folder = findDocument(fileState.getCurrentFolder().getPath());
        if (folder == null) {
            throw ESException.fileNotFound(fileState.getSearchQuery());
        }

        scanner.searchTree(fileEntries, folder, fileState.getRootPath(), fileState.getViewOptions());
        for (DocumentFile tree : fileEntries) {
            FileInfo fileNode = new FileInfo();
            fillNode(tree, fileNode);
            fileNodes.add(fileNode);
        }
        // The scanner is discarded after a successful scan, so the next call builds a new one. If
        // an exception escapes, the existing scanner is kept and reused.
        scanner = null;

        return fileNodes;
    }


    /**
     * Directories get size 0. The extension and parent directory are both set to the parent
     * document's URI string. getParentFile can be null, for example at a tree root, and those two
     * fields are then left unchanged.
     */
    public void fillNode(DocumentFile file, FileInfo fileNode) {
        fileNode.setKey(file.getUri().toString())
                .setPath(file.getUri().toString())
                .setFileName(file.getName())
                .setSize(file.isDirectory() ? 0L : file.length())
                .setModifiedTime(file.lastModified())
                .setStorage(StorageType.USB)
                .setSizeLabel(file.getType())
                .setIncludeHidden(false)
                .setType(file.isDirectory() ? FileInfo.FileType.DIRECTORY : FileInfo.FileType.FILE);

        if (file.getParentFile() != null)
            fileNode.setExtension(file.getParentFile().getUri().toString())
                    .setParentDirectory(file.getParentFile().getUri().toString());

    }

    /**
     * Returns the document itself, or null when it cannot be resolved.
     */
    @Override
    public DocumentFile getLocalFile(FileInfo fileNode) {
        try {
            return findDocument(fileNode.getPath());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the document for the node's parent directory, or null when it cannot be resolved.
     */
    @Override
    public DocumentFile getLocalFolder(FileInfo fileNode) {
        try {
            return findDocument(fileNode.getParentDirectory());
        } catch (Exception e) {
            return null;
        }
    }

    public DocumentFile findDocument(String path) throws Exception {
        DocumentFile document = DocumentFileResolver.getInstance().resolve(config, path);
        if (document == null) {
            throw ESException.fileNotFound(path);
        }

        return document;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


    /**
     * Pasting from this source is refused by returning false.
     */
    @Override
    public boolean canPaste(FileInfo source, FileInfo destDir) throws Exception {
        return false;
    }

    /**
     * Deletes the document and throws deleteFailed when delete returns false.
     */
    @Override
    public void deleteContents(FileInfo fileNode, boolean updateMedia, boolean allowDelete) throws Exception {
        DocumentFile file = findDocument(fileNode.getPath());
        if (!file.delete()) {
            throw ESException.deleteFailed(fileNode.getFileName(), null);
        }
        // A media-store cleanup is done only when updateMedia is set; the document itself is deleted
        // either way.
        if (updateMedia) {
            MediaStoreUtils.deleteItem(fileNode);
        }
    }

    @Override
    public void removeEntry(FileInfo fileNode) throws Exception {

    }


    /**
     * Reports Long.MAX_VALUE, the same unknown-size value SmbStorage returns when free space
     * cannot be read.
     */
    @Override
    public long getSize(FileInfo fileNode) {
        return Long.MAX_VALUE;
    }

    /**
     * Opens the document through the ContentResolver and skips offset bytes when offset is
     * positive. Every failure, including fileNotFound from findDocument, is rethrown as
     * unknownError.
     */
    @Override
    public InputStream openStreamAt(FileInfo fileNode, long offset) throws Exception {
        try {
            DocumentFile document = findDocument(fileNode.getPath());
            InputStream stream = AppConfig.getInstance().getContentResolver().openInputStream(document.getUri());
            if (offset > 0) stream.skip(offset);
            return stream;
        } catch (Exception e) {
            throw ESException.unknownError(e);
        }
    }

    @Override
    public FileInfo getRootFile() {
        return new FileInfo().setStorage(StorageType.USB);
    }

    @Override
    public String getSourceName() {
        return config.getDisplayName();
    }


    @Override
    public Uri getUri(FileInfo identifier) {
        return toUri(identifier);
    }


    /**
     * Defers to the node's own existence flag without consulting the volume.
     */
    @Override
    public boolean exists(FileInfo identifiableNode) {
        return identifiableNode.exists();
    }

    /**
     * Lists only the direct children of the resolved document, with no hidden-entry filter. A null
     * result from listFiles gives an empty list.
     */
    @Override
    public ArrayList<FileInfo> listRaw(FileInfo node) throws Exception {
        ArrayList<FileInfo> nodes = new ArrayList<>();
        DocumentFile parent = findDocument(node.getPath());
        DocumentFile[] subs = parent.listFiles();
        if (subs != null) {
            for (DocumentFile file : subs) {
                FileInfo fileNode = new FileInfo();
                fillNode(file, fileNode);

                nodes.add(fileNode);
            }
        }

        return nodes;
    }
}
