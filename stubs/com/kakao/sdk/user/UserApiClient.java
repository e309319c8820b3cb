// Stand-in for the Kakao SDK v2 (user): com.kakao.sdk.user.UserApiClient. There is no KakaoTalk
// app; account login signs in the user id kept in lNextUserID (a test or the host may change it;
// null makes the login a cancel). Callbacks are Kotlin functions called on the main Looper.
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    public static Long lNextUserID = 1000000001L;

    private static UserApiClient sInstance = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private User mUser = null;

    private UserApiClient() {
    }

    public static synchronized UserApiClient getInstance() {
        if (sInstance == null)
            sInstance = new UserApiClient();
        return sInstance;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void me(final Function2<? super User, ? super Throwable, Unit> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUser != null)
                    callback.invoke(mUser, null);
                else
                    callback.invoke(null, new IllegalStateException("not logged in"));
            }
        });
    }

    private void login(final Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        final Long id = lNextUserID;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    mUser = new User(id, true);
                    callback.invoke(new OAuthToken("kakao-token-" + id), null);
                } else {
                    mUser = null;
                    callback.invoke(null, new IllegalStateException("user cancelled"));
                }
            }
        });
    }
}
