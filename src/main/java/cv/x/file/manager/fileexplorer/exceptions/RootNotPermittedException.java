package cv.x.file.manager.fileexplorer.exceptions;

/**
 * Thrown when a root shell command cannot run because the app has no root access.
 */
public class RootNotPermittedException extends Exception {
}
