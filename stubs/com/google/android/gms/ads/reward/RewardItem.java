// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.reward.RewardItem (the
// app only receives it).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
