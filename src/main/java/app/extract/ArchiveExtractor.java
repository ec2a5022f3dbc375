package app.extract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cv.x.file.manager.fileexplorer.system.service.ExtractService;

/**
 * Unpacks the task's archive (a local file) into the task's destination folder, reporting each
 * entry name and the bytes written to the monitor, and stopping when the monitor is cancelled.
 */
public abstract class ArchiveExtractor {
    protected final ExtractService.ExtractTask task;

    public ArchiveExtractor(ExtractService.ExtractTask task) {
        this.task = task;
    }

    public abstract void extract(ExtractService.ExtractProgressMonitor monitor) throws Exception;

    /** The output file of an entry, with its parent folders created. */
    protected File outputFile(String entryName) {
        // The result of the parent's mkdirs is ignored. A folder that already exists also gives
        // false.
        File out = new File(task.destination.getPath(), entryName);
        File parent = out.getParentFile();
        if (parent != null) parent.mkdirs();
        return out;
    }

    protected void copy(InputStream in, OutputStream out, ExtractService.ExtractProgressMonitor monitor) throws IOException {
        // Copies in 64 KiB chunks, checking cancel before each read. A cancel stops within one
        // chunk and leaves the partial file behind.
        byte[] buffer = new byte[64 * 1024];
        int len;
        // The loop ends at the end of the stream (-1) and also on a zero-length read.
        while (!monitor.isCancelled() && (len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            monitor.addBytes(len);
        }
    }
}
