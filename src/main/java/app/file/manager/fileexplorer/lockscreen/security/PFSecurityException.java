/*
 * Carries an error message with an optional Integer code, and converts both into a SecurityFailure
 * value holding the same pair.
 */
package app.file.manager.fileexplorer.lockscreen.security;

public class PFSecurityException extends Exception {

    private final Integer code;

    public PFSecurityException(String message, Integer code) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public SecurityFailure toFailure() {
        return new SecurityFailure(getMessage(), getCode());
    }

}
