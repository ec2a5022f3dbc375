/*
 * Signals a permission failure as a non-retryable ESException that carries only a message.
 */
package cv.x.file.manager.fileexplorer.system.exception;

public class ESFPermissionException extends ESException {

    public ESFPermissionException(String message) {
        super(message, false);
    }
}
