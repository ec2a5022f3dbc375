/*
 * Represents a file on an SMB share and creates, copies, deletes, renames and sizes it and opens
 * streams on it. Operations that need a handle open their own through the share. The stream
 * methods pass the handle to SmbInputStream or SmbOutputStream, and the other methods close it
 * before returning.
 */
package app.smb;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.File;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.transport.TransportException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;

public final class SmbFile extends SmbEntry {
    public SmbFile(DelayedSmbConnection share, String path) {
        super(share, path);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SmbFile) {
            return getUncPath().equals(((SmbFile) obj).getUncPath());
        }
        return false;
    }

    public void copyTo(SmbFile smbFile) throws Buffer.BufferException, TransportException {
        File file = getDiskShare().openFile(getPath(), EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        try {
            // The destination is created or truncated and then closed by try-with-resources. The
            // source handle is closed by hand on both the success and failure paths, and a close
            // failure is kept as suppressed.
            try (File destination = getDiskShare().openFile(smbFile.getPath(), EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null)) {
                file.remoteCopyTo(destination);
            }
        } catch (Throwable e) {
            try {
                file.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        file.close();
    }

    public void createNewFile() {
        // Opening with FILE_OVERWRITE_IF and closing at once creates an empty file, or empties an
        // existing one.
        getDiskShare().openFile(getPath(), EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null).close();
    }

    public void delete() {
        getDiskShare().rm(getPath());
    }

    public long getSize() {
        // The end-of-file value is the file's length in bytes.
        return getDiskShare().getFileInformation(getPath()).getStandardInformation().getEndOfFile();
    }

    public InputStream openInputStream() {
        return new SmbInputStream(getDiskShare().openFile(getPath(), EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null));
    }

    public OutputStream openOutputStream() {
        return openOutputStreamAppend(false);
    }

    public OutputStream openOutputStreamAppend(boolean shouldAppend) {
        SMB2CreateDisposition disposition;
        // Without append the file is created or truncated; with append, FILE_OPEN_IF keeps
        // existing content and creates the file only if it is missing.
        if (!shouldAppend) {
            disposition = SMB2CreateDisposition.FILE_OVERWRITE_IF;
        } else {
            disposition = SMB2CreateDisposition.FILE_OPEN_IF;
        }
        return new SmbOutputStream(getDiskShare().openFile(getPath(), EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, disposition, null), shouldAppend);
    }

    public SmbFile rename(String newName, boolean shouldReplace) {
        DiskEntry diskEntry = getDiskShare().openFile(getPath(), EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        SmbFile renamed;
        try {
            // As with directories, the file stays in its parent: "docs/a.txt" renamed to "b.txt"
            // becomes "docs/b.txt".
            String newToPath = isRoot() ? newName : getParent().getPath() + "/" + newName;
            diskEntry.rename(newToPath, shouldReplace);
            renamed = new SmbFile(getConnection(), newToPath);
        } catch (Throwable e) {
            try {
                diskEntry.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        diskEntry.close();
        return renamed;
    }
}
