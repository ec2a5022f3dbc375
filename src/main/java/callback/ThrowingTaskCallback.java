package callback;

import archive.ArchiveFile;

/**
 * A task body that may throw, and may also report errors through the given callback.
 */
public interface ThrowingTaskCallback {
    void run(ArchiveFile metadata, ErrorCallback errorCallback) throws Exception;
}
