package cv.x.file.manager.fileexplorer.exceptions;

/**
 * Thrown when an operation needs root access that is not granted.
 */
public class RootNotPermittedException extends Exception {
    public RootNotPermittedException() {
        super();
    }
}
