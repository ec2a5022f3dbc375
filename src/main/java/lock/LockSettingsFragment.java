/*
 * Builds the lock settings screen from the lock state in the shared LockViewModel and routes its
 * buttons through the activity's pinDialogLauncher. Changing or removing a PIN first asks for the
 * current one, and only onUnlocked runs the next step. After a PIN is created or removed, the view
 * model is refreshed and the fragment replaces itself with a fresh instance, which is how the
 * screen redraws with the new state. Cancelling also rebuilds it.
 */
package lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.file.AccessCodeStore;
import app.security.pin.LoadResult;
import app.security.pin.PinStoreProvider;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.SettingActivity;
import pinlock.PinDialogFragment;
import settings.SettingsFragment;

/**
 * Lock settings: set a PIN, change it (after the current one), or remove it (after the current
 * one). Leaving it stores the lock state under "enabledisable" (SettingActivity.onBackPressed).
 */
public class LockSettingsFragment extends Fragment {

    private SettingsFragment.LockViewModel viewModel;

    public static void show(SettingActivity activity, SettingsFragment.LockViewModel viewModel) {
        LockSettingsFragment fragment = new LockSettingsFragment();
        // viewModel is set on the instance, not passed as an argument, so fragments must be
        // created through show(); onCreateView needs it set.
        fragment.viewModel = viewModel;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.prefsfragment, fragment).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_settings, container, false);
        SettingActivity activity = (SettingActivity) requireActivity();
        LoadResult<Boolean> state = viewModel.getLockState().getValue();
        // Anything other than a loaded TRUE, including a null LoadResult before loading ends, is
        // shown as no PIN set.
        boolean pinSet = state != null && Boolean.TRUE.equals(state.getValue());
        ((TextView) view.findViewById(R.id.lock_state)).setText(pinSet ? R.string.lock_on : R.string.lock_off);
        TextView set = view.findViewById(R.id.lock_set);
        set.setText(pinSet ? R.string.change_pin : R.string.set_up_pin);
        set.setOnClickListener(v -> {
            // With a PIN set, the tap opens the change flow, and once the current PIN is verified,
            // setup opens with the same created callback. Without a PIN it goes straight to setup.
            if (pinSet) {
                activity.pinDialogLauncher.showPinChange(created(activity), verified(activity,
                        () -> activity.pinDialogLauncher.showPinSetup(false, created(activity), null)));
            } else {
                activity.pinDialogLauncher.showPinSetup(false, created(activity), null);
            }
        });
        View remove = view.findViewById(R.id.lock_remove);
        remove.setVisibility(pinSet ? View.VISIBLE : View.GONE);
        // The current PIN is checked first; only after onUnlocked is the PIN removed from the
        // store, and its completion refreshes the state and rebuilds the screen, which then hides
        // this button.
        remove.setOnClickListener(v -> activity.pinDialogLauncher.showCurrentPinCheck(true, created(activity),
                verified(activity, () -> PinStoreProvider.getInstance().getStore().removePin(result -> {
                    viewModel.refresh();
                    show(activity, viewModel);
                }))));
        return view;
    }

    private PinDialogFragment.ResultCallback created(SettingActivity activity) {
        return new PinDialogFragment.ResultCallback() {
            @Override
            public void onPinCreated(String pin) {
                // The new PIN is saved before the view model is refreshed and the screen rebuilt.
                AccessCodeStore.saveAccessCode(activity, pin);
                viewModel.refresh();
                show(activity, viewModel);
            }

            @Override
            public void onCancelled() {
                show(activity, viewModel);
            }
        };
    }

    private PinDialogFragment.VerifyListener verified(SettingActivity activity, Runnable next) {
        return new PinDialogFragment.VerifyListener() {
            // Showing and hiding the pad need no action here.
            @Override
            public void onShown() {
            }

            @Override
            public void onHidden() {
            }

            @Override
            public void onUnlocked() {
                next.run();
            }

            @Override
            public void onFailed() {
                // A wrong PIN only shows a toast: the next step does not run and the screen is not
                // rebuilt.
                android.widget.Toast.makeText(activity, R.string.pin_failed, android.widget.Toast.LENGTH_SHORT).show();
            }
        };
    }
}
