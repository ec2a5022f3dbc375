/*
 * Loads one banner into a given AdView and puts it into a container only after it has loaded. When
 * either FileBrowserUtils flag is set, the constructor leaves activity or adView null, so
 * loadBanner returns without doing anything. The flags are checked again at load time.
 */
package app.premium;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.file.FileBrowserUtils;

public class BannerAdManager {

    private com.google.android.gms.ads.AdView adView;
    public Activity activity;
    private AdRequest adRequest;

    //add layout to show or hide ads
    private ViewGroup container;

    /**
     * With the cached flag, adView is set to null and the rest is skipped. With the test-lab flag
     * every field stays null, adRequest included.
     */
    public BannerAdManager(Activity activity, com.google.android.gms.ads.AdView adView, ViewGroup container) {

        if(FileBrowserUtils.getCachedFlag()){
            this.adView = null;
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }

        this.activity = activity;
        this.adView = adView;
        this.container = container;

        this.adRequest = new AdRequest.Builder().build();
    }

    public void loadBanner() {
        if (activity == null || adView == null)
            return;

        if(FileBrowserUtils.getCachedFlag()){
            adView = null;
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }

        if (container == null)
            return;

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("bannerads", "load banner ads close");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.d("bannerads", adError.getMessage());
            }

            // removeAllViews runs before addView, so repeated loads never stack duplicate banners.
            // It also detaches adView if it was added to this container before, because addView
            // throws for a view that already has a parent.
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(adView);
                Log.d("bannerads", "load banner ads");
            }

            @Override
            public void onAdOpened() {
                Log.d("bannerads", "load banner ads open");
            }

        });

        this.adView.loadAd(adRequest);
    }


}
