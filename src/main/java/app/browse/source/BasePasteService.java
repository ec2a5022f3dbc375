/*
 * Base class for intent services that paste entries from one file source into a folder of another.
 * It keeps a cancel flag, an error message and counters in fields shared by every call on the
 * instance. pasteFiles handles each entry in one of four ways. Restores from the bin move local
 * paths back to their original places, and a move onto an entry already in the target either goes
 * to the recycle bin or does nothing. Directories are recreated under a unique name and filled
 * recursively, and files are streamed into a uniquely named child. Subclasses get progress through
 * onPasteProgress and decide how failures that involve a network source end, through
 * handlePasteError.
 */
package app.browse.source;

import android.app.IntentService;
import android.text.TextUtils;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.PasteFileService;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.apps.ResourceUtils;
import app.entry.FileInfo;
import app.file.FileBrowserUtils;
import app.files.ProgressListener;
import app.smb.SmbPathValidator;
import app.storage.StorageType;
import org.apache.commons.io.FilenameUtils;

import org.apache.commons.io.FileUtils;

public abstract class BasePasteService extends IntentService {
    /**
     * pasteFiles checks this before each entry and after each write, and the stream listener
     * checks it on every progress report.
     */
    protected boolean cancelled;
    /**
     * Holds the message of the last handled ESException, or null when the failure was of another
     * type.
     */
    protected String errorMessage;
    protected int failedCount;
    /**
     * Goes up once for each file written; directories, restores and entries sent to the bin aren't
     * counted.
     */
    protected int pastedCount;
    protected long pendingBytes;
    protected long totalBytes;

    public BasePasteService(String name) {
        super(name);
        this.totalBytes = 0;
        this.failedCount = 0;
        this.pastedCount = 0;
        this.pendingBytes = 0L;
        this.cancelled = false;
        this.errorMessage = null;
    }

