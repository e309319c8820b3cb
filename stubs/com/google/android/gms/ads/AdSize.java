// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    private final int nWidth;
    private final int nHeight;

    public AdSize(int width, int height) {
        nWidth = width;
        nHeight = height;
    }

    public int getHeight() {
        return nHeight;
    }
}
