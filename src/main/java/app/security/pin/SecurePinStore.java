/*
 * Implements PinStore on top of the SecurityEngine given by SecurityEngineProvider, with every
 * operation using one fixed key alias. Each method makes a single engine call, wraps the outcome
 * in a LoadResult and passes it to the listener before returning. A PFSecurityException from the
 * engine becomes an error result through toFailure. A null listener is allowed, and the result is
 * then dropped.
 */
package app.security.pin;

import android.content.Context;

import app.callback.ResultListener;
import app.file.manager.fileexplorer.lockscreen.security.PFSecurityException;

public class SecurePinStore implements PinStore {
    /**
     * One alias for every call, so hasPin, encryptPin, verifyPin and removePin all act on the same
     * key.
     */
    private static final String ALIAS = "fp_pin_lock_screen_key_store";


    private final SecurityEngine engine;
    private static final SecurePinStore instance = new SecurePinStore();

    private SecurePinStore() {
        engine = SecurityEngineProvider.getEngine();
    }

    public static SecurePinStore getInstance() {
        return instance;
    }

    @Override
    public void hasPin(ResultListener<Boolean> resultHandler) {
        try {
            boolean containsKey = engine.containsKey(ALIAS);

            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<Boolean>(containsKey));
            }

        } catch (PFSecurityException e) {
            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<Boolean>(e.toFailure()));
            }

        }
    }

    @Override
    public void encryptPin(Context context, String pin, ResultListener<String> resultHandler) {
        try {
            // false asks the engine not to require user authentication for this key; verifyPin
            // later decrypts its realPin under this same alias.
            String encryptedValue = engine.encrypt(context, ALIAS, pin, false);

            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<String>(encryptedValue));
            }

        } catch (PFSecurityException e) {
            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<String>(e.toFailure()));
            }

        }

    }

    @Override
    public void removePin(ResultListener<Boolean> resultHandler) {
        try {
            engine.deleteKey(ALIAS);

            if (resultHandler != null) {
                // Success is always reported as true; a failed deletion arrives as an error
                // result, never as false.
                resultHandler.onResult(new LoadResult<Boolean>(true));
            }

        } catch (PFSecurityException e) {
            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<Boolean>(e.toFailure()));
            }

        }
    }

    @Override
    public void verifyPin(Context context, String realPin, String pin, ResultListener<Boolean> resultHandler) {
        try {

            // realPin is decrypted under ALIAS and the plain text is compared exactly with the
            // entered pin: ciphertext of "1234" with pin "1234" gives true, with "1243" gives
            // false.
            String value = engine.decrypt(ALIAS, realPin);

            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<Boolean>(value.equals(pin)));
            }

        } catch (PFSecurityException e) {
            if (resultHandler != null) {
                resultHandler.onResult(new LoadResult<Boolean>(e.toFailure()));
            }

        }
    }
}
