/*
 * Stand-in for Google's "nativetemplates" sample module (not published to Maven): a small
 * working template that shows a native ad's headline, advertiser and call to action.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class TemplateView extends NativeAdView {
    private final TextView headline;
    private final TextView advertiser;
    private final Button callToAction;

    public TemplateView(Context context) {
        this(context, null);
    }

    /**
     * Builds a fixed column of headline, advertiser and call-to-action views, and ignores the
     * layout attributes. Google's template instead inflates the layout that its template-type
     * attribute names.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headline = new TextView(context);
        advertiser = new TextView(context);
        callToAction = new Button(context);
        column.addView(headline);
        column.addView(advertiser);
        column.addView(callToAction);
        addView(column);
        setHeadlineView(headline);
        setAdvertiserView(advertiser);
        setCallToActionView(callToAction);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) setBackground(styles.getMainBackgroundColor());
    }

    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        advertiser.setText(nativeAd.getAdvertiser());
        callToAction.setText(nativeAd.getCallToAction());
        super.setNativeAd(nativeAd);
    }
}
