package helpers;

import android.app.AlertDialog;
import android.content.Context;

import cv.x.file.manager.fileexplorer.R;

/**
 * Help dialogs; type 0 explains the fields of an SMB connection.
 */
public class DialogFactory {

    public static final int SMB_HELP = 0;

    /**
     * Any type other than SMB_HELP shows nothing.
     */
    public static void show(Context context, int type) {
        if (type == SMB_HELP) {
            // The null listener means OK only closes the dialog.
            new AlertDialog.Builder(context).setTitle(R.string.smb_help).setMessage(R.string.smb_help_text)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }
}
