/*
 * Shows feedback to the user as short or long toasts, or as an alert with only an OK button, each
 * built from a title and an optional detail. Also defines the event that carries the
 * StorageLocation of a cloud account that was added or removed.
 */
package app.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.StorageLocation;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

/**
 * Messages shown to the user (toasts and alerts), and the event posted when a cloud account is
 * added or removed.
 */
public class CloudEvents {

    /** Posted when a cloud connection is saved or deleted; file lists reload on it. */
    public static class CloudConnectionEvent {
        public final StorageLocation location;

        public CloudConnectionEvent(StorageLocation location) {
            this.location = location;
        }
    }

    /**
     * The detail goes on a second line only when it is non-null and its text is not empty:
     * join("Saved", null) gives "Saved", and join("Failed", "timeout") gives "Failed\ntimeout".
     */
    private static String join(String title, Object detail) {
        return detail == null || TextUtils.isEmpty(detail.toString()) ? title : title + "\n" + detail;
    }

    /**
     * Uses the application context from AppConfig, so callers need no activity.
     */
    public static void showToastText(String text) {
        Toast.makeText(AppConfig.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToastText(AppConfig.getContext().getString(resId));
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showMessage(Context context, String title, Object detail) {
        Toast.makeText(context, join(title, detail), Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String title, Object detail) {
        showMessage(context, title, detail);
    }

    public static void showSuccess(Context context, String title, Object detail) {
        showMessage(context, title, detail);
    }

    /**
     * Shows the same text as showMessage but with Toast.LENGTH_LONG; showInfo and showSuccess
     * behave exactly like showMessage.
     */
    public static void showError(Context context, String title, Object detail) {
        Toast.makeText(context, join(title, detail), Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String title, Object detail) {
        new AlertDialog.Builder(context)
                .setMessage(join(title, detail))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
