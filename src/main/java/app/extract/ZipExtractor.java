/*
 * Unpacks a zip archive entry by entry through zip4j. The password is applied before the headers
 * are read, and the uncompressed sizes of all headers give the monitor its total. Each file entry
 * is then streamed to its own output file. An encrypted archive with an empty or null password
 * fails before any file is written or any total is set.
 */
package app.extract;

import android.text.TextUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import cv.x.file.manager.fileexplorer.system.exception.ESException;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;

/**
 * zip, jar and apk archives (zip4j 1.3). An encrypted archive without a password asks for one;
 * a wrong password ends in ZipException code 5 (WRONG_PASSWORD).
 */
public class ZipExtractor extends ArchiveExtractor {

    public ZipExtractor(ExtractService.ExtractTask task) {
        super(task);
    }

    @Override
    public void extract(ExtractService.ExtractProgressMonitor monitor) throws Exception {
        ZipFile zipFile = new ZipFile(task.archive.getPath());
        if (zipFile.isEncrypted()) {
            if (TextUtils.isEmpty(task.password)) throw new ESException.RequestPwdException(null);
            zipFile.setPassword(task.password);
        }
        List<?> headers = zipFile.getFileHeaders();
        long total = 0;
        for (Object header : headers) total += ((FileHeader) header).getUncompressedSize();
        monitor.setTotalBytes(total);
        for (Object item : headers) {
            // Checked between entries; copy also checks per buffer, so cancelling can leave the
            // current file partial.
            if (monitor.isCancelled()) return;
            FileHeader header = (FileHeader) item;
            monitor.setFileName(header.getFileName());
            if (header.isDirectory()) {
                new File(task.destination.getPath(), header.getFileName()).mkdirs();
                continue;
            }
            ZipInputStream in = zipFile.getInputStream(header);
            try (OutputStream out = new FileOutputStream(outputFile(header.getFileName()))) {
                copy(in, out, monitor);
            } finally {
                // In zip4j, close(true) skips the CRC check, so an entry cut short by cancelling
                // does not fail on its checksum, while a fully read entry is still checked.
                in.close(monitor.isCancelled());
            }
        }
    }
}
