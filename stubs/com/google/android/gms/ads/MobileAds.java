// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd sRewardedVideoAd = null;

    /**
     * Does nothing here, whereas the SDK starts its ad services on this call.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null)
            sRewardedVideoAd = new RewardedVideoAd();
        return sRewardedVideoAd;
    }
}
