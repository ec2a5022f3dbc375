/*
 * Hosts the premium screen as a single ProFragment page inside a ViewPager. onCreate attaches a
 * FragmentPagerAdapter backed by the support fragment manager. onActivityResult relays each result
 * to every fragment that manager currently holds, so a result started on a fragment's behalf
 * reaches it.
 */
package cv.x.file.manager.fileexplorer.proad;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cv.x.file.manager.fileexplorer.R;

import app.premium.ProFragment;

public class InAppActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; until then it is null.
     */
    ViewPager pager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to every hosted fragment
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_activity);

        pager = findViewById(R.id.in_app_pager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        InAppPagerAdapter adapter = new InAppPagerAdapter(fragmentManager);
        pager.setAdapter(adapter);
    }

    /**
     * Declared static, so the adapter keeps no reference to the enclosing activity.
     */
    public static class InAppPagerAdapter extends FragmentPagerAdapter {

        public InAppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Exactly one page, so the pager has nothing to swipe to.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position
            // and otherwise reuses the existing one.
            return new ProFragment();
        }

    }

}
