package pinlock;

import app.pin.PinFragment;

/**
 * The settings screen's PIN pad: the same pad as PinFragment, under the names the settings code
 * uses.
 */
public class PinDialogFragment extends PinFragment {

    /**
     * Each setter only forwards to PinFragment under the name the settings code uses.
     */
    public void setStoredPin(String storedPin) {
        setExpectedPin(storedPin);
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        setUnlockListener(verifyListener);
    }

    public void setResultCallback(ResultCallback resultCallback) {
        setCreateListener(resultCallback);
    }

    /**
     * Empty: it only renames the PinFragment listener type.
     */
    public interface ResultCallback extends PinCreateListener {
    }

    public interface VerifyListener extends PinUnlockListener {
    }
}
