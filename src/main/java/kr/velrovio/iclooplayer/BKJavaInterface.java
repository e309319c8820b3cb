/*
 * Connects JavaScript in a WebView to the app: page scripts can call each @JavascriptInterface
 * method. Most of them turn the call into a message on MainActivity.g_main's handler, identified
 * by a numeric code and sometimes carrying a string or an object. Only loginResult uses the
 * handler and message code passed to the constructor, so login results go to the activity that
 * created the bridge. Sharing, in-app playback and clearing a notification channel run directly
 * inside the call.
 */
package kr.velrovio.iclooplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;

public class BKJavaInterface {
    public static final String TAG = "BKJavaInterface";
    /**
     * Supplies the Context for playback and for removing notification channels.
     */
    private WebView mAppView;
    /**
     * Used only by loginResult. If it is null, login results are dropped.
     */
    private Handler mHandler = null;
    private int     nHandler_msg = -1;

    /**
     * Payload of message 633. onclickLessonRequest fills in only the user and post IDs and leaves
     * strUserName and curItem null.
     */
    public static class BKLessObj {
        public String strUserID;
        public String strPostID;
        public String strUserName;
        public BKProductInfo.BKCashLessionItem  curItem;
    }
    /**
     * Payload of message 599. The constructor sets the URL, name, MIME type, content type and
     * price; the temp and new file names and the wait time stay null or 0 here.
     */
    public static class BKDownloadObj {
        BKDownloadObj(String strURL, String strName, String strMimeType, int nContent, int nPrice) {
            this.strURL = strURL;
            this.strName = strName;
            this.strMimeType = strMimeType;
            this.nContentType = nContent;
            this.nPrice = nPrice;
        }
        public String strURL;
        public String strName;
        public String strTempFilename;
        public String strNewFilename;
        public String strMimeType;
        public int     nPrice;
        public int     nContentType;
        public int     nWaittime;

    }

    public BKJavaInterface(WebView mAppView, Handler mHandler, int nHandler_msg) {
        this.mAppView = mAppView;
        this.mHandler = mHandler;
        this.nHandler_msg = nHandler_msg;
    }
    //동영상 파일을 다운로드 받는다.
    @JavascriptInterface
    public void onclickDownload(String strVideoURL, String strName, String strPrice) {
        // The type becomes "1" only when the URL contains ".png" and neither ".mp4" nor ".big";
        // otherwise it is "0". For example, "a.png" gives "1", while "a.mp4?b.png" gives "0".
        String _ctype = "0";
        if(strVideoURL.contains(".mp4"))
            _ctype = "0";
        else if(strVideoURL.contains(".big"))
            _ctype = "0";
        else if(strVideoURL.contains(".png"))
            _ctype = "1";

        String ext = BKTools.getOnlyFileext(strVideoURL);
        // MimeTypeMap returns null for an extension it has no mapping for, so mime may be null.
        String mime =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        onclickDownloadFile(strVideoURL, strName, mime, _ctype, strPrice);
    }

    @JavascriptInterface
    public void onclickDownloadFile(String strVideoURL, String strName, String strMime, String strType, String strPrice) {
        // Integer.valueOf throws NumberFormatException when strType is not an integer, and then no
        // message is sent. The price goes through BKTools.StringToInt.
        BKDownloadObj object = new BKDownloadObj(strVideoURL, strName, strMime, Integer.valueOf(strType), BKTools.StringToInt(strPrice));
        Message msg = Message.obtain();
        msg.what = 599;
        msg.obj = object;
        // Bridge methods are called on a WebView thread, not the main thread. Sending a message
        // hands the work to the handler's own thread.
        MainActivity.g_main.mHandler.sendMessage(msg);
    }
    @JavascriptInterface
    public void forceLogout() {
        Log.d(TAG, "forceLogout");
        MainActivity.g_main.mHandler.sendEmptyMessage(604);
    }
    @JavascriptInterface
    public void onclickLogout() {
        Log.d(TAG, "onclickLOGOUT");
        MainActivity.g_main.mHandler.sendEmptyMessage(605);
    }
    @JavascriptInterface
    public void onclickChargeCash() {
        MainActivity.g_main.mHandler.sendEmptyMessage(606);
    }
    @JavascriptInterface
    public void onclickViewReward() {
        MainActivity.g_main.mHandler.sendEmptyMessage(608);
    }

