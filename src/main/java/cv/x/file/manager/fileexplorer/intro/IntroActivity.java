/*
 * Shows a three-page onboarding pager and then hands off to the main screen. onCreate builds the
 * pages and their adapter, and registers a page-change callback that swaps the next arrow for the
 * start button on the last page. On Android 11 and later it also asks for all-files access. Both
 * the start and skip handlers lead to finishIntro, which launches MainActivity, stores
 * FIRST_TIME_INTRO as false in the app preferences, and closes this activity.
 */
package cv.x.file.manager.fileexplorer.intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.file.FileDeleter;
import onboarding.OnboardingPage;
import onboarding.OnboardingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ViewPager2 pager = findViewById(R.id.vp);
        // Page order matters: the callback below treats index 2 as the last page, so adding or
        // removing pages means updating that check too.
        List<OnboardingPage> pages = new ArrayList<>();
        pages.add(new OnboardingPage(R.drawable.ftpserver_ic, R.drawable.ic_wel_1, getString(R.string.ftp_server), getString(R.string.access_your_local_files_from_pc)));
        pages.add(new OnboardingPage(R.drawable.cleanfirst_ic, R.drawable.ic_wel_2, getString(R.string.junk_clean), getString(R.string.free_up_storage)));
        pages.add(new OnboardingPage(R.drawable.hiddebfirst_ic, R.drawable.ic_wel_3, getString(R.string.hidden_cabinet), getString(R.string.hide_the_files)));
        // The adapter receives the activity's inflater and uses it to build each page's view from
        // this list.
        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(pages, getLayoutInflater());
        pager.setAdapter(adapter);

        TextView getStartedBtn = findViewById(R.id.getStartedBtn);
        TextView skipBtn = findViewById(R.id.skipBtn);
        ImageView nextBtn = findViewById(R.id.nextBtn);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The third page is the last one and shows the start button
                if (position == 2) {
                    getStartedBtn.setVisibility(View.VISIBLE);
                    skipBtn.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.GONE);
                } else {
                    getStartedBtn.setVisibility(View.GONE);
                    skipBtn.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        getStartedBtn.setOnClickListener(this::onStartClick);
        skipBtn.setOnClickListener(this::onSkipClick);
        // The lambda captures the local pager because the static onNextClick has no field to read
        // it from.
        nextBtn.setOnClickListener(view -> onNextClick(pager, view));

        // FileDeleter.requestAllFilesAccess runs only on Android 11 (API 30) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileDeleter.requestAllFilesAccess(this);
        }
    }

    private void onStartClick(View v) {
        finishIntro();
    }

    private void onSkipClick(View v) {
        finishIntro();
    }

    private static void onNextClick(ViewPager2 pager, View v) {
        // Moves one page forward with a smooth scroll, e.g. from 0 to 1; the arrow is hidden on
        // index 2, so this button is not shown past the last page.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    void finishIntro() {
        // The main screen is started and the flag saved before finish() closes this activity, so
        // the intro is left only after the hand-off is queued.
        openMainAndMarkIntroSeen();
        finish();
    }

    private void openMainAndMarkIntroSeen() {
        startActivity(new Intent(this, MainActivity.class));
        AppConfig.getPreferences().load();
        // Writing false under FIRST_TIME_INTRO marks the intro as seen; the key string must match
        // exactly wherever the flag is read.
        AppConfig.getPreferences().putBoolean("FIRST_TIME_INTRO", /* value = */ false);
    }

}
