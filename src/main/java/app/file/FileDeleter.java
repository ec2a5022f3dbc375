package app.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class FileDeleter {

    private static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    private final static String emulatedStorageSource = System.getenv("EMULATED_STORAGE_SOURCE");
    private final static String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
    private final static String externalStorage = System.getenv("EXTERNAL_STORAGE");


    /**
     * Deletes depth first because File.delete fails on a non-empty directory. It stops at the
     * first failure, so the remaining entries stay. Null, a directory that cannot be listed, or a
     * path that is neither a file nor a directory, returns false.
     */
    public static boolean deleteRecursively(File file){

        if (file == null)
            return false;
        else if (file.isDirectory()){
            String[] files = file.list();
            if (files == null) return false;
            for (int i = 0; i < files.length; i++){
                File f = new File(file, files[i]);
                if (!deleteRecursively(f)) return false;
            }
            return file.delete();
        } else if (file.isFile()){
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * The signature matches the dialog callback. Only the activity is used.
     */
    private static void finishOnCancel(final Activity activity, final MaterialDialog dialog, final DialogAction which) {
		activity.finish();
	}



    /**
     * The settings screen can be missing on some devices. If starting it throws, a toast is shown
     * instead of crashing.
     */
    private static void openAllFilesAccessSettings(final Activity activity, final MaterialDialog dialog, final DialogAction which) {
        try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
              } catch (Exception ignored) {
                Toast.makeText(activity, activity.getString(R.string.permission_failed), Toast.LENGTH_SHORT).show();
              }
    }



    /**
     * A check to see if the application has been given access to all files on Android 11 and later.
     * If not, it shows a dialog that opens the access settings, and finishes the activity if cancelled.
     *
     * @param activity The activity needed for asking permission and finishing if needed.
     */
    public static void requestAllFilesAccess(final Activity activity) {

		// All-files access exists only from Android 11 (API R). On older versions no dialog is
		// shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		    if (!Environment.isExternalStorageManager()){
                MaterialDialog.Builder alertDialogBuilder = new MaterialDialog.Builder(activity)
                        .content(R.string.grant_all_files_permission)
                        .title(R.string.allow_perm)
                        .positiveText(R.string.allow_perm)
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> finishOnCancel(activity, dialog, which))
                        .onPositive((dialog, which) -> openAllFilesAccessSettings
                                (activity, dialog, which));
                MaterialDialog dialog = alertDialogBuilder.build();
                // Not cancelable, so the user must press allow or cancel, and cancel finishes the
                // activity.
                dialog.setCancelable(false);
                dialog.show();

            }

        }

	}



    /**
     * Asks the media scanner to index one path. A null MIME type lets the scanner infer it. The
     * completion callback does nothing.
     */
    public static void scanMediaFile(String file, Context context){
        MediaScannerConnection.OnScanCompletedListener mediaScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Do nothing
            }
        };

        String[] paths = new String[]{file};
        System.out.println(file + " " + Build.VERSION.SDK_INT);
        MediaScannerConnection.scanFile(context, paths, null, mediaScanCompletedListener);
    }



    /**
     * text needs at least six entries. A null text[5] skips the last builder call.
     */
    public static MaterialDialog buildDialog(final MainActivity mainActivity, String[] text) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(mainActivity);
		builder.input(text[0], text[1], false, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(MaterialDialog materialDialog, CharSequence cs) {}    });
		builder.title(text[2]);
		builder.positiveText(text[3]);
		builder.negativeText(text[4]);
		if (text[5] != null) {
		    builder.neutralText(text[5]);
		}
		return builder.build();
	}

}
