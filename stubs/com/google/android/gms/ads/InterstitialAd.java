// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.InterstitialAd (the app
// only builds one and sets its unit id).
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String mAdUnitId = null;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }
}
