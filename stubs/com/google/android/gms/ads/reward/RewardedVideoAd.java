// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.reward.RewardedVideoAd.
// An ad always loads; shown, it opens, plays, rewards and closes. Listener calls are posted on
// the main Looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener = null;
    private boolean bLoaded = false;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /**
     * The unit id and request are ignored and loading always succeeds, so
     * onRewardedVideoAdFailedToLoad never fires.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bLoaded = true;
                if (mListener != null)
                    mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return bLoaded;
    }

    public void show() {
        if (!bLoaded)
            return;
        bLoaded = false;
        final RewardedVideoAdListener listener = mListener;
        if (listener == null)
            return;
        // No ad screen opens; every event fires at once, in one posted message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
