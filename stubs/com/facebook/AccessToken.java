// Stand-in for the Facebook Android SDK: com.facebook.AccessToken (the signed-in user's id).
package com.facebook;

public final class AccessToken {
    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
