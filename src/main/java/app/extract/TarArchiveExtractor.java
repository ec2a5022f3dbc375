/*
 * Unpacks a tar archive, gunzipping it first when the archive name ends in ".gz", by reading it
 * twice. The first pass reads headers only, to sum the entry sizes into the monitor's total. The
 * second pass reads a fresh stream and writes each entry. open is called once per pass, and
 * try-with-resources closes each stream before the next step.
 */
package app.extract;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cv.x.file.manager.fileexplorer.system.service.ExtractService;

/**
 * .tar and .tar.gz archives (commons-compress). The entry sizes are summed in a first pass, so
 * progress is counted against the unpacked total.
 */
public class TarArchiveExtractor extends ArchiveExtractor {

    public TarArchiveExtractor(ExtractService.ExtractTask task) {
        super(task);
    }

    private TarArchiveInputStream open() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(task.archive.getPath()));
        if (task.archive.getFileName().toLowerCase().endsWith(".gz")) in = new GzipCompressorInputStream(in);
        return new TarArchiveInputStream(in);
    }

    @Override
    public void extract(ExtractService.ExtractProgressMonitor monitor) throws Exception {
        long total = 0;
        // This pass only reads headers; asking for the next entry moves the stream past the
        // current entry's data.
        try (TarArchiveInputStream tar = open()) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) total += entry.getSize();
        }
        monitor.setTotalBytes(total);
        try (TarArchiveInputStream tar = open()) {
            TarArchiveEntry entry;
            // Cancellation is checked here once per entry and inside copy once per buffer, so a
            // cancel can stop mid-entry and leave that output file partly written.
            while ((entry = tar.getNextTarEntry()) != null && !monitor.isCancelled()) {
                monitor.setFileName(entry.getName());
                if (entry.isDirectory()) {
                    outputFile(entry.getName()).mkdirs();
                    continue;
                }
                try (OutputStream out = new FileOutputStream(outputFile(entry.getName()))) {
                    // copy reads from the tar stream itself, which returns only the current
                    // entry's bytes and then reports the end, so each output file receives exactly
                    // one entry.
                    copy(tar, out, monitor);
                }
            }
        }
    }
}
