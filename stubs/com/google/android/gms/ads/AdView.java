// Stand-in for Google Mobile Ads SDK 19.x: com.google.android.gms.ads.AdView (banner view).
// Usable in layouts (the layouts give it no ad size). The banner stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad is served: the request ends at once and the view shows nothing.
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    // No size was set on the view.
    public AdSize getAdSize() {
        return null;
    }
}
