// Stand-in for the Facebook Android SDK: com.facebook.FacebookSdk.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String sClientToken = null;
    private static Context sApplicationContext = null;

    private FacebookSdk() {
    }

    public static void setClientToken(String clientToken) {
        sClientToken = clientToken;
    }

    /**
     * Only keeps the context, unlike the SDK, which also reads its settings.
     */
    public static synchronized void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext;
    }
}
