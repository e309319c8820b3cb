/*
 * Runs the player's main screen as one activity that owns the local file list, the saved-link
 * list, two web views for the download and community pages, and the flows for paid and ad-gated
 * downloads. Most work goes through mHandler on the main looper: click handlers, worker threads
 * and other screens post numbered messages, and the handler updates views, opens fragments or
 * starts the next step. For example, 599 and 600 start downloads, 601 offers playback, 603 routes
 * links and 999 shows alerts. Download threads write the file and then post messages that register
 * it in the file or big-file lists. The static fields g_main and mForgroundActivity, set in
 * onCreate, give static helpers and worker threads a context, and the preference helpers return
 * defaults until g_main is set.
 */
package kr.velrovio.iclooplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFileObserver;
import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKProgressDlg;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;
import kr.velrovio.tools.BKURLTools;
import kr.velrovio.tools.BKYoutube.StreamingData2;

/**
 * Main activity of the player. Holds the shared state of the app and the shortcut
 * message handler that routes incoming messages to the bottom navigation, web views
 * and the subscription popup.
 *
 * This is the main screen. It holds the file list, with single play and two-file compare play, the
 * link list, the action bar menu with its notification badge, and back navigation across
 * fragments, web views and folder levels.
 */
public class MainActivity  extends BKBillingActivity implements View.OnClickListener  {
    /**
     * Set to this activity in onCreate and used by static helpers and worker threads to reach
     * mHandler. While it is null, getPref, setPref, getPrefString, setPrefString, getSettingInfo
     * and sendFBLog fall back to defaults or do nothing. Anything that reads preferences before
     * onCreate assigns it therefore sees default values.
     */
    static public MainActivity g_main = null;

    /**
     * Request code for the media picker that a web page's file chooser opens. Its result is not
     * handed to the page directly: onActivityResult forwards the picked URIs to
     * BKVideoEditActivity under DEF_COMM_MEDIARES, and only that second result reaches
     * mFilePathCallback.
     */
    public final static int DEF_COMM_MEDIAREQ = 101;
    /**
     * Request code for the return from BKVideoEditActivity. The edited URI list comes back in the
     * "uri" extra and answers the pending web chooser callback.
     */
    public final static int DEF_COMM_MEDIARES = 102;
    /**
     * Request codes for the system delete and write confirmation dialogs that delete_file and
     * rename_file raise on Android 11 and later. The pending key or paths wait in
     * req_perm_delete_key and req_perm_renameFrom/To until onActivityResult sees these codes.
     */
    public final static int DEF_REQ_DELETE_PERMISSION = 110;
    public final static int DEF_REQ_RENAME_PERMISSION = 111;
    /**
     * Cleared by message 612 right before a new CheckRegAsyncTask starts, and again in onDestroy,
     * so the next registration check starts over.
     */
    public static boolean CHECKED_DEVICE_INFO = false;
    /**
     * When true, onCreate skips the once-a-day notice request even when the stored date differs
     * from today.
     */
    public static boolean USING_LOGTESTCODE;
    /**
     * When true, popupFilelist hides its folder list, and onBackPressed stops rebuilding the
     * folder list when the adapter is outside folder mode.
     */
    public static boolean USING_NEW_LISTDB;
    public static ArrayList<BKTools.BKMetaData> mDataEventitem = new ArrayList<>();

    public static boolean bShowPlayerBanner = false;
    public static boolean bShowListBanner = true;
    public final static String TAG = "MainActivityBilling";

    /**
     * Server-supplied settings read by many paths: the download and community addresses, the wait
     * times, the new-post count, the extra menu entries and the stream reward rule. It is null
     * until loaded, and several readers check for null first. The download tab stays hidden until
     * message 100 finds download_url non-empty.
     */
    public static BKDeviceInfo mDeviceInfo = null;
    /**
     * Holds the user's cash balance and the lesson product list. The buy popups show its cash
     * value, and both content-purchase OK handlers compare the price against it before charging.
     */
    public static BKProductInfo mProductInfo = null;
    /**
     * Context that static code uses for dialogs, preferences, rewarded ads and progress popups.
     * onCreate sets it to this activity, and every preference helper reads the default
     * SharedPreferences through it.
     */
    public static BKBillingActivity mForgroundActivity = null;
    /**
     * The single progress dialog that runRootProgress manages. Each call dismisses and clears it
     * before it may show a new one, so at most one is open at a time.
     */
    public static AlertDialog g_mainProgressDlg = null;
    public static int nSkipTimeDebug = 0;
    /**
     * Created in onCreate with collection turned on. sendFBLog logs events through it by way of
     * g_main.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Toggled by the compare action. While it is true, list taps pick two files for paired
     * playback instead of opening one file.
     */
    public boolean bCompareMode = false;

    /**
     * File list adapter for the main RecyclerView. initFolderList replaces it with a new instance
     * and carries over the two selected filenames, so compare picks survive tab switches and list
     * rebuilds.
     */
    BKFileFinderAdaptor adapter = null;
    /**
     * Adapter of the saved stream links. runStreamURL_getStreamInfo adds an entry to it after a
     * link resolves to a playable stream.
     */
    BKURLLinkAdaptor mLinkAdapter = null;

    ArrayList<HashMap<String, String>> mFileList = null;
    HashMap<String, Integer> mFolderList = null;

    /**
     * Action bar menu, captured in onCreateOptionsMenu.
     */
    Menu mMenuActionbar = null;

    /**
     * Receiver for media-scanner and mount broadcasts. It is registered in onCreate and
     * unregistered in onDestroy, and every broadcast triggers adapter.reload_async().
     */
    BroadcastReceiver scannerStartedReceiver = null;

    BKFileObserver mObserver = null;

    /**
     * Created on the first record-camera menu tap and reused afterwards, so later taps swap the
     * same fragment instance back into the container.
     */
    BKNewRecordCamFragment2 mFragRecordcam2 = null;

    /**
     * Property-sheet fragment. popupFileproperty builds a new one on every call and adds it under
     * DEF_FRAGMENT_TAG_FILEPROPERTY.
     */
    BKFilePropertyFragment mFragFileproperty = null;
    static final String DEF_FRAGMENT_TAG_FILEPROPERTY = "fragtag_" + BKFilePropertyFragment.class.getSimpleName();

    /**
     * Guards message 300, so the event notice pops up once per activity instance however often 300
     * is posted.
     */
    boolean bFirstTimeRunning = true;

    // Ad test devices
    static final String[] ADB_TEST_DEVIES = {"4F3DA37CD8AB2A6119B4E481DC5F4504", "2EBDB40A674F97D8E273D228161CD651",
            "279312B170992CA4D4292DE4AE6E365C", "6A5DB0C9991B608A271222EACD0B74BB", "3322E061BB2364903C4E43BEE78DD0AF",
            "31B6654C92C2351A852D9A92E2BB181D"};

    // Fragment's Tag
    static final String DEF_FRAGMENT_TAG_BIGFILE = "fragtag_" + BKBigfileFragment.class.getSimpleName();
    static final String DEF_FRAGMENT_TAG_WEBVIEW = "fragtag_" + BKWebViewFragment.class.getSimpleName();
    /**
     * Tag under which message 630 adds the new-post fragment. popupRemoves can later find and
     * remove the fragment by this tag.
     */
    static final String DEF_FRAGMENT_TAG_NEWPOST = "fragtag_" + BKNewPostFragment.class.getSimpleName();

    /**
     * Reload-progress fragment, created lazily by showReloadUI and then reused. While its view is
     * visible, onBackPressed ignores the back key.
     */
    BKFilereloadFragment mFragFilereload = null;

    /**
     * Callback handed over by a web view's file chooser. It has to be answered with URIs or null
     * and then cleared before the page can open its chooser again. onActivityResult answers it on
     * the reject and cancel paths and after the editor returns.
     */
    ValueCallback<Uri[]> mFilePathCallback = null;

    static InterstitialAd mAD = null;
    /**
     * Interstitial ads created in onCreate, with the popup and download ad unit ids taken from
     * resources.
     */
    public static InterstitialAd g_ad = null;
    public static InterstitialAd g_ad2 = null;
    public static AlertDialog alertDialog_Biffile = null;

