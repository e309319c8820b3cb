// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.AcknowledgePurchaseParams.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mPurchaseToken = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * A missing token passes here; the library's build throws IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
