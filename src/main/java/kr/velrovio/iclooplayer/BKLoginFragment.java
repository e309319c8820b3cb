/*
 * Drives the account screen. It offers Google, Facebook, Naver, Kakao and an in-app popup sign-in,
 * a sign-up form, and a web view of the user's page. Each provider yields an id that
 * handleVelrovio passes to CheckLoginTask, which posts it to the login service on a worker thread.
 * It then fetches device info and rewrites shared MainActivity state: banner flags, event items,
 * event-link prefs and feature registrations. Results go back through the callback into mHandler
 * on the main looper, which switches layouts with setMode or leaves the screen. bkType and bkID
 * carry the last provider id from handleVelrovio to the sign-up submit in onClick.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKSNS_NaverInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

public class BKLoginFragment extends Fragment implements View.OnClickListener {
    static final String TAG = BKLoginFragment.class.getSimpleName();
    /**
     * Extra path for the web view; setMode appends it as a redirect_to query when it is not empty.
     */
    public String strParam = "";
    /**
     * When true, a successful login in handleVelrovio closes the screen (message 1) instead of
     * showing the web view.
     */
    public boolean bAutoClose = false;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to route each
     * provider's result.
     */
    private final static int RC_GOOGLE_SIGN_IN              = 9001;
    /**
     * Facebook results are not read here; this code only tells onActivityResult to hand the result
     * to callbackManager.
     */
    private final static int RC_FACEBOOK_SIGN_IN            = 64206;
    private final static int RC_VELROVIO_SIGN_IN           = 20010;

    /**
     * Set by signInGoogle and used in onActivityResult to sign out after the id is read, so
     * signInGoogle must run before a Google result arrives.
     */
    GoogleSignInClient mGoogleSignInClient = null;
    LoginManager loginManager = null;
    CallbackManager callbackManager = null;
    OAuthLogin mOAuthLoginModule = null;
    public BKLoginFragment() {

    }

    /**
     * Receives a CheckLoginTask result on the task's worker thread, not the main thread. The base
     * onProcess does nothing, so callers pass anonymous subclasses. As an inner class it needs a
     * fragment instance.
     */
    public class CheckLoginTaskCallback {
        public void onProcess(int ret, BKProductInfo info) {

        }
    }

    /**
     * Runs the login request and the follow-up device-info refresh off the main thread, since
     * Android does not allow network calls there. The callback fires between the two steps, so
     * code that waits for the callback may run before the device info and feature flags are
     * updated.
     */
    public static class CheckLoginTask extends Thread {
        Map<String, String> mAddData = null;
        Context mContext = null;

        CheckLoginTaskCallback mCallback = null;
        public CheckLoginTask(Context context, Map<String, String> addData, CheckLoginTaskCallback callback) {
            mAddData = addData;
            mContext = context;
            mCallback = callback;
        }

        @Override
        public void run() {
            // Stays -1 unless the server sends a ret value or no user id is found at all.
            int ret = -1;

            // A stored user id and type win over the ones in mAddData. The passed values are only
            // used when nothing is stored.
            String strUserID = MainActivity.getPrefString("user_id");
            int userIDType = MainActivity.getPref("user_id_type", -1);
            // A null map is replaced so the later put calls always have a map to write to.
            if (mAddData == null)
                mAddData = new HashMap<>();
            if (strUserID == null || strUserID.length() < 1) {
                strUserID = mAddData.get("user_id");
            }
            // The stored type defaults to -1; a missing login_type in the map becomes -1 too.
            // Example: prefs empty and map {login_type:"3"} gives userIDType 3.
            if (userIDType < 0) {
                String temp = mAddData.get("login_type");
                userIDType = Integer.valueOf(temp == null ? "-1" : temp);
            }
            // With an id, the service's ret decides the outcome. Without one, ret is forced to 0,
            // so the device-info step below still runs for users who are not signed in.
            if (strUserID != null && strUserID.length() > 0)   {   // 로그인 유저 ID가 존재
                mAddData.put("push_token", MainActivity.getPrefString("fcm_token"));
                mAddData.put("login_type", Integer.toString(userIDType));
                mAddData.put("user_id", strUserID);

                // The request fields are packed by makeAuthInfo and then encoded by
                // makeAuthString; the reply is decoded with makeAuthResult before it is parsed.
                String strAuthinfo = BKURLTools.makeAuthInfo(mContext, mAddData);
                String strEncAuthinfo = BKTools.makeAuthString(mContext, strAuthinfo);

                String strResult = BKTools.requestURL("https://service.example/player/users/login.php", "authinfo=" + strEncAuthinfo);
                Log.d(TAG, "login.php_ (decode):"+BKTools.makeAuthResult(strResult));

                BKProductInfo info = BKTools.parseJson(BKTools.makeAuthResult(strResult), BKProductInfo.class);
                // If the reply cannot be parsed or has no ret, ret stays -1 and the callback
                // reports that failure.
                if (info != null && info.ret != null) {
                    ret = info.ret;
                }

                if (mCallback != null) {
                    mCallback.onProcess(ret, info);
                }
            }
            else {
                ret = 0;
                if (mCallback != null) {
                    mCallback.onProcess(ret, null);
                }
            }

            // Only a successful login, or no user at all, refreshes the device info. The same map
            // is reused, so the user id and type are sent again with a push token and the purchase
            // value.
            if (ret == 0) {
                mAddData.put("push_token", MainActivity.getPrefString("fcm_token"));
                mAddData.put("purchase", Integer.toString(BKBillingActivity.getPurchaseValue()));
                String strAuthinfo = BKURLTools.makeAuthInfo(mContext, mAddData);
                String strEncAuthinfo = BKTools.makeAuthString(mContext, strAuthinfo);
                Log.d(TAG, "LOG : strEncAuthinfo:" + strEncAuthinfo);

                String strResult = BKTools.requestURL("https://service.example/player/get_device_info3.php", "authinfo=" + strEncAuthinfo);
                Log.d(TAG, "LOG : strEncAuthinfo:" + strEncAuthinfo);
                strResult = BKTools.makeAuthResult(strResult);
                Log.d(TAG, "LOG : strDecAuthinfo:" + strResult);

                // An empty reply falls back to the last cached reply, so the features survive a
                // failed request. A non-empty reply is cached and marks the device info as
                // checked.
                if (strResult.length() < 1)
                    strResult = MainActivity.getPrefString("check_regstrings");
                else {
                    MainActivity.CHECKED_DEVICE_INFO = true;
                    MainActivity.setPrefString("check_regstrings", strResult);
                }
                // The parsed result replaces the shared device info. It may be null if the text
                // cannot be parsed, and every later step checks for that.
                MainActivity.mDeviceInfo = BKTools.parseJson(strResult, BKDeviceInfo.class);
            }

            // The event item list is rebuilt only if it exists. The single entry uses type 2 and
            // rec_key 0, and its titles and thumbnail are set only from non-empty server values.
            if (MainActivity.mDataEventitem != null) {
                MainActivity.mDataEventitem.clear();

                BKTools.BKMetaData itemdata = new BKTools.BKMetaData();
                itemdata.type = 2;
                itemdata.rec_key = 0;

                // Defaults before the device info is read: no player banner, list banner shown.
                // With no device info these stay as set.
                MainActivity.bShowPlayerBanner = false;
                MainActivity.bShowListBanner = true;

                // Titles and thumbnail are optional, but the item is added only when eventitem_url
                // is non-empty, so a missing URL leaves the list empty.
                if (MainActivity.mDeviceInfo != null) {
                    {
                        String strTemp = MainActivity.mDeviceInfo.eventitem_main_title;
                        if (strTemp != null && strTemp.length() > 0)
                            itemdata.strFolder = strTemp;
                    }

                    {
                        String strTemp = MainActivity.mDeviceInfo.eventitem_sub_title;
                        if (strTemp != null && strTemp.length() > 0)
                            itemdata.strSubFolder = strTemp;
                    }
                    {
                        String strTemp = MainActivity.mDeviceInfo.eventitem_thumb;
                        if (strTemp != null && strTemp.length() > 0)
                            itemdata.strThumb = strTemp;
                    }
                    {
                        String strTemp = MainActivity.mDeviceInfo.eventitem_url;
                        if (strTemp != null && strTemp.length() > 0) {
                            itemdata.strFilename = strTemp;
                            MainActivity.mDataEventitem.add(itemdata);
                        }
                    }

                    // uses_eventitem "0" removes the item again. Next, the player banner is hidden
                    // only when uses_video_banner is exactly 0; a null or any other value shows
                    // it.
                    if (MainActivity.mDeviceInfo.uses_eventitem != null && MainActivity.mDeviceInfo.uses_eventitem.equals("0"))
                        MainActivity.mDataEventitem.clear();

                    // uses_video_banner
                    if (MainActivity.mDeviceInfo.uses_video_banner != null && MainActivity.mDeviceInfo.uses_video_banner == 0)
                        MainActivity.bShowPlayerBanner = false;
                    else
                        MainActivity.bShowPlayerBanner = true;
                }
            }

            // A stored hide time within 24 hours (1000*60*60*24 = 86,400,000 ms) on either side of
            // now hides both banners. For example, a time stored 10 hours ago keeps them hidden,
            // and one stored 25 hours ago does not. The -1 default and any value of 0 or less
            // never hide.
            long hidePlayBannerDate = MainActivity.getPref("hide_playbanner_date2", -1L);
            Log.d(TAG, "BKPREF_PLAYBANNER_HIDE_DATE :"+hidePlayBannerDate+", "+System.currentTimeMillis() +",  Diff:"+(System.currentTimeMillis()-hidePlayBannerDate)+",  banner:"+(Math.abs(System.currentTimeMillis()-hidePlayBannerDate) < 1000*60*60*24));
            if (hidePlayBannerDate > 0 && Math.abs(System.currentTimeMillis()-hidePlayBannerDate) < 1000*60*60*24)    {
                // 하루가 지나면 다시 열림
                MainActivity.bShowPlayerBanner = false;
                MainActivity.bShowListBanner = false;
            }


            // Set only when a new event link must be shown, so MainActivity is sent message 300
            // once per unseen link id.
            boolean bSendHandler = false;   // 핸들러로 메시지 전달
            if (MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.uses_eventlink != null && MainActivity.mDeviceInfo.uses_eventlink == 1)    {
                String linkid = MainActivity.mDeviceInfo.eventlink_id;
                // A link id equal to the stored read id is skipped. A new one stores its id, URL
                // and text, with null or empty values saved as "".
                if (linkid != null && linkid.length() > 0 && !MainActivity.getPrefString("eventlink_link_readid").equals(linkid)) {
                    MainActivity.setPrefString("eventlink_id", linkid);
                    bSendHandler = true;

                    String link = MainActivity.mDeviceInfo.eventlink_url;
                    if (link == null || link.length() < 1)
                        link = "";
                    MainActivity.setPrefString("eventlink_url", link);

                    String desc = MainActivity.mDeviceInfo.eventlink_link;
                    if (desc == null || desc.length() < 1)
                        desc = "";
                    MainActivity.setPrefString("eventlink_link", desc);
                }
            }

            if (bSendHandler && MainActivity.g_main != null && MainActivity.g_main.mHandler != null)
                MainActivity.g_main.mHandler.sendEmptyMessageDelayed(300, 10);


            // Every product registration is first reset to 0, so a feature whose date no longer
            // passes checkExpireDate is turned off. Then each feature that passes is set back to
            // 1. Nothing changes when feature_info is missing.
            if (MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.feature_info != null) {
                for (String item : BKBillingActivity.strRegProductArray)
                    MainActivity.setPurchaseReg(item, 0);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.no_banner_ad))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_BANNER, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.protractor))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_DRAWPROTRACTOR, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.text_effect))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_DRAWTEXT, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.no_watermark))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_WATERMARK, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.unlimited_rectime))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_RECTIMELIMIT, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.fhd_record))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_RECFHD, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.swing_trace))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_SWINGTRACER, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.no_fileinfo_ad))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.no_reward_ad))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_REWARDADS, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.download))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_USES_PRODOWNLOAD, 1);

                if (BKTools.checkExpireDate(MainActivity.mDeviceInfo.feature_info.ghost_download))
                    MainActivity.setPurchaseReg(BKBillingActivity.ITEM_PREG_USES_GHOSTPRODOWNLOAD, 1);
            }

            // Tells MainActivity to refresh (messages 100 and 620) after all shared state above is
            // written. It is skipped if the main activity or its handler is gone.
            if (MainActivity.g_main != null && MainActivity.g_main.mHandler != null) {
                MainActivity.g_main.mHandler.sendEmptyMessageDelayed(100, 10);
                MainActivity.g_main.mHandler.sendEmptyMessage(620);
            }
        }
    }
    /**
     * Returns the index of the first visible layout, checked in the order login (0), form (1), web
     * view (2). It returns -1 when there is no view or none is visible.
     */
    int getMode() {
        View vi = getView();
        if (vi == null)
            return -1;

        if (vi.findViewById(R.id.layLogin).getVisibility() == View.VISIBLE)
            return 0;

        if (vi.findViewById(R.id.layLogin2).getVisibility() == View.VISIBLE)
            return 1;

        if (vi.findViewById(R.id.layWebview).getVisibility() == View.VISIBLE)
            return 2;

        return -1;
    }

    /**
     * Shows exactly one of the three layouts and sets the title. Mode 2 also sets up the web view
     * and posts the auth info to the user page. An unknown mode hides all three and leaves the
     * title as it is.
     */
    void setMode(int mode) {
        final View vi = getView();
        if (vi == null)
            return ;

        vi.findViewById(R.id.layLogin).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        vi.findViewById(R.id.layLogin2).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        vi.findViewById(R.id.layWebview).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

        if (mode == 2)  { // 마이 페이지 열기
            final WebView mWebView = vi.findViewById(R.id.webview);
            // The handler runs on the main looper; message 100 renames the title from the page
            // path each time the web view reports the current URL.
            BKTools.initWebview(mWebView, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            String url = mWebView.getUrl();
                            Log.d(TAG, "WebView callback : "+url);
                            TextView text = vi.findViewById(R.id.txtTitle);
                            if (text != null)   {
                                // Paths are tested in order. A URL with none of them keeps the
                                // previous title.
                                if (url.contains("/menu_ghost_status.php"))
                                    text.setText(getString(R.string.btn_menu_ghost_status));
                                else if (url.contains("/menu_tracer_status.php"))
                                    text.setText(getString(R.string.btn_menu_tracer_status));
                                else if (url.contains("/my_page.php"))
                                    text.setText(getString(R.string.menu_mypage));
                            }
                            break;
                    }
                }
            }, 1);

            // A non-empty mypage_url from the device info replaces the default page.
            String url = "https://service.example/player/users/my_page.php";
            if (MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.mypage_url != null && MainActivity.mDeviceInfo.mypage_url.length() > 0)
                url = MainActivity.mDeviceInfo.mypage_url;

            if (this.strParam != null && this.strParam.length() > 0)
                url += "?redirect_to="+this.strParam;

            // Page alerts are shown as a native popup and confirmed at once, so the page does not
            // wait. Page confirms show a fixed app string, not the page's own message, and the
            // page gets the user's choice.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    BKTools.AlertNoticePopup(getView().getContext(), message, null);
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    BKTools.AlertConfirmPopup(getView().getContext(), getString(R.string.notice_quit_user), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    return true;
                }
            });

            // The auth info is sent as a URL-encoded-style POST body "authinfo=..." so the page
            // can identify the device and user. A null map means only base fields are sent.
            final String strAuthInfo = BKURLTools.makeAuthInfo(getContext(), null);
            Log.d(TAG, "LOG : strAuthInfo:" + strAuthInfo+", purchase:"+getContext());
            final String strEncAuthInfo = "authinfo="+BKTools.makeAuthString(getContext(), strAuthInfo);
            mWebView.postUrl(url, strEncAuthInfo.getBytes());
        }

        // For mode 2 this sets the title to the user-page string after the load starts; the web
        // view handler may change it later as pages load.
        TextView text = vi.findViewById(R.id.txtTitle);
        switch (mode) {
            case 0:
                text.setText(getString(R.string.menu_mypage_login));
                break;

            case 1:
                text.setText(getString(R.string.menu_mypage_newuser_regist));
                break;

            case 2:
                text.setText(getString(R.string.menu_mypage));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");
        // The Facebook callback manager and login manager are created only once, so a recreated
        // view reuses them.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        if (loginManager == null)
            loginManager = LoginManager.getInstance();
        Log.d(TAG, "onViewCreated 2");

        // The Kakao and Naver SDKs are set up with app keys from resources each time the view is
        // built, before any sign-in button can be pressed.
        KakaoSdk.init(getContext(), getString(R.string.kakao_app_key));

        mOAuthLoginModule = OAuthLogin.getInstance();
        mOAuthLoginModule.init(getContext(), this.getString(R.string.naver_oauth_clientid), this.getString(R.string.naver_oauth_secret), this.getString(R.string.app_name));

        Log.d(TAG, "onViewCreated 3");
        view.findViewById(R.id.btnSign01).setOnClickListener(this);
        view.findViewById(R.id.btnSign02).setOnClickListener(this);
        view.findViewById(R.id.btnSign03).setOnClickListener(this);
        view.findViewById(R.id.btnSign04).setOnClickListener(this);
        view.findViewById(R.id.btnSign05).setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnRefresh).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.chkAgreeAll).setOnClickListener(this);
        view.findViewById(R.id.chkAgreeinfo).setOnClickListener(this);
        view.findViewById(R.id.chkAgreeinfo2).setOnClickListener(this);
        view.findViewById(R.id.chkAgreeinfo3).setOnClickListener(this);
        view.findViewById(R.id.btnAgreeinfo1).setOnClickListener(this);
        view.findViewById(R.id.btnAgreeinfo2).setOnClickListener(this);
        view.findViewById(R.id.btnAgreeinfo3).setOnClickListener(this);

        // The language comes from the app's lang_name resource. For anything but "ko" the terms
        // and marketing rows, the all-agree box, and the Naver and Kakao buttons are hidden.
        boolean bVisibleAllAgree = true;
        String language = MainActivity.g_main.getString(R.string.lang_name);
        if (!language.equals("ko"))
            bVisibleAllAgree = false;

        if (!bVisibleAllAgree) {
            view.findViewById(R.id.layAgreeinfo1).setVisibility(View.GONE);
            view.findViewById(R.id.layAgreeinfo3).setVisibility(View.GONE);
            view.findViewById(R.id.chkAgreeAll).setVisibility(View.GONE);
            view.findViewById(R.id.btnSign03).setVisibility(View.GONE);
            view.findViewById(R.id.btnSign04).setVisibility(View.GONE);
        }
        // The three policy buttons get the underline paint flag added to their existing flags, so
        // they look like links.
        Button mButton = view.findViewById(R.id.btnAgreeinfo1);
        mButton.setPaintFlags(mButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        mButton = view.findViewById(R.id.btnAgreeinfo2);
        mButton.setPaintFlags(mButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        mButton = view.findViewById(R.id.btnAgreeinfo3);
        mButton.setPaintFlags(mButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        Log.d(TAG, "onViewCreated 4");
        // The pro-player row is always hidden, but onClick still reads its checkbox when the form
        // is submitted.
        view.findViewById(R.id.layProplayer).setVisibility(View.GONE);

        // Starts on the user page if a user id is stored, otherwise on the login buttons.
        String strUserID = MainActivity.getPrefString("user_id");
        if (strUserID == null || strUserID.length() < 1)
            setMode(0);
        else
            setMode(2);
        Log.d(TAG, "onViewCreated 5");
    }

    /**
     * Asks Kakao for the current user. On success the numeric Kakao id, as a string, is sent as
     * login type 3. On failure it only logs, so the screen does not change.
     */
    private void getKaKaoProfile() {
        UserApiClient.getInstance().me(new Function2<User, Throwable, Unit>() {
            @Override
            public Unit invoke(User user, Throwable throwable) {
                if (user != null) {
                    Log.d(TAG, "Kakao id =" + user.getId() + ",  :"+user+", signup:"+user.getHasSignedUp());
                    handleVelrovio(3, Long.toString(user.getId()));
                }
                else {
                    Log.d(TAG, "Kakao id =  FAILED");
                }

                if (throwable != null) {
                    Log.d(TAG, "invoke: " + throwable.getLocalizedMessage());
                }

                return null;
            }
        });
    }

    /**
     * Requests the basic profile with email and starts the Google chooser. The result comes back
     * in onActivityResult under RC_GOOGLE_SIGN_IN.
     */
    private void signInGoogle() {
        Log.d(TAG, "signIn google ");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void signInFacebook() {
        Log.d(TAG, "signIn facebook ");
        // The callback is registered again on each press. The result reaches it only because
        // onActivityResult forwards Facebook's request code to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult> () {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess :"+loginResult);
                        // The Facebook user id is used as login type 1. The SDK session is then
                        // logged out, so only the id is kept.
                        handleVelrovio(1, loginResult.getAccessToken().getUserId());
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError"+exception);
                    }
                });

        // Asks for public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void signInNaver_old() {


    }
    /**
     * After Naver login, fetches the profile with the token and sends the Naver id as login type
     * 2.
     */
    private void signInNaver() {
        BKNaverKT naver = new BKNaverKT();

        naver.signInNaver(getContext(), new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer code, String token) {
                // Any code other than 0 ends here with no message to the user.
                if (code != 0)  // 로그인 실패, 취소
                    return null;
                // The profile request runs on a new thread because it is a network call.
                new Thread() {
                    public void run() {
                        String header = "Bearer " + token; // Bearer 다음에 공백 추가
                        Map<String, String> mHear = new HashMap<>();

                        mHear.put("Authorization", header);

                        Log.d(TAG, " QAUTH LOGIN  header : Bearer ***");
                        // The token is sent as an "Authorization: Bearer <token>" header; the
                        // space after Bearer is needed for the header to be read as a bearer
                        // token.
                        String strResult = BKURLTools.requestURL("https://openapi.naver.com/v1/nid/me", mHear);
                        Log.d(TAG, " QAUTH LOGIN  result :"+strResult);

                        // A reply that cannot be parsed, or has no result code or response, stops
                        // here. A login happens only when the result code is 0.
                        BKSNS_NaverInfo info = BKTools.parseJson(strResult, BKSNS_NaverInfo.class);
                        if (info == null || info.resultcode == null || info.response == null)
                            return;
                        Log.d(TAG, " QAUTH LOGIN  resultcode:"+info.resultcode.intValue()+", id:"+info.response.id);
                        if (info.resultcode == 0)
                            handleVelrovio(2, info.response.id);
                    }
                }.start();
                return null;
            }
        });
    }

    /**
     * Opens the web login popup; its extras come back to onActivityResult under
     * RC_VELROVIO_SIGN_IN.
     */
    private void signInVelrovio(View view) {
        Log.d(TAG, "signInVelrovio");

        startActivityForResult(new Intent(getContext(), BKWebViewPopup.class), RC_VELROVIO_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "onActivityResult :"+requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // An ApiException is caught and nothing more is done with it, so a failed Google result
        // starts no login. handleSignInResult then logs the failure code.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task != null) {
                try {
                    handleVelrovio(0, task.getResult(ApiException.class).getId());
                } catch (ApiException e) {

                }

                handleSignInResult(task);
                // Signs the Google client out after the id is taken, so the app keeps no Google
                // session.
                mGoogleSignInClient.signOut();
            }
        }
        else if (requestCode == RC_FACEBOOK_SIGN_IN) {
            // Facebook's result goes to callbackManager, which then calls the callback registered
            // in signInFacebook.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == RC_VELROVIO_SIGN_IN && data != null) {
            // Reads ret, user id and email from the popup's extras. Only the user id is used, as
            // login type 4, whatever ret says. A null data intent is ignored.
            BKWebViewPopup.BKLoginInfo info = new BKWebViewPopup.BKLoginInfo();
            info.ret = data.getExtras().getInt("BKLoginInfo.ret");
            info.strUserID = data.getExtras().getString("BKLoginInfo.strUserID");
            info.strEmail = data.getExtras().getString("BKLoginInfo.strEmail");
            Log.d(TAG, "LOGIN RESULT : "+info.ret+", "+info.strUserID+",  "+info.strEmail);

            handleVelrovio(4, info.strUserID);
        }
    }

    /**
     * Reads the account again from the finished task and logs the status code when it failed.
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            printInfo(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode()+",  :"+e.getMessage());
        }
    }

    void printInfo(GoogleSignInAccount account) {
        if (account != null) {
            String id = account.getId();
            String getDisplayName = account.getDisplayName();
            String email = account.getEmail();
            String getGivenName = account.getGivenName();
            String getFamilyName = account.getFamilyName();
            Uri getPhotoUrl = account.getPhotoUrl();
        }
    }

    void getInfo() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account != null) {
            String getDisplayName = account.getDisplayName();
            String getGivenName = account.getGivenName();
            String getFamilyName = account.getFamilyName();
            String email = account.getEmail();
            String id = account.getId();
            Uri getPhotoUrl = account.getPhotoUrl();
        }
    }

    /**
     * The last provider type and id from handleVelrovio; the sign-up submit in onClick sends them.
     * Until a provider login, they stay -1 and "".
     */
    private int bkType = -1;
    private String bkID = "";
    /**
     * Starts a login check for a provider id and maps the server's ret to a screen change. Because
     * CheckLoginTask prefers a stored user id, the id passed here matters only when no user is
     * stored.
     */
    void handleVelrovio(int type, String id)   {
        Log.d(TAG, "handleVelrovio  :"+type+", :"+id);
        bkType = type;
        bkID = id;

        Map<String, String> mAddVal = new HashMap<>();
        mAddVal.put("login_type", Integer.toString(type));
        mAddVal.put("user_id", id);

        // onProcess runs on the task's thread, so screen changes are posted to mHandler rather
        // than done here.
        new CheckLoginTask(getContext(), mAddVal, new CheckLoginTaskCallback() {
            @Override
            public void onProcess(int ret, BKProductInfo info) {
                Log.d(TAG, "handleVelrovio 3  login.php ret :"+ret);
                switch (ret)    {
                    // On success the id and type are saved so later launches start on the user
                    // page. Then either the screen closes (message 1) or the web view is shown
                    // (message 2, arg1 2). MainActivity also gets message 220.
                    case 0: // 로그인 성공
                        MainActivity.setPrefString("user_id", id);
                        MainActivity.setPref("user_id_type", type);
                        String strAuthinfo = BKURLTools.makeAuthInfo(MainActivity.g_main, null);
                        if (bAutoClose)
                            mHandler.sendEmptyMessageDelayed(1, 20);
                        else if (mHandler != null) {
                            mHandler.sendMessage(Message.obtain(mHandler, 2, 2, 0));
                        }

                        MainActivity.g_main.mHandler.sendEmptyMessageDelayed(220, 30);
                        break;

                    // -28 shows the period-error string as a popup through message 20.
                    case -28:   // 처리제한
                        if (mHandler != null) {
                            mHandler.sendMessage(Message.obtain(mHandler, 20, 0, 0, MainActivity.g_main.getString(R.string.error_register_period_error)));
                        }
                        break;

                    // -20 opens the sign-up form (message 2, arg1 1); bkType and bkID are kept for
                    // the submit.
                    case -20:   // 회원가입
                        if (mHandler != null) {
                            mHandler.sendMessage(Message.obtain(mHandler, 2, 1, 0));
                        }
                        break;

                    // Any other code shows the login error with the code in brackets; for example,
                    // ret -1 gives "<error_fail_login> (-1)".
                    default:
                        String strResult = MainActivity.g_main.getString(R.string.error_fail_login) + String.format(" (%d)", ret);
                        if (mHandler != null) {
                            mHandler.sendMessage(Message.obtain(mHandler, 20, 0, 0, strResult));
                        }
                        break;
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())  {
            case R.id.btnSign01:
                signInGoogle();
                break;

            case R.id.btnSign02:
                signInFacebook();
                break;

            case R.id.btnSign03:
                signInNaver();
                break;

            case R.id.btnSign04:
                // Kakao login uses the KakaoTalk app when it is available and a Kakao account
                // login otherwise. The profile request runs even after an error, and its callback
                // then gets no user.
                Function2 function = new Function2<OAuthToken, Throwable, Unit>() {
                    @Override
                    public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                        if (throwable != null) {
                            Log.d(TAG, "Message : "+throwable.getLocalizedMessage());
                        }
                        getKaKaoProfile();
                        return null;
                    }
                };

                if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(getContext())) {
                    UserApiClient.getInstance().loginWithKakaoTalk(getContext(), function);
                } else {
                    UserApiClient.getInstance().loginWithKakaoAccount(getContext(), function);
                }
                break;

            case R.id.btnSign05:
                signInVelrovio(getView());
                break;

            // On the form, back closes the screen. On the web view, it first steps back through
            // the page history and closes only when there is none.
            case R.id.btnBack:
                if (getMode() == 1)
                    mHandler.sendEmptyMessage(1);
                else {
                    WebView mWebView = (WebView)getView().findViewById(R.id.webview);
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else
                        mHandler.sendEmptyMessage(1);
                }
                break;

            case R.id.btnRefresh:
                ((WebView)getView().findViewById(R.id.webview)).loadUrl("javascript:window.location.reload( true )");
                break;

            // Name and purpose must be filled in and the privacy box (chkAgreeinfo2) checked.
            // chkAgreeinfo is required only when the device locale language is "ko". Any failure
            // shows error_criticalitems2 and sends nothing.
            case R.id.btnOK:
            {
                boolean bError = false;
                EditText mName = getView().findViewById(R.id.editName);
                if (mName == null || mName.getText().length() < 1)
                    bError = true;

                EditText mPurpose = getView().findViewById(R.id.editPurpose);
                if (mPurpose == null || mPurpose.getText().length() < 1)
                    bError = true;

                // This uses the device locale, not the lang_name resource that onViewCreated uses
                // to hide the agreement rows.
                String language = Locale.getDefault().getLanguage();
                language = language.trim().toLowerCase();

                CheckBox mCheck = getView().findViewById(R.id.chkAgreeinfo);
                if (mCheck == null || (language.equals("ko") && !mCheck.isChecked()))
                    bError = true;

                mCheck = getView().findViewById(R.id.chkAgreeinfo2);
                if (mCheck == null || !mCheck.isChecked())
                    bError = true;

                if (bError) {
                    mHandler.sendMessage(Message.obtain(mHandler, 20, getString(R.string.error_criticalitems2)));
                    break;
                }

                // The form is read and sent on a background thread; CheckLoginTask then starts its
                // own thread for the request.
                new Thread() {
                    @Override
                    public void run() {
                        Map<String, String> mAddVal = new HashMap<>();
                        mAddVal.put("push_token", MainActivity.getPrefString("fcm_token"));

                        // Optional text fields are added only when not empty, so the server gets
                        // no key for a blank field.
                        EditText mName = getView().findViewById(R.id.editName);
                        if (mName != null && mName.length() > 0)
                            mAddVal.put("name", mName.getText().toString());

                        EditText mPurpose = getView().findViewById(R.id.editPurpose);
                        if (mPurpose != null && mPurpose.length() > 0)
                            mAddVal.put("wheretouse", mPurpose.getText().toString());

                        EditText mPhone = getView().findViewById(R.id.editPhone);
                        if (mPhone != null && mPhone.length() > 0)
                            mAddVal.put("phone", mPhone.getText().toString());

                        EditText mMail = getView().findViewById(R.id.editEmail);
                        if (mMail != null && mMail.length() > 0)
                            mAddVal.put("email", mMail.getText().toString());

                        EditText mFrom = getView().findViewById(R.id.editknownfrom);
                        if (mFrom != null && mFrom.length() > 0)
                            mAddVal.put("knownfrom", mFrom.getText().toString());

                        EditText mRecommender = getView().findViewById(R.id.editRecommender);
                        if (mRecommender != null && mRecommender.length() > 0)
                            mAddVal.put("recommender", mRecommender.getText().toString());

                        // Terms and privacy are always sent as agreed, because the checks above
                        // passed. Marketing and pro-player are sent as "1" or "0" from their
                        // boxes.
                        mAddVal.put("agreeterm", "1");
                        mAddVal.put("agreeprivate", "1");

                        CheckBox mCheck = getView().findViewById(R.id.chkAgreeinfo3);
                        if (mCheck.isChecked())
                            mAddVal.put("agreemarketing", "1");
                        else
                            mAddVal.put("agreemarketing", "0");

                        mCheck = getView().findViewById(R.id.chkProplayer);
                        if (mCheck != null && mCheck.isChecked())
                            mAddVal.put("proplayer", "1");
                        else
                            mAddVal.put("proplayer", "0");

                        // Uses the type and id saved by the last handleVelrovio call.
                        mAddVal.put("login_type", Integer.toString(bkType));
                        mAddVal.put("user_id", bkID);


                        new CheckLoginTask(getContext(), mAddVal, new CheckLoginTaskCallback() {
                            @Override
                            public void onProcess(int ret, BKProductInfo info) {
                                // A failure sends message 12 with ret, which leaves the screen and
                                // shows the code. Success saves the user and shows the web view.
                                if (ret != 0) {
                                    mHandler.sendMessage(Message.obtain(mHandler, 12, ret, 0));
                                }
                                else {
                                    MainActivity.setPref("user_id_type", bkType);
                                    MainActivity.setPrefString("user_id", bkID);
                                    mHandler.sendMessage(Message.obtain(mHandler, 2, 2, 0));
                                }
                            }
                        }).start();
                    }

                }.start();
            }
            break;

            case R.id.btnCancel:
                mHandler.sendEmptyMessage(1);
                break;

            // A click has already toggled the all-agree box. The three boxes decide the state: if
            // all are checked, everything is cleared, otherwise everything is checked. For
            // example, with two of three checked, one click checks all four.
            case R.id.chkAgreeAll: {
                CheckBox mCheckAgreeAll = getView().findViewById(R.id.chkAgreeAll);
                CheckBox mCheckAgree = getView().findViewById(R.id.chkAgreeinfo);
                CheckBox mCheckAgree2 = getView().findViewById(R.id.chkAgreeinfo2);
                CheckBox mCheckAgree3 = getView().findViewById(R.id.chkAgreeinfo3);

                if (mCheckAgree.isChecked() && mCheckAgree2.isChecked() && mCheckAgree3.isChecked())
                {
                    mCheckAgreeAll.setChecked(false);
                    mCheckAgree.setChecked(false);
                    mCheckAgree2.setChecked(false);
                    mCheckAgree3.setChecked(false);
                }
                else
                {
                    mCheckAgreeAll.setChecked(true);
                    mCheckAgree.setChecked(true);
                    mCheckAgree2.setChecked(true);
                    mCheckAgree3.setChecked(true);
                }
            }
            break;

            // After any single box changes, the all-agree box is checked only when all three are.
            case R.id.chkAgreeinfo:
            case R.id.chkAgreeinfo2:
            case R.id.chkAgreeinfo3: {
                CheckBox mCheckAgreeAll = getView().findViewById(R.id.chkAgreeAll);
                CheckBox mCheckAgree = getView().findViewById(R.id.chkAgreeinfo);
                CheckBox mCheckAgree2 = getView().findViewById(R.id.chkAgreeinfo2);
                CheckBox mCheckAgree3 = getView().findViewById(R.id.chkAgreeinfo3);

                if (mCheckAgree.isChecked() && mCheckAgree2.isChecked() && mCheckAgree3.isChecked())
                    mCheckAgreeAll.setChecked(true);
                else
                    mCheckAgreeAll.setChecked(false);
            }
            break;

            case R.id.btnAgreeinfo1:
            {
                String url = "shortcut://99,http://service.example/player/policy/terms_ko.html";
                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, url));
            }
            break;
            case R.id.btnAgreeinfo2:
            {
                String url = "shortcut://99,http://service.example/player/policy/privacy_ko.html";
                if (!MainActivity.g_main.getString(R.string.lang_name).equals("ko"))
                    url = "shortcut://99,http://service.example/player/policy/privacy_en.html";

                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, url));
            }
            break;
            case R.id.btnAgreeinfo3:
            {
                String url = "shortcut://99,http://service.example/player/policy/marketing_ko.html";
                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, url));
            }
            break;
        }
    }

    /**
     * Runs on the main looper so worker-thread results can change views. Message codes: 0 pops the
     * back stack, 1 closes, 2 and 10 switch to the mode in arg1, 11 opens the form, 12 shows a
     * login error code, 20 shows the text in obj.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, since
            // every case needs the activity.
            if (getActivity() == null)  // 응답 전에 화면을 떠났다
                return;
            switch (msg.what)   {
                case 0:
                    getActivity().getFragmentManager().popBackStack();
                    break;

                case 1:
                    // Messages 1 and 2 start a CheckCashTask before closing or switching the
                    // layout.
                    new BKBillingActivity.CheckCashTask(getContext(), null).start();
                    getActivity().onBackPressed();
                    break;

                case 2: {
                    new BKBillingActivity.CheckCashTask(getContext(), null).start();
                    setMode(msg.arg1);
                }
                    break;

                case 10: {
                    setMode(msg.arg1);
                }
                break;

                case 11: {
                    setMode(1);
                }
                break;

                // Closes the screen first, then shows the login error string with the code added
                // straight after it, with no separator.
                case 12: {
                    getActivity().onBackPressed();
                    BKTools.AlertNoticePopup(getActivity(),getString(R.string.error_fail_login) + msg.arg1, null);
                }
                break;

                case 20: {
                    BKTools.AlertNoticePopup(getActivity(),(String)msg.obj, null);
                }
                break;
            }
        }
    };
}
