// Stand-in for Google Play Billing Library 4.x: com.android.billingclient.api.PurchaseHistoryResponseListener.
// The app only keeps one in a field and never queries the purchase history, so it has no members.
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
}
