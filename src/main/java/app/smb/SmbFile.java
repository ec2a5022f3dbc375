package app.smb;

import ad.d_2;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.transport.TransportException;

import dc.b_2;
import dc.r_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;

import streams.SmbInputStream;
import streams.SmbOutputStream;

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

    /**
     * The source is opened for reading and must already exist. The destination is created, or
     * truncated if present (FILE_OVERWRITE_IF), before the copy.
     */
    public void copyTo(SmbFile smbFile) throws Buffer.BufferException, TransportException {
        d_2 file = getDiskShare().V0(getPath(), EnumSet.of(xb.a_2.GENERIC_READ), null, r_2.ALL, b_2.FILE_OPEN, null);
        try {
            // try-with-resources closes the destination before the outer code closes the source.
            try (d_2 destination = getDiskShare().V0(smbFile.getPath(), EnumSet.of(xb.a_2.GENERIC_ALL), null, r_2.ALL, b_2.FILE_OVERWRITE_IF, null)) {
                file.O0(destination);
            }
        } catch (Throwable th3) {
            try {
                file.close();
            } catch (Throwable th4) {
                th3.addSuppressed(th4);
            }
            throw th3;
        }
        file.close();
    }

    /**
     * FILE_OVERWRITE_IF truncates an existing file to zero bytes, so this also empties a file that
     * is already there.
     */
    public void createNewFile() {
        getDiskShare().V0(getPath(), EnumSet.of(xb.a_2.GENERIC_ALL), null, r_2.ALL, b_2.FILE_OVERWRITE_IF, null).close();
    }

    public void delete() {
        getDiskShare().Z0(getPath());
    }

    public long getSize() {
        return getDiskShare().F0(getPath()).b().a();
    }

    public InputStream openInputStream() {
        return new SmbInputStream(getDiskShare().V0(getPath(), EnumSet.of(xb.a_2.GENERIC_READ), null, r_2.ALL, b_2.FILE_OPEN, null));
    }

    public OutputStream openOutputStream() {
        return openOutputStreamAppend(false);
    }

    /**
     * Appending uses FILE_OPEN_IF, which keeps existing content and creates the file if it is
     * missing. Otherwise the file is created or truncated.
     */
    public OutputStream openOutputStreamAppend(boolean shouldAppend) {
        dc.b_2 disposition;
        if (!shouldAppend) {
            disposition = dc.b_2.FILE_OVERWRITE_IF;
        } else {
            disposition = dc.b_2.FILE_OPEN_IF;
        }
        return new SmbOutputStream(getDiskShare().V0(getPath(), EnumSet.of(xb.a_2.GENERIC_ALL), null, r_2.ALL, disposition, null), shouldAppend);
    }

    public SmbFile rename(String newName, boolean shouldReplace) {
        // The handle is closed whether the rename succeeds or fails. Close errors are recorded as
        // suppressed on the rename error.
        ad.b_2 diskEntry = getDiskShare().V0(getPath(), EnumSet.of(xb.a_2.GENERIC_ALL), null, r_2.ALL, b_2.FILE_OPEN, null);
        SmbFile renamed;
        try {
            String newToPath = getParent().getPath() + newName;
            diskEntry.c0(newToPath, shouldReplace);
            renamed = new SmbFile(getConnection(), newToPath);
        } catch (Throwable th) {
            try {
                diskEntry.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        diskEntry.close();
        return renamed;
    }
}
