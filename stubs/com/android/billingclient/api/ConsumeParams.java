// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.ConsumeParams.
package com.android.billingclient.api;

public class ConsumeParams {
    private String mPurchaseToken = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * An unset token passes here; the library's build throws IllegalArgumentException.
         */
        public ConsumeParams build() {
            return mParams;
        }
    }
}
