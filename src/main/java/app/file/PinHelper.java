package app.file;

/**
 * Callbacks of the PIN settings: what became of a request to change or remove the PIN.
 */
public class PinHelper {

    /**
     * Each method names one outcome and carries no arguments, so the listener keeps any state it
     * needs itself.
     */
    public interface StatusListener {
        void onPinRemoveFailed();

        void onPinRemoved();

        void onPinSkipped();

        void onPinUpdated();
    }
}
