/*
 * Keeps at most one interstitial ad in a process-wide singleton. reloadAd sets the unit id and
 * requests an ad, unless one is already held or either FileBrowserUtils flag (getCachedFlag,
 * isTestLab) says to skip. A successful load stores the ad and attaches a full-screen callback.
 * showAd displays the held ad. Dismissal or a failed show clears it, and only dismissal calls the
 * registered AdCallback.onDone. Nothing requests a new ad automatically; callers call reloadAd
 * again.
 */
package app.premium;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import app.file.FileBrowserUtils;

public class AdManager {
    private static AdManager instance;
    private String adUnitId = "ca-app-pub-3940256099942544/1033173712";

    private InterstitialAd interstitialAd;
    private AdCallback listener;

    /**
     * Lazily creates the instance on first call, without synchronization.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The early returns stop a second request while an ad is held, and keep ads off entirely when
     * either flag is set.
     */
    private void loadAd() {

        if (isAdLoaded()) {
            return;
        }

        if(FileBrowserUtils.getCachedFlag()){
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }
        Log.i("GoogleAds", "start loading google ads");
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                AppConfig.getContext(),
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("GoogleAds", "onAdLoaded: Interstitial id - " + ad.getAdUnitId());

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the ad makes isAdLoaded false, so the next reloadAd
                                // call fetches a fresh one.
                                interstitialAd = null;
                                Log.d("GoogleAds", "The ad was dismissed.");

                                if(listener != null){
                                    listener.onDone();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("GoogleAds", "The ad failed to show." + adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("GoogleAds", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        Log.i(
                                "GoogleAds",
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                    }
                });
    }

    public boolean isAdLoaded() {

        if (interstitialAd != null) {
            Log.d("GoogleAds", "Ad already loaded");
        }
        return interstitialAd != null;
    }

    public void reloadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        loadAd();
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns true when show was called on a held ad, and false when none is loaded or show
     * throws. True does not mean the ad appeared, because display failures arrive later in
     * onAdFailedToShowFullScreenContent.
     */
    public boolean showAd(Activity activity) {
        try {
            if (interstitialAd != null) {
                Log.i("GoogleAds", "showAd: trying to show ad");
                interstitialAd.show(activity);
                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            return false;

        }

    }
}
