/*
 * Stand-in for Google Play services sign-in (play-services-auth / -base / -tasks), which is not
 * served here: only the members the app calls. The sign-in intent is answered with the chosen
 * account name in the extra "authAccount" (as the platform account picker does); no Google
 * server is contacted.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
