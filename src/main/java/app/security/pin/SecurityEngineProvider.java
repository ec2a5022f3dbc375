/*
 * Static lookup that returns the DefaultSecurityEngine singleton as the SecurityEngine.
 */
package app.security.pin;

public class SecurityEngineProvider {

    public static SecurityEngine getEngine() {
        return DefaultSecurityEngine.getInstance();
    }
}
