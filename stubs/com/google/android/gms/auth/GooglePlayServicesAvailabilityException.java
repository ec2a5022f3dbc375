/*
 * Stand-in for Google Play services auth (play-services-auth), which is not served here: only the
 * members that google-api-client-android's GoogleAccountCredential calls. Tokens come from the
 * platform AccountManager (the token stored for the account and scope); no Google server is
 * contacted.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
