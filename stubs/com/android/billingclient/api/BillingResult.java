// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.BillingResult.
package com.android.billingclient.api;

public class BillingResult {
    private final int nResponseCode;

    BillingResult(int responseCode) {
        nResponseCode = responseCode;
    }

    public int getResponseCode() {
        return nResponseCode;
    }
}
