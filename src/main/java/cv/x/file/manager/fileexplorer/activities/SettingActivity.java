/*
 * Hosts the settings screen: onCreate lays out the view, wires the back arrow and calls
 * showPage(0), which places a SettingsFragment in the prefsfragment container. The system back key
 * and the toolbar home item run nearly the same chain of checks over currentState, changed and the
 * support fragment in that container. When state 1 has changed set to 1, the activity restarts;
 * from state 1 it returns to page 0. When the lock settings fragment is on top, its lock state is
 * written to the preferences as enabledisable, the fragment is removed and page 0 is shown again.
 * Otherwise back ends with an ad, while home finishes and opens MainActivity.
 */
package cv.x.file.manager.fileexplorer.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.premium.AdManager;
import cv.x.file.manager.fileexplorer.R;

import java.util.Objects;

import lock.LockSettingsFragment;

import app.security.pin.LoadResult;

import settings.SettingsFragment;

import app.storage.StoragePermissionActivity;

import app.explorer.ui.PinDialogLauncher;

public class SettingActivity extends StoragePermissionActivity
{
    /**
     * The SettingsFragment last made by showPage(0); its viewModel supplies the lock state read
     * when the lock settings fragment closes, so that path needs showPage(0) to have run first.
     */
    SettingsFragment prefsFragment;
    public PinDialogLauncher pinDialogLauncher;
    /**
     * Only showPage(0) writes this here, setting it to 0; values 1 and 2 make back return to page
     * 0, and 1 together with changed == 1 restarts instead.
     */
    int currentState = 0;
    /**
     * Public flag; when it is 1 while currentState is 1, back and home restart the whole activity
     * instead of just returning to page 0.
     */
    public int changed=0;
    public androidx.fragment.app.FragmentTransaction transaction;

    /**
     * The toolbar back arrow goes through onBackPressed, so the arrow and the system back key
     * share one chain of checks.
     */
    private void onBackButtonClick(View view)
    {
        onBackPressed();
    }

    public Fragment getCurrentFragment()
    {
        // Looks up the fragment in the prefsfragment container through the support manager only;
        // it is null when that manager holds nothing there.
        return getSupportFragmentManager().findFragmentById(R.id.prefsfragment);
    }




