/*
 * Base RecyclerView adapter for a single list that mixes file rows with native ad rows. A row
 * counts as an ad when its FileInfo carries a NativeAd. For those rows the class inflates the ad
 * layout itself and fills the headline, call-to-action, icon, rating and advertiser views. Every
 * other row is created and bound through the abstract content methods that subclasses implement.
 * getItems must return the same list the adapter counts, because each position is looked up in it.
 */
package app.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import cv.x.file.manager.fileexplorer.R;

import app.entry.FileInfo;

import app.premium.NativeAdViewHolder;

import java.util.ArrayList;

public abstract class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum LayoutMode {GRID, LINEAR;}

    /**
     * Subclasses must not return 2 from getContentViewType, or their rows would be routed to the
     * ad holder and cast to NativeAdViewHolder.
     */
    private static final int VIEW_TYPE_NATIVE = 2;

    /**
     * Returns the view type used
     * for content items.
     */
    public abstract int getContentViewType(int position);

    /**
     * Returns the items shown,
     * including native ads.
     */
    public abstract ArrayList<FileInfo> getItems();


    /**
     * Bind content view at the given position
     */
    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);


    /**
     * Create the view holder for a content view type
     */
    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    /**
     * Bind a native ad to its NativeAdView
     */
    private void populateNativeAdView(NativeAd ad, NativeAdView view) {

        // Each asset view is registered with the NativeAdView before setNativeAd is called at the
        // end, so the ad SDK knows which views carry which asset.
        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        view.setIconView(view.findViewById(R.id.ad_icon));
        view.setStarRatingView(view.findViewById(R.id.ad_stars));
        view.setAdvertiserView(view.findViewById(R.id.ad_advertiser));

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());

        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());

        NativeAd.Image icon = ad.getIcon();

        // Without an icon the row shows the local video_icon drawable, so the icon view is visible
        // in both branches.
        if (icon == null) {
            view.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) view.getIconView())
                    .setImageResource(R.drawable.video_icon);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(icon.getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }


        // INVISIBLE rather than GONE keeps the rating's space in the layout, so rows with and
        // without a rating line up.
        if (ad.getStarRating() == null) {
            view.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) view.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            view.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            view.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.getAdvertiserView()).setText(ad.getAdvertiser());
            view.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after all asset views are filled in, so the ad is attached to a fully
        // populated view.
        view.setNativeAd(ad);

    }


    @Override
    public int getItemViewType(int position) {
        // Ad detection goes by the item, not by the position, so ads can sit at any index in
        // getItems.
        if (getItems().get(position).getNativeAd() != null) {
            return VIEW_TYPE_NATIVE;
        }
        // Every content row gets the one type that getContentViewType reports for position 0,
        // whatever its own position.
        return getContentViewType(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        // Content rows go to the subclass, and only ad rows fall through to the code below.
        if (viewType != VIEW_TYPE_NATIVE) {
            bindContentViewHolder(holder, position);
            return;
        }

        NativeAd nativeAd = getItems().get(position).getNativeAd();
        // Safe only because onCreateViewHolder builds a NativeAdViewHolder for every holder of
        // type 2.
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        populateNativeAdView(nativeAd, adHolder.getAdView());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType != VIEW_TYPE_NATIVE) {
            return createContentViewHolder(parent, viewType);
        }

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_native_advanced, parent, false);
        return new NativeAdViewHolder(itemView);
    }


}
