// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.Purchase with
// PurchaseState and PurchasesResult. Only a test in this package can make one (see
// BillingClient.sOwnedPurchases).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final ArrayList<String> mSkus = new ArrayList<>();
    private final String mSkuType;
    private final String mPurchaseToken;
    private final String mOrderId;
    private boolean bAcknowledged = false;

    Purchase(String sku, String skuType, String purchaseToken, String orderId) {
        mSkus.add(sku);
        mSkuType = skuType;
        mPurchaseToken = purchaseToken;
        mOrderId = orderId;
    }

    public ArrayList<String> getSkus() {
        return mSkus;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * Fixed at PURCHASED here; the library reads the state from the purchase JSON, so it can also
     * be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return bAcknowledged;
    }

    String getSkuType() {
        return mSkuType;
    }

    void setAcknowledged() {
        bAcknowledged = true;
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return mBillingResult;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
