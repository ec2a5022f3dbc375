/*
 * Base activity for screens that need storage or install-package permissions. onCreate loads the
 * default preferences into the static rootMode flag. It then asks for storage access whenever any
 * of the listed permissions is missing. requestInstallPermission and requestPermission store the
 * caller's callback under its request code and show a rationale dialog when Android advises one.
 * onRequestPermissionsResult runs that callback on a grant for code 1 and then clears it. All
 * other request codes, including 101 and 200, are passed to EasyPermissions.
 */
package app.storage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import dialogs.ActionDialog;

import app.file.FileBrowserUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import ui.DialogFactory;

public class StoragePermissionActivity extends BaseActivity {

    /**
     * Static, so every class reads the value last loaded from the "rootmode" preference by any
     * instance's onCreate.
     */
    public static boolean rootMode;
    /**
     * Indexed by request code, so requestPermission accepts only codes 0 and 1; any other code
     * overflows the two-slot array.
     */
    private OnGrantedListener[] pendingCallbacks = new OnGrantedListener[2];

    public SharedPreferences prefs;
    public ProgressDialog progressDialog;



    /**
     * True only for a single-permission request that was granted; an empty result, as on a
     * cancelled request, counts as not granted.
     */
    private boolean isGranted(int[] grantResults) {
        return grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The clicked view is ignored; the parameter only fits the click-listener lambda.
     */
    private static void dismissDialog(ActionDialog dialog, View view) {
        dialog.dismiss();
    }

    private void requestPermissionFromDialog(String permission, int requestCode, ActionDialog dialog, View view) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        dialog.dismiss();
    }

    public void requestPermission(String permission, int requestCode, ActionDialog dialog, OnGrantedListener callback) {
        // The callback is stored before anything is shown or requested, so it is in place when
        // onRequestPermissionsResult fires.
        pendingCallbacks[requestCode] = callback;
        // When Android advises a rationale, the system request waits until the user presses the
        // dialog's positive button; otherwise it is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(StoragePermissionActivity.this, permission)) {
            dialog.getButton(dialogs.DialogButton.POSITIVE).setOnClickListener(view -> requestPermissionFromDialog(permission, requestCode, dialog, view));
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(StoragePermissionActivity.this, new String[]{permission}, requestCode);
        }
    }

    public interface OnGrantedListener {
        void onGranted();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so resources resolve in the stored
        // language.
        super.attachBaseContext(AppConfig.contextWrapper.applyStoredLanguage(base));
    }

    /**
     * EasyPermissions calls this method again once a request with code 101 ends with all of its
     * permissions granted.
     */
    @AfterPermissionGranted(101)
    public boolean checkPermission() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        boolean granted = EasyPermissions.hasPermissions(this, perms);
        if (granted) {
            return true;
        }
        // Shows the external_permission text as the rationale and returns false while the request
        // is pending.
        EasyPermissions.requestPermissions(this, getString(R.string.external_permission),
                101, perms);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rootMode = prefs.getBoolean("rootmode", false);
        // Runs on every creation of the activity, so the request repeats each time while any
        // permission is still missing.
        checkStoragePermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared AppConfig cache whenever this activity is destroyed.
        AppConfig.getInstance().getCache().clear();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the install-packages prompt; all others go to the permission helper
        if (requestCode == 1) {
            if (isGranted(grantResults)) {
                // Cleared after it runs so a later grant cannot call it twice; on a denial the
                // stored callback stays in place.
                this.pendingCallbacks[1].onGranted();
                this.pendingCallbacks[1] = null;
            }
        } else {
            // Covers code 101 from checkPermission and code 200 from requestStoragePermissions.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void checkStoragePermissions() {
        // Any one of these six being missing triggers a request, including permissions that do
        // not exist on the running API level.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions();
        }
    }

    public void dismissProgress() {
        // progressDialog is created in onCreate, so the null check matters only if this runs
        // before then.
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public final String getRootDirectory() {
        // Delegates to FileBrowserUtils.currentThemeName; final, so subclasses cannot change it.
        return FileBrowserUtils.currentThemeName();
    }

    public void requestInstallPermission(OnGrantedListener callback) {
        ActionDialog materialDialog = DialogFactory.create(this, R.string.grant_apkinstall_permission, R.string.grantper, R.string.grant, R.string.cancel);
        materialDialog.getButton(dialogs.DialogButton.NEGATIVE).setOnClickListener(view -> dismissDialog(materialDialog, view));
        // Not cancelable, so the dialog closes only through the grant or cancel button.
        materialDialog.setCancelable(false);
        // Code 1 ties the result to the branch in onRequestPermissionsResult that calls the
        // callback.
        requestPermission("android.permission.REQUEST_INSTALL_PACKAGES", 1, materialDialog, callback);
    }

    public void requestStoragePermissions() {
        // On API 33 and up it asks for the per-media read permissions plus
        // MANAGE_EXTERNAL_STORAGE. On lower levels, for example API 30, it asks for READ and WRITE
        // external storage. Every branch uses code 200, which EasyPermissions handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO",
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
            }, 200);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 200);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 200);
        }
    }


}
