/*
 * Stand-in for Google Play Billing (billing 4.x), which needs the Play Store: only the members the
 * app calls. It connects, but offers no product and holds no purchase, so the user stays unpaid.
 * Only a test may mark a purchase, through BillingClient.purchaseForTest.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it (JSON with "productId" and "price"). */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getPrice() {
        return json.optString("price");
    }
}
