// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.BillingFlowParams
// with its SubscriptionUpdateParams.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails mSkuDetails = null;
    private SubscriptionUpdateParams mSubscriptionUpdateParams = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            mParams.mSubscriptionUpdateParams = params;
            return this;
        }

        /**
         * No SkuDetails check here; the library's build throws IllegalArgumentException when none
         * is set.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }

    public static class SubscriptionUpdateParams {
        private String mOldSkuPurchaseToken = null;
        private int nReplaceSkusProrationMode = 0;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final SubscriptionUpdateParams mParams = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                mParams.mOldSkuPurchaseToken = purchaseToken;
                return this;
            }

            public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
                mParams.nReplaceSkusProrationMode = replaceSkusProrationMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return mParams;
            }
        }
    }
}
