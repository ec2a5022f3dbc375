/*
 * Eagerly built singleton whose only job is to hand out the SecurePinStore singleton as the
 * PinStore callers work with.
 */
package app.security.pin;

public class PinStoreProvider {

    private static final PinStoreProvider instance = new PinStoreProvider();
    private PinStore store;

    private PinStoreProvider() {
        this.store = SecurePinStore.getInstance();
    }

    public static PinStoreProvider getInstance() {
        return instance;
    }

    public PinStore getStore() {
        return store;
    }
}
