/*
 * Runs work for one file under a cancellation token; the default implementation does nothing
 * except check the token and throw if cancelled.
 */
package callback;

import app.entry.FileInfo;
import bolts.CancellationToken;

public interface ExecutionCallback {

    void execute(FileInfo metadata, CancellationToken token);

    public static class DefaultExecutionCallback implements ExecutionCallback{

        @Override
        public void execute(FileInfo metadata, CancellationToken token) {
            token.throwIfCancellationRequested();
        }
    }
}
