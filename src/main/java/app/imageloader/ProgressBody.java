package app.imageloader;

import callback.ErrorCallback;
import callback.VoidCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;
import async.DataSink;
import async.Server;
import async.TaskContext;
import body.RequestBody;

/**
 * Wraps a request body so that each chunk written to the sink is reported to progressListener as a
 * running total against the delegate's length.
 */
class ProgressBody implements RequestBody {
    RequestBody delegate;
    ExternalSource progressListener;
    public ProgressBody(RequestBody delegate, ExternalSource progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public void write(final AsyncHttpRequest requst, final DataSink sink, ErrorCallback completed) {
        // This is read once before writing, so every progress call reports against the same total.
        final int length = delegate.length();
        delegate.write(requst, new DataSink() {
            int transferred;

            @Override
            public Server getServer() {
                return sink.getServer();
            }

            @Override
            public void setClosedCallback(ErrorCallback handler) {
                sink.setClosedCallback(handler);
            }

            @Override
            public VoidCallback getWriteableCallback() {
                return sink.getWriteableCallback();
            }

            @Override
            public void setWriteableCallback(VoidCallback voidCallback) {
                sink.setWriteableCallback(voidCallback);
            }

            @Override
            public void end() {
                sink.end();
            }

            @Override
            public void write(TaskContext bb) {
                // Bytes sent are measured as the drop in bb.remaining() across sink.write, so a
                // partial write counts only what was taken. For example, 4096 before and 1024
                // after counts 3072.
                int remaining = bb.remaining();
                sink.write(bb);
                int downloaded = remaining - bb.remaining();

                transferred += downloaded;

                progressListener.onProgress(transferred, length);
            }

            @Override
            public boolean isOpen() {
                return sink.isOpen();
            }
        }, completed);
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public int length() {
        return delegate.length();
    }

}
