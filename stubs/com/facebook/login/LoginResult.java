// Stand-in for the Facebook Android SDK: com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token, with no granted or denied permissions.
 */
public class LoginResult {
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + mAccessToken.getUserId() + "}";
    }
}
