/*
 * Stand-in for Google Play services sign-in (play-services-auth / -base / -tasks), which is not
 * served here: only the members the app calls. The sign-in intent is answered with the chosen
 * account name in the extra "authAccount" (as the platform account picker does); no Google
 * server is contacted.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
