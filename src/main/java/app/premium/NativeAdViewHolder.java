/*
 * Holds one RecyclerView row that shows a Google native ad. The constructor finds the NativeAdView
 * in the row layout and registers its media, headline, call-to-action, icon, star-rating and
 * advertiser child views, and getAdView returns that view to callers.
 */
package app.premium;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import cv.x.file.manager.fileexplorer.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder
{

	private NativeAdView adView;

	public NativeAdViewHolder(View view)
	{
		super(view);
		adView = view.findViewById(R.id.ad_view);

		// Each asset view is looked up inside adView rather than the whole row.
		adView.setMediaView(adView.findViewById(R.id.ad_media));

		// Register the view used for each individual asset.
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_icon));
		adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
		adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
	}

	public NativeAdView getAdView(){
		return adView;
	}
	
}
