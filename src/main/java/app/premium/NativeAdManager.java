/*
 * A process-wide manager that requests one native ad at a time and hands results to a single
 * NativeAdCallback. loadSingleAd builds a new AdLoader on each call, replacing the previous one,
 * and asks for one ad. Whatever callback is set through setCallback at delivery time receives the
 * result; a null callback drops it. Both FileBrowserUtils flags stop loading before any request.
 */
package app.premium;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import app.file.FileBrowserUtils;

public class NativeAdManager {
    /**
     * volatile together with the second null check inside synchronized is double-checked locking:
     * concurrent first calls still create only one instance.
     */
    private static volatile NativeAdManager instance;
    private AdLoader adLoader;
    private NativeAdCallback callback;

    private int maxRetries = 3;
    private int maxRetries2 = 4;
    private int maxRetries3 = 8;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }


    public interface NativeAdCallback {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed(String error);
    }

    /**
     * Delivers only once the current loader reports it is no longer loading, so the ad is passed
     * on after the request has finished.
     */
    private void notifyLoaded(NativeAd ad) {
        if (!adLoader.isLoading() && callback != null) {
            callback.onAdLoaded(ad);
        }
    }


    public void loadSingleAd(Context context, String adUnitId) {

        if(FileBrowserUtils.getCachedFlag()){
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }

        Log.d("ad_loaded", "loadSingleAd: " + adUnitId);
        adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> {
                    notifyLoaded(ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (!adLoader.isLoading() && callback != null) {
                            callback.onAdFailed(loadAdError.getMessage());
                        }
                    }
                })
                .build();

        // A freshly built loader is not yet loading, so this check passes and one ad is requested.
        if (!adLoader.isLoading()) {
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        }

    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }


    public int adCount = 0;
}
