/*
 * Single-method callback that receives an exception and the AsyncHttpResponse it concerns.
 */
package app.network.callbacks;

import com.koushikdutta.async.http.AsyncHttpResponse;

public interface CompletionCallback {
        void onCompleted(Exception e, AsyncHttpResponse source);
    }
