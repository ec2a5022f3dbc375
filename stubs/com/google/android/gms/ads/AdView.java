/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. No ad is ever served: every load reports "no fill" to its callback.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot; loading reports no fill to its listener. */
public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the request and always reports no fill; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
        LoadAdError.postNoFill(adListener);
    }
}
