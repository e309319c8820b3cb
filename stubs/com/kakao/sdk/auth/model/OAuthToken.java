// Stand-in for the Kakao SDK v2 (auth): com.kakao.sdk.auth.model.OAuthToken (the app only
// receives it).
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String mAccessToken;

    public OAuthToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
