// Stand-in for Firebase Analytics: com.google.firebase.analytics.FirebaseAnalytics. Events are
// only written to the log while collection is on.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance = null;
    private boolean bCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        bCollectionEnabled = enabled;
    }

    /**
     * Only writes to the log, whereas Firebase uploads the events.
     */
    public void logEvent(String name, Bundle params) {
        if (bCollectionEnabled)
            Log.d(TAG, "logEvent " + name + " " + params);
    }
}
