/*
 * Exposes an SMB share as a file source. Each operation builds an SmbFile or SmbDirectory handle
 * for a node's path on the shared connection and acts on the share. Mkdir, touch, move and delete
 * then query the share again to confirm the change before trusting it. fillNode copies the share's
 * metadata into the caller's FileInfo, and failures in the mapped paths pass through
 * toStorageException so callers get ESException forms. Files can also be cached under the app's
 * external cache directory. exists and getUri accept such a cached copy only when its length
 * equals the node's recorded size.
 */
package app.browse.source;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.common.SMBException;
import com.hierynomus.smbj.common.SMBRuntimeException;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import app.files.ProgressListener;
import app.files.StreamCopier;
import app.storage.StorageType;
import app.file.FileBrowserUtils;
import app.core.StorageLocation;
import app.apps.ResourceUtils;
import app.smb.DelayedSmbConnection;
import app.smb.SmbDirectory;
import app.smb.SmbFile;
import app.smb.SmbPathValidator;
import app.smb.SmbEntry;
import app.entry.FileInfo;
import app.entry.FileListState;

public class SmbStorage extends FileSource implements NetworkFileSource {
    private int timeout = 1000;
    /**
     * Shared by every handle this class creates; each SmbFile and SmbDirectory is built on it.
     */
    public DelayedSmbConnection connection;
    /**
     * The mount location; its path is the share root and its name keys the local cache folder.
     */
    StorageLocation config;

    public SmbStorage(DelayedSmbConnection connection, StorageLocation mountLocation) {
        super(mountLocation);
        this.config = mountLocation;
        this.connection = connection;

        // Seeds the navigation history with a directory entry for the share root, named after the
        // share (or "SMB" when that lookup fails).
        pushHistory(new FileInfo()
                .setPath(mountLocation.getPath())
                .setKey(mountLocation.getPath())
                .setFileName(getRootName())
                .setType(FileInfo.FileType.DIRECTORY)
                .setStorage(mountLocation.getType()));
    }

