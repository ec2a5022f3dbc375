/*
 * Stand-in for Google Play services auth (play-services-auth), which is not served here: only the
 * members that google-api-client-android's GoogleAccountCredential calls. Tokens come from the
 * platform AccountManager (the token stored for the account and scope); no Google server is
 * contacted.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
