/*
 * Checks that a Pro monthly subscription already present in BillingClient.sOwnedPurchases before
 * MainActivity starts ends up registered, acknowledged, reported to the server and hiding the
 * banner. The test seeds the shared static list, builds the activity, then polls the requests
 * recorded by StubServer while draining the main looper, because the purchase report and the login
 * check finish on other threads. tearDown empties the same static list so the purchase does not
 * carry into a later test.
 */
package com.android.billingclient.api;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.iclooplayer.AppHost;
import kr.velrovio.iclooplayer.MainActivity;
import kr.velrovio.iclooplayer.R;
import stubserver.StubServer;

/**
 * Jobs 9 and 10, the paid path: a Pro subscription the store reports is registered, reported to the
 * server, and hides the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {
    @After
    public void tearDown() {
        // This takes the same lock on the list that OwnedPurchases uses.
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.clear();
        }
    }

    @Test
    public void proSubscriptionIsRegisteredReportedAndHidesBanner() throws Exception {
        AppHost.start();
        AppHost.allowAll();
        // Requests are cleared before seeding so that the polling below can only match requests
        // made in this test.
        StubServer.sRequests.clear();
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.add(new Purchase(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH, BillingClient.SkuType.SUBS, "token-pro", "GPA.0001"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the purchase report and the login check (which sends the purchase state) run on threads
        for (int i = 0; i < 100 && (AppHost.request("/user_cash_update.php") == null || AppHost.request("/get_device_info3.php") == null); i++) {
            // The loop runs at most 100 rounds of 50 ms, about 5 s, and drains the main looper
            // each round so callbacks posted by worker threads can run. It does not fail on a
            // timeout; the asserts below do.
            Thread.sleep(50);
            AppHost.idle();
        }
        // An extra pause and drain let work posted just after the second request reach the main
        // thread before the checks.
        Thread.sleep(100);
        AppHost.idle();

        assertTrue(MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH));
        // With only this subscription owned, the purchase value must be exactly 0x0800, and the
        // login request must send that same number as its purchase field.
        assertEquals(0x0800, BKBillingActivity.getPurchaseValue());
        assertTrue(BillingClient.sOwnedPurchases.get(0).isAcknowledged());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        StubServer.Req report = AppHost.request("/user_cash_update.php");
        assertEquals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH, report.auth.get("product"));
        assertEquals("token-pro", report.auth.get("product_token"));
        assertEquals(String.valueOf(0x0800), AppHost.request("/get_device_info3.php").auth.get("purchase"));
    }
}
