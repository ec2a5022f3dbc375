package app.imageloader;

/**
 * Receives the running byte count of an upload against its total length.
 */
public interface UploadProgressListener {
    /**
     * Both counts are in bytes; transferred grows towards total.
     */
    void onProgress(long transferred, long total);
}
