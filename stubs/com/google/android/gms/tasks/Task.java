/*
 * Stand-in for Google Play services sign-in (play-services-auth / -base / -tasks), which is not
 * served here: only the members the app calls. The sign-in intent is answered with the chosen
 * account name in the extra "authAccount" (as the platform account picker does); no Google
 * server is contacted.
 */
package com.google.android.gms.tasks;

/** An already completed task: listeners run at once with its result or its failure. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    /**
     * Calls back inline; Google's Task posts listeners to the main thread.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