    @JavascriptInterface
    public void loginResult(String strUserID, String strEmail, int result) {
        Log.d(TAG, "LOGIN RESULT : " + strUserID + ", " + strEmail + ",  result:" + result);
        BKWebViewPopup.BKLoginInfo login_obj = new BKWebViewPopup.BKLoginInfo();
        login_obj.ret = result;
        login_obj.strUserID = strUserID;
        login_obj.strEmail = strEmail;
        //Web에서 받은 정보를 Activity에 전달한다.
        if(mHandler != null) {
            // Message nHandler_msg carries the login result object to the handler given to the
            // constructor.
            mHandler.sendMessage(Message.obtain(mHandler, nHandler_msg, login_obj));
        }
    }

    @JavascriptInterface
    public void onclickShare(String txtMemo) {
        Log.d(TAG, "onclickShare : " + txtMemo);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, txtMemo);
        // The text share chooser is started directly from the main activity, titled with the app
        // name.
        MainActivity.g_main.startActivity(Intent.createChooser(sendIntent, MainActivity.g_main.getString(R.string.app_name)));
    }

    @JavascriptInterface
    public void onclickPlayInApp(String strMediaURL, String strFile) {
        String strURL = strFile;
        // A non-empty media URL takes priority; otherwise strFile is used, even if it is null.
        if(strMediaURL != null && !strMediaURL.isEmpty()) strURL = strMediaURL;
        Log.d(TAG, "onclickPlayInApp : " + strMediaURL + ", " + strFile);
        Log.d(TAG, ">onclickPlayInApp : " + strURL);

        BKVideoBaseActivity.StartPlayer(mAppView.getContext(), strURL, null, true);
    }

    @JavascriptInterface
    public void onclickShortcut(String strURL) {
        //Mainactivity에 short명령을 전달한다.
        MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, strURL));
    }
    @JavascriptInterface
    public void onclickOpenMediaPlay(String strURL) {
        //Mainactivity에 미디어 재생 열기 명령을 전달한다.
        Log.d(TAG, "onclickOpenMediaPlay:" + strURL);
        MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 908, 0, 0, strURL));
    }
    @JavascriptInterface
    public void onclickCloseMediaPlay() {
        //Mainactivity에 미디어 재생 닫기 명령을 전달한다.
        MainActivity.g_main.mHandler.sendEmptyMessage(907);
    }
    @JavascriptInterface
    public void onclickLogin() {
        //Mainactivity에 로그인 명령을 전달한다.
        MainActivity.g_main.mHandler.sendEmptyMessage(900);
    }
    @JavascriptInterface
    public void onclickClearNoti(int nNoti_id) {
        //알림 채널을 제거한다.
        Log.d(TAG, "onclickClearNoti :" + nNoti_id);
        BKFirebaseMessageService.removeNotificationChannel(mAppView.getContext(), nNoti_id);
    }

    @JavascriptInterface
    public void onclickWrite(String strCategory) {
        //Mainactivity에 글쓰기을 전달한다.
        Log.d(TAG, "onclickWrite:" + strCategory);
        MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 630, 0, 0, strCategory));
    }
    @JavascriptInterface
    public void onclickLessonRequest(String strUserID, String strPostID) {
        //Mainactivity에 레슨 요청을 전달한다.
        Log.d(TAG, "onclickLessonRequest userid:" + strUserID + ", postid:" + strPostID);
        BKLessObj _obj = new BKLessObj();
        _obj.strUserID = strUserID;
        _obj.strPostID = strPostID;

        // Message 633 carries the lesson request object built above.
        MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 633, 0, 0, _obj));
    }


}
