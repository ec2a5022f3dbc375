/*
 * Contract for checking, encrypting, removing and verifying a stored PIN; each operation reports
 * through a ResultListener rather than returning a value.
 */
package app.security.pin;

import android.content.Context;

import app.callback.ResultListener;

public interface PinStore {

    void hasPin(ResultListener<Boolean> resultHandler);

    void encryptPin(Context context, String pin, ResultListener<String> resultHandler);

    void removePin(ResultListener<Boolean> resultHandler);

    void verifyPin(Context context, String realPin, String pin, ResultListener<Boolean> resultHandler);
}
