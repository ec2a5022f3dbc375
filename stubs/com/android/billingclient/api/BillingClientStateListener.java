/*
 * Stand-in for Google Play Billing (billing 4.x), which needs the Play Store: only the members the
 * app calls. It connects, but offers no product and holds no purchase, so the user stays unpaid.
 * Only a test may mark a purchase, through BillingClient.purchaseForTest.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
