/*
 * Stand-in for Google Play Billing (billing 4.x), which needs the Play Store: only the members the
 * app calls. It connects, but offers no product and holds no purchase, so the user stays unpaid.
 * Only a test may mark a purchase, through BillingClient.purchaseForTest.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Unlike the library's build, a missing type or list is not rejected here.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
