package com.android.billingclient.api;

/** The tests' hook into the store stand-in: purchases it reports as owned. */
public class OwnedPurchases {
    public static void add(String sku, String skuType) {
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.add(new Purchase(sku, skuType, "token-" + sku, "GPA." + sku));
        }
    }

    public static void clear() {
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.clear();
        }
    }
}
