/*
 * Stand-in for Google Play services sign-in (play-services-auth / -base / -tasks), which is not
 * served here: only the members the app calls. The sign-in intent is answered with the chosen
 * account name in the extra "authAccount" (as the platform account picker does); no Google
 * server is contacted.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Play services are taken as present: sign-in goes through the platform account picker. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Always false here; Google's reports true for codes such as SERVICE_MISSING.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
