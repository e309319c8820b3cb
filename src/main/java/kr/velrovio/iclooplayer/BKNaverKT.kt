/*
 * Starts a Naver login: signInNaver sets up the SDK from string resources, then runs
 * authentication, and the callback reports code 0 with the access token or -1 with the SDK message
 * to the listener.
 */
package kr.velrovio.iclooplayer

import android.content.Context
import android.util.Log
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback

class BKNaverKT {
    fun signInNaver(mContext: Context, listener: (success: Int, message: String) -> Unit) {

        val mOAuthLoginHandler = object : OAuthLoginCallback{
            override fun onSuccess() {
                // The log line carries a fixed mask, never the real token.
                val resultLog = StringBuilder().append("NAVER LOG_TOKEN").append(":")
                        .append("***")
                Log.d("BKNaverKT",resultLog.toString())
                // If no token is held, Kotlin's toString() on null yields the text "null".
                listener.invoke(0,NaverIdLoginSDK.getAccessToken().toString())
            }

            // Failure, cancel and error are reported to the listener as code -1 with the message.
            override fun onFailure(httpStatus: Int, message: String) {
                listener.invoke(-1, message)
            }
            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode,message)
            }
        }

        // Initialization must run before authenticate.
        NaverIdLoginSDK.initialize(mContext, mContext.getString(R.string.naver_oauth_clientid), mContext.getString(R.string.naver_oauth_secret), mContext.getString(R.string.app_name))
        NaverIdLoginSDK.authenticate(mContext, mOAuthLoginHandler)
    }
}
