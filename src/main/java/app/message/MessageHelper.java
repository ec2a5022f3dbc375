package app.message;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Short messages: a toast from a string resource, and a plain dialog with an OK button.
 */
public class MessageHelper {

    public static void showToast(int resId) {
        // Uses the application context, so no Activity is needed.
        Toast.makeText(AppConfig.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String message) {
        // Needs an Activity context; the application context cannot show a dialog window.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
