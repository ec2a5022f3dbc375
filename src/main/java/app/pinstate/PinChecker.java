package app.pinstate;

import androidx.lifecycle.LifecycleOwner;

import app.security.pin.LoadResult;

/**
 * Loads whether a PIN is set and hands the result to the callback on the main thread.
 */
public class PinChecker {

    private PinStateLoader loader;

    public PinChecker prepare() {
        loader = new PinStateLoader();
        return this;
    }

    public void loadPinStatus(LifecycleOwner owner, Callback callback) {
        loader.load().observe(owner, callback::onLoaded);
    }

    public interface Callback {
        void onLoaded(LoadResult<Boolean> result);
    }
}
