/*
 * Opens the sign-in page in a WebView by posting an authinfo form field, then waits for the page's
 * result, which BKTools.initWebview routes into mHandler. The first BKLoginInfo to arrive becomes
 * the activity result and closes the activity. Back first walks the WebView history and cancels
 * only when there is none.
 */
package kr.velrovio.iclooplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

/**
 * Own-account sign-in page. The page calls BKJavaInterface.loginResult, which posts a BKLoginInfo
 * to this activity's handler; the activity then returns it to the caller (BKLoginFragment, request
 * 20010) as the extras "BKLoginInfo.ret", "BKLoginInfo.strUserID" and "BKLoginInfo.strEmail".
 */
public class BKWebViewPopup extends AppCompatActivity {
    static final String TAG = "BKWebViewPopup";
    static final String URL_LOGIN_PAGE = "https://service.example/player/users/login_page.php";
    /**
     * Passed to initWebview as the message code for the result; mHandler itself checks the object
     * type, not msg.what.
     */
    static final int MSG_LOGIN_RESULT = 10;

    public static class BKLoginInfo {
        public int ret;
        public String strUserID;
        public String strEmail;

        public BKLoginInfo() {
        }
    }

    /**
     * Bound to the main looper, so the result is handled on the UI thread whichever thread posts
     * it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 웹에서 받은 로그인 결과를 호출한 화면에 돌려준다.
            if (msg.obj instanceof BKLoginInfo) {
                BKLoginInfo info = (BKLoginInfo) msg.obj;
                Log.d(TAG, "LOGIN RESULT : " + info.ret + ", " + info.strUserID + ", " + info.strEmail);

                Intent data = new Intent();
                data.putExtra("BKLoginInfo.ret", info.ret);
                data.putExtra("BKLoginInfo.strUserID", info.strUserID);
                data.putExtra("BKLoginInfo.strEmail", info.strEmail);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewpopup);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webview = findViewById(R.id.webview);
        BKTools.initWebview(webview, mHandler, MSG_LOGIN_RESULT);

        // The form-encoded field authinfo=… is built from the app's auth info, and postUrl sends
        // it as the POST body of the page request.
        String strAuthInfo = "authinfo=" + BKTools.makeAuthString(this, BKURLTools.makeAuthInfo(this, null));
        webview.postUrl(URL_LOGIN_PAGE, strAuthInfo.getBytes());
    }

    @Override
    public void onBackPressed() {
        WebView webview = findViewById(R.id.webview);
        // Only when there is no page to go back to is the result set to canceled before the
        // default back handling closes the activity.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
