// Stand-in for the Naver Login SDK 5.x: com.navercorp.nid.NaverIdLoginSDK. authenticate signs in
// at once with the access token kept in strNextAccessToken (a test or the host may change it;
// null makes the login a cancel) and calls back on the main Looper.
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.oauth.OAuthLoginCallback;

public final class NaverIdLoginSDK {
    public static String strNextAccessToken = "naver-access-token-0001";

    private static String sClientId = null;
    private static String sAccessToken = null;

    private NaverIdLoginSDK() {
    }

    public static void initialize(Context context, String clientId, String clientSecret, String clientName) {
        sClientId = clientId;
    }

    public static void authenticate(Context context, final OAuthLoginCallback callback) {
        final String token = strNextAccessToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sAccessToken = token;
                if (token != null)
                    callback.onSuccess();
                else
                    callback.onFailure(0, "user_cancel");
            }
        });
    }

    public static String getAccessToken() {
        return sAccessToken;
    }
}
