/*
 * Callback that receives a finished load as a LoadResult of type T.
 */
package app.callback;

import app.security.pin.LoadResult;

public interface ResultListener<T> {
    void onResult(LoadResult<T> result);
}
