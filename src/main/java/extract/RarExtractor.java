/*
 * Extracts every entry of a RAR archive through junrar into the task's output location. It first
 * reports the total unpacked size to the monitor, then reports each entry's name and copies its
 * bytes, and stops early when the monitor reports cancellation. File writing goes through
 * ArchiveExtractor's outputFile and copy helpers, using the task's archive path and password.
 */
package extract;

import android.text.TextUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.extract.ArchiveExtractor;
import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;

/**
 * RAR archives (junrar). An encrypted archive without a password asks for one.
 */
public class RarExtractor extends ArchiveExtractor {

    public RarExtractor(ExtractService.ExtractTask task) {
        super(task);
    }

    @Override
    public void extract(ExtractService.ExtractProgressMonitor monitor) throws Exception {
        // The archive is opened with the task's password, which may be empty, and
        // try-with-resources closes it on an exception and on the early return for cancellation.
        try (Archive archive = new Archive(new File(task.archive.getPath()), task.password)) {
            // Either encryption flag with a null or empty password throws RequestPwdException so
            // the caller can ask for one; a non-empty password is passed on unchecked.
            if ((archive.isEncrypted() || archive.isPasswordProtected()) && TextUtils.isEmpty(task.password)) {
                throw new ESException.RequestPwdException(null);
            }
            long total = 0;
            // A first pass sums getFullUnpackSize over all headers, directories included, so the
            // monitor has a total before any bytes are copied.
            for (FileHeader header : archive.getFileHeaders()) total += header.getFullUnpackSize();
            monitor.setTotalBytes(total);
            for (FileHeader header : archive.getFileHeaders()) {
                // Cancellation is checked only between entries.
                if (monitor.isCancelled()) return;
                // Backslash separators become forward slashes, so an entry named "a\b.txt" maps to
                // folder a, file b.txt.
                String name = header.getFileName().replace('\\', '/');
                monitor.setFileName(name);
                if (header.isDirectory()) {
                    outputFile(name).mkdirs();
                    continue;
                }
                try (InputStream in = archive.getInputStream(header);
                     OutputStream out = new FileOutputStream(outputFile(name))) {
                    copy(in, out, monitor);
                }
            }
        }
    }
}