    /**
     * Shared rewarded ad. popupReward and popupReward2 replace it and its listener on each call.
     * The listeners' onRewardedVideoAdLoaded shows whichever instance this field holds at that
     * moment.
     */
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Full-screen guide overlays added over the content view in onCreate. guide01 appears at start
     * and guide06 on the link tab, until the user chooses never-show for each.
     */
    FrameLayout mPageGuide01 = null;
    FrameLayout mPageGuide06 = null;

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
                    // Selecting this tab fires the navigation listener, which posts the encoded
                    // auth info to download_url in the main web view.
                    BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_download);
                    break;

                case 4:
                    // obj is passed to the login fragment as its parameter, and the fragment is
                    // not set to close itself.
                    String myPageParam = (String) msg.obj;
                    popupMyPage(myPageParam, false);
                    break;

                case 10: // Select a tab, optionally opening a community post
                    int tabType = msg.arg1;
                    int show_selID = msg.arg2;

                    // Stays 0 when the tab number is outside 1 to 5. Android resource ids are
                    // never 0, so setSelectedItemId then matches no menu item.
                    int selID = 0;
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

                    // Selecting the community tab already loads its start page through the
                    // listener. This second load replaces that page with the same address plus
                    // open_post, so the requested post is shown.
                    if (selID == R.id.navigation_community)
                    {
                        String hostName = "https://media-portal.example/app/community";
                        // community_url from the device info wins when it is set. A null or empty
                        // value falls back to the built-in host.
                        if(mDeviceInfo != null && mDeviceInfo.community_url != null)
                            hostName = mDeviceInfo.community_url;

                        if(hostName == null || hostName.isEmpty()) {
                            hostName = "https://media-portal.example/app/community";
                        }

                        // The auth payload is built, then encoded by makeAuthString. Here, as in
                        // the community tab listener, it goes in the query string of a GET. The
                        // download tab and messages 603 and 910 send it as a POST body instead.
                        String param = BKURLTools.makeAuthInfo(MainActivity.this, null);
                        String pStr =  BKTools.makeAuthString(getBaseContext(), param);
                        String authInfo = "authinfo="+pStr;

                        // Resulting address: host + "/golf/" + language name + "?authinfo=..." +
                        // "&open_post=" + post number. This is the community tab's address with
                        // the post parameter added.
                        String url = hostName + "/golf";
                        url = url + "/" + getString(R.string.lang_name);
                        url = url + "?"+authInfo;
                        url = url + "&open_post=" + String.valueOf(show_selID);

                        WebView web2 = (WebView) findViewById(R.id.webview2);
                        web2.loadUrl(url);
                    }
                    break;

                case 90: // Show the web view with the given URL
                    // Shows the main web view and loads obj with a plain GET, without auth info
                    // and without clearing history.
                    WebView webview = (WebView) findViewById(R.id.webview);
                    webview.setVisibility(View.VISIBLE);
                    String url = (String) msg.obj;
                    webview.loadUrl(url);
                    break;

                case 99: // Open the given URL in an external app
                    // Hands obj to any app that can view the address. When no app can, the
                    // exception is logged and nothing else happens.
                    try {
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


    /**
     * Kept in a field so that onStop removes exactly the instance onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = null;

    /**
     * Most recent dialog built by popupFilelist or popupRemovePlaybanner. mPopupEvent and the
     * popup buttons look up the path labels through it, so a newer dialog replaces the one they
     * update.
     */
    AlertDialog alertDialog = null;

    /**
     * Callbacks for runPayment_templete. onSelItem runs when a default item is chosen while the
     * popup is built, onPrepare runs just before it is shown, and onComplete runs when OK is
     * tapped. onComplete returning true lets the popup close.
     */
    public interface OnRunPopupListener {
        boolean onComplete(View layout, AlertDialog dialog);

        void onPrepare(View layout, AlertDialog dialog);

        void onSelItem(View v, AlertDialog dialog, Object selObj);
    }

    /**
     * Central message hub on the main looper; worker threads and other screens post numbered
     * messages here. The groups are 100 and 620 for menu state, 198 to 221 for list and web
     * refreshes, 599 to 612 for downloads, purchases, account and link routing, and 630 and 633
     * for posts and lessons. 900 to 911 cover pages, and 999 shows an alert whose arg1 picks a
     * notice (0) or an error (1).
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(final Message msg) {

            Log.d("MainActivityBilling", "MainActivity.msg :"+msg.what);

            switch (msg.what){
                // Runs after device info arrives. It loads the banner and shows the download and
                // community tabs only when their addresses are non-empty, because onCreate starts
                // both tabs hidden.
                case 100:
                    print_purchase_info();
                    bannerAd((AdView)findViewById(R.id.adView));

                    Menu menu = ((BottomNavigationView)findViewById(R.id.navigation)).getMenu();
                    MenuItem menuitem = menu.findItem(R.id.navigation_download);
                    if(mDeviceInfo != null && mDeviceInfo.download_url != null && mDeviceInfo.download_url.length() > 0){
                        menuitem.setVisible(true);
                    }else {
                        menuitem.setVisible(false);
                    }

                    menuitem = menu.findItem(R.id.navigation_community);
                    if(mDeviceInfo != null && mDeviceInfo.community_url != null && mDeviceInfo.community_url.length() > 0){
                        menuitem.setVisible(true);
                    }else {
                        menuitem.setVisible(false);
                    }
                    break;

                case 620:{

                    // Community badge = push notifications on channel 3 plus the server's
                    // new_posts. Action-menu badge = channels 1 and 4. Example: 2 on channel 1, 1
                    // on channel 4, 0 on channel 3 and new_posts 5 give a menu badge of 3 and a
                    // community badge of 5.
                    int nCount = 0;
                    if(mDeviceInfo != null && mDeviceInfo.new_posts!=null) nCount = mDeviceInfo.new_posts;
                    int nNewPush_ghost = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 1);
                    int nNewPush_headtrace = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 4);
                    int nNewPush_community = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 3);
                    Log.d("MainActivityBilling","Badge count   nNewPush_ghost"+nNewPush_ghost +", nNewPush_headtrace:"+ nNewPush_headtrace+ ", nNewPush_community:"+nNewPush_community);

                    setBadge(R.id.action_menu, nNewPush_ghost+nNewPush_headtrace);
                    setBadge(R.id.navigation_community, nNewPush_community+nCount);
                }
                break;

                case 300: {
                    if (bFirstTimeRunning) {
                        popup_notice(mForgroundActivity);
                        bFirstTimeRunning = false;
                    }
                }
                break;

                case 120: {
                    // Tells the user that the usage period has ended.
                    BKTools.AlertNoticePopup(MainActivity.this, getString(R.string.notice_usage_expired), null);
                }
                break;

                case 630:{
                    try {
                        // obj carries the JSON text for the new-post fragment. The fragment is
                        // added over the current screen with a back-stack entry, so back removes
                        // it. Any exception while committing is swallowed and nothing is shown.
                        BKNewPostFragment nframe = new BKNewPostFragment();
                        nframe.mJSons = (String)msg.obj;

                        FragmentTransaction xftrans =  getSupportFragmentManager().beginTransaction();
                        xftrans.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close,
                                R.anim.fileprop_open, R.anim.fileprop_close);
                        xftrans.add(R.id.fragmentContainer, nframe, DEF_FRAGMENT_TAG_NEWPOST);
                        xftrans.addToBackStack(null);
                        xftrans.commit();
                    }
                    catch (Exception e) {
                    }
                }
                break;

                case 907:{

                    // Pops the top back-stack entry when there is one. The transaction begun here
                    // carries no operations of its own.
                    FragmentManager xmanager = getSupportFragmentManager();
                    FragmentTransaction ftrans = xmanager.beginTransaction();
                    if (xmanager.getBackStackEntryCount() > 0) {
                        xmanager.popBackStack();
                        ftrans.commit();
                    }
                }
                break;

                case 900:
                    // Opens the login fragment in auto-close mode.
                    popupMyPage(null, true);
                    break;

                case 633: {
                    // Lesson request; obj bundles the user, post and the lesson item being chosen.
                    // It returns early when the product info has no lesson list. Otherwise a
                    // template popup shows, and onSelItem sets curItem to the first available
                    // lesson product. OK then either offers the cash store (606) when the price
                    // exceeds the balance, or sends the request through reqLesson.
                    final BKJavaInterface.BKLessObj mObjRecved = (BKJavaInterface.BKLessObj)msg.obj;
                    if(mProductInfo.cashlessonproduct == null){
                        return;
                    }
                    runPayment_templete(MainActivity.this, R.layout.popup_buylesson, new OnRunPopupListener(){
                        @Override
                        public void onPrepare(View layout, AlertDialog bml) {
                            ((TextView)layout.findViewById(R.id.txtPriceDesc1)).setText(String.format(getString(R.string.desc_reqlesson), mObjRecved.curItem.name));
                        }

                        @Override
                        public void onSelItem(View v, AlertDialog alert, Object selObj) {
                            mObjRecved.curItem = (BKProductInfo.BKCashLessionItem)selObj;
                        }

                        @Override
                        public boolean onComplete(View layout, AlertDialog bml) {
                            // Returning true closes the lesson popup even when the balance is
                            // short. The confirm dialog then offers the cash store through message
                            // 606.
                            if(mObjRecved.curItem.price > mProductInfo.cash){
                                BKTools.AlertConfirmPopup(MainActivity.this, getString(R.string.error_needscash), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(DialogInterface.BUTTON_POSITIVE == which){
                                            mHandler.sendEmptyMessage(606);
                                        }
                                    }
                                });
                                return true;
                            }

                            // The progress dialog stays up until reqLesson's onClose, which runs
                            // from the Volley response or error callback.
                            runRootProgress(MainActivity.this, getString(R.string.desc_showreward_waitting), true);
                            reqLesson(mObjRecved.strUserID, mObjRecved.curItem.userid, mObjRecved.strPostID, mObjRecved.curItem.type.toString(), new BKMultipartUtility.OnProgressListener(){
                                @Override
                                public void onProg(String filename, long percent, long outof) {}

                                @Override
                                public void onClose(int nErrCode, String strResult, String strDetailErr) {
                                    runRootProgress(MainActivity.this, "", false);
                                    String errMsg;
                                    // nErrCode is the server's "return" value, or -1 when the
                                    // request itself failed. Any non-zero code is shown in
                                    // parentheses after the error text.
                                    if(nErrCode == 0){
                                        BKTools.AlertNoticePopup(MainActivity.this, getString(R.string.success_reqlesson_process), null);
                                    }else {
                                        errMsg = getString(R.string.error_reqlesson_process)+String.format(" (%d)", nErrCode);
                                        BKTools.AlertErrorPopup(MainActivity.this, errMsg, null);
                                    }
                                    // The community page reloads after both success and failure,
                                    // so the post shows the current lesson state.
                                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 221, 0));
                                }
                            });
                            return true;
                        }
                    });
                }
                break;

                case 202:
                    // obj is the database record key, a Long, of a file that was deleted after a
                    // system delete confirmation. The matching row is removed from the list.
                    if(msg.obj != null){
                        adapter.deleteItemFromReckey((long)msg.obj, true);
                    }
                    break;

                case 201:
                    if(msg.obj != null){
                        // obj is a full path. The title gets the part after the last slash and the
                        // subtitle gets the whole path, with an up arrow. Example:
                        // "/sdcard/DCIM/a.mp4" gives the title "a.mp4". When the only slash is at
                        // index 0, the whole string stays as the title.
                        ActionBar xbar = getSupportActionBar();
                        String destName = (String)msg.obj;
                        int nPos = destName.lastIndexOf("/");
                        xbar.setTitle((nPos>0) ? destName.substring(nPos+1):destName );
                        xbar.setSubtitle((String)msg.obj);
                        xbar.setDisplayShowHomeEnabled(true);
                        xbar.setDisplayHomeAsUpEnabled(true);
                        xbar.setDisplayHomeAsUpEnabled(true);
                    }
                    break;

                case 199:
                // 199 and 200 jump to a file: they select the home tab, point the adapter at the
                // file's folder and, for 200 only, open its property sheet. A null obj rebuilds
                // the list instead, which is how the clear-DB menu refreshes.
                case 200: {
                    if(adapter != null){
                        if(msg.obj!=null){
                            String destPath = (String)msg.obj;
                            BottomNavigationView xnavi = (BottomNavigationView) findViewById(R.id.navigation);
                            if(xnavi != null){
                                xnavi.setSelectedItemId(R.id.navigation_home);
                            }

                            String xpath = BKTools.getOnlyFilepath(destPath);
                            adapter.setPath(xpath);
                            BKTools.BKMetaData xmeta = adapter.getItemFromFilename(destPath);
                            if(msg.what == 200) {
                                popupFileproperty(xmeta);
                            }
                        }else {
                            initFolderList();
                        }
                    }
                }
                break;

                case 198:
                    // Moves the adapter back to folder level.
                    if (adapter != null) adapter.setFolder();
                    break;

                case 211:
                    // 210 shows the reload progress fragment and 211 hides it.
                    showReloadUI(false);
                    break;

                case 210:
                    showReloadUI(true);
                    break;

                case 220: {
                    // Re-selecting the current tab runs the navigation listener again, which
                    // reloads that tab's list or page. The logout messages use this after the user
                    // id changes.
                    BottomNavigationView navigatation = (BottomNavigationView) findViewById(R.id.navigation);
                    navigatation.setSelectedItemId(navigatation.getSelectedItemId());
                }
                break;

                case 221:
                    ((WebView)findViewById(R.id.webview2)).reload();
                    break;

                case 999: {
                    // Shows obj as a notice when arg1 is 0 and as an error when arg1 is 1. Any
                    // other arg1 shows nothing.
                    String strTitle = (String)msg.obj;
                    switch (msg.arg1){
                        case 0: BKTools.AlertNoticePopup(mForgroundActivity, strTitle, null); break;
                        case 1: BKTools.AlertErrorPopup(mForgroundActivity, strTitle, null); break;
                    }

                }break;

                case 400: {
                    // obj bundles the file name, the exclusion mask and four numbers for the
                    // pose-tracer popup.
                    BKVideoBaseActivity.BKVideoPoseSet xPose = (BKVideoBaseActivity.BKVideoPoseSet)msg.obj;
                    BKVideoBaseActivity.popup_makePoseTracer(g_main, xPose.strFilename, xPose.mMaskExclude, xPose.nValue1, xPose.nValue2, xPose.nValue3, xPose.nValue4);
                }break;

                case 604:
                    // Logs out at once. It clears the user id, sets the id type to -1, closes the
                    // top screen and reloads the current tab through 220.
                    setPrefString("user_id",""); setPref("user_id_type", -1);
                    onBackPressed();
                    mHandler.sendEmptyMessage(220);
                    break;

                case 605:
                    // Same logout as 604, but only after the user confirms.
                    BKTools.AlertConfirmPopup(mForgroundActivity, MainActivity.this.getString(R.string.notice_logout_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(DialogInterface.BUTTON_POSITIVE == which) {
                                setPrefString("user_id","");
                                setPref("user_id_type", -1);
                                onBackPressed();
                                mHandler.sendEmptyMessage(220);
                            }
                        }
                    });
                    break;

                case 606:
                    // Opens the cash item store. Other flows post 606 when a price exceeds the
                    // balance.
                    popup_buyitem(mForgroundActivity, mBiltools);
                    break;

                case 607:{
                    // After a cash change, finds any login fragment among the current fragments
                    // and clicks its refresh button so that it shows the new balance. It does
                    // nothing when the back stack is empty.
                    FragmentManager xmanager = getSupportFragmentManager();
                    if(xmanager==null || xmanager.getBackStackEntryCount() <= 0) break;

                    List<Fragment> frags = xmanager.getFragments();
                    for(Fragment acFrag : frags){
                        Log.d("MainActivityBilling","finding classs1 :"+acFrag.getClass().getName());
                        if(acFrag instanceof BKLoginFragment){
                            Log.d("MainActivityBilling","finding classs2 :"+acFrag.getClass().getName());
                            ((Button)acFrag.getView().findViewById(R.id.btnRefresh)).callOnClick();
                        }
                    }
                }
                break;

                case 608:
                    // Starts the cash reward ad flow.
                    run_CashrewardAds();
                    break;

                case 599:{
                    // Download request for rundownload2; obj is the download object. The steps are
                    // a login check, the subscription price rule, a purchase popup while a price
                    // remains, and then the reward-ad wait or a direct download. A paid purchase
                    // re-posts 599 with nPrice -1, which skips both the popup and the ad.
                    BKJavaInterface.BKDownloadObj mObj = (BKJavaInterface.BKDownloadObj)msg.obj;
                    Log.d("MainActivityBilling","mHandler:599 BKDownloadObj :"+mObj.strName+ ", price:"+ mObj.nPrice+", type:"+mObj.nContentType);
                    int nPrice = mObj.nPrice;
                    // Content priced 5 or more needs a logged-in user. The check uses the price
                    // before any subscription adjustment.
                    if(nPrice >= 5 && getPrefString("user_id").length() < 1) {
                        BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.error_needtologinfirst), null);
                        break;
                    }
                    // subscribers never get the price popup; heavy content is charged as 1
                    int nPopupPrice = -1;
                    // Traces: a non-subscriber with price 3 gets nPopupPrice 3 and sees the popup.
                    // A non-subscriber with price 0 gets 0, so no popup but an ad wait. A
                    // subscriber keeps nPopupPrice -1, and a price of 7 becomes 1.
                    if(!isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) && !isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR)){
                        nPopupPrice = nPrice;
                    }else if(mObj.nPrice >= 5) {
                        mObj.nPrice = 1;
                    }

                    if(nPopupPrice > 0){
                        AlertDialog alertDialog = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mForgroundActivity);
                        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(MainActivity.this.LAYOUT_INFLATER_SERVICE);
                        View xLayout = inflater.inflate(R.layout.popup_buycontents, null);

                        // Prices 2 to 4 keep the layout as inflated. Price 1 hides the price row
                        // and the OK button and shows the alternate description. Any other price
                        // shows the price row and OK.
                        switch (nPopupPrice){
                            case 2:case 3: case 4: break;
                            case 1:
                                xLayout.findViewById(R.id.layPrice).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.txtPriceDesc3).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.txtPriceDesc1).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.btnOK).setVisibility(View.GONE);
                                break;

                            default:
                                xLayout.findViewById(R.id.layPrice).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.txtPriceDesc3).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.txtPriceDesc1).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
                                break;
                        }
                        TextView xtv = ((TextView)xLayout.findViewById(R.id.txtMyCash));
                        // Shows the cached balance at once. The CheckCashTask started after show()
                        // refreshes this text from the server.
                        if(mProductInfo != null && mProductInfo.cash != null) {
                            xtv.setText(String.format(getString(R.string.desc_mycash), mProductInfo.cash));
                        }

                        ((TextView)xLayout.findViewById(R.id.txtPrice)).setText(String.format(getString(R.string.title_buycontents_price), mObj.nPrice));
                        builder.setView(xLayout);
                        alertDialog  = builder.create();

                        final AlertDialog alertDialog2 = alertDialog;
                        xLayout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                            }
                        });

                        xLayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                            }
                        });
                        xLayout.findViewById(R.id.btnSubcribe).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                                popup_buysubscribe(mForgroundActivity, mBiltools, ITEM_PURPOSE_SWINGTRACER);
                            }
                        });

                        xLayout.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rechecks the balance when OK is tapped. A shortfall offers the
                                // cash store instead of charging.
                                if(mObj.nPrice > 0 && mObj.nPrice > mProductInfo.cash) {
                                    BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.error_needscash), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(DialogInterface.BUTTON_POSITIVE == which)
                                                g_main.mHandler.sendEmptyMessage(606);
                                        }
                                    });
                                    return;
                                }
                                // Charges the price on the server off the main thread. A reply
                                // with ret 0 continues by re-posting 599 with nPrice -1. Other
                                // replies post nothing.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Map<String, String> mParams = new HashMap<>();
                                        mParams.put("cash", String.valueOf(mObj.nPrice));
                                        mParams.put("product", BKBillingActivity.ITEM_PURPOSE_POINT_BUYCONTENT);
                                        mParams.put("product_url", mObj.strURL);

                                        String strAuthInfo = BKURLTools.makeAuthInfo(mForgroundActivity, mParams);
                                        String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this.getBaseContext(), strAuthInfo);
                                        String strResult = BKTools.requestURL("http://app-server.example/player/users/user_cash_update.php", "authinfo="+strEncAuthinfo);
                                        Log.d("MainActivityBilling","LOG onPurchasesUpdated: strResult :"+strResult);

                                        // makeAuthResult decodes the reply before it is parsed as
                                        // JSON into BKProductInfo.
                                        BKProductInfo mRet = BKTools.parseJson(BKTools.makeAuthResult(strResult), BKProductInfo.class);

                                        Log.d("MainActivityBilling","LOG onPurchasesUpdated: ret"+ mRet.ret);
                                        if(mRet.ret == 0) { // 성공시
                                            mObj.nPrice = -1;
                                            Message msg = Message.obtain();
                                            msg.what = 599;
                                            msg.obj = mObj;
                                            g_main.mHandler.sendMessage(msg);
                                        }
                                    }
                                }.start();
                                alertDialog2.dismiss();
                            }
                        });
                        alertDialog.show();

                        TextView mytxt = (TextView)xLayout.findViewById(R.id.txtMyCash);
                        (new CheckCashTask(MainActivity.this.getBaseContext(), mytxt)).start();
                        break;
                    }

                    // Wait step: waitex 1 means an ad must be watched. A non-subscriber with price
                    // 0 gets 1. A negative price (already paid) or a subscriber (nPopupPrice -1)
                    // gets 0 and downloads directly.
                    int waitex = mObj.nPrice < 0 ? 0:1;
                    if(nPopupPrice < 0) waitex = 0;

                    // Wait time for rundownload2. Content type 0 uses download_waittime and types
                    // 1 to 3 use ghost_download_waittime. A name containing ".big" or ".png" takes
                    // the ghost time whatever its type.
                    mObj.nWaittime = mDeviceInfo.download_waittime;
                    switch (mObj.nContentType){
                        case 0: mObj.nWaittime = mDeviceInfo.download_waittime; break;
                        case 1:case 2:case 3: mObj.nWaittime = mDeviceInfo.ghost_download_waittime; break;
                    }
                    if(mObj.strName.contains(".big") || mObj.strName.contains(".png")) mObj.nWaittime = mDeviceInfo.ghost_download_waittime;

                    Log.d("MainActivityBilling","rundownload2 PRE  mObj.nWaittime:"+ mObj.nWaittime+",  type:"+ mObj.nContentType);
                    // Users with the remove-reward-ads right skip the ad. Otherwise, after
                    // confirmation, the rewarded ad loads. A no-fill reply downloads anyway;
                    // internal, invalid-request and network errors show an error; other load
                    // errors only close the progress. Closing the ad downloads only if a reward
                    // was granted.
                    if(waitex != 0 && isCanUses(ITEM_PREG_REMOVE_REWARDADS) == false){
                        BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.notice_content_waitting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(DialogInterface.BUTTON_POSITIVE == which){
                                    runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
                                    popupReward(new RewardedVideoAdListener(){
                                        boolean bRewarded = false;
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                                rewardedVideoAd.show();
                                            }
                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int errCode) {
                                            runRootProgress(mForgroundActivity, null, false);
                                            switch (errCode){
                                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                case AdRequest.ERROR_CODE_NETWORK_ERROR:{
                                                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, getString(R.string.error_content_download)));
                                                }break;

                                                case AdRequest.ERROR_CODE_NO_FILL:{
                                                    rundownload2(mObj);
                                                }
                                            }
                                        }

                                        @Override public void onRewardedVideoAdOpened() {}
                                        @Override public void onRewardedVideoStarted() {}
                                        @Override public void onRewardedVideoAdLeftApplication() {}
                                        @Override public void onRewardedVideoCompleted() {}
                                        @Override
                                        public void onRewarded(RewardItem rewardItem) {
                                            bRewarded = true;
                                        }

                                        @Override
                                        public void onRewardedVideoAdClosed() {
                                            runRootProgress(mForgroundActivity, null, false);
                                            if(bRewarded){
                                                rundownload2(mObj);
                                            }else {
                                                g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, getString(R.string.error_content_pricecancel)));
                                            }
                                        }
                                    }, getString(R.string.admob_down_reward));
                                }
                            }
                        });
                    }else {
                        rundownload2(mObj);
                    }
                }break;

                case 600:{

                    // Download request for the rundownload path. waitex starts as the price and
                    // drops to 0 for subscribers. It also drops to 0 for holders of the matching
                    // pro-download right: the ghost right for ".big" or ".png" names, the general
                    // right otherwise.
                    BKJavaInterface.BKDownloadObj mObj = (BKJavaInterface.BKDownloadObj)msg.obj;
                    Log.d("MainActivityBilling","mHandler:600 BKDownloadObj :"+mObj.strName+ ", price:"+ mObj.nPrice);

                    int waitex = mObj.nPrice;
                    if(isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR)){
                        waitex = 0;
                    }
                    if(mObj.strName.contains(".big") || mObj.strName.contains(".png")){
                        waitex = (isPurchaseReg(ITEM_PREG_USES_GHOSTPRODOWNLOAD)) ? 0 : waitex;
                    }else {
                        waitex = (isPurchaseReg(ITEM_PREG_USES_PRODOWNLOAD)) ? 0 : waitex;
                    }

                    // A remaining price above 4 needs login, and then the purchase popup. For
                    // prices 2 to 4 the handler returns after inflating the layout, before the
                    // dialog is built or shown.
                    if(waitex > 0){
                        if(waitex > 4 && getPrefString("user_id").length() < 1) {
                            BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.error_needtologinfirst), null);
                            break;
                        }
                        AlertDialog alertDialog = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mForgroundActivity);
                        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(MainActivity.this.LAYOUT_INFLATER_SERVICE);
                        View xLayout = inflater.inflate(R.layout.popup_buycontents, null);

                        switch (waitex){
                            case 2:case 3: case 4: return;

                            case 1:
                                xLayout.findViewById(R.id.layPrice).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.txtPriceDesc3).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.txtPriceDesc1).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.btnOK).setVisibility(View.GONE);
                                break;

                            default:
                                xLayout.findViewById(R.id.layPrice).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.txtPriceDesc3).setVisibility(View.GONE);
                                xLayout.findViewById(R.id.txtPriceDesc1).setVisibility(View.VISIBLE);
                                xLayout.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
                                break;
                        }

                        if(mObj.strName.contains(".big") || mObj.strName.contains(".png")) {
                            ((TextView)xLayout.findViewById(R.id.txtTitle)).setText(getString(R.string.title_buycontents2));
                        }else {
                            ((TextView)xLayout.findViewById(R.id.txtTitle)).setText(getString(R.string.title_buycontents));
                        }
                        TextView xtv = ((TextView)xLayout.findViewById(R.id.txtMyCash));
                        if(mProductInfo != null && mProductInfo.cash != null) {
                            xtv.setText(String.format(getString(R.string.desc_mycash), mProductInfo.cash));
                        }

                        ((TextView)xLayout.findViewById(R.id.txtPrice)).setText(String.format(getString(R.string.title_buycontents_price), mObj.nPrice));
                        builder.setView(xLayout);
                        alertDialog  = builder.create();

                        final AlertDialog alertDialog2 = alertDialog;
                        xLayout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                            }
                        });

                        xLayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                            }
                        });
                        xLayout.findViewById(R.id.btnSubcribe).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog2.dismiss();
                                popup_buysubscribe(mForgroundActivity, mBiltools, ITEM_PURPOSE_SWINGTRACER);
                            }
                        });

                        xLayout.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(mObj.nPrice > 0 && mObj.nPrice > mProductInfo.cash) {
                                    BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.error_needscash), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(DialogInterface.BUTTON_POSITIVE == which)
                                                g_main.mHandler.sendEmptyMessage(606);
                                        }
                                    });
                                    return;
                                }
                                // Same server charge as in 599. Success re-posts 600 with nPrice
                                // -1, so waitex becomes -1, no popup shows and the reward step
                                // below sees a negative price.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Map<String, String> mParams = new HashMap<>();
                                        mParams.put("cash", String.valueOf(mObj.nPrice));
                                        mParams.put("product", BKBillingActivity.ITEM_PURPOSE_POINT_BUYCONTENT);
                                        mParams.put("product_url", mObj.strURL);

                                        String strAuthInfo = BKURLTools.makeAuthInfo(mForgroundActivity, mParams);
                                        String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this.getBaseContext(), strAuthInfo);
                                        String strResult = BKTools.requestURL("http://app-server.example/player/users/user_cash_update.php", "authinfo="+strEncAuthinfo);
                                        Log.d("MainActivityBilling","LOG onPurchasesUpdated: strResult :"+strResult);

                                        BKProductInfo mRet = BKTools.parseJson(BKTools.makeAuthResult(strResult), BKProductInfo.class);

                                        Log.d("MainActivityBilling","LOG onPurchasesUpdated: ret"+ mRet.ret);
                                        if(mRet.ret == 0) { // 성공시
                                            mObj.nPrice = -1;
                                            Message msg = Message.obtain();
                                            msg.what = 600;
                                            msg.obj = mObj;
                                            g_main.mHandler.sendMessage(msg);
                                        }
                                    }
                                }.start();
                                alertDialog2.dismiss();
                            }
                        });
                        alertDialog.show();

                        TextView mytxt = (TextView)xLayout.findViewById(R.id.txtMyCash);
                        (new CheckCashTask(MainActivity.this.getBaseContext(), mytxt)).start();
                        return;
                    }

                    // Here only the name decides the wait time: ".big" or ".png" takes the ghost
                    // time, anything else the general download time.
                    int nWaitTime = mDeviceInfo.download_waittime;
                    if(mObj.strName.contains(".big") || mObj.strName.contains(".png")) nWaitTime = mDeviceInfo.ghost_download_waittime;
                    final int nWaitTimeForDownload2 = nWaitTime;

                    // A price of 0 or more means an ad wait, while the -1 set after payment
                    // downloads at once. Example: a free item (price 0) without the
                    // remove-reward-ads right shows the wait notice and the ad. This holds for
                    // subscribers too, because waitex is recomputed here from the price.
                    waitex = mObj.nPrice >= 0 ? 1 : 0;
                    if(waitex != 0 && isCanUses(ITEM_PREG_REMOVE_REWARDADS) == false){
                        BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.notice_content_waitting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(DialogInterface.BUTTON_POSITIVE == which){
                                    runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
                                    popupReward(new RewardedVideoAdListener(){
                                        boolean bRewarded = false;
                                        @Override
                                        public void onRewardedVideoAdLoaded() {
                                            if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                                rewardedVideoAd.show();
                                            }
                                        }

                                        @Override
                                        public void onRewardedVideoAdFailedToLoad(int errCode) {
                                            runRootProgress(mForgroundActivity, null, false);
                                            switch (errCode){
                                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                case AdRequest.ERROR_CODE_NETWORK_ERROR:{
                                                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, getString(R.string.error_content_download)));
                                                }break;

                                                case AdRequest.ERROR_CODE_NO_FILL:{
                                                    rundownload(mObj, nWaitTimeForDownload2);
                                                }
                                            }
                                        }

                                        @Override public void onRewardedVideoAdOpened() {}
                                        @Override public void onRewardedVideoStarted() {}
                                        @Override public void onRewardedVideoAdLeftApplication() {}
                                        @Override public void onRewardedVideoCompleted() {}

                                        @Override
                                        public void onRewarded(RewardItem rewardItem) {
                                            bRewarded = true;
                                        }

                                        @Override
                                        public void onRewardedVideoAdClosed() {
                                            runRootProgress(mForgroundActivity, null, false);
                                            if(bRewarded){
                                                rundownload(mObj, nWaitTimeForDownload2);
                                            }else {
                                                g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, getString(R.string.error_content_pricecancel)));
                                            }
                                        }
                                    }, getString(R.string.admob_down_reward));
                                }
                            }
                        });
                    }else {
                        rundownload(mObj, nWaitTimeForDownload2);
                    }}break;

                case 601:{

                    // Download finished; obj is the saved file and arg1 its content type. Type 4,
                    // which rundownload2 sets for "/tracer" addresses, gets a subscription prompt
                    // when the pro-download right is missing. Otherwise a confirm dialog offers to
                    // start the player on the file.
                    final String strFilename = (String)msg.obj;
                    if(msg.arg1 == 4 && !isCanUses(ITEM_PREG_USES_PRODOWNLOAD)){
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.error_content_subscribe))
                                .setCancelable(true)
                                .setNeutralButton(getString(R.string.menu_purchase), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        popup_buysubscribe(MainActivity.this, mBiltools, ITEM_PURPOSE_SWINGTRACER);
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), null)
                                .show();
                    }else {
                        BKTools.AlertConfirmPopup(MainActivity.this, MainActivity.this.getString(R.string.success_content_download), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(DialogInterface.BUTTON_POSITIVE == which) {
                                    BKVideoBaseActivity.StartPlayer(MainActivity.this, strFilename, null, false);
                                }
                            }
                        });
                    }
                }break;

                case 610:{
                    // A downloaded image is ready. popupMakeNewBigfile lets the user build a new
                    // big file from it or append it to an existing one.
                    BKJavaInterface.BKDownloadObj mObj = (BKJavaInterface.BKDownloadObj)msg.obj;
                    popupMakeNewBigfile(mForgroundActivity, mObj);
                }
                break;

                case 611:
                    // Closes the top screen as if back were pressed.
                    onBackPressed();
                    break;

                case 612:
                    CHECKED_DEVICE_INFO = false;
                    new CheckRegAsyncTask().start();
                    break;

                case 602:
                    // Refreshes the big-file list fragment when one exists.
                    if(BKBigfileFragment.g_biglist_fragment != null) BKBigfileFragment.g_biglist_fragment.refresh();
                    break;

                case 603:
                    String destUrl = (String)msg.obj;
                    // A lower-cased, trimmed copy is used only for matching; splitting and number
                    // parsing use the original string.
                    String destUrl2 = destUrl.toLowerCase().trim();
                    Log.d("MainActivityBilling", "Main handler 603: "+destUrl);
                    // lastIndexOf >= 0 matches the prefix anywhere in the string, not only at its
                    // start.
                    if(destUrl2.lastIndexOf("shortcut://") >= 0) {
                        String[] sTemps = destUrl.split(",");
                        if(sTemps.length > 0) {
                            Message msg2 = Message.obtain();
                            msg2.what = Integer.valueOf(sTemps[0].substring(11).trim());
                            if(sTemps.length > 1) {
                                msg2.obj = sTemps[1];
                                if(sTemps.length > 2 && sTemps[2] != null) {
                                    msg2.arg1 = Integer.valueOf(sTemps[1]);
                                    msg2.arg2 = Integer.valueOf(sTemps[2]);
                                }
                            }
                            Log.d("MainActivityBilling", "shortcut 이동   WHAT:"+msg2.what+", OBJ:"+msg2.obj);
                            if(g_main != null && g_main.mShortCutHandler != null) g_main.mShortCutHandler.sendMessage(msg2);
                        }
                    }else {
                        if(destUrl2.lastIndexOf("youtu.") > 0 || destUrl2.lastIndexOf("youtube.") > 0) {
                            BKTools.openYoutube(MainActivity.this, destUrl);
                        }else if(destUrl2.lastIndexOf("play.google.") > 0) {
                            BKTools.openPlaystore(MainActivity.this, destUrl); 	// 구글 플래이 스토어
                        }else {
                            BottomNavigationView navi = (BottomNavigationView)findViewById(R.id.navigation);
                            findViewById(R.id.listview).setVisibility(View.GONE);
                            findViewById(R.id.listviewLink).setVisibility(View.GONE);
                            findViewById(R.id.layerAddLink).setVisibility(View.GONE);
                            findViewById(R.id.webview).setVisibility(View.VISIBLE);

                            WebView webV = (WebView)findViewById(R.id.webview);
                            webV.clearHistory();
                            // Adds lang and package with "&" when the address already has a query,
                            // and with "?" otherwise. Example: "page?id=3" becomes
                            // "page?id=3&lang=<lang>&package=<pkg>", and "page" becomes
                            // "page?lang=<lang>&package=<pkg>".
                            String webDes = destUrl.contains("?") ? (destUrl+String.format("&lang=%s&package=%s", getString(R.string.lang_name), BKTools.getPkgname(MainActivity.this))) :
                                    (destUrl+String.format("?lang=%s&package=%s", getString(R.string.lang_name), BKTools.getPkgname(MainActivity.this))) ;
                            Log.d("MainActivityBilling", "COMM,WEBVIEW,handler603, OPEN :"+webDes);
                            String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);
                            String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this, strAuthInfo);
                            // The encoded auth info goes in the POST body, not the address.
                            webV.postUrl(webDes, ("authinfo="+strEncAuthinfo).getBytes());
                        }
                    }
                    break;

                case 908:
                    // Opens obj in a separate web view fragment without its top header.
                    popupWebview((String)msg.obj);
                    break;

                case 909:{
                    String reqURL = (String)msg.obj;
                    WebView webv = (WebView)findViewById(R.id.webview);
                    // Loads obj with a desktop browser user agent. The agent stays set on this web
                    // view for later loads as well.
                    webv.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                    webv.clearHistory();
                    webv.loadUrl(reqURL);
                }break;

                case 910:{
                    // Loads obj in the main web view as a POST carrying the encoded auth info.
                    String reqURL = (String)msg.obj;
                    WebView webv = (WebView)findViewById(R.id.webview);
                    webv.clearHistory();

                    String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);
                    String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this, strAuthInfo);
                    webv.postUrl(reqURL, ("authinfo="+strEncAuthinfo).getBytes());
                }break;

                case 911:{
                    // Shows the main web view and installs a chooser that accepts several images
                    // or videos. The pick returns under DEF_COMM_MEDIAREQ, whose handler applies
                    // the 2-video and 10-image limits before the editor opens.
                    findViewById(R.id.listview).setVisibility(View.GONE);
                    findViewById(R.id.listviewLink).setVisibility(View.GONE);
                    findViewById(R.id.webview).setVisibility(View.VISIBLE);
                    findViewById(R.id.layerAddLink).setVisibility(View.GONE);

                    String reqURL = (String)msg.obj;
                    WebView webv = (WebView)findViewById(R.id.webview);
                    webv.setWebChromeClient(new WebChromeClient(){
                        @Override
                        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                            mFilePathCallback = filePathCallback;
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                            startActivityForResult(intent, DEF_COMM_MEDIAREQ);
                            return true;
                        }
                    });
                    webv.clearHistory();
                    webv.loadUrl(reqURL);
                }break;

                default:break;
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////
    // rewarded Video ad helper class
    //////////////////////////////////////////////////////////////////////////////////////
    public interface popupRewardListener {
        void onRewardOK();
        void onRewardFailed(int errCode);
    }
    /**
     * Replaces the shared rewarded ad with one for the foreground activity, attaches the caller's
     * listener and starts loading. loadAd returns before the ad is ready, so the check below only
     * catches an ad that is already loaded. Otherwise the caller's onRewardedVideoAdLoaded shows
     * it.
     */
    public static RewardedVideoAd popupReward(RewardedVideoAdListener listener, String videoAdKey)
    {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance( mForgroundActivity );
        rewardedVideoAd.setRewardedVideoAdListener( listener);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd(videoAdKey, adRequest2);
        if( rewardedVideoAd.isLoaded() )
        {
            rewardedVideoAd.show();
        }
        return rewardedVideoAd;
    }
    /**
     * Like popupReward, but maps the ad callbacks onto popupRewardListener. A granted reward ends
     * in onRewardOK. Closing without a reward reports -1, and load errors other than no-fill
     * report their own code.
     */
    public static RewardedVideoAd popupReward2(final popupRewardListener listener, String videoAdKey)
    {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance( mForgroundActivity );
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            boolean bRewarded = false;
            @Override
            public void onRewardedVideoCompleted() {  }
            @Override
            public void onRewardedVideoStarted() {  }
            @Override
            public void onRewarded(RewardItem rewardItem) {  bRewarded = true;}
            @Override
            public void onRewardedVideoAdLoaded() {
                if( rewardedVideoAd != null ) {
                    if( rewardedVideoAd.isLoaded() ) rewardedVideoAd.show();
                }
            }
            @Override
            public void onRewardedVideoAdOpened() {
            }
            @Override
            public void onRewardedVideoAdClosed() {
                if( listener != null )
                {
                    if( bRewarded == true ) listener.onRewardOK(); else listener.onRewardFailed(-1);
                }
            }
            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
            @Override
            public void onRewardedVideoAdFailedToLoad(int errCode) {
                Log.d("MainActivityBilling", " download test  onRewardedVideoAdFailedToLoad :" + errCode);
                // error code 3 (no fill) is treated as a granted reward
                if (errCode == AdRequest.ERROR_CODE_NO_FILL) {bRewarded = true; onRewardedVideoAdClosed(); } else if (listener != null) listener.onRewardFailed(errCode);
            }
        });
        AdRequest adRequest2 = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd(videoAdKey, adRequest2);
        if( rewardedVideoAd.isLoaded() )
        {
            rewardedVideoAd.show();
        }
        return rewardedVideoAd;
    }
    //////////////////////////////////////////////////////////////////////////////////////
    // BKCallback interface
    //////////////////////////////////////////////////////////////////////////////////////
    interface BKCallback{
        void onEvent(int progress, SeekBar mProgressCtrl, boolean fromUser);
    }
    //////////////////////////////////////////////////////////////////////////////////////
    // common tool
    //////////////////////////////////////////////////////////////////////////////////////
    public static void MapBKSeekbar(View view_ctrl, int nIDSeekbar, int nIDTextview, int nDefValue, String strPref, final BKCallback callback){
        final SeekBar mProgressCtrl = (SeekBar)view_ctrl.findViewById(nIDSeekbar);
        final TextView mProgressTxt = (TextView)view_ctrl.findViewById(nIDTextview);

        int nDefaultValueAdjust = nDefValue;
        if( strPref != null && strPref.length() > 1)
        {
            nDefaultValueAdjust  = getPref(strPref,nDefValue);
        }
        if( nDefaultValueAdjust != -1 )
        {
            mProgressCtrl.setProgress(nDefaultValueAdjust);
            mProgressTxt.setText(String.format("%d", nDefaultValueAdjust));
            if(callback != null)callback.onEvent(nDefaultValueAdjust, mProgressCtrl, false);
        }
        mProgressCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is looked up again on each change instead of reusing mProgressTxt, and
                // a missing label is skipped.
                TextView nCtrl = (TextView) view_ctrl.findViewById(nIDTextview);
                if(nCtrl != null) nCtrl.setText(String.format("%d", progress));
                if(callback != null)callback.onEvent(progress, seekBar, fromUser);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Skips the request while an earlier banner load is still running.
     */
    public static void bannerLoad(AdView adView)
    {
        if( adView != null && !adView.isLoading() )
        {
            adView.loadAd(new AdRequest.Builder().build());
            Log.d("MainActivityBilling", "bannerLoad ");
        }
    }

    /**
     * Unbound in onDestroy when it is set.
     */
    ServiceConnection mServiceConn = null;

    // pre define menu text
    TextView txtMenuBadge = null;
    int nDebugNotifyIndex = 0;

    /**
     * Logs only whether the banner is shown.
     */
    public void print_purchase_info(){
        Log.d("MainActivityBilling", "COMM,REG,LOG, : ShowBanner ="+ isBannerShow());
    }
    //////////////////////////////////////////////////////////////////////////////////////
    // popup listener
    //////////////////////////////////////////////////////////////////////////////////////
    Handler mPopupEvent = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 201: show the current path in the popup
            if( msg.what == 201 && msg.obj != null ) {
                String strCaption = (String) msg.obj;
                int nIndex = strCaption.lastIndexOf("/");
                if( nIndex > 0 ) strCaption = strCaption.substring(nIndex+1);
                // The labels are read through the alertDialog field, so that field must hold the
                // popupFilelist dialog when these messages arrive.
                TextView mTitle = (TextView) alertDialog.findViewById(R.id.txtPopupPath);
                if( mTitle != null ) mTitle.setText(strCaption);

                mTitle = (TextView) alertDialog.findViewById(R.id.txtPopupPathDetail);
                if( mTitle != null ) mTitle.setText((String) msg.obj);
            }
        }
    };
    /**
     * Adapter of the popup picker. Each popupFilelist call rebuilds it unless the new list
     * database is in use.
     */
    BKFileFinderAdaptor adapter_popup = null;
    /**
     * Queued launch job. Type 0 starts the player with one or two files, and type 1 starts pose
     * setting on strFilename1. Other types are dropped when the job is taken from the queue.
     */
    static public class sRunProces{
        public int type;
        public String strFilename1;
        public String strFilename2;
    }
    /**
     * First-in, first-out queue that runProcess consumes, one job per onResume.
     */
    public List<sRunProces> mJobList = new ArrayList<sRunProces>();

    /**
     * Downloads mObj.strURL for the 600 flow. A non-cancelable progress dialog opens on the
     * calling thread, and a worker thread picks the target file, may fake a wait and streams the
     * body. It then posts messages that register the file. Malformed-address, I/O and security
     * failures post a communication error through 999 and dismiss the dialog.
     */
    public void rundownload(final BKJavaInterface.BKDownloadObj mObj, final int waittime)
    {
        if( mObj == null ) return;

        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = inflater.inflate(R.layout.popup_progress, null);
        final TextView mTitle = (TextView)dialogview.findViewById(R.id.txtDownloadDesc);
        final SeekBar mSeekbar = (SeekBar)dialogview.findViewById(R.id.mProgress);
        final TextView mSubTitle = (TextView)dialogview.findViewById(R.id.txtFielsize);
        final AdView mAdView0 = (AdView)dialogview .findViewById(R.id.adView);
        bannerLoad(mAdView0);
        // The banner is loaded first and then hidden for holders of the no-file-info-ad right.
        if( isPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD) ) // if purchase reg
        {
            mAdView0.setVisibility(View.GONE) ;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mForgroundActivity);
        dialog.setView(dialogview).setTitle(getString(R.string.title_downloading));
        dialog.setCancelable(false);
        final AlertDialog mDialog = dialog.create();
        mDialog.show();

        final Handler mHanderSeekProgress = new Handler(android.os.Looper.getMainLooper());

        // Shows the file's title, or the raw name when no title can be derived.
        String strCaptonTitle = BKTools.getOnlyFiletitle(mObj.strName);
        if( strCaptonTitle == null || strCaptonTitle.length() < 1) strCaptonTitle = mObj.strName;
        mSubTitle.setText(strCaptonTitle );
        // Everything below runs on this worker thread. Progress and results reach the screen
        // through mHanderSeekProgress or mHandler.
        new Thread(){
            @Override
            public void run() {
                String strURL = mObj.strURL;
                int nPrice = mObj.nPrice;

                // The final name and the fixed temp name "pngtemp.tmp" both come from
                // getDownloadFilename. The folder check below compares the two.
                mObj.strNewFilename = BKTools.getDownloadFilename(dialogview.getContext(), mObj.strName);
                mObj.strTempFilename = BKTools.getDownloadFilename(dialogview.getContext(), "pngtemp.tmp");
                String strFilename = "";
                int type = 0;
                try {
                    // Addresses containing ".big" or ".mp4" are written straight to the final name
                    // (type 0), and ".png" is written to the temp name (type 1). Any other address
                    // leaves strFilename empty, and opening an output stream on an empty path
                    // throws, which ends in the communication error.
                    if( strURL.contains(".big") || strURL.contains(".mp4") )
                    {
                        type = 0;
                        strFilename = mObj.strNewFilename;
                    }
                    else if( strURL.contains(".png") )
                    {
                        type = 1;
                        strFilename = mObj.strTempFilename;
                    }
                    // The final name must resolve to the temp file's folder or a folder below it.
                    // A name whose ".." segments climb out of that folder fails, and the
                    // SecurityException below ends the download with the communication error.
                    if( !isInsideFolderOf(mObj.strNewFilename, mObj.strTempFilename) )
                    {
                        throw new SecurityException("download filename outside of download folder : " + mObj.strName);
                    }
                    URL myFileUrl = new URL(strURL);
                    URLConnection conn = myFileUrl.openConnection();
                    // Connecting and reading each time out after 5 seconds, which ends in the I/O
                    // error path.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // getContentLength returns -1 when the server sends no length, and the
                    // progress math divides by this value.
                    int totalSize = conn.getContentLength();

                    int delayRepeat = waittime;
                    // Bodies over 15 MB (15,728,640 bytes) skip the artificial wait.
                    if( totalSize > 1024*1024*15 ) delayRepeat = 0;

                    InputStream is = conn.getInputStream();
                    final DataInputStream dis = new DataInputStream(is);

                    int length;
                    byte[] buffer = new byte[1024 * 32];
                    Log.d("MainActivityBilling", "COMM,DOWN,ASYNC,  download type :"+type+", Src:"+strURL+", filename :"+strFilename);
                    // The output file is created before the wait, so it exists empty while the
                    // wait runs.
                    FileOutputStream fos = new FileOutputStream(new File(strFilename));

                    int downSize=0;
                    // With a wait, the bar runs from 0 to 890 of 1000 in 90 steps of
                    // delayRepeat*10 ms, which is delayRepeat*900 ms in all. Example: delayRepeat
                    // 10 sleeps 100 ms per step, 9 seconds in total, before the first byte is
                    // read.
                    if( delayRepeat > 0) {
                        mSeekbar.setMax(1000);
                        // simulated progress up to 90% before the download starts
                        for (int index = 0; index < 90; index++) {
                            long times = delayRepeat * 10;
                            try {
                                Thread.sleep(times);
                                // Copied into a final local so that the posted Runnable can
                                // capture it. The bar itself is changed on the main thread through
                                // mHanderSeekProgress.
                                final int prog_value = 10 * index;
                                mHanderSeekProgress.post(new Runnable() {
                                    public void run() {
                                        mSeekbar.setProgress(prog_value);
                                    }
                                });

                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }else{
                        mSeekbar.setMax(1000);
                    }
                    // download main
                    while((length = dis.read(buffer))>0){

                        fos.write(buffer, 0, length);
                        downSize += length;
                        if( delayRepeat > 0) {
                            // After a wait, the real transfer fills the last 100 of 1000: percent
                            // done plus 900. Example: 4 MB of 8 MB gives 50 + 900 = 950.
                            float fProgress = (float)downSize / (float)totalSize * 100.0f;
                            final int prog_value = (int)fProgress + 900;
                            mHanderSeekProgress.post(new Runnable() {
                                public void run() {
                                    mSeekbar.setProgress(prog_value);
                                }
                            });
                        }else{
                            // Without a wait, the transfer uses the whole range from 0 to 1000.
                            // Example: 2 MB of 8 MB gives 250.
                            float fProgress = (float)downSize / (float)totalSize * 1000.0f;
                            final int prog_value = (int)fProgress;
                            mHanderSeekProgress.post(new Runnable() {
                                public void run() {
                                    mSeekbar.setProgress(prog_value);
                                }
                            });
                        }
                    }
                    fos.close();
                    dis.close();
                    // end of download main
                    if( type == 0 )
                    {
                        // 1. If .mp4 or .big event
                        if(strURL.contains(".mp4"))
                        {
                            // A finished .mp4 is media-scanned, added to the file list database
                            // with its metadata, and announced through 601 with type 0 so the user
                            // can play it.
                            BKTools.sendMediaScan(g_main, mObj.strNewFilename);
                            File f = new File(mObj.strNewFilename );
                            BKFileFinderAdaptor.addSingleItem(f.getParent(), mObj.strNewFilename, f.length(), 0);
                            BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, mObj.strNewFilename ), "");
                            g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 601, type, 0, mObj.strNewFilename ));

                        }else if(strURL.contains(".big"))
                        {
                            // A finished .big file is added to the big-file list with its price,
                            // and a notice is shown instead of the play offer.
                            File f = new File(mObj.strNewFilename );
                            BKBigFileAdaptor.addSingleItem(f, 1, type, nPrice);
                            g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 0, 0,   getString(R.string.success_content_download_big)));
                        }

                    }else if( type == 1 )
                    {
                        // 2. If .png event
                        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 610, type, 0, mObj ));
                    }
                    // Posted for every finished download, so an open big-file list refreshes.
                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 602, type, 0, mObj.strNewFilename ));

                    mDialog.dismiss();
                } catch (MalformedURLException e) {
                    Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  malformed url error", e);
                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0,   getString(R.string.notice_error_comm)));
                    mDialog.dismiss();
                } catch (IOException e) {
                    Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  io error", e);
                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0,   getString(R.string.notice_error_comm)));
                    mDialog.dismiss();
                }catch (SecurityException e) {
                    Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  security error", e);
                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0,   getString(R.string.notice_error_comm)));
                    mDialog.dismiss();
                }
            }
        }.start();
    }
    /**
     * Checks whether strFilename lies in the folder of strSiblingFilename or below it. Both paths
     * are made canonical first, so ".." and symbolic links are resolved before parents are
     * compared. Example: with the sibling in /x/down, /x/down/a/b.mp4 passes, and
     * /x/down/../b.mp4, canonically /x/b.mp4, fails. A sibling with no parent folder lets every
     * name pass.
     */
    private static boolean isInsideFolderOf(String strFilename, String strSiblingFilename) throws IOException
    {
        File base = new File(strSiblingFilename).getCanonicalFile().getParentFile();
        if( base == null ) return true;
        File target = new File(strFilename).getCanonicalFile();
        for( File p = target.getParentFile(); p != null; p = p.getParentFile() )
        {
            if( p.equals(base) ) return true;
        }
        return false;
    }
    /**
     * Record key of the file that awaits system delete confirmation. -1 means none is pending, and
     * onActivityResult resets the key after use.
     */
    public long req_perm_delete_key = -1;
    /**
     * Source and target of the rename that awaits system write confirmation. Both are cleared
     * after an OK result.
     */
    public String req_perm_renameFrom ="";
    public String req_perm_renameTo ="";

	/**
	 * Downloads for the 599 flow and picks the target by content type. Types 0 and 4 write to the
	 * path that getDownloadFilename2 returns. Other types write there as a temp file and take a
	 * final name from strName. The wait comes from mObj.nWaittime, which message 599 set, and a
	 * switch on the type registers the file after the transfer.
	 */
	public void rundownload2(final BKJavaInterface.BKDownloadObj mObj) {
    	
    	if (mObj == null)
    		return;

		final LayoutInflater vInf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogview = vInf.inflate(R.layout.popup_progress, null);
		final SeekBar mSeekbar = (SeekBar) dialogview.findViewById(R.id.mProgress);
		TextView txtFilesize = (TextView) dialogview.findViewById(R.id.txtFielsize);
		String tempTitle = BKTools.getOnlyFiletitle(mObj.strName);
		txtFilesize.setText((tempTitle != null && tempTitle.length() >= 1 ? tempTitle : mObj.strName));
		final Handler mHanderSeekProgress = new Handler(Looper.getMainLooper());
		AdView mAdviewBanner = (AdView) dialogview.findViewById(R.id.adView);
		bannerLoad(mAdviewBanner);

		if (isPurchaseReg(ITEM_PREG_NOFILEINFOAD))
			mAdviewBanner.setVisibility(View.GONE);

		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mForgroundActivity);
		mBuilder.setView(dialogview);
		mBuilder.setTitle(getString(R.string.title_downloading));
		mBuilder.setCancelable(false);
		final AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		
			new Thread() {
				public void run() {
					// A type-0 item whose address contains "/tracer" becomes type 4, which message
					// 601 later checks against the pro-download right.
					if (mObj.nContentType == 0 && mObj.strURL.contains("/tracer"))
						mObj.nContentType = 4;
					
					String filedir = BKTools.getDownloadFilename2(dialogview.getContext(), mObj);
					
					if (mObj.nContentType == 0 
						||  mObj.nContentType == 4 ) {
						mObj.strNewFilename = filedir;
					}else {
						mObj.strTempFilename = filedir;
						mObj.strNewFilename = BKTools.getDownloadFilename(dialogview.getContext(), mObj.strName);
					}
					
					try {
					    URL downURL = new URL(mObj.strURL);
					    URLConnection conn = downURL.openConnection();
					    conn.setConnectTimeout(5000);
					    conn.setReadTimeout(5000);
					    int fileSize = conn.getContentLength();
					    
					    int maxWaittime = mObj.nWaittime;
						// Same 15 MB cap as in rundownload: larger bodies skip the wait.
						if(fileSize > (15 * 1024 * 1024))
							maxWaittime = 0;
						
						InputStream in = conn.getInputStream();
						DataInputStream mData = new DataInputStream(in);
						
					    byte[] buffer = new byte[32768];
					    int length = 0;
					    int total = 0;
					    
					    Log.d("MainActivityBilling", "COMM,DOWN,ASYNC,  download type :" + mObj.nContentType
								+ ", Src:" + mObj.strURL + ", filename :"+ filedir);
						
						// Created before the wait, like in rundownload.
						FileOutputStream fos = new FileOutputStream(new File(filedir));
						
						mSeekbar.setMax(1000);
						// with a wait time, the first 900 of the progress bar is filled by waiting
						if(maxWaittime > 0)
						{
							for(int step=0 ; step < 90 ; step++)
							{
								try {
									// Same timing as rundownload: 90 steps of nWaittime*10 ms move
									// the bar to 890 of 1000 before the body is read.
									Thread.sleep(maxWaittime * 10);
									final int prog_value = step * 10;
									 mHanderSeekProgress.post(new Runnable() {                      
								            @Override
								            public void run() {
								            	mSeekbar.setProgress(prog_value);
								            }
								        });  
								   
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
						
					    while((length = mData.read(buffer)) > 0)
					    {
					        fos.write(buffer, 0, length);
					        total += length;
							if(maxWaittime > 0)
							{
								// Percent plus 900 after a wait, and per mille without one; the
								// int cast applies after the float division. Example: 3 MB of 12
								// MB gives 925 with a wait and 250 without.
								final int prog_value = (int) ((float) total / fileSize * 100.0F) + 900;
								 mHanderSeekProgress.post(new Runnable() {                      
							            @Override
							            public void run() {
							            	mSeekbar.setProgress(prog_value);
							            }
							        });
							}
							else
							{
								final int prog_value = (int) ((float) total / fileSize * 1000.0F);
								 mHanderSeekProgress.post(new Runnable() {                      
							            @Override
							            public void run() {
							            	mSeekbar.setProgress(prog_value);
							            }
							        });
							}
					    }

					    fos.close();
					    mData.close();
					    
		    			// Types other than 0, 1, 2 and 4 are not registered, but the dialog still
		    			// closes below.
		    			switch(mObj.nContentType) {
		    			case 0:
		    			case 4:
		    			{
							// For types 0 and 4, an address with the extension "big" goes to the
							// big-file list, and anything else is handled as a video.
							String extname = BKTools.getOnlyFileext(mObj.strURL).toLowerCase();
		    				if(extname.equals("big")) {
		    					
		    					BKBigFileAdaptor.addSingleItem(new File(mObj.strNewFilename), 1, mObj.nContentType, mObj.nPrice);
		    					String tempname = getString(R.string.success_content_download_big);
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 999
										, 0, 0, tempname));
								
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 602
										, 0, 0, 0));
		    				}
		    				else {
	    						// Price 1 marks the subscriber case from message 599, where
	    						// content priced 5 or more was set to 1. The file is copied to
	    						// temp.mp4, and BKCore.repacking writes it back to the final name
	    						// with a key made of "PRO" and the device's Android ID.
	    						if(mObj.nPrice == 1) {
	    							String temppath  = BKTools.getTempPath(dialogview.getContext())+"/temp.mp4"; 
	    							BKTools.filecopy(new File(mObj.strNewFilename),new File(temppath));
	    					    	BKCore mcore = new BKCore();
	    					    	String cryptkey = "PRO"+BKTools.getAndroidID(MainActivity.g_main);
			    					Log.d("MainActivityBilling", "repacking :"+ temppath +",  "+mObj.strNewFilename);	    					    	
	    					    	mcore.repacking(temppath
	    			    					, mObj.strNewFilename
	    			    					, "", cryptkey);
	    						}
								// The video then joins the file list, is media-scanned and gets
								// its metadata stored before 601 offers playback. arg1 carries the
								// type so that 601 can apply the type-4 rule.
								BKFileFinderAdaptor.addSingleItem(new File(mObj.strNewFilename).getParent(), mObj.strNewFilename, new File(mObj.strNewFilename).length(),0);
	    						BKTools.sendMediaScan(g_main, mObj.strNewFilename);
	    		    			BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, mObj.strNewFilename),"");

	    		    			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 601
										, mObj.nContentType, 0, mObj.strNewFilename));
							}
		    			}
		    				break;
		    			
		    			case 2:
		    			{
		    				// Type 2: the file is scanned in every case, but only extensions other
		    				// than png and jpg join the file list and get the play offer.
		    				String extname = BKTools.getOnlyFileext(mObj.strURL).toLowerCase();
		    				BKTools.sendMediaScan(g_main, filedir);
		    				if(!extname.equals("png") && !extname.equals("jpg")){
		    					File fp = new File(filedir);
							
		    		    		BKFileFinderAdaptor.addSingleItem(fp.getParent(), filedir,fp.length(),0);
							
		    		    		BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, filedir),"");
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 601
										, mObj.nContentType, 0, filedir));
		    				}
		    			}
		    				break;
		    				
		    			case 1:
	    			    	// Type 1: the downloaded image goes to message 610, which offers a new
	    			    	// or an existing big file.
	    			    	g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler,
		    			    		610,
		    			    		mObj.nContentType, 0,
		    			    		mObj));
		    				break;
		    			}
		    			
						Log.d("MainActivityBilling", "rundownload2  mime:"+ mObj.strMimeType);
							
						mDialog.dismiss();
					} catch (MalformedURLException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  malformed url error", e);
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					} catch (IOException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  io error", e);
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					} catch (SecurityException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  security error", e);
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					}
				}
			}.start();
    }
	
	/**
	 * Same as bannerLoad: requests a banner unless one is already loading.
	 */
	public static void popupSwingAd(AdView mAdv) {
		if (mAdv != null && !mAdv.isLoading()) {
			AdRequest mReq = new AdRequest.Builder().build();
			mAdv.loadAd(mReq);
		}
	}
	
	@Override
	protected void onStart() {
		// Registers a scroll listener on the swipe layout's tree observer; onStop removes it
		// again.
		super.onStart();
		
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		    @Override
		    public void onScrollChanged() {
		           WebView scr = null;
		          BottomNavigationView navview = (BottomNavigationView) findViewById(R.id.navigation);
		          // Only the download and community tabs map to a web view; on other tabs scr
		          // stays null.
		          switch(navview.getSelectedItemId()) {
		            case R.id.navigation_download:
		           	  scr = (WebView) findViewById(R.id.webview); 
		           	  break;
		            case R.id.navigation_community:	
		           	  scr = (WebView) findViewById(R.id.webview2); 
		           	  break;
		          }
		           // pull-to-refresh only when no web view is shown or it is scrolled to the top
		           if (scr == null || scr.getScrollY() == 0)
		                swipeLayout.setEnabled(true);
		           else
		                swipeLayout.setEnabled(false);
		    }
		};
		swipeLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
		
	}
	
	@Override
	protected void onStop() {
		
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Removes the instance that onStart registered. Each start adds a new listener, so this
        // keeps them from piling up.
        swipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Handles four request codes: the editor's return, the web chooser's pick, and the system
		// delete and rename confirmations.
		super.onActivityResult(requestCode, resultCode, mIntent);

	      if (requestCode == DEF_COMM_MEDIARES) {
	    		// The editor returns its list in the "uri" extra.
	    		ArrayList<Uri> arrayUri = mIntent == null ? null : mIntent.getParcelableArrayListExtra("uri");
	    		// Leaving the edit screen answers the chooser with nothing, so the page can open it again.
	    		if(arrayUri==null) {
	    			mFilePathCallback.onReceiveValue(null);
	    			mFilePathCallback = null;
	    			return;
	    		}
	    			// The list is copied into the array type the web callback expects. The
	    			// callback is then answered and cleared, so the page can open its chooser
	    			// again.
	    			Uri[] arrayUristr = new Uri[arrayUri.size()];
	    			for(int i=0; i < arrayUri.size();i++)
	    				arrayUristr[i] = arrayUri.get(i);
	    			
	    		Log.d("MainActivityBilling", "=====onActivityResult URI ====");
	    		for(int i=0; i < arrayUristr.length;i++)
	    			Log.d("MainActivityBilling", "onActivityResult URI :"+ arrayUristr[i].toString());
	    	  
	    		mFilePathCallback.onReceiveValue(arrayUristr);
		        mFilePathCallback = null;
		  }
	      else if (requestCode == DEF_COMM_MEDIAREQ ) {

	    	  Uri[] arrayUristr;
	    	  // Multi-select results arrive as ClipData, and each item's MIME type is counted.
	    	  // More than 2 videos or more than 10 images answers the page with null and shows the
	    	  // limit. Example: 3 videos and 1 image fail with the 2-video message, while 2 videos
	    	  // and 10 images pass.
	    	  if (mIntent != null && mIntent.getClipData() != null &&  mIntent.getClipData().getItemCount() > 0)
	    	  {
	    		  int mCount = mIntent.getClipData().getItemCount();
	    		  arrayUristr = new Uri[mCount];
	    		  int videocnt=0, imagecnt=0;
	    		  for(int i=0;i < mCount;i++)
	    		  {
	    			  arrayUristr[i] = mIntent.getClipData().getItemAt(i).getUri();
	    			  String ctype = getBaseContext().getContentResolver().getType(arrayUristr[i]);
	    			  if(ctype.contains("video")) videocnt++;
	    			  if(ctype.contains("image")) imagecnt++;
	    		  }
	    		  if(videocnt > 2)
	    		  {
	    			  mFilePathCallback.onReceiveValue(null);
	    		        mFilePathCallback = null;
	    		        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
	    						999, 1, 0, 
	    						String.format(getString(R.string.notice_error_community_upload_limit_video), 2)));
	    			  
	    			return;
	    		  }
	    		  if(imagecnt > 10)
	    		  {
	    			  mFilePathCallback.onReceiveValue(null);
	    		        mFilePathCallback = null;
		   		    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
		   					999, 1, 0, 
		   					String.format(getString(R.string.notice_error_community_upload_limit_image), 10)));
	    			return;
	    		  }
	    	  }else {
	    		  // A single pick is in getData. No intent means the picker was cancelled, and the
	    		  // page is answered with null.
	    		  arrayUristr=new Uri[1];
	    		  if(mIntent == null)
	    		  {
	    	            mFilePathCallback.onReceiveValue(null);
	    	            mFilePathCallback = null;
	    	    		return;
	    		  }
	    		  arrayUristr[0] = mIntent.getData();
	    	  }
	    	  // The picks go to BKVideoEditActivity as a "uri" list with usesArray 1. The page
	    	  // callback stays pending until the editor's result returns under DEF_COMM_MEDIARES.
	    	  Intent mVideoEdit = new Intent(this, BKVideoEditActivity.class);
	    	  ArrayList<Uri> uriList = new ArrayList<Uri>();
	    	  for(Uri item : arrayUristr)
	    		  uriList.add(item);
	    		
	    	  Log.d("MainActivityBilling", "== Galary > MainActivity Uri Array== :"+ uriList.size());
	    	  for(Uri item: uriList)
	    		  Log.d("MainActivityBilling", " - item : "+item.toString());
	    	  mVideoEdit.putParcelableArrayListExtra("uri", uriList);
	    		
	    	  mVideoEdit.putExtra("usesArray", 1);
	    	  this.startActivityForResult(mVideoEdit, DEF_COMM_MEDIARES);
	      }
	      
	      else if(requestCode == DEF_REQ_DELETE_PERMISSION) {
				// Only an OK result on Android 10 or later with a pending key removes the database
				// row and, through 202, the list item. The key is then reset to -1.
				if(resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Log.d("MainActivityBilling", "delete ok");
					if(req_perm_delete_key >= 0) {
						getDB().execSQL(String.format(BKFileFinderAdaptor.QUERY_DELETE_FILE, Long.valueOf(req_perm_delete_key)));
						g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
								202, Long.valueOf(req_perm_delete_key)));
						req_perm_delete_key = -1;
					}
				}
	      }
	      
	      else if(requestCode == DEF_REQ_RENAME_PERMISSION) {
				if(resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		    		// After the user grants write access, the rename is tried again with the same
		    		// checks: the parent exists, the source exists and the target is free. On
		    		// success the new name is scanned and 199 opens its folder. Both pending paths
		    		// are cleared after any OK result.
		    		if(new File(req_perm_renameFrom).getParentFile().exists()) {
		    			if(new File(req_perm_renameFrom).exists()) {
		    				if(!new File(req_perm_renameTo).exists()) {
	    						if(new File(req_perm_renameFrom).renameTo(new File(req_perm_renameTo))) {
		     		    			BKTools.sendMediaScan(this, req_perm_renameTo);
		    		    			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
		    		    					199, 0, 0, req_perm_renameTo));
	    						}
	    					}
		    			}
	    			}
		    		req_perm_renameFrom = "";
		    		req_perm_renameTo = "";
				}
	      }
		
	}

	@Override
	public void onClick(View v) {
		// Search button, also triggered by the keyboard's action key. It switches the adapter to
		// list type 1, hands the typed text to setPath and hides the keyboard.
		Log.d("MainActivityBilling", "onOptions onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btnSearch:
			EditText navsearch = (EditText) findViewById(R.id.txtSearch);
			if(navsearch != null)
			{
				String str = navsearch.getText().toString();
				
				if(adapter != null) {
					adapter.setFilelistType(1);
					adapter.setPath(str);
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(navsearch.getWindowToken(), 0);
			}
			
			break;
		}
	}	
	/**
	 * Shows a count badge. The action-menu badge is a text view saved in onCreateOptionsMenu and
	 * does nothing before the menu exists. Any other id is a bottom-navigation item whose badge is
	 * created on demand. An amount of 0 or less hides the badge.
	 */
	public void setBadge(int resid, int amount)
	{
		if (resid == R.id.action_menu)
		{
			if(txtMenuBadge != null)
			{
				if (amount > 0)
				{
					txtMenuBadge.setText(String.valueOf(amount));
					txtMenuBadge.setVisibility(View.VISIBLE);
				}
				else
					txtMenuBadge.setVisibility(View.INVISIBLE);
			}
		}
		else 
		{
			BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
			BadgeDrawable bdg =  navigation.getOrCreateBadge(resid);
			
			if(bdg != null)
			{
				bdg.setNumber(amount);
				if(amount > 0)
					bdg.setVisible(true);
				else
					bdg.setVisible(false);
				navigation.invalidate();
			}

		}
	}
	
	/**
	 * Logs the size of each entry directly inside path, and the total in whole megabytes. The
	 * contents of subfolders are not summed, and a missing folder logs a total of 0.
	 */
	void CheckSize(String path) {
		long mTotalSize = 0;
		File[] files = new File(path).listFiles();
		if(files != null) {
			for(File file : files) {
				mTotalSize += file.length();
				Log.d("MainActivityBilling", " get file " + path + "== :"+ file.getName() + ", size:"+ file.length());
			}
		}
		Log.d("MainActivityBilling", " get file " + path+ ", Totoal size :"+ ((mTotalSize/1024)/1024) + "MB");
	}

    // 0: folder list, 1: tag list
    int nFilelistType = 0;


    /**
     * Startup order matters. g_main and mForgroundActivity are set right after setContentView and
     * before the first preference read, because the preference helpers return defaults while
     * g_main is null. Views are looked up only after the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On Android 11 and later without all-files access, the activity is asked to finish.
        // finish() returns normally, so the rest of onCreate still runs.
        if (BKTools.USING_DELETE_TEST==false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() == false) {
                // Without all-files access the activity is closed
                finish();
            }
        }


        // The client token is set before sdkInitialize is called.
        FacebookSdk.setClientToken(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());


        CheckSize(BKTools.getPrivatePath(this));
        CheckSize(BKTools.getPrivatePath(this) + "/proswing");
        CheckSize(BKTools.getTempPath(this));


        // Every top-level entry of the temp folder is deleted at start, including files such as
        // temp.mp4 left by repacking.
        File fileTempPath = new File(BKTools.getTempPath(this));

        File files[];
        files = fileTempPath.listFiles();
        if (files != null) {
            for (File child : files) {
                BKTools.delete_file(this, child.getPath());
            }
        }

        {
            long lv = BKTools.getAvailableInternalMemorySize();

            Log.d("MainActivityBilling", " get file  getAvailableInternalMemorySize :" + (lv / 1024 / 1024) + "MB");
        }
        {
            long lv = BKTools.getAvailableExternalMemorySize();

            Log.d("MainActivityBilling", " get file  getAvailableExternalMemorySize :" + (lv / 1024 / 1024) + "MB");
        }

        setContentView(R.layout.activity_main);


        g_main = this;

        mForgroundActivity = this;

        Log.d("MainActivityBilling", "onStart  version : " + android.os.Build.VERSION.SDK_INT);


        String strHash = BKTools.getHashKey(this);
        Log.d("MainActivityBilling", "HASH: " + strHash);


        {
            // A stored user id means a logged-in user, whose cash balance is refreshed in the
            // background.
            String strUserID = MainActivity.getPrefString("user_id");
            Log.d("MainActivityBilling", "COMM,REG,AUTH, Login UserID:" + strUserID);
            if (strUserID.length() > 0) {
                CheckCashTask mTask = new CheckCashTask(this, null);
                mTask.start();
            }
        }


        {
            String strPath = BKTools.getRootPath(this);
            Log.d("MainActivityBilling", "TEST getRootPath : " + strPath);

            strPath = BKTools.getPrivatePath(this);
            Log.d("MainActivityBilling", "TEST getPrivatePath : " + strPath);

            strPath = BKTools.getProswingPath(this);
            Log.d("MainActivityBilling", "TEST getProswingPath : " + strPath);

            strPath = BKTools.getGhostPath(this);
            Log.d("MainActivityBilling", "TEST getGhostPath : " + strPath);
        }


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView cAdView = (AdView) findViewById(R.id.adView);
        bannerAd(cAdView);

        //////////////////////////////////

        View layerTagSearch = findViewById(R.id.layerTagSearch);
        layerTagSearch.setVisibility(View.GONE);

        ////////////////////////////////////

        BKTools.applyTextlimit((EditText) findViewById(R.id.txtSearch));

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        findViewById(R.id.btnSearch).setOnClickListener(this);
        ((EditText) findViewById(R.id.txtSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onClick(findViewById(R.id.btnSearch));
                return true;
            }
        });


        findViewById(R.id.layerAddLink).setVisibility(View.GONE);

        // Hands mHandler to the base class field mParentHandler, so the base class posts to the
        // same handler.
        mParentHandler = mHandler;


        g_ad = new InterstitialAd(this);
        g_ad.setAdUnitId(getString(R.string.admob_unit_popup));

        g_ad2 = new InterstitialAd(this);
        g_ad2.setAdUnitId(getString(R.string.admob_down_reward));

        // The download and community tabs start hidden. Message 100 reveals them once device info
        // has non-empty addresses.
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        final Menu menu = navigation.getMenu();
        MenuItem items = menu.findItem(R.id.navigation_download);
        items.setVisible(false);
        items = menu.findItem(R.id.navigation_community);
        items.setVisible(false);

        // Each selection runs two switches. The first sets which of the list, the link list, the
        // two web views, the link bar and the toolbar are visible, and loads web pages. The second
        // sets the list type and returns true so the item becomes selected. Message 220 selects
        // the current item again to run this again.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Log.d("MainActivityBilling", "onNavigationItemSelected :" + item.getItemId());

                switch (item.getItemId()) {
                    case R.id.navigation_home:
                    case R.id.navigation_tag: {
                        findViewById(R.id.listview).setVisibility(View.VISIBLE);
                        findViewById(R.id.listviewLink).setVisibility(View.GONE);
                        findViewById(R.id.webview).setVisibility(View.GONE);
                        findViewById(R.id.webview2).setVisibility(View.GONE);
                        findViewById(R.id.layerAddLink).setVisibility(View.GONE);
                        WebView mWebView = (WebView) findViewById(R.id.webview);
                        mWebView.clearHistory();
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    break;
                    case R.id.navigation_download: {
                        findViewById(R.id.listview).setVisibility(View.GONE);
                        findViewById(R.id.listviewLink).setVisibility(View.GONE);
                        findViewById(R.id.webview).setVisibility(View.VISIBLE);
                        findViewById(R.id.webview2).setVisibility(View.GONE);
                        findViewById(R.id.layerAddLink).setVisibility(View.GONE);
                        WebView mWebView = (WebView) findViewById(R.id.webview);
                        mWebView.clearHistory();
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setVisibility(View.GONE);

                        // The tab becomes visible only after message 100 found download_url
                        // non-empty, so this address is set by the time the tab can be picked.
                        String strDownloadURL = MainActivity.mDeviceInfo.download_url;

                        String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);

                        Log.d("MainActivityBilling", "LOG : purchase:" + getPurchaseValue());

                        // The encoded auth info is sent as the POST body.
                        mWebView.postUrl(strDownloadURL,
                                ("authinfo=" + BKTools.makeAuthString(getBaseContext(), strAuthInfo)).getBytes());
                    }
                    break;
                    case R.id.navigation_url: {
                        findViewById(R.id.listview).setVisibility(View.GONE);
                        findViewById(R.id.listviewLink).setVisibility(View.VISIBLE);
                        findViewById(R.id.webview).setVisibility(View.GONE);
                        findViewById(R.id.webview2).setVisibility(View.GONE);
                        findViewById(R.id.layerAddLink).setVisibility(View.VISIBLE);
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setVisibility(View.VISIBLE);


                        // The link tab shows guide06 until the user chooses never-show.
                        if (MainActivity.getPref("nevershow_guide06", 0) == 0) {
                            mPageGuide06.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case R.id.navigation_community: {
                        findViewById(R.id.listview).setVisibility(View.GONE);
                        findViewById(R.id.listviewLink).setVisibility(View.GONE);
                        findViewById(R.id.webview).setVisibility(View.GONE);
                        findViewById(R.id.webview2).setVisibility(View.VISIBLE);
                        findViewById(R.id.layerAddLink).setVisibility(View.GONE);
                        WebView mWebView = (WebView) findViewById(R.id.webview2);
                        mWebView.clearHistory();
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setVisibility(View.GONE);

                        String strBase = null;
                        if (mDeviceInfo != null) {
                            strBase = mDeviceInfo.community_url;
                        }
                        if (strBase == null || strBase.isEmpty()) {
                            strBase = "https://app.example/player/community";
                        }


                        String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);

                        Log.d("MainActivityBilling", "LOG : purchase:" + getPurchaseValue());

                        final String strURLQueryString = "authinfo=" + BKTools.makeAuthString(getBaseContext(), strAuthInfo);

                        // The community chooser accepts one openable image, unlike message 911's
                        // chooser for several images or videos. Both return under
                        // DEF_COMM_MEDIAREQ.
                        mWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                             WebChromeClient.FileChooserParams fileChooserParams) {

                                mFilePathCallback = filePathCallback;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                startActivityForResult(intent, DEF_COMM_MEDIAREQ);
                                return true;
                            }
                        });

                        // Address shape: base + "/golf/" + language name + "?authinfo=...".
                        String loadURL = strBase + "/golf";
                        loadURL += "/" + getString(R.string.lang_name);

                        Log.d("MainActivityBilling", "LOG : community url : " + loadURL);

                        loadURL += "?" + strURLQueryString;

                        mWebView.loadUrl(loadURL);

                        // Opening the community clears the server new-post count and the channel 3
                        // notifications. Message 620 then shows no community badge until new
                        // pushes arrive.
                        if (MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.new_posts != null) {
                            MainActivity.mDeviceInfo.new_posts = 0;
                        }

                        BKFirebaseMessageService.removeNotificationChannel(MainActivity.this, 3);
                    }
                    break;
                    default: {
                        findViewById(R.id.listview).setVisibility(View.VISIBLE);
                        findViewById(R.id.listviewLink).setVisibility(View.GONE);
                        findViewById(R.id.webview).setVisibility(View.GONE);
                        findViewById(R.id.webview2).setVisibility(View.GONE);
                        findViewById(R.id.layerAddLink).setVisibility(View.GONE);
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                        WebView mWebView = (WebView) findViewById(R.id.webview);
                        mWebView.clearHistory();
                    }
                    break;
                }

                WebView mWebView = (WebView) findViewById(R.id.webview);
                // Resets the action bar title and hides the up arrow for every tab.
                initActionbar();

                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // nFilelistType 0 lists folders and 1 lists tags; initFolderList passes it
                        // to the new adapter.
                        nFilelistType = 0;
                        {
                            View layerTagSearch = findViewById(R.id.layerTagSearch);
                            layerTagSearch.setVisibility(View.GONE);
                        }
                        initFolderList();
                        return true;
                    case R.id.navigation_tag:
                        nFilelistType = 1;
                        {
                            View layerTagSearch = findViewById(R.id.layerTagSearch);
                            layerTagSearch.setVisibility(View.VISIBLE);
                        }
                        initFolderList();
                        return true;
                    case R.id.navigation_url:
                        {
                            View layerTagSearch = findViewById(R.id.layerTagSearch);
                            layerTagSearch.setVisibility(View.GONE);
                        }

                        return true;
                    case R.id.navigation_community:
                    case R.id.navigation_download:
                    {
                        View layerTagSearch = findViewById(R.id.layerTagSearch);
                        layerTagSearch.setVisibility(View.GONE);
                    }
                        return true;
                }
                // Unknown ids return false, and the selection does not change.
                return false;
            }
        });


        if (true) {
            Runtime runtime = Runtime.getRuntime();

            long totalMemory = runtime.totalMemory();
            long maxMemory = runtime.maxMemory();

            long nativeHeapSize = Debug.getNativeHeapAllocatedSize();

            long usedAppMem = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
            long maxAvaiMem = runtime.maxMemory() / (1024 * 1024);
        }


        //
        //  MediaScanner START UP ==================================
        //

        IntentFilter intentFilter = new IntentFilter();

        // 스캔이 완료되었을 때 호출
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // SD 카드가 마운트되었을 때 호출
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // SD 카드가 마운트해제 되었을 때 호출
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media scanner and mount broadcasts carry a data URI, so the filter needs the "file"
        // scheme to match them.
        intentFilter.addDataScheme("file");


        // 브로트 케스트 객체 생성
        scannerStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MainActivityBilling", "INTENT,BCSCAN, onReceive MediaScanner");

                // Any scan finish, mount or unmount reloads the file list asynchronously.
                if (adapter != null) {
                    adapter.reload_async();
                }
            }
        };
        // 브로드 캐스트 등록
        registerReceiver(scannerStartedReceiver, intentFilter);


        //////////////////////////////////////////////////////////
        //
        //  NOTIFY UR NOTICE (requested once a day)
        //
        {
            String strDate = "";

            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);

            // The notice request runs once per calendar day. Today's date is formatted as
            // day-month-year text and compared with the stored text; when they differ, the new
            // date is stored before the task starts.
            strDate = spf.getString("notice_req_date", "");

            Date currentTime = Calendar.getInstance().getTime();

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            String strToday = formatter.format(currentTime);


            if (strDate.length() < 1 || !strDate.equals(strToday)) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity).edit();
                editor.putString("notice_req_date", strToday);
                editor.apply();


                if (MainActivity.USING_LOGTESTCODE == false) {
                    BKBillingActivity.NoticeAsyncTask2 mNoticeTask = new NoticeAsyncTask2(this, "R", "");
                    mNoticeTask.start();
                }
            }
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before initFolderList runs, so its initActionbar call
        // finds the action bar.
        setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        initFolderList();
        initLinkList();

        // The first reload of the file list runs on a plain thread, so startup does not wait for
        // it.
        if (adapter != null) {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);


            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    adapter.reload_async();
                }
            };
            thread.start();
        }



        {
            // The guide overlay is added to the first child of the content view, above the main
            // layout, and starts hidden.
            ViewGroup v = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

            LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mPageGuide01 = (FrameLayout) vi.inflate(R.layout.viewmode_guide01, null);
            mPageGuide01.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mPageGuide01.setVisibility(View.GONE);

            mPageGuide01.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPageGuide01.setVisibility(View.GONE);
                }
            });
            mPageGuide01.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPageGuide01.setVisibility(View.GONE);
                    // Never-show stores 1 under nevershow_guide01; the show-guide menu resets it
                    // to 0.
                    setPref("nevershow_guide01", 1);
                }
            });


            v.addView(mPageGuide01);
        }
        {
            ViewGroup v = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

            LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mPageGuide06 = (FrameLayout) vi.inflate(R.layout.viewmode_guide06, null);
            mPageGuide06.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mPageGuide06.setVisibility(View.GONE);

            mPageGuide06.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPageGuide06.setVisibility(View.GONE);
                }
            });
            mPageGuide06.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPageGuide06.setVisibility(View.GONE);
                    setPref("nevershow_guide06", 1);
                }
            });


            v.addView(mPageGuide06);
        }

        {
            // guide01 shows at start until the never-show button has stored 1.
            if (getPref("nevershow_guide01", 0) == 0) {
                mPageGuide01.setVisibility(View.VISIBLE);
            }
        }


        findViewById(R.id.btnDeleteLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)findViewById(R.id.txtAddLink)).setText("");
            }
        });
        findViewById(R.id.btnAddLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed or pasted address goes to runStreamURL, which may require a reward ad
                // before resolving it.
                String strURLLink = ((TextView)findViewById(R.id.txtAddLink)).getText().toString();


                strURLLink.toLowerCase();


                MainActivity.runStreamURL(MainActivity.this, strURLLink, mLinkAdapter);
            }
        });




        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);


        final BottomNavigationView mNaviHandler = (BottomNavigationView) findViewById(R.id.navigation);
        final WebView mWebView = (WebView) findViewById(R.id.webview);
        final WebView mWebView2 = (WebView) findViewById(R.id.webview2);

        // Message 100 comes from the community web view after a page finishes loading.
        // Pull-to-refresh is turned off on profile-edit pages.
        Handler mWebHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // 메시지 확인
                if( inputMessage.what == 100 ) {
                    String strCuruntURL = mWebView2.getUrl();

                    Log.d("MainActivityBilling", "HANDLE 100 (onPageFinished) : "+strCuruntURL);

                    if (strCuruntURL.contains("/profile-edit")) {
                        swipeLayout.setEnabled(false);
                    }
                    else
                    {
                        swipeLayout.setEnabled(true);
                    }
                }
            }
        };

        BKTools.initWebview(mWebView, null, 0);
        // Only the community web view gets mWebHandler.
        BKTools.initWebview(mWebView2, mWebHandler, 0);


        swipeLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Home and tag reload the file list, download and community reload their
                        // web page, and the link tab does nothing. The spinner is stopped at once
                        // in each case, before any asynchronous reload completes.
                        switch( mNaviHandler.getSelectedItemId() ) {
                            case R.id.navigation_home:
                            case R.id.navigation_tag:
                                if (adapter != null) {
                                    adapter.reload_async();
                                }
                                swipeLayout.setRefreshing(false);
                                break;
                            case R.id.navigation_download:  // default webview
                                {
                                    mWebView.reload();
                                    swipeLayout.setRefreshing(false);
                                }
                                break;
                            case R.id.navigation_community: // commi webview
                            {
                                Log.d("MainActivityBilling", "SWIPE : "+mWebView2.getUrl() );
                                mWebView2.reload();
                                swipeLayout.setRefreshing(false);
                            }
                            break;
                            case R.id.navigation_url: // URL Link view
                                swipeLayout.setRefreshing(false);
                            break;
                        }
                    }
                }
        );


        // A push notification's payload arrives in this extra and is routed like any link through
        // message 603.
        String strPARAM = getIntent().getStringExtra(BKBillingActivity.NOTIFY_PUSH_INTENT_KEY);
        if (strPARAM != null && strPARAM.length() > 0) {
            Log.d("MainActivityBilling", "INTENT, getStringExtra  : "+strPARAM );

            Message msg = Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, strPARAM);
            MainActivity.g_main.mHandler.sendMessage(msg);
        }


    }

    /**
     * Restores the app name as title, with no subtitle and no up arrow. It does nothing before the
     * toolbar is installed.
     */
    public void initActionbar() {

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setSubtitle("");
                actionBar.setDisplayShowHomeEnabled(false);

                actionBar.setDisplayHomeAsUpEnabled(false);
            }

    }

    /**
     * Last file started from the list. It is set for single play and, in compare mode, to the
     * first file of the pair.
     */
    public static String            strLastFilename = "";       //* 마지막으로 PLAY한 Info Filename

    /**
     * Rebuilds the file list adapter with the current nFilelistType and mHandler. It keeps the
     * previous compare selection when the first name has more than one character, and uses a
     * 2-column grid in icon mode or a vertical list otherwise.
     */
    public void initFolderList()
    {
        RecyclerView                            listView = (RecyclerView)findViewById(R.id.listview);

        initActionbar();

        String      strSelItem_filename="", strSelItem_filename2="";
        if( adapter != null ) {
            strSelItem_filename = adapter.strSelItem_filename;
            strSelItem_filename2 = adapter.strSelItem_filename2;
        }

        adapter = new BKFileFinderAdaptor(this, listView, nFilelistType, mHandler, new BKFileFinderAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(Object adaptor1, int pos, BKTools.BKMetaData fileinfo) {
                BKFileFinderAdaptor         adaptor = (BKFileFinderAdaptor)adaptor1;
                Log.d("MainActivityBilling", "ADAPTOR,BKFILEFINDER, item click :"+pos+", item.filename:"+fileinfo.strFolder+", type:"+fileinfo.type+", enctype:"+fileinfo.nEncType);

                // Items with nEncType 4 need the pro-download right. Without it a subscription
                // prompt shows and the tap ends there.
                if( fileinfo.nEncType == 4 ) {
                    //* SUBSCRIBE CONTENT
                    if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD) == false) {
                        new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.notice))
                            .setMessage(getString(R.string.error_content_subscribe))
                            .setCancelable(true)
                            .setNeutralButton(getString(R.string.menu_purchase), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    popup_buysubscribe(MainActivity.this, mBiltools, ITEM_PURPOSE_SWINGTRACER);
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), null)
                            .show();
                        return true;
                    }
                }

                // Compare picks; folders (type 2) are ignored. Example: tapping A stores A, and
                // tapping A again clears it. Tapping A and then B starts the player with A and B,
                // records A as last played and clears both picks.
                if( bCompareMode )
                {
                    //* type 2 : folder
                    if( fileinfo.type != 2 ){
                        if( adaptor.strSelItem_filename.length() < 1) {
                            adaptor.strSelItem_filename = fileinfo.strFilename;
                        }
                        else {
                            if( adaptor.strSelItem_filename.equals( fileinfo.strFilename)) {
                                adaptor.strSelItem_filename = "";
                            }
                            else {
                                adaptor.strSelItem_filename2 = fileinfo.strFilename;

                                BKVideoBaseActivity.StartPlayer( listView.getContext(), adaptor.strSelItem_filename, adaptor.strSelItem_filename2, false);
                                strLastFilename = adaptor.strSelItem_filename;
                                adaptor.strSelItem_filename = "";
                                adaptor.strSelItem_filename2 = "";

                                //* compare 후 전체 redraw 시킨다.
                                adaptor.notifyDataSetChanged();
                            }
                        }
                    }
                }
                else {
                    // Outside compare mode, a file starts the player alone, and a folder entry is
                    // posted to message 603 with its path.
                    if (fileinfo.type != 2) {
                        BKVideoBaseActivity.StartPlayer(listView.getContext(), fileinfo.strFilename, null, false);
                        strLastFilename = fileinfo.strFilename;
                    } else {
                        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0, fileinfo.strFilename));
                    }
                }
                // Redraws the tapped row so its selection mark updates.
                adaptor.notifyItemChanged( pos );
                return true;
            }
        });


        if( strSelItem_filename != null && strSelItem_filename.length() > 1 ) {
            adapter.strSelItem_filename = strSelItem_filename;
            adapter.strSelItem_filename2 = strSelItem_filename2;
        }

        if( adapter.isIconMode()){
            listView.setLayoutManager(new GridLayoutManager(this,2));
        }
        else {
            listView.setLayoutManager(new LinearLayoutManager(this));
        }
        listView.setAdapter( adapter );
    }

    /**
     * Builds the saved-link list. Its click listener only logs the tap.
     */
    public void initLinkList()
    {
        RecyclerView                            linkListView = (RecyclerView)findViewById(R.id.listviewLink);

        mLinkAdapter  = new BKURLLinkAdaptor( linkListView, new BKFileFinderAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(Object adapter1, int pos, BKTools.BKMetaData fileinfo) {
                Log.d("MainActivityBilling", "ADAPTOR,BKURLLINK, item click :"+pos+", item.filename:"+fileinfo.strFolder);
                return true;
            }
        });


        linkListView.setLayoutManager(new LinearLayoutManager(this));
        linkListView.setAdapter( mLinkAdapter );
    }

    /**
     * Keeps the menu, hides the link, debug and refresh items, and replaces the action-menu item
     * with a custom view whose click goes to onOptionsItemSelected. The badge text view inside it
     * is saved for setBadge, and 620 is posted so the badge fills in now that the view exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        mMenuActionbar = menu;

        menu.findItem(R.id.action_golink).setVisible(false);
        menu.findItem(R.id.action_golink).setVisible(false);
        menu.findItem(R.id.action_compare).setVisible(true);
        menu.findItem(R.id.action_debugmenu).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);

        final MenuItem menuActionMenu = menu.findItem(R.id.action_menu);
        menuActionMenu.setActionView(R.layout.action_menu1);
        menuActionMenu.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MainActivityBilling", "onOptions getAction:"+v.getId());
                onOptionsItemSelected(menuActionMenu);
            }
        });

        final View badge = menu.findItem(R.id.action_menu).getActionView();
        txtMenuBadge = (TextView) badge.findViewById(R.id.action_menu_count);

        //* set notification Count (620 : refresh badge)
        g_main.mHandler.sendEmptyMessage( 620 );

        return true;
    }

    /**
     * Back priority: ignore the key while the reload fragment is visible, then pop a fragment,
     * then go back in the visible tab's web history, then leave a web tab for home. Next it
     * rebuilds the folder list when the old list database is in use and the adapter is outside
     * folder mode. Otherwise the activity handles back as usual.
     */
    @Override
    public void onBackPressed()
    {
        Log.d("MainActivityBilling", "onBackPressed");
        if( mFragFilereload != null && mFragFilereload.getView() != null && mFragFilereload.getView().getVisibility() == View.VISIBLE ) {
            // Do nothing if refresh check dialog is open
            return;
        }

        BottomNavigationView              navigation = findViewById(R.id.navigation);
        int selectedItemId = navigation.getSelectedItemId();
        WebView webview1 = null;
        switch( selectedItemId )  {
            case R.id.navigation_download:
                webview1 = (WebView)findViewById(R.id.webview);
                break;
            case R.id.navigation_community:
                webview1 = (WebView)findViewById(R.id.webview2);
                break;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Log.d("MainActivityBilling", "onBackPress :"+manager.getBackStackEntryCount());
        if( manager.getBackStackEntryCount() > 0 ){
            manager.popBackStack();
            transaction.commit();
        }
        else
        if( (navigation.getSelectedItemId() == R.id.navigation_download || navigation.getSelectedItemId() == R.id.navigation_community) &&
                webview1 != null && webview1.canGoBack() ){                //*만일 웹뷰가 현재 display되고 있다면 back 버튼은 web backword버튼이다.
            webview1.goBack();
        }
        else
        if( findViewById(R.id.listview).getVisibility() == View.GONE && webview1 != null && webview1.getVisibility() == View.VISIBLE){
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        else
        if( !USING_NEW_LISTDB && (adapter == null || adapter.isFolderMode() == false) ){
            initFolderList();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the overflow menu as a custom list. A PopupMenu inflates main_menu2 only to supply
     * items. Visibility is adjusted, extra entries from device info are appended, visible items
     * become list rows, and a tap calls onOptionsItemSelected with the original MenuItem.
     */
    private void popupMenu(View v) {
        int     index;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_menu, null, false);

        //* set Menu Adaptor
        class BKMenuItem {
            int     id;
            String  title;
            int     nBadge = 0; //* if 0, no display
            MenuItem    item = null;
        }

        final ArrayList<BKMenuItem> mAdaptorArray = new ArrayList<>();
        mAdaptorArray.clear();

        PopupMenu popup = new PopupMenu(getApplicationContext(), v);
        popup.inflate(R.menu.main_menu2);
        Menu        menu = popup.getMenu();
        if( menu != null )
            menu.findItem(R.id.menu_purchase).setVisible( true );
        menu.findItem(R.id.menu_debugoption).setVisible( false );
        menu.findItem(R.id.menu_show_biglist).setVisible( false );
        menu.findItem(R.id.menu_printdeviceinfo).setVisible( false );
        menu.findItem(R.id.menu_restore).setVisible( false );
        menu.findItem(R.id.menu_openweb).setVisible( false );
        menu.findItem(R.id.menu_cleardb).setVisible( false );

        // Remove-banner appears only while banners are shown. Without a stored user id, the
        // my-page entry reads as login.
        if( isBannerShow() )
            menu.findItem(R.id.menu_removeplaybanner).setVisible( true );
        if( getPrefString("user_id").length() < 1 )
            menu.findItem(R.id.menu_mypage).setTitle( getString(R.string.menu_mypage_login) );

        //* add extend menu
        if( mDeviceInfo != null && mDeviceInfo.mExtMenu != null ) {
            Log.d("MainActivityBilling", " EXTEND :" + mDeviceInfo.mExtMenu.size());
            // Extra entries get ids 2, 3, 4 and so on in list order. onOptionsItemSelected maps
            // ids 2 to 20 back to index id - 2.
            int         extend_index = 2;
            for( BKDeviceInfo.BKExtendMenu extmenu : mDeviceInfo.mExtMenu ){
                Log.d("MainActivityBilling", " EXTEND DeviceInfo.Extend : "+extmenu.title+", "+extmenu.link);
                menu.add(0, extend_index++, 0, extmenu.title);
            }
        }

        // A lifetime purchase hides the purchase entry.
        if( isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME )){
            menu.findItem(R.id.menu_purchase).setVisible( false );
        }

        int         notiCount = 0, notiCount1 = 0, notiCount2 = 0;
        notiCount1 = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 1);
        notiCount2 = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 4);
        notiCount  = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 2);

        for( index=0; index < menu.size(); index++ ) {
            MenuItem        menuItem = menu.getItem( index );

            final BKMenuItem entry = new BKMenuItem();
            entry.id = menuItem.getItemId();
            entry.title = menuItem.getTitle().toString();
            entry.item = menuItem;

            // My-page shows the sum of channel 1 and channel 4 notifications, the same sum as the
            // action-menu badge.
            if( entry.id == R.id.menu_mypage )
                entry.nBadge = notiCount1 + notiCount2;

            MenuItem        itemById = menu.findItem( entry.id);
            // Only visible items become rows.
            if( itemById == null || itemById.isVisible() != false ) {
                mAdaptorArray.add(entry);
                Log.d("MainActivityBilling", "GETMENU  tot:" + menu.size() + ", : " + menuItem.getItemId() + ", " + menuItem.getTitle());
            }
        }


        // Adapter over mAdaptorArray. Each row is inflated anew, and the badge shows only when its
        // count is above 0.
        class BKMenuAdaptor extends BaseAdapter {
            LayoutInflater mLayoutInflater = null;
            BKMenuAdaptor( Context c )  {
                mLayoutInflater = LayoutInflater.from(c);
            }
            @Override
            public int getCount() {
                return mAdaptorArray.size();
            }

            @Override
            public Object getItem(int position) {
                return mAdaptorArray.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View        view = mLayoutInflater.inflate(R.layout.popup_menu_listitem, null);
                TextView    txtTitle = (TextView)view.findViewById(R.id.txtTitle);
                final BKMenuItem entry =  mAdaptorArray.get(position);
                txtTitle.setText( entry.title );

                TextView    txtBadge = (TextView)view.findViewById(R.id.txtBadgeCount);
                if( entry.nBadge > 0 ) {
                    txtBadge.setVisibility(View.VISIBLE);
                    txtBadge.setText(String.valueOf(entry.nBadge));
                }
                else{
                    txtBadge.setVisibility(View.GONE);
                }

                return view;
            }
        };

        BKMenuAdaptor menuAdaptor = new BKMenuAdaptor( this );
        ListView    rcv = (ListView)customView.findViewById(R.id.listview);
        rcv.setAdapter( menuAdaptor );

        // Focusable and touchable outside, so a tap outside the window dismisses it.
        final PopupWindow popupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setElevation(10.0f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popupWindow.showAsDropDown(v);
        rcv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BKMenuItem entry = mAdaptorArray.get( position );
                if( entry != null ) {
                    // Forwards the original MenuItem, so popup rows and action-bar items share one
                    // handler.
                    onOptionsItemSelected(entry.item);
                    popupWindow.dismiss();
                }
            }
        });
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Extended menu items from the device info use ids 2..20
		if(item.getItemId() >= 2 && item.getItemId() < 21)
		{
			// Example: the first extra entry has id 2 and opens index 0, and its link goes through
			// message 603. The switch below still runs for the same id.
			int index = (item.getItemId() - 2);

			BKDeviceInfo.BKExtendMenu exMenu = mDeviceInfo.mExtMenu.get(index);

			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0 , exMenu.link));
			
		}
		
		Log.d("MainActivityBilling", "onOptionsItemSelected  :" + item.getItemId());


		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				{
					// The toolbar's up arrow acts as back.
					onBackPressed();
				}
				return true;
			case R.id.menu_removeplaybanner:
				{
					popupRemovePlaybanner();
				}
				break;
			case R.id.menu_mypage: {
				getPrefString("user_id");
				// Opens the login fragment without auto-close.
				popupMyPage(null,false);
			}
			break;
			case R.id.menu_openweb: {
				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0 , "shortcut://10,5,detail/220"));
			}
			break;
			case R.id.action_menu:
			case R.id.action_menu01:
				{
					// Both action-menu ids open the overflow list, anchored to the action_menu01
					// view.
					popupMenu(findViewById(R.id.action_menu01));
				}
				break;

			case R.id.menu_purchase:
				{
					popup_buysubscribe(this, mBiltools,"");
					
				}
				break;
			case R.id.menu_test_buy1:
				{
					// Each test entry requests one in-app purchase through the billing tools.
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_NOADS);					
				}
				break;
			case R.id.menu_test_buy2:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_DRAWPROTRACTOR);					
				}
				break;
			case R.id.menu_test_buy3:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_DRAWTEXT);					
				}
				break;
			case R.id.menu_test_buy4:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_SWINGTRACER);					
				}
				break;
			case R.id.menu_test_buy5:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_BUY_LIFETIME);					
				}
				break;
			case R.id.menu_printdeviceinfo:
				{
					// Builds one log line with every purchase flag and subscription state.
					String strDebug = "";

					strDebug += ", " + ITEM_PREG_BANNER + ":" +  isPurchaseReg(ITEM_PREG_BANNER);
					strDebug += ", " + ITEM_PREG_DRAWPROTRACTOR + ":" +  isPurchaseReg(ITEM_PREG_DRAWPROTRACTOR);
					strDebug += ", " + ITEM_PREG_DRAWTEXT + ":" +  isPurchaseReg(ITEM_PREG_DRAWTEXT);
					
					strDebug += "\n, " + ITEM_PREG_REMOVE_WATERMARK + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_WATERMARK);
					strDebug += ", " + ITEM_PREG_REMOVE_RECTIMELIMIT + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_RECTIMELIMIT);
					strDebug += ", " + ITEM_PREG_RECFHD + ":" +  isPurchaseReg(ITEM_PREG_RECFHD);
					strDebug += ", " + ITEM_PREG_SWINGTRACER + ":" +  isPurchaseReg(ITEM_PREG_SWINGTRACER);

					strDebug += "\n, " + ITEM_PREG_NOFILEINFOAD + ":" +  isPurchaseReg(ITEM_PREG_NOFILEINFOAD);
					
					strDebug += ", " + ITEM_PREG_REMOVE_REWARDADS + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_REWARDADS);

					strDebug += ", " + ITEM_PREG_USES_PRODOWNLOAD + ":" +  isPurchaseReg(ITEM_PREG_USES_PRODOWNLOAD);
					
					strDebug += ", " + ITEM_PREG_USES_GHOSTPRODOWNLOAD + ":" +  isPurchaseReg(ITEM_PREG_USES_GHOSTPRODOWNLOAD);
					
					strDebug += "\n, [SUB]" + ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR);
					
					Log.d("MainActivityBilling", "LOG : " + strDebug);

				}
				break;
			case R.id.action_refresh:
				{
					if(adapter != null)
						adapter.reload_async();
				}
				break;
			case R.id.menu_show_biglist:
				{
					// Listener is built but not handed to the fragment
					new BKFileFinderAdaptor.OnItemClickListener()
					{
						@Override
						public boolean onItemClick(Object parent, int pos, BKTools.BKMetaData ffd) {

							BKImageList imglist = new BKImageList();

							try {
								BKTools.filecopy(new File(ffd.strFilename), new File("/sdcard/_bigfile/big.big"));
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							int rst = imglist.open(ffd.strFilename, "", false);
		
							if(rst == 0)
							{
								for(int ii=0;ii<imglist.getLength();ii++)
								{
									byte[] imgdata = imglist.getItemData(ii);
		
									if(imgdata != null)
									{
										try {
											BKTools.makeFolder("/sdcard/_bigfile");
											String path = String.format("/sdcard/_bigfile/dump%04d.png",ii);

											FileOutputStream fo = new FileOutputStream(new File(path));
		
		
											fo.write(imgdata);
		
											fo.close();
		
											BKTools.sendMediaScan(MainActivity.this, path);			
										} catch (Exception e) {
											e.printStackTrace();
										}
		
									}
								}
		
								imglist.closefiles ();
							}


							return true;
						}
					};
					
					addFragment(this, new BKBigfileFragment(null , true, true));
				}
				break;
			case R.id.action_recordcam: {
					if (mFragRecordcam2 == null)
						mFragRecordcam2 = new BKNewRecordCamFragment2();
					
					FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();

					fragTrans.setCustomAnimations(R.anim.recordcam_open, R.anim.recordcam_close,
							R.anim.recordcam_open, R.anim.recordcam_close);
					fragTrans.replace(R.id.fragmentContainer, mFragRecordcam2);
					fragTrans.addToBackStack(null);
					fragTrans.commit();
					
				}
				break;
			case R.id.menu_settings:
				{
					showsettings();
				}
				break;
			case R.id.menu_shownotice:
				{
					popup_notice(this);
				}
				break;
			case R.id.action_compare:
				{
					if(adapter != null)
					{
						// Starting or ending compare mode clears both picks, and the whole list
						// redraws to drop selection marks.
						adapter.strSelItem_filename = "";
						adapter.strSelItem_filename2 = "";
					}
					
	
					if(bCompareMode == false)
					{
	
						// The icon shows the mode: compare2 while compare is on, compare1
						// otherwise.
						item.setIcon(R.drawable.ic_action_compare2);
						bCompareMode = true;
						
						if(isNeedCompareNotice())
						{
							AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
							alert_confirm.setTitle(getString(R.string.notice_title_compare));
	
							final View dialogview_current = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_warnning, null);
							TextView txt = (TextView)dialogview_current.findViewById(R.id.txtNoticeDesc);
	
							txt.setText(getString(R.string.notice_compare_warnning));
	
							alert_confirm.setView(dialogview_current);
							alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CheckBox chk = (CheckBox)dialogview_current.findViewById(R.id.chkShowNever);
	
									if(chk.isChecked())
									{
										setNeedCompareNotice(1);
									}
								}
							});
	
							alert_confirm.create().show();
						}		
					}
					else{
						item.setIcon(R.drawable.ic_action_compare1);
						bCompareMode = false;
					}
	
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.menu_cleardb:
				{
					// Deletes every row of TB_FILE_INFO. Message 199 with no path then rebuilds
					// the list 10 ms later.
					getDB().execSQL("delete from TB_FILE_INFO ");

					MainActivity.g_main.mHandler.sendEmptyMessageDelayed(199, 10);
					
				}
				break;
			case R.id.menu_debugoption:
				{
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
					alert_confirm.setTitle("debug");
	
					final View dialogview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_debug, null);
					((TextView)dialogview.findViewById(R.id.editCorememsize)).setText(String.format("%d", BKCore.nSizeOfMemAlloc));
					((CheckBox)dialogview.findViewById(R.id.chkColorspace)).setChecked(BKCore.bUseColorSpaceTran);
					
					((TextView)dialogview.findViewById(R.id.txtColor)).setText(String.valueOf(BKCore.nColor));
					((TextView)dialogview.findViewById(R.id.txtColorWidth)).setText(String.valueOf(BKCore.nColorScaleWidth));
					((TextView)dialogview.findViewById(R.id.txtColorHeight)).setText(String.valueOf(BKCore.nColorScaleHeight));

					((CheckBox)dialogview.findViewById(R.id.chkDebugInfo)).setChecked(BKCore.bShowDebugInfo);
					((CheckBox)dialogview.findViewById(R.id.chkSWDecode)).setChecked(BKCore.bUsesSWDecode);
					((CheckBox)dialogview.findViewById(R.id.chkDebugAccept)).setChecked(BKCore.bSuperAccept);
					
					
					alert_confirm.setView(dialogview);
					
					alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
				    });
				    alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	try {
					        	// Fields are applied in order. A non-numeric entry stops at that
					        	// field, leaving the earlier fields applied and the later ones
					        	// unchanged.
					        	BKCore.nSizeOfMemAlloc = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.editCorememsize)).getText().toString()));

					        	if(((CheckBox)dialogview.findViewById(R.id.chkColorspace)).isChecked())
					        		BKCore.bUseColorSpaceTran = true;
					        	else
					        		BKCore.bUseColorSpaceTran = false;

					        	BKCore.nColor = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColor)).getText().toString()));
					        	BKCore.nColorScaleWidth =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorWidth)).getText().toString()));
					        	BKCore.nColorScaleHeight =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorHeight)).getText().toString()));

					        	BKCore.bShowDebugInfo = ((CheckBox)dialogview.findViewById(R.id.chkDebugInfo)).isChecked();
					        	BKCore.bUsesSWDecode = ((CheckBox)dialogview.findViewById(R.id.chkSWDecode)).isChecked();
					        	BKCore.bSuperAccept = ((CheckBox)dialogview.findViewById(R.id.chkDebugAccept)).isChecked();
				        	} catch (NumberFormatException e) {
				        		e.printStackTrace();
				        	}

				        }
				    });
				    			    
					alert_confirm.create().show();
	
				}
				break;
			case R.id.action_debugmenu:
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
				alert_confirm.setTitle("debug");
	
				final View dialogview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_debug, null);
				((TextView)dialogview.findViewById(R.id.editCorememsize)).setText(String.format("%d", BKCore.nSizeOfMemAlloc));
				((CheckBox)dialogview.findViewById(R.id.chkColorspace)).setChecked(BKCore.bUseColorSpaceTran);
				
				((TextView)dialogview.findViewById(R.id.txtColor)).setText(String.valueOf(BKCore.nColor));
				((TextView)dialogview.findViewById(R.id.txtColorWidth)).setText(String.valueOf(BKCore.nColorScaleWidth));
				((TextView)dialogview.findViewById(R.id.txtColorHeight)).setText(String.valueOf(BKCore.nColorScaleHeight));
				
				
				alert_confirm.setView(dialogview);
				
				alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });
			    alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	try {
				        	// Same rule as the other debug dialog, without the three debug
				        	// checkboxes.
				        	BKCore.nSizeOfMemAlloc = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.editCorememsize)).getText().toString()));

				        	if(((CheckBox)dialogview.findViewById(R.id.chkColorspace)).isChecked())
				        		BKCore.bUseColorSpaceTran = true;
				        	else
				        		BKCore.bUseColorSpaceTran = false;

				        	BKCore.nColor = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColor)).getText().toString()));
				        	BKCore.nColorScaleWidth =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorWidth)).getText().toString()));
				        	BKCore.nColorScaleHeight =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorHeight)).getText().toString()));
			        	} catch (NumberFormatException e) {
			        		e.printStackTrace();
			        	}


			        }
			    });
			    			    
				alert_confirm.create().show();

			}
			break;
	
			case R.id.menu_showguide:
				{
					// Resets every guide and notice never-show flag to 0 and shows guide01 again.
					setPref("nevershow_guide01", 0);
					setPref("nevershow_guide02", 0);
					setPref("nevershow_guide04", 0);
					setPref("nevershow_guide05", 0);
					setPref("nevershow_guide06", 0);
					setPref("nevershow_guide07", 0);
					setPref("nevershow_guide08", 0);
					setPref("nevershow_guide09", 0);
					setPref("nevershow_pose", 0);
					setPref("nevershow_playbanner", 0);
					setPref("compare_notice_nevershow", 0);
					setPref("notice_reclimit_nevershow", 0);
					
					mPageGuide01.setVisibility(View.VISIBLE);
				}
			break;
	
		}
		
		// Handled items still fall through to the base class; only home returns early.
		return super.onOptionsItemSelected(item);
	}

	public void popupFileproperty(BKTools.BKMetaData ffd)
	{
		try {
			
			// Adds the fragment rather than replacing, so the list stays underneath. Any exception
			// while committing is swallowed, and nothing is shown.
			mFragFileproperty = new BKFilePropertyFragment();
			mFragFileproperty.setItemdata(ffd);
			
			FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();
	
			fragTrans.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close,
										  R.anim.fileprop_open, R.anim.fileprop_close);
			fragTrans.add(R.id.fragmentContainer, mFragFileproperty, DEF_FRAGMENT_TAG_FILEPROPERTY);
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			
		}
		catch (Exception e) {
				
		}
	}

	public void showReloadUI(boolean bShow)
	{
		Log.d("MainActivityBilling", "showReloadUI  " + bShow);
		
		if (mFragFilereload == null)
			mFragFilereload = new BKFilereloadFragment();

		FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.setCustomAnimations(R.anim.filereload_open, R.anim.filereload_close,
				R.anim.filereload_open, R.anim.filereload_close);

		// Showing replaces the container's content and records a back-stack entry; hiding only
		// removes the fragment.
		if (bShow)
		{
			fragTrans.replace(R.id.fragmentContainer, mFragFilereload);
			fragTrans.addToBackStack(null);
		}
		else
		{
			fragTrans.remove(mFragFilereload);
		}
		
		fragTrans.commit();
	}
	
	/**
	 * Reads an int preference from the default SharedPreferences of mForgroundActivity. It returns
	 * nDefValue when g_main is null or the key is absent. An int default such as getPref(key, 0)
	 * selects this version.
	 */
	public static int getPref(String strKey, int nDefValue)
	{
		if(g_main == null)
			return nDefValue;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		return prefs.getInt (strKey, nDefValue);
	
	}

	/**
	 * Writes asynchronously with apply(). Calls made while g_main is null are ignored.
	 */
	public static void setPref(String strKey, int nValue)
	{
		if(g_main == null)
			return ;

		Log.d("MainActivityBilling", "Preferences set int :" + strKey + ", value:" + nValue);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(strKey, nValue);
		editor.apply();
	}
	
		
	/**
	 * Long version, selected by long defaults such as getPref(key, 0L). A key stored through the
	 * int setter must be read with the int version, because SharedPreferences throws
	 * ClassCastException on a type mismatch.
	 */
	public static long getPref(String strKey, long nDefValue)
	{
		if(g_main == null)
			return nDefValue;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		return prefs.getLong (strKey, nDefValue);
	
	}
	
	/**
	 * Long writer, with the same g_main rule as the int version.
	 */
	public static void setPref(String strKey, long nValue)
	{
		if(g_main == null)
			return ;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(strKey, nValue);
		editor.apply();
	}

	/**
	 * Stores 1 to turn off the compare notice. Unlike setPref it has no g_main check and relies on
	 * mForgroundActivity being set.
	 */
	public static void setNeedCompareNotice(int bNeed)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("compare_notice_nevershow", bNeed);
		editor.apply();
		
	}
	
	
	/**
	 * Returns false only when the stored value is 1. An absent key (default 2), 0 or any other
	 * value means the notice should show. Returns false while g_main is null.
	 */
	public static boolean isNeedReclimitNotice()
	{
		if(MainActivity.g_main == null)
			return false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		int returnVal = prefs.getInt ("notice_reclimit_nevershow", 2);

		if(returnVal == 1)
			return false;

		return true;
	}
	
	/**
	 * Stores the record-limit never-show flag; 1 turns the notice off.
	 */
	public static void setNeedReclimitNotice(int bNeed)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notice_reclimit_nevershow", bNeed);
		editor.apply();
		
	}

		/**
		 * Returns an empty string for a missing key, a null key, or a call before g_main is set.
		 */
		public static String getPrefString(String _strKey) {
			if(g_main == null || _strKey == null) return "";
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
			return pref.getString(_strKey, "");
		}
		/**
		 * Ignores null keys or values and calls made before g_main is set.
		 */
		public static void setPrefString(String _strKey, String _strValue) {
			if(g_main == null || _strKey == null || _strValue == null) return;
			Log.d("MainActivityBilling", "Preferences set string :" + _strKey + ", value:" + _strValue);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(_strKey, _strValue);
			editor.apply();
		}

		/**
		 * Dismisses the latest dialog in alertDialog, whichever popup created it.
		 */
		public void popupFilelistClose() {
			if (alertDialog != null) alertDialog.dismiss();
		}
		/**
		 * Shows a file picker dialog. With the old list database it fills a RecyclerView using a
		 * type-2 adapter wired to mPopupEvent and _listener. The list is at least 80% of the
		 * visible window height and starts at the main list's folder. Example: a 2000-pixel frame
		 * gives a 1600-pixel minimum height.
		 */
		public void popupFilelist(Context ctx, BKFileFinderAdaptor.OnItemClickListener _listener) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(R.layout.popup_filelist, null);
			if(USING_NEW_LISTDB) {
				popup.findViewById(R.id.listviewpopup).setVisibility(View.GONE);
			} else {
				RecyclerView listview_popup = popup.findViewById(R.id.listviewpopup);
				listview_popup.setVisibility(View.VISIBLE);
				Rect frame=new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(frame);
				int height = frame.height();
				int nPopupHeight = (int)((float)height * 0.8F);
				listview_popup.setMinimumHeight(nPopupHeight);
				adapter_popup = new BKFileFinderAdaptor(ctx, listview_popup, 2, mPopupEvent, _listener);
				if(adapter_popup.isIconMode())
					listview_popup.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
				else
					listview_popup.setLayoutManager(new LinearLayoutManager(MainActivity.this));
				listview_popup.setAdapter(adapter_popup);
				// Starts at the main list's folder when it has one, so the main adapter must
				// already exist.
				if(adapter.getPath().length() > 0) adapter_popup.setPath(adapter.getPath());
				adapter_popup.notifyDataSetChanged();
			}

			popup.findViewById(R.id.btnPopupBack).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Back at the top level closes the dialog. Inside a folder it returns
							// to folder level and clears both path labels.
							if(adapter_popup == null || adapter_popup.getPath().length() < 1) {
								if(alertDialog != null) alertDialog.dismiss();
							} else {
								adapter_popup.setFolder();
								TextView txtPathTitle = (TextView)alertDialog.findViewById(R.id.txtPopupPath);
								if(txtPathTitle != null) txtPathTitle.setText("");
								TextView txtPathDetail = (TextView)alertDialog.findViewById(R.id.txtPopupPathDetail);
								if(txtPathDetail != null) txtPathDetail.setText("");
							}
						}
					});
			popup.findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									  if(alertDialog != null) alertDialog.dismiss();
								  }
							  });
			alert.setView(popup);
			// Stored in the shared field that mPopupEvent and both buttons use.
			alertDialog = alert.create();
			alertDialog.show();
		}

		/**
		 * Adds the fragment on top of the container with the file-property animations and a
		 * back-stack entry, so back removes it.
		 */
		public static void addFragment(AppCompatActivity activity, Fragment fragment) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
			fragmentTransaction.add(R.id.fragmentContainer, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

		/**
		 * Pops the top entry when there is one; the begun transaction carries no operations.
		 */
		public static void removeFragment(AppCompatActivity activity) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack();
				fragmentTransaction.commit();
			}
		}

		/**
		 * Adds a big-file list with the given click listener under DEF_FRAGMENT_TAG_BIGFILE, and
		 * returns it so callers can keep a reference.
		 */
		public static BKBigfileFragment popupBigFilelistss(FragmentActivity ctx, boolean _autoClose, BKFileFinderAdaptor.OnItemClickListener _listener) {
			BKBigfileFragment fragment = new BKBigfileFragment(_listener, true, true);
			FragmentManager fragmentManager = ctx.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
			fragmentTransaction.add(R.id.fragmentContainer, fragment, DEF_FRAGMENT_TAG_BIGFILE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			return fragment;
		}

		/**
		 * Removes the fragment with this tag, if present, without changing the back stack.
		 */
		public void popupRemoves(String strTag) {
			FragmentManager fragmentManager = mForgroundActivity.getSupportFragmentManager();
			if(fragmentManager == null) return;
			Fragment frg = fragmentManager.findFragmentByTag(strTag);
			if (frg != null) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
				fragmentTransaction.remove(frg);
				fragmentTransaction.commit();
				return;
			}
		}

		/**
		 * Logs an analytics event; calls made before g_main is set are ignored.
		 */
		public static void sendFBLog(String _strEvent, Bundle _bundle) {
			if(g_main == null) return;
			g_main.mFirebaseAnalytics.logEvent(_strEvent, _bundle);
		}

		/**
		 * Shows the stored event notice, whose address, link and id come from preferences. The
		 * dialog appears only when the address is non-empty. A checked box stores the event id as
		 * read and an unchecked one stores "0". The link button appears only for a non-blank link,
		 * which goes through message 603.
		 */
		public static void popup_notice(Activity _activity) {
			if(_activity == null || _activity.isFinishing() || _activity.isDestroyed()) return;
				String strEventID = getPrefString("eventlink_id");
				String strURL = getPrefString("eventlink_url");
			String strURLLink = getPrefString("eventlink_link");
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle(g_main.getString(R.string.notice));
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			View eventnotice = inflater.inflate(R.layout.popup_eventnotice, null);
			final CheckBox chkButton = (CheckBox) eventnotice.findViewById(R.id.chkCloseNeverShow);
			WebView webview = (WebView) eventnotice.findViewById(R.id.webview);
			BKTools.initWebview(webview, null, 0);
			String postString = "authinfo=" + BKTools.makeAuthString(_activity, BKURLTools.makeAuthInfo(_activity, null));
			webview.loadUrl(strURL);
			if (strEventID != null && strURLLink != null && strURL != null && strURL.length() >= 1) {
				final String finalURLLink_eventnotice = strURLLink;
				final String finalUrlID = strEventID;
				builder.setView(eventnotice);
				builder.setPositiveButton(g_main.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(chkButton.isChecked()) {
							if(finalUrlID != null && finalUrlID.length() > 0)
								setPrefString("eventlink_link_readid", finalUrlID);
						} else
							setPrefString("eventlink_link_readid", "0");
					}
				});
				if (finalURLLink_eventnotice != null && finalURLLink_eventnotice.trim().length() > 0)
					builder.setNeutralButton(g_main.getString(R.string.go_link), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 603: hand the event link over to the main handler
							if (g_main != null && g_main.mHandler != null)
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0, finalURLLink_eventnotice));
						}
					});
				AlertDialog dialog = builder.create();
				dialog.show();
				Log.d("MainActivityBilling", "MainActivity.popup_notice");
			}
		}

	/**
	 * Does nothing once the activity is finishing. Otherwise it replaces the container with
	 * settings and records a back-stack entry.
	 */
	public void showsettings() {
		if(isFinishing()) return;
		BKSettingsFragment fragment = new BKSettingsFragment();
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Builds the setting key from the code: the tens digit picks the group (0 gesture, 1 visible,
	 * 2 record) and the units digit the number, in two digits. Example: 13 reads
	 * setting_visible03, with default 1. A code not listed in isFuncSupportsInfo, such as 17,
	 * always reads 0.
	 */
	public static int getSettingInfo(int nType) {
		if(g_main == null) return 0;
		String strInfo = "";
		if(nType / 10 == 0) strInfo = String.format("setting_gesture%02d", nType % 10);
		else if(nType / 10 == 1) strInfo = String.format("setting_visible%02d", nType % 10);
		else if(nType / 10 == 2) strInfo = String.format("setting_record%02d", nType % 10);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		int nResult = pref.getInt(strInfo, 1);
		if(!isFuncSupportsInfo(nType)) nResult = 0;
		return nResult;
	}

	/**
	 * Writes to the key that getSettingInfo reads for the same code. Unsupported codes are still
	 * stored.
	 */
	public static void setSettingInfo(int nType, int nValue) {
		if(g_main == null) return;
		String strInfo = "";
		if(nType / 10 == 0) strInfo = String.format("setting_gesture%02d", nType % 10);
		else if(nType / 10 == 1) strInfo = String.format("setting_visible%02d", nType % 10);
		else if(nType / 10 == 2) strInfo = String.format("setting_record%02d", nType % 10);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = pref.edit();
		if(editor == null) return;
		editor.putInt(strInfo, nValue);
		editor.apply();
		return;
	}

	/**
	 * Reward ad for hiding the banner. A granted reward or a no-fill reply calls
	 * run_hidebanner_today with the current time. Closing without a reward or any other load error
	 * only closes the progress.
	 */
	public void run_rewardAds() {
		runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
		popupReward(new RewardedVideoAdListener() {
			boolean bRewarded = false;
			@Override
			public void onRewarded(RewardItem rewardItem) {
				bRewarded = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				runRootProgress(mForgroundActivity, null, false);
				if(bRewarded) run_hidebanner_today(System.currentTimeMillis());
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errCode) {
				runRootProgress(mForgroundActivity, null, false);
				if(errCode == AdRequest.ERROR_CODE_NO_FILL) run_hidebanner_today(System.currentTimeMillis());
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				if(rewardedVideoAd == null) return;
				if(rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		}, getString(R.string.admob_play_reward));
	}

	/**
	 * Reward ad for cash. After a granted reward, a worker thread asks the server to add 1 cash
	 * under the reward product, and ret 0 posts 607 so an open login fragment refreshes. No-fill
	 * and other load errors give no cash.
	 */
	public void run_CashrewardAds() {
		runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
		popupReward(new RewardedVideoAdListener() {
			boolean bRewarded = false;
			@Override
			public void onRewarded(RewardItem rewardItem) {
				bRewarded = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				runRootProgress(mForgroundActivity, null, false);
				if(bRewarded) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							Map<String, String> parmValue = new HashMap<String, String>();
							parmValue.put("cash", "1");
							parmValue.put("product", ITEM_PURPOSE_POINT_REWARD);
							String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, parmValue);
							String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this.getBaseContext(), strAuthInfo);
							String postString = "authinfo=" + strEncAuthinfo;
							String strResult = BKTools.requestURL("http://api.example/player/users/user_cash_update.php", postString);
							Log.d("MainActivityBilling", "LOG onPurchasesUpdated: strResult :" + strResult);
							strResult = BKTools.makeAuthResult(strResult);
							BKProductInfo result = BKTools.parseJson(strResult, BKProductInfo.class);
							Log.d("MainActivityBilling", "LOG onPurchasesUpdated: ret" + result.ret);
							if(result.ret == 0) {
								// 607: the server accepted the cash reward
								g_main.mHandler.sendEmptyMessage(607);
							}
						}
					};
					thread.start();
				}
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errCode) {
				runRootProgress(mForgroundActivity, null, false);
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				if(rewardedVideoAd == null) return;
				if(rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		}, getString(R.string.admob_cash_reward));
	}


	/**
	 * Skips the explanation popup once never-show was chosen and goes straight to the ad. Both
	 * buttons start the ad, and the second also stores never-show.
	 */
	public void popupRemovePlaybanner() {
		if(getPref("nevershow_playbanner", 0) == 1) {
			run_rewardAds();
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.menu_remove_playbanner));
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View description = inflater.inflate(R.layout.popup_showreward, null);
		final TextView txtRemCount = (TextView) description.findViewById(R.id.txtDescription);
		alert.setView(description);
		alertDialog = alert.create();
		alertDialog.show();
		description.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						run_rewardAds();
						alertDialog.dismiss();
					}
				});
		description.findViewById(R.id.btnNeverShow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPref("nevershow_playbanner", 1);
						run_rewardAds();
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * On each focus change, gained or lost, copies the text of the first clipboard item into the
	 * link field. On Android 10 and later only the focused app can read the clipboard. An empty
	 * clipboard leaves the field unchanged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = cm.getPrimaryClip();
		if(data == null || data.getItemCount() <= 0) return;
		ClipData.Item item = data.getItemAt(0);
		String strLink = item.coerceToText(getBaseContext()).toString();
		TextView edtURL = (TextView) findViewById(R.id.txtAddLink);
		if(edtURL != null) edtURL.setText(strLink);
		Log.d("MainActivityBilling", "CLIPBOARD3 :" + strLink);
	}

	/**
	 * Login fragment with the recordcam animations, replacing the container and adding a
	 * back-stack entry. autoClose and param are passed into the fragment.
	 */
	private void popupMyPage(String param, boolean _autoClose) {
		BKLoginFragment fragment = new BKLoginFragment();
		fragment.bAutoClose = _autoClose;
		fragment.strParam = param;
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.recordcam_open, R.anim.recordcam_close, R.anim.recordcam_open, R.anim.recordcam_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Web view fragment without its top header, replacing the container with a back-stack entry.
	 */
	private void popupWebview(String strURL) {
		BKWebViewFragment fragment = new BKWebViewFragment();
		fragment.bShowTopHeader = false;
		fragment.strURL = strURL;
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Closes the current progress dialog, then shows a new non-cancelable one when _run is true.
	 * Passing false only closes.
	 */
	public static void runRootProgress(Context _ctx, String desc, boolean _run) {
		if(g_mainProgressDlg != null) {
			g_mainProgressDlg.dismiss();
			g_mainProgressDlg = null;
		}
		if(_run) {
			g_mainProgressDlg = new BKProgressDlg(_ctx).setDescription(desc)
					.setCancelable(false)
					.show();
		}
	}

	/**
	 * Resolves a stream address on a worker thread and returns null at once; results arrive as a
	 * player start or a 999 message. nReturn 0 with a usable url starts the player, adds the link
	 * and raises streamurl_opencount. -999 shows retDesc, and anything else, including no result,
	 * shows the connect error.
	 */
	public static StreamingData2 runStreamURL_getStreamInfo(Context mContext, String strURL, BKURLLinkAdaptor _adaptor) {
		runRootProgress(mContext, mContext.getString(R.string.desc_urlparse_waitting), true);
		final BKURLLinkAdaptor mAdaptor = _adaptor;
		final String url = strURL;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StreamingData2 streamInfo = BKURLTools.getStreamURLFromYouTube4(mContext, url);
				int ret = -1;
				if(streamInfo != null) {
					ret = streamInfo.nReturn;
					// -999 carries its own error text in retDesc; a missing stream url counts as failure (-2)
					if (ret != -999 && (streamInfo.url == null || streamInfo.url.length() < 1))
						ret = -2;
				}
				Log.d("MainActivityBilling", "MainActivity   runStreamURL_getStreamInfo:" + ret);
				runRootProgress(mContext, null, false);
				if (ret != -999) {
					if (ret == 0) {
						// Counts successful opens for the reward rule in runStreamURL, which
						// resets the count to 0 after a reward.
						setPref("streamurl_opencount", getPref("streamurl_opencount", 0) + 1);
						if(streamInfo != null) mAdaptor.addLink(url, streamInfo.title, streamInfo.thumbnail);
						BKVideoBaseActivity.StartPlayer(mContext, streamInfo.url, null, true);
						return;
					}
				} else {
					Log.e("MainActivityBilling", "ERROR :" + streamInfo.retDesc);
					g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, streamInfo.retDesc));
					return;
				}
				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, mContext.getString(R.string.error_urlparse_toconnect)));
			}
		});
		thread.start();
		return null;
	}

	
	/**
	 * Listener shape for file list taps; its method returns nothing.
	 */
	public interface BKFileFinderOnItemClickListener
	{
		void onItemClick(BKFileFinderAdaptor mAdapter, int position, BKTools.BKMetaData item);
	}
	
	/**
	 * Decides whether a stream link needs a reward ad first. With streamreward_freetime N, 0 means
	 * never and 1 means every time; otherwise an ad is due when the counted opens plus one reach
	 * N. Example: N 3 with 2 counted opens gives 3 >= 3, so an ad. Any subscription, the lifetime
	 * purchase or the remove-reward right cancels it, and missing device info or value means no
	 * ad.
	 */
	public static void runStreamURL(Context mContext, String url, BKURLLinkAdaptor mAdaptor)
	{
		int nURLOpenCount = getPref("streamurl_opencount", 0);
		boolean _bUseReward = false;
		Log.d("MainActivityBilling", "MainActivity   streamreward_freetime:" + (mDeviceInfo != null ? MainActivity.mDeviceInfo.streamreward_freetime : null) + ",  nURLOpenCount:" + nURLOpenCount);
		if(mDeviceInfo!=null && MainActivity.mDeviceInfo.streamreward_freetime != null)
		{
			int nReward = MainActivity.mDeviceInfo.streamreward_freetime;
			if(nReward!=0)
			{
				if (nReward == 1 || nURLOpenCount + 1 >= nReward)
					_bUseReward = true;
			}
			if (isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) ||
				isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) ||
				isPurchaseReg(ITEM_PREG_REMOVE_REWARDADS))
			{
				_bUseReward = false;
			}

		}
		
		boolean bUseReward = _bUseReward;
		DialogInterface.OnClickListener mListenerFinish = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(DialogInterface.BUTTON_POSITIVE==which)
				{
					if(bUseReward) {
						MainActivity.runRootProgress(mContext,
								mContext.getString(R.string.desc_showreward_waitting), true);
						// Loads the rewarded ad directly instead of through popupReward; its own
						// listener shows the ad on load. A reward, or a no-fill reply, resets the
						// open count before the link is resolved.
						final RewardedVideoAd mAds = MobileAds.getRewardedVideoAdInstance(mContext);
						mAds.setRewardedVideoAdListener(new RewardedVideoAdListener()
						{
							boolean bRewarded = false;
							@Override
							public void onRewardedVideoAdLoaded()
							{
								mAds.show();
							}
							
							@Override
							public void onRewardedVideoAdOpened()
							{
								
							}
							
							@Override
							public void onRewardedVideoStarted()
							{
								
							}
							
							@Override
							public void onRewardedVideoAdClosed()
							{
								MainActivity.runRootProgress(mContext, null, false);
								if (bRewarded) {
									runStreamURL_getStreamInfo(mContext, url, mAdaptor);
								}
								else {
									g_main.mHandler.sendMessage(
											Message.obtain(g_main.mHandler,
													999, 1,
													0, mContext.getString(R.string.error_urlparse_watchreward)));
								}
							}
							
							@Override
							public void onRewarded(RewardItem rewardItem)
							{
								bRewarded = true;
								setPref("streamurl_opencount", 0);
							}
							
							@Override
							public void onRewardedVideoAdLeftApplication()
							{
								
							}
							
							@Override
							public void onRewardedVideoAdFailedToLoad(int errCode)
							{
								MainActivity.runRootProgress(mForgroundActivity, null, false);
								if (errCode != AdRequest.ERROR_CODE_NO_FILL) {
									g_main.mHandler.sendMessage(
											Message.obtain(g_main.mHandler,
													999, 1,
													0, mContext.getString(R.string.error_urlparse_toconnect)));
								}
								else {
									bRewarded = true;
									setPref("streamurl_opencount", 0);
									runStreamURL_getStreamInfo(mContext, url, mAdaptor);
								}
							}
							
							@Override
							public void onRewardedVideoCompleted()
							{
							}
						});
						AdRequest adRequest = (new AdRequest.Builder())
								.build();
						mAds.loadAd(mContext.getString(R.string.admob_streamurl_reward), adRequest);
					}
					else
					{
						runStreamURL_getStreamInfo(mContext, url, mAdaptor);
					}
				}
			}
		};

		if (_bUseReward)
		{
			BKTools.AlertConfirmPopup(mContext,
					mContext.getString(R.string.notice_content_waitting), mListenerFinish);
		}
		else
		{
			// Without an ad, the listener runs at once with a null dialog, as if OK had been
			// tapped.
			mListenerFinish.onClick(null, DialogInterface.BUTTON_POSITIVE);
		}
	}
	
	/**
	 * Runs after an image download. The new-file button builds a big file from the image, and the
	 * add button opens the big-file list, where a tap appends the image. Both paths delete the
	 * image after success.
	 */
	public static void popupMakeNewBigfile(AppCompatActivity act, BKJavaInterface.BKDownloadObj downitem)
	{
		BKFileFinderAdaptor.OnItemClickListener mItemClieckListener = new BKFileFinderAdaptor.OnItemClickListener() {
			@Override
			public boolean onItemClick(Object mAdapter, int position, BKTools.BKMetaData item)
			{
				BKImageList mList = new BKImageList();
				String strBigfile = item.strFilename;
				// A null temp name falls back to the downloaded file's name. The body is appended
				// to the chosen big file and that source file is deleted once the append worked.
				int nRet = mList.open(strBigfile, "", true);
				// The image is appended only when the chosen big file opens with result 0.
				// Otherwise nRet keeps the open error and the error notice shows.
				if(nRet==0) {
					if(downitem.strTempFilename==null) {
						downitem.strTempFilename = downitem.strNewFilename;
					}
					nRet = mList.addBody(downitem.strTempFilename);
					mList.closefiles();

					File file = new File(downitem.strTempFilename);
					if (nRet == 0 && file.exists()) {
						file.delete();
					}
				}

				// Success shows the chosen big file's title; the list fragment closes in both
				// cases.
				BKTools.AlertNoticePopup(act, nRet != 0 ? act.getString(R.string.error_ghost_process) :
						String.format(act.getString(R.string.notice_ghost_added), BKTools.getOnlyFiletitle(item.strFilename)), null);

				removeFragment(act);
				return true;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mForgroundActivity);
		builder.setTitle(mForgroundActivity.getString(R.string.notice))
				.setMessage(act.getString(R.string.notice_bigfile_downloadcomplete))
				.setCancelable(true);
		builder.setNeutralButton(act.getString(R.string.btn_bigfile_new), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null temp name means the image was saved under strNewFilename. It becomes the
				// source, and a new final name is derived from strName.
				if(downitem.strTempFilename==null) {
					downitem.strTempFilename = downitem.strNewFilename;
					downitem.strNewFilename = BKTools.getDownloadFilename(act, downitem.strName);
					Log.d("MainActivityBilling", "mList.makeBig  strTempFilename is null :");
					Log.d("MainActivityBilling", "mList.makeBig  2 :" + downitem.strTempFilename + ", " + downitem.strNewFilename);
				}
				BKImageList mList = new BKImageList();
				Log.d("MainActivityBilling", "mList.makeBig  :" + downitem.strTempFilename + ", " + downitem.strNewFilename);
				// A non-zero makeBig result shows the error and leaves the image in place.
				if(mList.makeBig(downitem.strTempFilename, downitem.strNewFilename) != 0) {
					BKTools.AlertNoticePopup(act, act.getString(R.string.error_ghost_process), null);
					return;
				}
				File fileCap = new File(downitem.strTempFilename);
				if(fileCap.exists())
					fileCap.delete();
				// The new big file is listed with type 0 and price 0, and 602 then refreshes any
				// open list.
				BKBigFileAdaptor.addSingleItem(new File(downitem.strNewFilename), 1, 0, 0);

				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 602, 0, 0, 0));
				BKTools.AlertNoticePopup(act,
						String.format(act.getString(R.string.notice_ghost_createnew), BKTools.getOnlyFiletitle(downitem.strNewFilename)), null);

			}
		});

		builder.setPositiveButton(act.getString(R.string.btn_bigfile_add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.addFragment(act, new BKBigfileFragment(mItemClieckListener, false, true));
			}
		});

		builder.show();
	}
	
	/**
	 * Starts at most one queued job per call, removing it from the queue first.
	 */
	public void runProcess()
	{
		if(mJobList.size()>0) {
			sRunProces runitem = mJobList.get(0);
			mJobList.remove(0);
			if(runitem!=null) {
				if (runitem.type == 0) //실행될 아이템이  일반 비디오 또는 빅파일 실행하는 플레이어인경우
				{
					BKVideoBaseActivity.StartPlayer(this, runitem.strFilename1, runitem.strFilename2
							, false);
				} else if (runitem.type == 1) //실행될 아이템이  포즈 셋팅하는 경우
				{
					BKVideoBaseActivity.StartPoseSetting(this, runitem.strFilename1);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume starts the next queued job and redraws the list, so selection and file
		// changes show.
		runProcess();
		adapter.notifyDataSetChanged();
	}

	public static boolean isNeedCompareNotice()
	{
		// Fixed to false.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the file observer, unbinds the service and unregisters the scanner receiver when
		// each exists, then clears the device-info check flag.
		super.onDestroy();
		if(mObserver!=null)
			mObserver.stopWatching();
		mObserver = null;
		if(mServiceConn!=null)
			unbindService(mServiceConn);
		if(scannerStartedReceiver!=null)
			unregisterReceiver(scannerStartedReceiver);
		CHECKED_DEVICE_INFO = false;

	}



	/**
	 * Finds the MediaStore video row whose DATA column equals the path and returns its content
	 * URI, or null when no row matches. A "file:" URI string is first reduced to its path.
	 */
	public Uri getUriFromPath(String videoPath) {
		Uri fileUri = Uri.parse(videoPath);
		String filePath = fileUri.getPath();
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null,
				MediaStore.Video.Media.DATA + " = ?", new String[]{filePath}, null);
		Uri uri = null;
		if (cursor != null && cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		}
		if (cursor != null)
			cursor.close();
		return uri;
	}

	//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
	public boolean delete_file(String strFilename, long delKey)
	{
		// Deletes directly and returns true, after a media scan, once the file is gone. On Android
		// 11 and later, a file that remains and has a MediaStore row raises the system delete
		// dialog, stores delKey and returns false; onActivityResult completes the deletion. Below
		// Android 11 it returns true even when the file remains.
		File mFile = new File(strFilename);
		if(mFile.exists())
			mFile.delete();
		if(!mFile.exists()) {
			BKTools.sendMediaScan(MainActivity.this, strFilename);
			return true;
		}

		//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			try {
				List<Uri> ll = new ArrayList<>();
				Uri uri = getUriFromPath(strFilename);
				if(uri!=null) {
					ll.add(uri);
					req_perm_delete_key = delKey;
					startIntentSenderForResult(MediaStore.createDeleteRequest(getContentResolver(),
							ll).getIntentSender(), DEF_REQ_DELETE_PERMISSION, null, 0, 0, 0);
				}
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the direct rename worked. On Android 11 and up, a write request with code 111
	 * is raised, and both paths are kept for the result.
	 */
	public boolean rename_file(String strpath, String strNewPath)
	{
		// The direct rename needs the parent and the source to exist and the target to be free.
		File mFile = new File(strpath);
		File mNewFile = new File(strNewPath);
		boolean bRenamed = false;
		if(mFile.getParentFile().exists() && mFile.exists() && !mNewFile.exists()) {
			bRenamed = mFile.renameTo(mNewFile);
		}
		//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			// On Android 11 and later, the write request is raised whenever the old path has a
			// MediaStore row, whether or not the direct rename worked. The paths stay pending for
			// onActivityResult.
			try {
				List<Uri> ll = new ArrayList<>();
				Uri uri = getUriFromPath(strpath);
				if(uri!=null) {
					ll.add(uri);
					req_perm_renameFrom = strpath;
					req_perm_renameTo = strNewPath;
					startIntentSenderForResult(MediaStore.createWriteRequest(getContentResolver(),
							ll).getIntentSender(), DEF_REQ_RENAME_PERMISSION, null, 0, 0, 0);
				}
			}
			catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		return bRenamed;
	}


	// One request queue, on the application context, serves every lesson request.
	static com.android.volley.RequestQueue mLessonQueue = null;

	/**
	 * Sends a lesson request as a multipart POST whose only field is authinfo. That field encodes
	 * the user, the post, the pro user, the type and the last subscription id. The listener's
	 * onClose gets the "return" code and retDesc when a reply arrives, or -1 when the request
	 * fails.
	 */
	public void reqLesson(String userID, String proID, String postID, String posttitle, BKMultipartUtility.OnProgressListener mProgListener)
	{
		String url = "https://lessons.example/community/lesson_request.php";

		Log.d("MainActivityBilling", "reqLesson  reqLesson url:" + url +", user:" + userID + ", reqPro:" + proID + ", postID:" + postID);
		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,url, new
				Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						// When the body is not JSON or "return" is not a number, result stays 0
						// and the reply reaches onClose with code 0.
						int result = 0;
						String return_desc = "";
						Log.d("MainActivityBilling", "reqLesson  onResponse :" + response);
						try {
							JSONObject obj = new JSONObject(response);
							result = Integer.parseInt(BKTools.getJSONString(obj, "return"));
							return_desc = BKTools.getJSONString(obj, "retDesc");
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}

						Log.d("MainActivityBilling", "reqLesson  onResponse2 :" + response);
						if(mProgListener!=null)
							mProgListener.onClose(result, return_desc, response);
					}
				},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("MainActivityBilling", "reqLesson  onErrorResponse :" + error);
				if(mProgListener!=null)
					mProgListener.onClose(-1, "", "");
			}
		}
		);
		Map<String, String> param = new HashMap<>();
		param.put("user_id", userID);
		param.put("post_id", postID);
		param.put("pro_user_id", proID);
		param.put("type", posttitle);

		String buyId = getPrefString("subscribeid_last");
		param.put("subscribe", buyId);
		String auth = BKURLTools.makeAuthInfo(MainActivity.this, param);

		String strAuth = BKTools.makeAuthString(getBaseContext(), auth);
		Log.d("MainActivityBilling", "reqLesson    authinfo set");
		smr.addStringParam("authinfo", strAuth);
		smr.setFixedStreamingMode(true);
		// One queue on the application context, created on the first request and reused
		// afterwards.
		if(mLessonQueue == null)
			mLessonQueue = Volley.newRequestQueue(getApplicationContext());
		mLessonQueue.add(smr);

	}

	/**
	 * Builds a payment popup from nLayout and wires the close, cancel and OK buttons. First it
	 * waits for a new cash check, up to 50 polls of 100 ms (5 seconds), blocking the calling
	 * thread. For the lesson layout it picks the first product with available above 0, shows its
	 * price and reports it through onSelItem.
	 */
	public static void runPayment_templete(Context mContext, final int nLayout, final OnRunPopupListener mOKListener)
	{
		Log.d("MainActivityBilling", "runPopup_templete  nLayout :" + nLayout);
		AlertDialog.Builder pop = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogview = inflater.inflate(nLayout, null);
		pop.setView(dialogview);
		final AlertDialog alertDialog = pop.create();

		// waits up to 5 seconds for the cash check to finish
		CheckCashTask  mCashTask = new CheckCashTask(mContext, null);
		mCashTask.start();
		int cnt = 0;
		try {
			while (cnt < 50 && mCashTask.isAlive()) {
				Thread.sleep(100);
				cnt++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		View.OnClickListener mClickEvent = new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				int id = view.getId();
				// Close and cancel dismiss the popup. OK asks onComplete and dismisses only when
				// it returns true, or always when there is no listener.
				if(id==R.id.btnClose || id==R.id.btnCancel) {
					alertDialog.dismiss();
				} else if (id == R.id.btnOK) {
					if (view.getId() == R.id.btnOK) {
						boolean bNeedClose = true;
						if (mOKListener != null)
							bNeedClose = mOKListener.onComplete(dialogview, alertDialog);
						if(bNeedClose) {
							alertDialog.dismiss();
						}
					}
				}
			}
		};
		View btn = dialogview.findViewById(R.id.btnClose);
		btn.setOnClickListener(mClickEvent);
		btn = dialogview.findViewById(R.id.btnCancel);
		btn.setOnClickListener(mClickEvent);
		btn = dialogview.findViewById(R.id.btnOK);
		btn.setOnClickListener(mClickEvent);


		if(mProductInfo!=null)
		{
			TextView mCash = dialogview.findViewById(R.id.txtMyCash);
			if(mCash!=null) {
				mCash.setText(String.format(mContext.getString(R.string.desc_mycash), mProductInfo.cash));
			}
			mCash = dialogview.findViewById(R.id.txtCash);
			if(nLayout==R.layout.popup_buylesson) {
				BKProductInfo.BKCashLessionItem _item = null;
				for (int x = 0; x < mProductInfo.cashlessonproduct.size(); x++) {
					BKProductInfo.BKCashLessionItem item = mProductInfo.cashlessonproduct.get(x);
					if (item.available != null && item.available.intValue() > 0) {
						_item = item;
						break;
					}
				}
				if (_item != null && mCash != null) {
					mCash.setText(String.format(mContext.getString(R.string.title_buycontents_price), _item.price.intValue()));
					if (mOKListener != null)
						mOKListener.onSelItem(dialogview, alertDialog, _item);
				}
			}
		}
		final ScrollView viewScroll = (ScrollView) dialogview.findViewById(R.id.layScroll);
		if(viewScroll!=null)
		{
			// Scrolls to the bottom after layout, so the end of the content is in view.
			viewScroll.post(new Runnable()
			{
				@Override
				public void run()
				{
					viewScroll.fullScroll(View.FOCUS_DOWN);
					Log.d("MainActivityBilling", "Scrollview Foucs-down");
				}
			});
		}
		if(mOKListener!=null)
			mOKListener.onPrepare(dialogview, alertDialog);
		alertDialog.show();
	}

	public static boolean isFuncSupportsInfo(int func)
	{
		// Setting codes that getSettingInfo can return as stored: 1 to 3 in the gesture group, 11
		// to 16 and 18 in the visible group, 20 and 21 in the record group.
		return  func==1 ||
				func==2 ||
				func==3 ||
				func==11 ||
				func==12 ||
				func==13 ||
				func==14 ||
				func==15 ||
				func==16 ||
				func==18 ||
				func==20 ||
				func==21;
	}
}
