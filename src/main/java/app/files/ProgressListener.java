package app.files;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

/**
 * Receives the progress (0..1) of a stream copy or a Drive upload, and the transfer speed measured
 * from it every getInterval() milliseconds.
 */
public abstract class ProgressListener implements MediaHttpUploaderProgressListener {
    // false keeps the source stream open after StreamCopier.copyStream (e.g. an archive entry)
    public boolean closeInput = true;
    protected long total;
    private long lastTime;
    private double lastBytes;
    protected double speed;

    public long getTotal() {
        // getTotal, getTotalBytes and getTotalSize chain down to total, so a subclass may override
        // any one of them.
        return getTotalBytes();
    }

    public long getTotalBytes() {
        return getTotalSize();
    }

    public long getTotalSize() {
        return total;
    }

    public long getInterval() {
        return 1000;
    }

    public void onProgress(double progress) {
        long now = System.currentTimeMillis();
        double bytes = progress * getTotal();
        // The first call only records a baseline; no speed is reported yet.
        if (lastTime == 0) {
            lastTime = now;
            lastBytes = bytes;
        } else if (now - lastTime >= getInterval()) {
            // E.g. from 1,000,000 to 3,000,000 bytes in 2000 ms gives 1,000,000 B/s. Math.max
            // keeps the divisor at least 1 ms.
            onSpeedChanged((bytes - lastBytes) * 1000d / Math.max(1, now - lastTime));
            lastTime = now;
            lastBytes = bytes;
        }
    }

    /** Called with the bytes per second seen since the last call; listeners that show it override this. */
    public void onSpeedChanged(double bytesPerSecond) {
        speed = bytesPerSecond;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        // Other upload states, such as initiation, do not report progress.
        if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS
                || uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_COMPLETE) {
            onProgress(uploader.getProgress());
        }
    }
}
