/*
 * Alias-keyed key operations, namely an existence check, encrypt, delete and decrypt, each
 * signalling failure by throwing PFSecurityException instead of returning a code.
 */
package app.security.pin;

import android.content.Context;

import app.file.manager.fileexplorer.lockscreen.security.PFSecurityException;

public interface SecurityEngine {

    boolean containsKey(String aliasName) throws PFSecurityException;

    String encrypt(Context context, String aliasName, String value, boolean userAuthRequired) throws PFSecurityException;

    void deleteKey(String aliasName) throws PFSecurityException;

    String decrypt(String aliasName, String value) throws PFSecurityException;
}
