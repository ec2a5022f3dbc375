package app.imageloader;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.Headers;

/**
 * Immutable record of one load: the request, where the data came from, the response headers, any
 * exception and the typed result. Only the exception, result and source have getters; the request
 * and headers are stored but not exposed.
 */
public class LoadResult<T> {
    private AsyncHttpRequest request;
    private LoadSource source;
    private Headers response;
    private Exception exception;
    private T result;

    public LoadResult(AsyncHttpRequest request, LoadSource source,
                      Headers response, Exception exception, T result) {
        this.request = request;
        this.source = source;
        this.response = response;
        this.exception = exception;
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }
    public T getResult() {
        return result;
    }

    public LoadSource getSource() {
        return source;
    }
}
