/*
 * Decides where the app goes after launch. onCreate loads preferences from AppConfig, checks one
 * read permission for the SDK level, and then either asks for the full permission set or starts
 * the delayed handoff at once. Both FIRST_TIME_INTRO branches run the same check, and the
 * first-run branch also raises splashDelay. An answer to request 200 leads to the same handoff as
 * a permission that was already granted. The target activity is chosen only when the timer fires,
 * from the flag as it is at that moment.
 */
package cv.x.file.manager.fileexplorer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.intro.IntroActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.storage2.Preferences;

/**
 * Launch screen that loads preferences, asks for media or storage read permission if it is
 * missing, and then opens IntroActivity on the first run (the intro not yet seen) or MainActivity
 * after a delay.
 */
public class SplashActivity extends AppCompatActivity {

    final Handler handler = new Handler();
    /**
     * Starts at 1000 and is raised to 3000 when the first-run flag is set.
     */
    private int splashDelay = 1000;
    /**
     * AppConfig's shared Preferences, loaded in onCreate before any getBoolean call and read again
     * when the timer fires.
     */
    Preferences preferences;

    /**
     * On API 33 (TIRAMISU) and later, the three READ_MEDIA permissions replace the
     * external-storage pair. Every entry goes in one request with code 200, which
     * onRequestPermissionsResult matches.
     */
    private void requestStoragePermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        ActivityCompat.requestPermissions(
                SplashActivity.this,
                permissions,
                200); // Tek bir PERMISSION_REQUEST
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_splash);
        // The returned instance is not kept; only the static preferences field is used after this.
        AppConfig.getInstance();
        preferences = AppConfig.preferences;
        preferences.load();
        if (preferences.getBoolean("FIRST_TIME_INTRO", true)) {
            splashDelay = 3000;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only READ_MEDIA_IMAGES is checked; if it is granted, no request is made even
                // when the video or audio permission is missing.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                    System.out.println("SplashActivity.onCreate111 ");
                } else {
                    openMainAfterDelay();
                    System.out.println("SplashActivity.onCreate222 ");
                }
            } else {
                // Below API 33 only READ_EXTERNAL_STORAGE is checked, although the request asks
                // for the write permission too.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();

                    System.out.println("SplashActivity.onCreate333 ");
                } else {
                    openMainAfterDelay();
                    System.out.println("SplashActivity.onCreate444 ");
                }
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                    System.out.println("SplashActivity.onCreate111 ");
                } else {
                    openMainAfterDelay();
                    System.out.println("SplashActivity.onCreate1111 ");
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();

                    System.out.println("SplashActivity.onCreate11111 ");
                } else {
                    openMainAfterDelay();
                    System.out.println("SplashActivity.onCreate111111 ");
                }
            }
        }



    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // İzin isteği tamamlandığında burada yönlendirme yapılıyor
        if (requestCode == 200) {
            openMainAfterDelay(); // Granted or not, the next screen opens; a denied permission is asked again at the next start
        }
    }











    /**
     * Posts the handoff with a fixed 3000 ms delay on a new Handler for the calling thread's
     * looper, which is the main thread here.
     */
    public void openMainAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The intro stores false under FIRST_TIME_INTRO once seen, so true (the default) is the first run.
                startActivity(new Intent(SplashActivity.this, preferences.getBoolean("FIRST_TIME_INTRO", true)
                        ? IntroActivity.class : MainActivity.class));
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        }, 3000);
    }


}
