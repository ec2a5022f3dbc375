/*
 * Reports a failure together with the file source it concerns.
 */
package callback;

import app.browse.source.FileSource;

public interface FileErrorCallback {
    void onFileError(Exception e, FileSource source);
}
