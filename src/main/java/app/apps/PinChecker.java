package app.apps;

import android.app.Activity;

import app.callback.ResultListener;
import app.security.pin.SecurePinStore;

/**
 * Asks the PIN store whether a PIN is set and hands the answer to the caller on the main thread.
 */
public class PinChecker {

    private SecurePinStore store;

    /**
     * Returns this so the call can be chained into loadPinStatus.
     */
    public PinChecker prepare() {
        store = SecurePinStore.getInstance();
        return this;
    }

    public void loadPinStatus(final Activity activity, final ResultListener<Boolean> listener) {
        // prepare must run first, or store is null here. The listener is called through
        // runOnUiThread whatever thread hasPin answers on.
        store.hasPin(result -> activity.runOnUiThread(() -> listener.onResult(result)));
    }
}
