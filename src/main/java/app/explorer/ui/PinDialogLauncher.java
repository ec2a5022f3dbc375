/*
 * Shows a four-digit PinDialogFragment inside the settings screen's prefsfragment container in one
 * of three ways: set up or enter a PIN, check the current PIN, or begin a change by entering the
 * current PIN. Each method builds a PinConfig titled from string resources, loads the stored
 * access code from AccessCodeStore in the unlock cases, attaches the caller's callbacks and swaps
 * the fragment in. The transaction is handed over through the activity's shared transaction field
 * and committed at once by releaseFragmentTransaction, which leaves that field null.
 */
package app.explorer.ui;

import androidx.fragment.app.FragmentTransaction;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.SettingActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.file.AccessCodeStore;

import app.pinconfig.PinConfig;

import pinlock.PinDialogFragment;

public class PinDialogLauncher {

    private SettingActivity activity;

    public PinDialogLauncher(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * commitAllowingStateLoss does not throw when the activity's state has already been saved; any
     * other exception goes to Crashlytics, and the field is cleared either way so the same
     * transaction is not committed again.
     */
    private void releaseFragmentTransaction() {
        if (activity.transaction != null) {
            try {
                activity.transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
            activity.transaction = null;
        }
    }

    public void showPinSetup(boolean isPinSet, PinDialogFragment.ResultCallback resultCallback, PinDialogFragment.VerifyListener verifyListener) {
        // With a PIN already stored the dialog runs in unlock mode and checks input against the
        // stored code; without one it runs in create mode with no stored code or verify listener.
        String title = isPinSet ? activity.getResources().getString(R.string.enter_pin) : activity.getResources().getString(R.string.set_up_pin);

        PinConfig.Builder builder = new PinConfig.Builder(AppConfig.getInstance())
                .setTitle(title)
                .setLength(4);


        PinDialogFragment pinDialogFragment = new PinDialogFragment();
        builder.setMode(isPinSet ? PinConfig.MODE_UNLOCK : PinConfig.MODE_CREATE);

        if (isPinSet) {
            pinDialogFragment.setStoredPin(AccessCodeStore.getAccessCode(AppConfig.getInstance()));
            pinDialogFragment.setVerifyListener(verifyListener);
        }

        pinDialogFragment.setConfig(builder.build());
        pinDialogFragment.setResultCallback(resultCallback);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, pinDialogFragment);
        activity.transaction = fragmentTransaction;
        releaseFragmentTransaction();
    }

    /**
     * Always uses unlock mode, but the stored code and verify listener are attached only when
     * isPinSet is true.
     */
    public void showCurrentPinCheck(boolean isPinSet, PinDialogFragment.ResultCallback resultCallback, PinDialogFragment.VerifyListener verifyListener) {
        String title =  activity.getResources().getString(R.string.enter_current_pin);
        PinConfig.Builder builder = new PinConfig.Builder(AppConfig.getInstance())
                .setTitle(title)
                .setLength(4);

        PinDialogFragment pinDialogFragment = new PinDialogFragment();
        builder.setMode(PinConfig.MODE_UNLOCK);

        if (isPinSet) {
            pinDialogFragment.setStoredPin(AccessCodeStore.getAccessCode(AppConfig.getInstance()));
            pinDialogFragment.setVerifyListener(verifyListener);
        }

        pinDialogFragment.setConfig(builder.build());
        pinDialogFragment.setResultCallback(resultCallback);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, pinDialogFragment);
        activity.transaction = fragmentTransaction;
        releaseFragmentTransaction();
    }

    /**
     * Unlike the other two methods, loads the stored code and verify listener unconditionally, so
     * a PIN is expected to be set already.
     */
    public void showPinChange(PinDialogFragment.ResultCallback resultCallback, PinDialogFragment.VerifyListener verifyListener) {
        String title = activity.getResources().getString(R.string.enter_current_pin);
        PinConfig.Builder builder = new PinConfig.Builder(AppConfig.getInstance())
                .setTitle(title)
                .setLength(4);

        PinDialogFragment pinDialogFragment = new PinDialogFragment();
        builder.setMode(PinConfig.MODE_UNLOCK);
        pinDialogFragment.setStoredPin(AccessCodeStore.getAccessCode(AppConfig.getInstance()));
        pinDialogFragment.setVerifyListener(verifyListener);

        pinDialogFragment.setConfig(builder.build());
        pinDialogFragment.setResultCallback(resultCallback);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.prefsfragment, pinDialogFragment);
        activity.transaction = fragmentTransaction;
        releaseFragmentTransaction();
    }
}
