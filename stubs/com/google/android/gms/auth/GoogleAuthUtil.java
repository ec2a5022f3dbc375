/*
 * Stand-in for Google Play services auth (play-services-auth), which is not served here: only the
 * members that google-api-client-android's GoogleAccountCredential calls. Tokens come from the
 * platform AccountManager (the token stored for the account and scope); no Google server is
 * contacted.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** The token AccountManager holds for this Google account and scope. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String token = AccountManager.get(context).peekAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
        // Fails when nothing is cached; Google's getToken would fetch a fresh token instead.
        if (token == null) throw new GoogleAuthException("No token for " + accountName + " and " + scope);
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