    /**
     * Matches the exact file name, case-sensitive; an empty list gives false.
     */
    public static boolean containsName(ArrayList<FileInfo> files, String name) {
        Iterator<FileInfo> it = files.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().getFileName(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes an entry depth first, children before parent, and returns i plus the number of
     * entries deleted: a folder with two files, started at 0, returns 3. A link to a directory is
     * deleted as a single entry and is not descended into.
     */
    private int deleteRecursive(FileSource fileSource, FileInfo file, int i) throws Exception {
        if (file.isDirectory() && !file.isLink()) {
            List<FileInfo> listAndCache = fileSource.listAndCache(file);
            if (listAndCache != null) {
                Iterator<FileInfo> it = listAndCache.iterator();
                while (it.hasNext()) {
                    i = deleteRecursive(fileSource, it.next(), i);
                }
            }
        }
        fileSource.delete(file, false, true, false);
        return i + 1;
    }

    /**
     * Returns the first name not in files, adding a number that starts at 2. For a.txt, when a.txt
     * and a 2.txt exist, the loop tries a 2.txt, then a 3.txt, and returns a 3.txt. A folder Docs
     * next to an existing Docs becomes Docs 2, keeping any dot inside the name.
     */
    public static String uniqueName(FileInfo file, ArrayList<FileInfo> files) {
        String fileName;
        int i = 2;
        if (file.isDirectory()) {
            String baseName = file.getFileName();
            String candidate = baseName;
            while (containsName(files, candidate)) {
                candidate = baseName + " " + i;
                i++;
            }
            return candidate;
        }
        fileName = file.getFileName();
        String extension = FilenameUtils.getExtension(fileName);
        String baseName = TextUtils.isEmpty(extension) ? fileName : stripExtension(fileName);
        while (containsName(files, fileName)) {
            // A name without an extension is numbered whole; a name with one keeps the text
            // before the last dot.
            fileName = TextUtils.isEmpty(extension) ? baseName + " " + i : baseName + " " + i + "." + extension;
            i++;
        }
        return fileName;
    }

    /**
     * Returns the text before the last dot. archive.tar.gz gives archive.tar, while .hidden, name
     * without a dot and an empty input all give an empty string.
     */
    public static String stripExtension(String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            String substring = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : "";
            return !TextUtils.isEmpty(substring) ? substring : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Pastes each entry into the target folder and recurses into directories. It returns false on
     * cancel, also between entries, or on a handled error, and true when every entry is pasted.
     */
    protected boolean pasteFiles(PasteFileService.PasteSession session, ArrayList<FileInfo> files, FileInfo targetFolder, ArrayList<FileInfo> replacedFiles) {
        try {
            // This is checked before the target is listed, so a nested call made after a cancel
            // does no work.
            if (cancelled) {
                return false;
            }
            // The target is listed once per call and names created in the loop aren't added, so
            // uniqueName checks only against this snapshot.
            ArrayList<FileInfo> existing = session.destSystem.listAndCache(targetFolder);
            for (int index = 0; index < files.size() && !cancelled; index++) {
                FileInfo file = files.get(index);
                onPasteProgress(file.getFileName(), 0.0, file.getSize());
                boolean contains = existing.contains(file);
                // Restore works on local paths directly. A directory is copied and then deleted,
                // and a file is renamed only when nothing is at its original path; otherwise it
                // stays in the bin and the restore fails.
                if (session.skipTraverse) {
                    File destination = new File(file.getOriginalPath());
                    File source = new File(file.getPath());
                    if (source.isDirectory()) {
                        FileUtils.copyDirectory(source, destination);
                    } else if (!destination.exists()) {
                        source.renameTo(destination);
                    } else {
                        throw ESException.fileAlreadyExist(null, destination.getPath());
                    }
                    if (source.isDirectory()) {
                        // The copied directory is then removed from its old place, and the entry
                        // leaves both the source listing and its cache.
                        FileSource.deleteRecursively(source);
                    }
                    session.sourceSystem.removeEntry(file);
                    session.sourceSystem.cache.removeEntry(file);
                } else if (session.moving && contains) {
                    if (session.deleting) {
                        File destination = new File(FileBrowserUtils.recycleBinPath + "/" + file.getFileName());
                        File source = new File(file.getPath());
                        if (!destination.exists()) {
                            source.renameTo(destination);
                        }
                    }
                } else if (file.isDirectory()) {
                    // The new folder gets a unique name and is filled by a recursive call with no
                    // replaced list; a false result from that call stops the whole paste.
                    String name = uniqueName(file, existing);
                    FileInfo folder = session.destSystem.createDirectory(targetFolder, name, false);
                    if (folder != null) {
                        if (!pasteFiles(session, session.sourceSystem.listAndCache(file), folder, null)) {
                            return false;
                        }
                        // When replacing, the old same-named entry is deleted recursively and the
                        // new folder is renamed to the plain name, so the numbered name doesn't
                        // stay.
                        if (replacedFiles != null && replacedFiles.size() > 0) {
                            String fileName = file.getFileName();
                            // Replace the first existing entry with the same name
                            for (FileInfo replaced : replacedFiles) {
                                if (replaced.getFileName().equals(fileName)) {
                                    deleteRecursive(session.destSystem, replaced, 0);
                                    FileInfo entry = session.destSystem.getRootFile();
                                    session.destSystem.rename(folder, entry.setFileName(fileName), false, false);
                                    break;
                                }
                            }
                        }
                        // A moved folder is deleted from the source only after its contents were
                        // pasted.
                        if (session.moving) {
                            session.sourceSystem.delete(file, false, true, false);
                        } else if (session.skipTraverse) {
                            session.sourceSystem.afterRestore(file, false);
                        }
                    }
                } else {
                    String name = uniqueName(file, existing);
                    InputStream stream = session.sourceSystem.openStream(file);
                    FileInfo created = session.destSystem.buildChild(targetFolder, name);
                    // For an SMB target whose parent directory is empty, the built path is
                    // normalized first.
                    if (created.getParentDirectory().equals("") && created.getStorage().equals(StorageType.SMB)) {
                        created.setPath(SmbPathValidator.normalize(created.getPath()));
                    }
                    FileInfo written = session.destSystem.writeStream(session, stream, file, created, new PasteStreamProgress(stream, name, file));
                    stream.close();
                    onPasteProgress(name, 1.0, file.getSize());
                    if (written == null) {
                        throw ESException.fromException(new Exception(ResourceUtils.getStringRes(R.string.unknown_error)));
                    }
                    // If a cancel comes during the write, the partly written file is deleted
                    // before the call returns.
                    if (cancelled) {
                        session.destSystem.delete(written, true, false, false);
                        return false;
                    }
                    // A local result of zero bytes from a non-empty source counts as a failed
                    // copy. The result is deleted, any failure of that delete is ignored, and a
                    // partial-move error is raised.
                    if (written.exists() && written.isLocal() && written.getSize() == 0L && file.getSize() > 0L) {
                        try {
                            session.destSystem.delete(written, true, false, false);
                        } catch (Exception e) {
                        }
                        throw new ESException(ResourceUtils.getStringRes(R.string.files_partial_moved), false);
                    }
                    // The source of a move is deleted only once the written file exists.
                    if (written.exists() && session.moving) {
                        session.sourceSystem.delete(file, true, true, true);
                    }
                    if (written.exists()) {
                        // As for folders, the first same-named entry in the replaced list is
                        // deleted and the new file takes the plain name.
                        if (replacedFiles != null && replacedFiles.size() > 0) {
                            // Replace the first existing entry with the same name
                            for (FileInfo replaced : replacedFiles) {
                                if (replaced.getFileName().equals(file.getFileName())) {
                                    session.destSystem.delete(replaced, true, true, true);
                                    FileInfo entry = session.destSystem.getRootFile();
                                    session.destSystem.rename(written, entry.setFileName(file.getFileName()), true, false);
                                    break;
                                }
                            }
                        } else if (session.skipTraverse) {
                            session.sourceSystem.afterRestore(file, true);
                        }
                    }
                    pastedCount++;
                }
            }
            return !cancelled;
        } catch (Exception e) {
            // If neither side is a network source, the failure ends here: the message is kept only
            // for an ESException and the paste reports failure. Otherwise the subclass decides the
            // result.
            if (!(session.sourceSystem instanceof NetworkFileSource) && !(session.destSystem instanceof NetworkFileSource)) {
                if (e instanceof ESException) {
                    errorMessage = e.getMessage();
                } else {
                    errorMessage = null;
                }
                return false;
            }
            return handlePasteError(session);
        }
    }

    /**
     * Called on any failure when either side is a NetworkFileSource; pasteFiles returns its
     * result.
     */
    protected abstract boolean handlePasteError(PasteFileService.PasteSession pasteSession);

    /**
     * Receives progress for the named entry; pasteFiles itself passes 0.0 when an entry starts and
     * 1.0 after a file is written.
     */
    public abstract void onPasteProgress(String fileName, double progress, long size);

    /**
     * Passes write progress for one file to onPasteProgress, with the source file's size as the
     * size.
     */
    class PasteStreamProgress extends ProgressListener {
        final InputStream stream;
        final String fileName;
        final FileInfo file;
        final long totalSize;

        PasteStreamProgress(InputStream stream, String fileName, FileInfo file) {
            this.stream = stream;
            this.fileName = fileName;
            this.file = file;
            this.totalSize = file.getSize();
        }

        @Override
        public long getTotalSize() {
            return this.totalSize;
        }

        @Override
        public void onProgress(double progress) {
            // After a cancel, the listener closes the source stream instead of reporting progress;
            // a failure to close is only printed.
            if (BasePasteService.this.cancelled) {
                try {
                    this.stream.close();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            BasePasteService.this.onPasteProgress(this.fileName, progress, this.file.getSize());
        }
    }

}
