package app.files;

import cv.x.file.manager.fileexplorer.system.service.CompressService;
import cv.x.file.manager.fileexplorer.system.service.ExtractService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copier utility
 */
public class StreamCopier
{
    /**
     * Copies all bytes from input stream to output stream, then closes the output stream
     * and, unless the listener keeps it open, the input stream.
     */
    public static void copyStream(InputStream source, OutputStream dest, ProgressListener progressListener) throws IOException
    {
        // Progress is reported after each chunk as the bytes copied divided by getTotal; for
        // example, 51200 of 204800 bytes gives 0.25.
        try
        {
            // 100 KiB buffer.
            byte[] buf = new byte[1024 * 100];
            int bytesRead;
            long all = 0;
            while ((bytesRead = source.read(buf)) != -1)
            {
                dest.write(buf, 0, bytesRead);
                all += bytesRead;
                if (progressListener != null)
                {
                    // If getTotal is 0, the ratio is infinite or NaN and is passed on unchanged.
                    progressListener.onProgress(all / (double) progressListener.getTotal());

                    if(progressListener instanceof ExtractService.ExtractProgressMonitor)
                    {
                        ExtractService.ExtractProgressMonitor progressMonitor = (ExtractService.ExtractProgressMonitor) progressListener;
                        progressMonitor.addBytes(bytesRead);
                        if (progressMonitor.isCancelled())
                        {
                            // cancelled: skip the flush, streams are still closed below
                            return;
                        }
                    }
                    else if(progressListener instanceof CompressService.CompressProgressListener)
                    {
                        CompressService.CompressProgressListener progressMonitor = (CompressService.CompressProgressListener) progressListener;
                        if (progressMonitor.isCancelled())
                        {
                            // Cancelling returns before the flush, so the output may be
                            // incomplete, but the finally block still closes the streams.
                            return;
                        }
                    }

                }
            }
            // A failed flush or close (a full disk) reaches the caller, so a cut-short copy is not
            // taken as done; the close below is then a no-op.
            dest.flush();
            dest.close();
        }
        finally
        {
            try
            {
                dest.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                // The input is closed unless a listener sets closeInput to false, which lets
                // callers reuse a stream such as an archive entry.
                if (progressListener == null || progressListener.closeInput)
                {
                    source.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