    /**
     * Returns the entry's name without the trailing "/" that directory names carry, so "docs/"
     * becomes "docs". Any failure, including a failed directory check, yields null.
     */
    private String getPathName(SmbFile file) {
        String name = null;

        try {
            name = file.getName();
            if (file.directoryExists() && name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
        } catch (Exception e) {
            // A null name makes isVisible hide the entry and leaves fillNode with a null file
            // name.
            name = null;
        }

        return name;
    }

    /**
     * Names the root after the share in the mount path. If the handle cannot be built or read, it
     * falls back to the literal "SMB" so the history entry always has a label.
     */
    private String getRootName() {
        try {
            SmbFile smbFile = new SmbFile(connection, config.getPath());
            return smbFile.getShareName();
        } catch (Exception e) {
            return "SMB";
        }
    }

    /**
     * Labels the cache folder: the location's name, or its type's enum name when the name is
     * empty.
     */
    private String getRootLabel() {
        String name = config.getName();
        if (TextUtils.isEmpty(name))
            name = config.getType().name();

        return name;
    }

    /**
     * Translates share, connection and URL errors into ESException forms. fileInfo supplies the
     * path for connection errors, and any other exception becomes unknownError.
     */
    static Exception toStorageException(Exception e, FileInfo fileInfo) {
        // SMBApiException is tested before SMBRuntimeException because it is a subclass of it in
        // smbj; swapping the two tests would send API errors to directoryError.
        if (e instanceof SMBApiException) {
            return ESException.fromMessage(e);
        } else if (e instanceof SMBRuntimeException) {
            return ESException.directoryError(e);
        } else if (e instanceof SMBException) {
            return ESException.connectionError(fileInfo.getPath(), e);
        } else if (e instanceof MalformedURLException) {
            return ESException.connectionError(fileInfo.getPath(), e);
        }

        return ESException.unknownError(e);
    }


    /**
     * Hides entries whose name cannot be read or is empty, and names ending in "$", the SMB
     * convention for hidden and administrative shares.
     */
    private boolean isVisible(SmbFile node) {
        String path = getPathName(node);
        if (TextUtils.isEmpty(path)) {
            return false;
        } else if (path.endsWith("$")) {
            return false;
        }
        return true;
    }


    /**
     * Creates the folder through the share's disk API, then confirms it exists before refreshing
     * dirNode from the share. If the folder is still missing, it throws createFolderError.
     * Exceptions inside the try are mapped through toStorageException.
     */
    @Override
    public boolean mkdir(FileInfo dirNode) throws Exception {
        try {
            SmbDirectory smbFile = new SmbDirectory(connection, dirNode.getPath());
            smbFile.getDiskShare().mkdir(smbFile.getPath());
            if (smbFile.exists()) {
                fillNode(dirNode, new SmbFile(connection, dirNode.getPath()));
                return true;
            }
        } catch (Exception e) {
            throw toStorageException(e, dirNode);
        }

        // Thrown outside the try, so this error reaches the caller without being remapped.
        throw ESException.createFolderError(dirNode.getPath(), null);
    }

    /**
     * Creates an empty file and confirms it exists before filling fileNode. If the file is still
     * missing, it throws createFileError.
     */
    @Override
    public boolean touch(FileInfo fileNode) throws Exception {
        try {
            SmbFile smbFile = new SmbFile(connection, fileNode.getPath());
            smbFile.createNewFile();
            if (smbFile.exists()) {
                fillNode(fileNode, smbFile);
                return true;
            }
        } catch (Exception e) {
            throw toStorageException(e, fileNode);
        }

        throw ESException.createFileError(fileNode.getPath(), null);
    }

    /**
     * Delegates to canPaste, which performs the server-side copy and returns true or throws.
     */
    @Override
    public boolean copyFile(FileInfo sourceNode, FileInfo targetDir) throws Exception {
        return canPaste(sourceNode, targetDir);
    }

    /**
     * Rejects a path that is an existing directory by throwing fileNotFound. Otherwise it returns
     * the share's output stream for that path.
     */
    @Override
    public OutputStream openOutputStream(FileInfo fileNode) throws Exception {
        SmbFile smbFile = new SmbFile(connection, fileNode.getPath());
        if (smbFile.directoryExists()) {
            throw ESException.fileNotFound(fileNode.getPath());
        }
        return smbFile.openOutputStream();
    }

    /**
     * Renames on the share and then verifies that the source is gone and the destination exists;
     * either failure throws renameErrorPaths. targetDir is mutated: its path is normalized, then
     * fillNode replaces its fields with the new entry's metadata. Errors thrown inside the try,
     * including the ESException values raised here, are passed through toStorageException.
     */
    @Override
    public boolean moveFile(FileInfo sourceNode, FileInfo targetDir, boolean isMove) throws Exception {
        try {
            if (sourceNode.isDirectory()) {
                targetDir.setPath(SmbPathValidator.normalize(targetDir.getPath()));
                SmbDirectory smbNode = new SmbDirectory(connection, sourceNode.getPath());
                SmbEntry destNode = new SmbDirectory(connection, targetDir.getPath());
                if (destNode.exists()) {
                    throw ESException.renameError(ResourceUtils.getStringRes(R.string.already_dir_exist), null);
                }
                // The replace flag passed is destNode.exists(), which is false at this point
                // because an existing destination was already rejected above.
                smbNode.rename(destNode.getName(), destNode.exists());

                if (smbNode.exists() || !destNode.exists()) {
                    throw ESException.renameErrorPaths(sourceNode.getPath(), targetDir.getPath(), null);
                }

                fillNode(targetDir, new SmbFile(connection, destNode.getPath()));
                return true;
            } else if (sourceNode.isFile()) {
                targetDir.setPath(SmbPathValidator.normalize(targetDir.getPath()));
                SmbFile smbNode = new SmbFile(connection, sourceNode.getPath());
                SmbFile destNode = new SmbFile(connection, targetDir.getPath());
                if (destNode.exists()) {
                    throw ESException.renameError(ResourceUtils.getStringRes(R.string.already_exist), null);
                }
                smbNode.rename(destNode.getName(), destNode.exists());

                if (smbNode.exists() || !destNode.exists()) {
                    throw ESException.renameErrorPaths(sourceNode.getPath(), targetDir.getPath(), null);
                }

                fillNode(targetDir, destNode);
                return true;
            }
        } catch (Exception e) {
            throw toStorageException(e, sourceNode);
        }

        // Reached only for nodes that are neither directory nor file; the result then just echoes
        // isMove.
        return isMove;
    }

    /**
     * Returns a new empty list; the share's entries are produced by listRaw.
     */
    @Override
    public ArrayList<FileInfo> listChildren(FileListState fileState) throws Exception {
        return new ArrayList<>();
    }


    /**
     * Writes into targetDir's path via openOutputStream, copies the input with progress reports,
     * then refreshes targetDir from the share. Unlike the other operations, any failure prints the
     * stack trace and returns null instead of throwing.
     */
    @Override
    public FileInfo writeStream(PasteFileService.PasteSession session, InputStream in, FileInfo fileNode, FileInfo targetDir, ProgressListener listener) throws Exception {
        try {
            OutputStream out = openOutputStream(targetDir);
            StreamCopier.copyStream(in, out, listener);
            fillNode(targetDir, new SmbFile(connection, targetDir.getPath()));
            return targetDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Copies an SMB entry's metadata into fileNode. The key and path are the SMB path joined with
     * "/" by FileBrowserUtils.joinPath. The extension field receives the full path, and the size
     * label receives the MIME type from FileBrowserUtils.getMimeType.
     */
    public void fillNode(FileInfo fileNode, SmbFile smbNode) {
        String path = FileBrowserUtils.joinPath(smbNode.getPath(), "/");
        fileNode.setKey(path)
                .setExtension(smbNode.getPath())
                .setParentDirectory(smbNode.getParent().getPath())
                .setPath(path)
                .setFileName(getPathName(smbNode))
                .setModifiedTime(smbNode.getLastWriteTime().toEpochMillis())
                .setStorage(StorageType.SMB)
                .setSizeLabel(FileBrowserUtils.getMimeType(smbNode.getPath()));

        // Size and type each sit in their own try, so a failed query leaves that field unchanged
        // while the rest is still filled.
        try {
            fileNode.setSize(smbNode.getSize());
        } catch (Exception e) {
        }

        try {
            fileNode.setType(smbNode.directoryExists() ? FileInfo.FileType.DIRECTORY : FileInfo.FileType.FILE);
        } catch (Exception e) {
        }
    }

    /**
     * The cached copy is the node's file name inside getLocalFolder's folder. If the folder is
     * null, the resulting exception is caught and null is returned.
     */
    @Override
    public File getLocalFile(FileInfo fileNode) {
        try {
            File key = getLocalFolder(fileNode);
            return new File(key.getAbsolutePath(), fileNode.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds cacheRoot/md5(root label)/cacheKey in the first external cache directory and creates
     * the root if it is missing. An exception at this level returns null; a failure to create the
     * ".nomedia" marker is ignored.
     */
    @Override
    public File getLocalFolder(FileInfo fileNode) {
        try {
            File cacheRoot = ContextCompat.getExternalCacheDirs(AppConfig.getInstance())[0];
            if (!cacheRoot.exists()) {
                cacheRoot.mkdirs();
            }
            try {
                // A ".nomedia" file tells Android media scanners to skip the cached copies in this
                // directory.
                File nomediaMark = new File(cacheRoot, ".nomedia");
                if (!nomediaMark.exists()) {
                    nomediaMark.createNewFile();
                }
            } catch (IOException ignored) {
            }
            return new File(cacheRoot, FileBrowserUtils.md5(getRootLabel()) + File.separator + fileNode.getCacheKey());
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Copies the source to the destination path on the server with copyTo. It returns true on
     * success; on failure it throws the mapped exception.
     */
    @Override
    public boolean canPaste(FileInfo source, FileInfo destDir) throws Exception {
        try {
            SmbFile smbNode = new SmbFile(connection, source.getPath());
            smbNode.copyTo(new SmbFile(connection, destDir.getPath()));
            return true;
        } catch (Exception e) {
            throw toStorageException(e, source);
        }
    }

    /**
     * Deletes a directory or a file on the share, then queries existence again. If the entry is
     * still present, it throws deleteFailed, which is itself passed through toStorageException.
     */
    @Override
    public void deleteContents(FileInfo fileNode, boolean updateMedia, boolean allowDelete) throws Exception {
        try {

            if (fileNode.isDirectory()) {
                SmbDirectory dirNode = new SmbDirectory(connection, fileNode.getPath());
                dirNode.delete();

                if (dirNode.exists()) {
                    throw ESException.deleteFailed(fileNode.getPath(), null);
                }
            }

            if (fileNode.isFile()) {
                SmbFile smbNode = new SmbFile(connection, fileNode.getPath());
                smbNode.delete();
                if (smbNode.exists()) {
                    throw ESException.deleteFailed(fileNode.getPath(), null);
                }
            }
        } catch (Exception e) {
            throw toStorageException(e, fileNode);
        }
    }

    /**
     * Drops the local cached copy, then its folder, but only when exists() reports a complete
     * cached file. Errors are ignored. File.delete does not remove a folder that still has
     * contents.
     */
    @Override
    public void removeEntry(FileInfo fileNode) throws Exception {
        try {
            if (exists(fileNode)) {
                File file = getLocalFile(fileNode);
                file.delete();
                File folder = getLocalFolder(fileNode);
                folder.delete();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long getSize(FileInfo fileNode) {
        try {
            // The free space of the share, as every source reports it for a paste's check.
            return new SmbFile(connection, fileNode.getPath()).getDiskShare().getShareInformation().getFreeSpace();
        } catch (Exception e) {
            // An unreadable free space is reported as Long.MAX_VALUE rather than 0, so callers see
            // it as unknown instead of full.
            return Long.MAX_VALUE;
        }
    }

    /**
     * Opens the file from its start and skips offset bytes when offset is positive; zero or a
     * negative offset reads from the beginning.
     */
    @Override
    public InputStream openStreamAt(FileInfo fileNode, long offset) throws Exception {
        try {
            InputStream stream = new SmbFile(connection, fileNode.getPath()).openInputStream();
            if (offset > 0) stream.skip(offset);
            return stream;
        } catch (Exception e) {
            throw toStorageException(e, fileNode);
        }
    }

    /**
     * Returns a blank FileInfo; the share root is the entry pushed in the constructor.
     */
    @Override
    public FileInfo getRootFile() {
        return new FileInfo();
    }

    /**
     * Returns the share name like getRootName, but yields null instead of "SMB" when it cannot be
     * read.
     */
    @Override
    public String getSourceName() {
        try {
            SmbFile smbFile = new SmbFile(connection, config.getPath());
            return smbFile.getShareName();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns a file Uri only for a complete cached copy; otherwise it returns null.
     */
    @Override
    public Uri getUri(FileInfo identifier) {
        if (exists(identifier)) {
            return Uri.fromFile(getLocalFile(identifier));
        }
        return null;
    }

    /**
     * Only a non-directory whose cached file exists with the same length as the node's size
     * counts. For example, a 2048-byte node with a 2048-byte cache gives true, while a 1024-byte
     * partial cache gives false.
     */
    @Override
    public boolean exists(FileInfo identifiableNode) {
        File cacheKey = getLocalFile(identifiableNode);
        return !identifiableNode.isDirectory()
                && cacheKey != null
                && cacheKey.isFile()
                && cacheKey.exists()
                && (identifiableNode.getSize() == cacheKey.length());
    }

    /**
     * Lists the directory on the share and re-wraps each entry as an SmbFile. It drops hidden
     * names through isVisible and fills a FileInfo for each remaining entry.
     */
    @Override
    public ArrayList<FileInfo> listRaw(FileInfo node) throws Exception {
        ArrayList<FileInfo> nodes = new ArrayList<>();
        try {
            SmbDirectory dir = new SmbDirectory(connection, node.getPath());
            List<SmbEntry> files = dir.listAll();

            for (SmbEntry file : files) {
                SmbFile smbNode = new SmbFile(connection, file.getPath());
                if (!isVisible(smbNode))
                    continue;

                FileInfo fileNode = new FileInfo();
                fillNode(fileNode, smbNode);

                // fillNode always sets the storage to SMB, so in practice only files get their
                // path normalized; directories keep the joined path.
                if (fileNode.isFile() && fileNode.getStorage().equals(StorageType.SMB))
                    fileNode.setPath(SmbPathValidator.normalize(fileNode.getPath()));

                nodes.add(fileNode);
            }
            return nodes;
        } catch (Exception e) {
            throw toStorageException(e, node);
        }
    }
}
