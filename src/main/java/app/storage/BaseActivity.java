/*
 * Shared base activity; onCreate only calls through to AppCompatActivity.
 */
package app.storage;

import android.os.Bundle;

public class BaseActivity  extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
