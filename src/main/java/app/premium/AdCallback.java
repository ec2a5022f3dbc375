package app.premium;

/**
 * Told when an interstitial ad has been closed, so the caller can go on.
 */
public interface AdCallback {
    /**
     * Runs only once the ad has been closed; the caller's next step goes here.
     */
    void onDone();
}
