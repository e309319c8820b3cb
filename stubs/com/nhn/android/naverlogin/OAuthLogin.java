// Stand-in for the Naver Login SDK 4.x: com.nhn.android.naverlogin.OAuthLogin (the app only
// initialises it; sign-in goes through the 5.x stand-in, NaverIdLoginSDK).
package com.nhn.android.naverlogin;

import android.content.Context;

public class OAuthLogin {
    private static OAuthLogin sInstance = null;
    private String mClientId = null;

    private OAuthLogin() {
    }

    public static synchronized OAuthLogin getInstance() {
        if (sInstance == null)
            sInstance = new OAuthLogin();
        return sInstance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        mClientId = clientId;
    }
}
