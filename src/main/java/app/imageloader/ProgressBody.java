/*
 * Wraps another request body so that sending it reports upload progress. Every method forwards to
 * the delegate. write hands the delegate a DataSink that forwards to the real sink while counting
 * the bytes the sink actually took. After each write it calls the listener with the running total
 * and the delegate's length.
 */
package app.imageloader;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;

class ProgressBody implements AsyncHttpRequestBody {
    AsyncHttpRequestBody delegate;
    UploadProgressListener progressListener;
    public ProgressBody(AsyncHttpRequestBody delegate, UploadProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public void write(final AsyncHttpRequest request, final DataSink sink, CompletedCallback completed) {
        // Read once before writing starts, and passed unchanged to every progress call.
        final int length = delegate.length();
        delegate.write(request, new DataSink() {
            // Starts at zero for each write call, since a new wrapping sink is built every time.
            int transferred;

            @Override
            public AsyncServer getServer() {
                return sink.getServer();
            }

            @Override
            public void setClosedCallback(CompletedCallback handler) {
                sink.setClosedCallback(handler);
            }

            @Override
            public CompletedCallback getClosedCallback() {
                return sink.getClosedCallback();
            }

            @Override
            public WritableCallback getWriteableCallback() {
                return sink.getWriteableCallback();
            }

            @Override
            public void setWriteableCallback(WritableCallback voidCallback) {
                sink.setWriteableCallback(voidCallback);
            }

            @Override
            public void end() {
                sink.end();
            }

            @Override
            public void write(ByteBufferList bb) {
                int remaining = bb.remaining();
                sink.write(bb);
                // The sink may take only part of the buffer, so the count is whatever left bb.
                // With 1000 bytes remaining and 400 left after the write, 600 are added.
                int downloaded = remaining - bb.remaining();

                transferred += downloaded;

                // Called on every write, even when the sink took zero bytes.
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

    @Override
    public void parse(DataEmitter emitter, CompletedCallback completed) {
        delegate.parse(emitter, completed);
    }

    @Override
    public boolean readFullyOnRequest() {
        return delegate.readFullyOnRequest();
    }

    @Override
    public Object get() {
        return delegate.get();
    }

}
