package settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.security.pin.LoadResult;
import app.security.pin.PinStoreProvider;
import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.SettingActivity;
import lock.LockSettingsFragment;

/**
 * The settings page: hidden files, root mode, and the entry to the lock settings. viewModel holds
 * whether a PIN is set.
 */
public class SettingsFragment extends PreferenceFragment {

    public LockViewModel viewModel = new LockViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_prefs);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("lock".equals(preference.getKey())) {
            // The PIN store is asked again on every open, so the lock settings see the current
            // state rather than the one from an earlier visit.
            viewModel.refresh();
            LockSettingsFragment.show((SettingActivity) getActivity(), viewModel);
            // True marks the click as handled, so the default handling does not also run.
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** Whether a PIN is set, as the PIN store reports it. */
    public static class LockViewModel {
        private final MutableLiveData<LoadResult<Boolean>> lockState = new MutableLiveData<>();

        public LiveData<LoadResult<Boolean>> getLockState() {
            return lockState;
        }

        public void refresh() {
            // The store must call back on the main thread, because LiveData.setValue throws on any
            // other thread.
            PinStoreProvider.getInstance().getStore().hasPin(lockState::setValue);
        }
    }
}
