package cv.x.file.manager.fileexplorer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cv.x.file.manager.fileexplorer.R;

/**
 * The main screen: a drawer beside the R.id.content_frame container that shows the app's
 * fragments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_activity_main);
    }
}
