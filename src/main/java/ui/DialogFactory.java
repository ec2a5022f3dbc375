package ui;

import android.app.Activity;

import dialogs.ActionDialog;

/**
 * Builds the app's two-button message dialogs from string resources.
 */
public class DialogFactory {

    /**
     * All four ints are string resource ids, passed on unchanged.
     */
    public static ActionDialog create(Activity activity, int title, int content, int positive, int negative) {
        return new ActionDialog(activity, title, content, positive, negative);
    }
}
