// Stand-in for the Kakao SDK v2 (common): com.kakao.sdk.common.KakaoSdk.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String sAppKey = null;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        sAppKey = appKey;
    }
}
