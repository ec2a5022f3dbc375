/*
 * Shows the settings fragment in its own activity; the back control only finishes this activity,
 * so the user returns to whichever screen started it.
 */
package cv.x.file.manager.fileexplorer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cv.x.file.manager.fileexplorer.R;
import settings.SettingsFragment;

/**
 * The preferences page on its own screen (SettingActivity page 1).
 */
public class Preferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_prefs_frag);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Uses the platform fragment manager rather than the support one, so SettingsFragment has
        // to be a platform fragment, and replace keeps a single settings fragment in the
        // container.
        getFragmentManager().beginTransaction().replace(R.id.prefsfragment, new SettingsFragment()).commit();
    }
}