    /**
     * Restarts the given activity by finishing it and relaunching its own intent; a null activity
     * is ignored.
     */
    public void restartActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        else
        {
            // finish comes first, then the same intent starts a fresh instance that rebuilds the
            // screen.
            activity.finish();
            activity.startActivity(activity.getIntent());
        }
    }
    /**
     * Page 0 shows a new SettingsFragment, 1 opens the Preferences activity, and 2 removes any
     * support-manager fragment and then shows page 0; other values do nothing.
     */
    public void showPage(int page)
    {
        switch (page)
        {

            case 0:
                prefsFragment = new SettingsFragment();
                // This is the platform FragmentTransaction from getFragmentManager(), while
                // getCurrentFragment and page 2 go through getSupportFragmentManager(). Changing one side alone can make
                // lookups miss the fragment shown here.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.prefsfragment, prefsFragment);
                transaction.commit();
                currentState = 0;
                break;

            case 1:
                // Page 1 is a separate activity, so currentState keeps its old value.
                Intent intent = new Intent(this, Preferences.class);
                startActivity(intent);

                break;

            case 2:
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The support manager holds a fragment only over the preferences (lock settings);
                // page 0's own fragment is in the platform manager, which showPage(0) replaces.
                if (getCurrentFragment() != null)
                    fragmentTransaction.remove(getCurrentFragment()).commit();
                // The recursion stops here because page 0 never calls showPage again.
                showPage(0);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.d("lifecycle_test", "onBackPressed: Setting");
        // The checks run in order and the first match wins. Example: currentState 1 with changed 1
        // restarts; currentState 1 with changed 0 returns to page 0.
        if (currentState == 1 && changed==1) {
            restartActivity(this);
        }else if (currentState == 1 || currentState == 2) {
            showPage(0);
        }else if (getCurrentFragment() instanceof LockSettingsFragment) {
            // LiveData.getValue() is null until a value has been set; requireNonNull then throws
            // here. prefsFragment is non-null only once showPage(0) has run.
            LoadResult<Boolean> loadResult=prefsFragment.viewModel.getLockState().getValue();
            Objects.requireNonNull(loadResult);
            // The loaded lock flag is stored as enabledisable; apply writes it asynchronously.
            if (!loadResult.getValue()) {
                SharedPreferences.Editor editor = prefsFragment.getPreferenceScreen().getSharedPreferences().edit();
                editor.putBoolean("enabledisable", false);
                editor.apply();
            }
            else {
                SharedPreferences.Editor editor = prefsFragment.getPreferenceScreen().getSharedPreferences().edit();
                editor.putBoolean("enabledisable", true);
                editor.apply();
            }
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // at the cost of it not being restored.
            fragmentTransaction.remove(Objects.requireNonNull(getCurrentFragment())).commitAllowingStateLoss();
            showPage(0);
        }else {
            // The ad is shown only after the default back handling has run.
            super.onBackPressed();
            AdManager.getInstance().showAd(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Loads the default SharedPreferences before super.onCreate; the returned instance is not
        // kept.
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        Log.d("lifecycle_test", "onCreate: Setting");
        setContentView(R.layout.es_prefs_frag);
        this.pinDialogLauncher = new PinDialogLauncher(this);
        findViewById(R.id.back).setOnClickListener(v -> SettingActivity.this.onBackButtonClick(v));
        SettingActivity.this.showPage(0);
        AdManager.getInstance().reloadAd("YOUR_AD_UNIT_ID");
        // The theme comes from my_preferences under themekey; -1 is the fallback when nothing is
        // stored, and setTheme maps only 1, 2 and 3 to a night mode.
        SharedPreferences pref =getSharedPreferences("my_preferences", MODE_PRIVATE);
        pref.edit();
        setTheme(pref.getInt("themekey", -1));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("lifecycle_test", "onDestroy: Setting");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled; every other item is consumed by returning true with no
        // action.
        int id = item.getItemId();

        if (id != android.R.id.home) {
            return true;
        }
        // Unlike onBackPressed, currentState 2 is not sent to page 0 here and falls through to the
        // later checks.
        if (currentState == 1 && changed==1) {
            restartActivity(this);
        } else if (currentState == 1) {
            showPage(0);
        } else if (getCurrentFragment() instanceof LockSettingsFragment) {
            LoadResult<Boolean> loadResult=prefsFragment.viewModel.getLockState().getValue();
            Objects.requireNonNull(loadResult);
            if (!loadResult.getValue()) {
                SharedPreferences.Editor editor = prefsFragment.getPreferenceScreen().getSharedPreferences().edit();
                editor.putBoolean("enabledisable", false);
                editor.apply();
            }
            else {
                SharedPreferences.Editor editor = prefsFragment.getPreferenceScreen().getSharedPreferences().edit();
                editor.putBoolean("enabledisable", true);
                editor.apply();
            }
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(Objects.requireNonNull(getCurrentFragment())).commitAllowingStateLoss();
            showPage(0);
        } else {
            // With no inner page to close, home finishes this screen and starts MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setAction(Intent.CATEGORY_LAUNCHER);
            finish();
            startActivity(intent);
        }
        return true;
    }



    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("lifecycle_test", "onPause: Setting");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("lifecycle_test", "onResume: Setting");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("lifecycle_test", "onStart: Setting");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("lifecycle_test", "onStop: Setting");
    }



    /**
     * Values 1, 2 and 3 pass 1, -1 and 2 to getDelegate().setLocalNightMode. Any other value only reaches super.setTheme.
     */
    @Override
    public void setTheme(int themes) {

        System.out.println("SettingActivity.setTheme "+themes);
        if (themes == 1) {
            SettingActivity.this.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (themes == 2) {
            SettingActivity.this.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        Log.d("22", "onCreate: gggjjfkgfjgf");
        if (themes == 3) {
            SettingActivity.this.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Night mode is set on the delegate before the theme value reaches super.setTheme.
        super.setTheme(themes);
    }

}
