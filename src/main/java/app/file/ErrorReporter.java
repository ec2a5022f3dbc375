/*
 * Declares a static hook for reporting an exception with a message and context.
 */
package app.file;

import android.content.Context;

public class ErrorReporter {

    public static void reportError(final Exception exception, final String message, Context context) {
    }


}
