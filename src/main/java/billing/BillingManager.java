/*
 * Wraps one Play Billing client for in-app products. setup stores the product ids and the
 * listener, connects, and on success queries both owned purchases and product details. A purchase,
 * whether found by the query or pushed to onPurchasesUpdated, counts only when it is purchased and
 * its first product id is among the stored ids. Each setup call replaces the listener, and all
 * results go to whichever listener is current.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

import cv.x.file.manager.fileexplorer.billingv4.BillingException;
import cv.x.file.manager.fileexplorer.billingv4.BillingSetupFailed;
import cv.x.file.manager.fileexplorer.billingv4.QuerySkuDetailException;

/**
 * Connects to Play Billing for the Pro page: reports an owned product, the product details, new
 * purchases and errors to one listener.
 */
public class BillingManager {

    /**
     * The first caller's activity builds the client; later calls return that same instance
     * whatever activity they pass.
     */
    private static BillingManager instance;

    private final BillingClient billingClient;
    private BillingListener listener;
    private List<String> skus;

    public interface BillingListener {
        void onSubscribed();

        void onPurchased(Purchase purchase);

        void onError(BillingException e);

        void onSkuDetails(List<SkuDetails> skuDetails);
    }

    private BillingManager(Activity activity) {
        // The application context keeps the client from holding the activity, and this Billing
        // library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
    }

    public static BillingManager getInstance(Activity activity) {
        if (instance == null) instance = new BillingManager(activity);
        return instance;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Connects, then reports whether one of the skus is already owned and the skus' details.
     */
    public void setup(List<String> skus, BillingListener listener) {
        this.skus = skus;
        this.listener = listener;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a failed connection neither query runs, and the listener only receives
                // BillingSetupFailed with the response code.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BillingManager.this.listener.onError(new BillingSetupFailed(result.getResponseCode()));
                    return;
                }
                queryOwned();
                querySkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private boolean isOurs(Purchase purchase) {
        // Only the first product id of a purchase is compared, and pending purchases do not count.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.getSkus().isEmpty() && skus.contains(purchase.getSkus().get(0));
    }

    private void queryOwned() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            for (Purchase purchase : purchases) {
                if (isOurs(purchase)) {
                    // Stops at the first matching purchase, so onSubscribed is called at most once
                    // per query; with no match nothing is reported.
                    listener.onSubscribed();
                    return;
                }
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            // An empty or missing details list is reported as an error, just like a failed
            // response.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                listener.onError(new QuerySkuDetailException());
                return;
            }
            listener.onSkuDetails(details);
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Ignores updates that arrive before setup has set a listener, results that failed or were
        // cancelled, and null lists. Each matching purchase is reported separately.
        if (listener == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            if (isOurs(purchase)) listener.onPurchased(purchase);
        }
    }
}
