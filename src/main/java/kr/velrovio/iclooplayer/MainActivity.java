package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFileObserver;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;
import kr.velrovio.tools.BKURLTools;

/**
 * Main activity of the player. Holds the shared state of the app and the shortcut
 * message handler that routes incoming messages to the bottom navigation, web views
 * and the subscription popup.
 */
public class MainActivity  extends BKBillingActivity implements View.OnClickListener  {
    static public MainActivity g_main = null;

    public final static int DEF_COMM_MEDIAREQ = 101;
    public final static int DEF_COMM_MEDIARES = 102;
    public final static int DEF_REQ_DELETE_PERMISSION = 110;
    public final static int DEF_REQ_RENAME_PERMISSION = 111;
    public static boolean CHECKED_DEVICE_INFO = false;
    public static boolean USING_LOGTESTCODE;
    public static boolean USING_NEW_LISTDB;


    public static String strLastFilename = "";
    public static ArrayList<BKTools.BKMetaData> mDataEventitem = new ArrayList<>();

    public static boolean bShowPlayerBanner = false;
    public static boolean bShowListBanner = true;
    public final static String TAG = "MainActivityBilling";

    public static BKDeviceInfo mDeviceInfo = null;
    public static BKProductInfo mProductInfo = null;
    public static BKBillingActivity mForgroundActivity = null;
    public static AlertDialog g_mainProgressDlg = null;
    public static int nSkipTimeDebug = 0;
    public FirebaseAnalytics mFirebaseAnalytics;

    public boolean bCompareMode = false;

    BKFileFinderAdaptor adapter = null;
    BKURLLinkAdaptor mLinkAdapter = null;

    ArrayList<HashMap<String, String>> mFileList = null;
    HashMap<String, Integer> mFolderList = null;

    Menu mMenuActionbar = null;

    BroadcastReceiver scannerStartedReceiver = null;

    BKFileObserver mObserver = null;

    BKNewRecordCamFragment2 mFragRecordcam2 = null;

    BKFilePropertyFragment mFragFileproperty = null;
    /**
     * Fragment tags are built from the class's simple name, so renaming a fragment class changes
     * its tag.
     */
    static final String DEF_FRAGMENT_TAG_FILEPROPERTY = "fragtag_" + BKFilePropertyFragment.class.getSimpleName();

    boolean bFirstTimeRunning = true;

    // Ad test devices
    static final String[] ADB_TEST_DEVIES = {"4F3DA37CD8AB2A6119B4E481DC5F4504", "2EBDB40A674F97D8E273D228161CD651",
            "279312B170992CA4D4292DE4AE6E365C", "6A5DB0C9991B608A271222EACD0B74BB", "3322E061BB2364903C4E43BEE78DD0AF",
            "31B6654C92C2351A852D9A92E2BB181D"};

    // Fragment's Tag
    static final String DEF_FRAGMENT_TAG_BIGFILE = "fragtag_" + BKBigfileFragment.class.getSimpleName();
    static final String DEF_FRAGMENT_TAG_WEBVIEW = "fragtag_" + BKWebViewFragment.class.getSimpleName();
    static final String DEF_FRAGMENT_TAG_NEWPOST = "fragtag_" + BKNewPostFragment.class.getSimpleName();

    BKFilereloadFragment mFragFilereload = null;

    ValueCallback<Uri[]> mFilePathCallback = null;

    static InterstitialAd mAD = null;
    public static InterstitialAd g_ad = null;
    public static InterstitialAd g_ad2 = null;
    public static AlertDialog alertDialog_Biffile = null;


    int nFilelistType = 0;

    private static RewardedVideoAd rewardedVideoAd;

    FrameLayout mPageGuide01 = null;
    FrameLayout mPageGuide06 = null;

    /**
     * Bound to the main looper so messages sent from any thread are handled on the UI thread,
     * where the views below can be touched.
     */
    public Handler mShortCutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 1: // Subscription popup
                    popup_buysubscribe(MainActivity.this, mBiltools, "");
                    break;

                case 2: // Subscription popup for the swing tracer
                    popup_buysubscribe(MainActivity.this, mBiltools, BKBillingActivity.ITEM_PURPOSE_SWINGTRACER);
                    break;

                case 3: // Move to Download Page
                    BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
                    // Selecting the item through the navigation view, rather than swapping content
                    // directly, keeps the highlighted tab in step with the page shown.
                    int new_id = R.id.navigation_download;
                    navigation.setSelectedItemId(new_id);
                    break;

                case 4:
                    // msg.obj must be a String, which is passed on unchanged to popupMyPage.
                    String myPageParam = (String) msg.obj;
                    popupMyPage(myPageParam, false);
                    break;

                // arg1 picks the tab (1 home, 2 tag, 3 url, 4 download, 5 community); arg2 is used
                // only for the community tab, as the post id to open.
                case 10: // Select a tab, optionally opening a community post
                    int tabType = msg.arg1;
                    int show_selID = msg.arg2;

                    int selID = 0;
                    // Any tabType outside 1..5 leaves selID at 0.
                    switch(tabType)
                    {
                        case 1: selID = R.id.navigation_home; break;
                        case 2: selID=R.id.navigation_tag; break;
                        case 3: selID=R.id.navigation_url; break;
                        case 4: selID=R.id.navigation_download; break;
                        case 5: selID=R.id.navigation_community; break;

                    }
                    BottomNavigationView navi = (BottomNavigationView) findViewById(R.id.navigation);
                    navi.setSelectedItemId(selID);

                    // The community page is reloaded on every such message so that open_post takes
                    // effect.
                    if (selID == R.id.navigation_community)
                    {
                        // The default host is used when no device info has been loaded, or its
                        // community_url is null or empty.
                        String hostName = "http://media-portal.example/app/community";
                        if(mDeviceInfo != null && mDeviceInfo.community_url != null)
                            hostName = mDeviceInfo.community_url;

                        if(hostName == null || hostName.isEmpty()) {
                            hostName = "http://media-portal.example/app/community";
                        }

                        String param = BKURLTools.makeAuthInfo(MainActivity.this, null);
                        String pStr =  BKTools.makeAuthString(getBaseContext(), param);
                        String authInfo = "authinfo="+pStr;

                        // With tab 5 and arg2 = 7 the URL becomes host + "/golf/" + lang_name +
                        // "?authinfo=<token>&open_post=7".
                        String url = hostName + "/golf";
                        url = url + "/" + getString(R.string.lang_name);
                        url = url + "?"+authInfo;
                        url = url + "&open_post=" + String.valueOf(show_selID);

                        WebView web2 = (WebView) findViewById(R.id.webview2);
                        web2.loadUrl(url);
                    }
                    break;

                case 90: // Show the web view with the given URL
                    WebView webview = (WebView) findViewById(R.id.webview);
                    webview.setVisibility(View.VISIBLE);
                    // msg.obj must be a String URL; the web view is made visible before loading so
                    // the page shows.
                    String url = (String) msg.obj;
                    webview.loadUrl(url);
                    break;

                case 99: // Open the given URL in an external app
                    // An ActivityNotFoundException is thrown when no installed app can handle the
                    // URL; it is caught so the UI-thread handler does not crash.
                    try {
                        // msg.obj must be a String; any other type throws ClassCastException here,
                        // which is not caught.
                        String url2 = (String) msg.obj;
                        Intent gintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                        startActivity(gintent);
                    }catch( ActivityNotFoundException  anf ) {
                        anf.printStackTrace();
                    }
                    break;
            }
        }
    };


    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = null;

}
