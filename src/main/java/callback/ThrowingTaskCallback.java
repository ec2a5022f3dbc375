/*
 * Runs a task for one file and may throw; failures can also go through errorCallback.
 */
package callback;

import app.entry.FileInfo;

public interface ThrowingTaskCallback {
    void run(FileInfo metadata, ErrorCallback errorCallback) throws Exception;
}
