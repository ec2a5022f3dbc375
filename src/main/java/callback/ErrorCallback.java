/*
 * Receives a failure as an exception; the nested implementation ignores every failure passed to
 * it.
 */
package callback;

public interface ErrorCallback {
    void onError(Exception e);

    public static class EmptyErrorCallback implements ErrorCallback {
        @Override
        public void onError(Exception e) {

        }
    }
}
