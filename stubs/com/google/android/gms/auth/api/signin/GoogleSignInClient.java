/*
 * Stand-in for Google Play services sign-in (play-services-auth / -base / -tasks), which is not
 * served here: only the members the app calls. The sign-in intent is answered with the chosen
 * account name in the extra "authAccount" (as the platform account picker does); no Google
 * server is contacted.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The platform account picker, limited to Google accounts. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }
}
