/*
 * Marks an authentication failure as a non-retryable ESException that wraps its cause.
 */
package cv.x.file.manager.fileexplorer.system.exception;

public class AuthException extends ESException {
	public AuthException(String message, Exception e) {
		super(message, e, false);
	}

}
