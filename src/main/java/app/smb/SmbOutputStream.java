package app.smb;

import com.hierynomus.smbj.share.File;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes an open SMB file (from its end when appending); closing the stream also closes the file
 * handle.
 */
public class SmbOutputStream extends FilterOutputStream {
    private final File file;

    public SmbOutputStream(File file, boolean append) {
        super(file.getOutputStream(append));
        this.file = file;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The whole range goes in one write. FilterOutputStream's default would pass it one byte
        // at a time through write(int).
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // The SMB handle is closed even when flushing or closing the stream throws.
            file.close();
        }
    }
}
