package app.smb;

import com.hierynomus.smbj.share.File;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads an open SMB file; closing the stream also closes the file handle.
 */
public class SmbInputStream extends FilterInputStream {
    private final File file;

    public SmbInputStream(File file) {
        super(file.getInputStream());
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // The SMB handle is closed even when closing the stream throws.
            file.close();
        }
    }
}
