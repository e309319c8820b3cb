// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.SkuDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkusList = null;
    private String mSkuType = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private List<String> mSkusList = null;
        private String mSkuType = null;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        /**
         * No check that a type and list are set; the library's build throws
         * IllegalArgumentException otherwise.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.mSkusList = mSkusList;
            params.mSkuType = mSkuType;
            return params;
        }
    }
}
