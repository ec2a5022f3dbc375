/*
 * Loads native ads on demand through one AdLoader.Builder made at construction, with video
 * starting muted. Each loadAd call registers a native-ad listener on that builder, builds a fresh
 * AdLoader and requests one ad. Success goes to the listener passed to that call. Load failures go
 * through the builder's AdListener to whichever listener was stored last. The loaded ad is kept so
 * destroyAd can release it.
 */
package app.premium;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;

import app.file.FileBrowserUtils;

public class NativeAdLoader {
    private String adUnitId = "ca-app-pub-3940256099942544/2247696110";
    public com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
    private NativeAdLoadListener listener;
    private NativeAd nativeAd;

    /**
     * If either flag is set, this returns early and adLoaderBuilder stays null. loadAd checks the
     * same flags before using it.
     */
    public NativeAdLoader(Context context) {

        if(FileBrowserUtils.getCachedFlag()){
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }


        //google ads unit code
        adUnitId = "ca-app-pub-3940256099942544/2247696110";

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        //Builder
        adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Reads the listener field, so a failure is reported to the listener from
                        // the most recent loadAd call.
                        Log.d("GoogleAds", "onAdFailedToLoad: NativeAdvanced:" + loadAdError.getMessage() + " with errorCode:" + loadAdError.getCode());

                        if(listener != null){
                            listener.onAdFailed();
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("GoogleAds", "onAdLoaded: NativeAdvanced: id - " + adUnitId);
                    }
                })
                .withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
    }


    public interface NativeAdLoadListener {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed();
    }

    /**
     * Setting the field to null after destroy makes a second call do nothing.
     */
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void loadAd(NativeAdLoadListener listener) {

        if(FileBrowserUtils.getCachedFlag()){
            return;
        }
        if(FileBrowserUtils.isTestLab()){
            return;
        }

        this.listener = listener;

        // The previous ad is destroyed before the new request; the field still refers to it until
        // the new ad replaces it.
        if(nativeAd != null){
            nativeAd.destroy();
        }

        // Each call registers a new forNativeAd listener on the shared builder. Inside it,
        // listener is this call's parameter, which shadows the field.
        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {

                nativeAd = ad;

                if(listener != null){

                    listener.onAdLoaded(ad);
                }

            }
        });

        com.google.android.gms.ads.AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }
}
