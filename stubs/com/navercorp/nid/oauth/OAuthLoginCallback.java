// Stand-in for the Naver Login SDK 5.x: com.navercorp.nid.oauth.OAuthLoginCallback.
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
