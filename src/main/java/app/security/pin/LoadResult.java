/*
 * Carries the outcome of a PIN operation: each constructor fills either value or error and leaves
 * the other null, so one result holds one of them.
 */
package app.security.pin;

import app.file.manager.fileexplorer.lockscreen.security.SecurityFailure;

public class LoadResult<T> {

    private T value;
    private SecurityFailure error;


    public LoadResult(SecurityFailure error) {
        value = null;
        this.error = error;
    }

    public SecurityFailure getError() {
        return error;
    }

    public T getValue() {
        return value;
    }

    public LoadResult(T value) {
        this.error = null;
        this.value = value;
    }
}
