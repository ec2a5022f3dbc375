/*
 * Error callback that also receives a file source once it is ready.
 */
package callback;

import app.browse.source.FileSource;

public interface TypedErrorCallback extends ErrorCallback {
    void onFileReady(FileSource fileSource);
}
