/*
 * Signals that an operation completed, passing no result or error.
 */
package callback;

public interface VoidCallback {
    void onComplete();
}
