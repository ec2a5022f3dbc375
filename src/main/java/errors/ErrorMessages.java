package errors;

import android.app.Activity;

import app.apps.ResourceUtils;
import app.browse.source.FileSource;
import app.file.FileBrowserUtils;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.system.exception.ESException;

/**
 * Turns an exception from a file operation into the message shown to the user.
 */
public class ErrorMessages {

    public static String getMessage(Exception e) {
        // The first non-null message wins: the ESException form, then the exception's own message,
        // then the generic unknown_error text.
        ESException es = ESException.fromException(e);
        if (es != null && es.getMessage() != null) return es.getMessage();
        if (e != null && e.getMessage() != null) return e.getMessage();
        return ResourceUtils.getStringRes(R.string.unknown_error);
    }

    /**
     * Shows the message of the error raised while working on the given source.
     */
    public static void showError(Activity activity, Exception e, FileSource source) {
        // The text comes from getMessage, so the generic message appears when neither exception
        // carries one.
        FileBrowserUtils.showMessage(activity, getMessage(e));
    }
}
