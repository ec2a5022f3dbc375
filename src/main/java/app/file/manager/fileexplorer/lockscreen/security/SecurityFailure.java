/*
 * Immutable message-and-code pair; its package-private constructor limits creation to this
 * package, as PFSecurityException.toFailure does.
 */
package app.file.manager.fileexplorer.lockscreen.security;

public class SecurityFailure {

    private final String message;
    private final Integer code;

    SecurityFailure(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

}
