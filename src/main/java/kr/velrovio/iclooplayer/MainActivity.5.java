package kr.velrovio.iclooplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;
import kr.velrovio.tools.BKURLTools;

public class MainActivity  extends BKBillingActivity implements View.OnClickListener {

    public static MainActivity g_main;
    public static BKBillingActivity mForgroundActivity;
    public static BKDeviceInfo mDeviceInfo = null;

    public static boolean USING_LOGTESTCODE = false;


    public static InterstitialAd g_ad = null;
    public static InterstitialAd g_ad2 = null;

    public FirebaseAnalytics mFirebaseAnalytics;


    BKFileFinderAdaptor adapter = null;
    BKURLLinkAdaptor mLinkAdapter = null;


    BroadcastReceiver scannerStartedReceiver = null;


    ValueCallback<Uri[]> mFilePathCallback = null;

    // 0: folder list, 1: tag list
    int nFilelistType = 0;

    FrameLayout mPageGuide01 = null;
    FrameLayout mPageGuide06 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On Android 11 and later, unless BKTools.USING_DELETE_TEST is set, the activity closes
        // when it has not been granted all-files access.
        if (BKTools.USING_DELETE_TEST==false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() == false) {
                // Without all-files access the activity is closed
                finish();
            }
        }


        FacebookSdk.setClientToken(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());


        CheckSize(BKTools.getPrivatePath(this));
        CheckSize(BKTools.getPrivatePath(this) + "/proswing");
        CheckSize(BKTools.getTempPath(this));


        // The temp directory is emptied on every creation of this activity. Only its direct
        // children are passed to delete_file.
        File fileTempPath = new File(BKTools.getTempPath(this));

        File files[];
        // listFiles() returns null when the directory does not exist or cannot be read, so the
        // loop is guarded.
        files = fileTempPath.listFiles();
        if (files != null) {
            for (File child : files) {
                BKTools.delete_file(this, child.getPath());
            }
        }

        {
            long lv = BKTools.getAvailableInternalMemorySize();

            // The value is divided by 1024 twice and labelled MB, so it is treated as bytes.
            // Integer division truncates, e.g. 1,600,000,000 logs as 1525.
            Log.d("MainActivityBilling", " get file  getAvailableInternalMemorySize :" + (lv / 1024 / 1024) + "MB");
        }
        {
            long lv = BKTools.getAvailableExternalMemorySize();

            Log.d("MainActivityBilling", " get file  getAvailableExternalMemorySize :" + (lv / 1024 / 1024) + "MB");
        }

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);


        // These statics let other code reach this activity. The push-intent handling at the end of
        // onCreate posts through g_main.mHandler.
        g_main = this;

        mForgroundActivity = this;

        Log.d("MainActivityBilling", "onStart  version : " + android.os.Build.VERSION.SDK_INT);


        String strHash = BKTools.getHashKey(this);
        Log.d("MainActivityBilling", "HASH: " + strHash);


        {
            String strUserID = MainActivity.getPrefString("user_id");
            Log.d("MainActivityBilling", "COMM,REG,AUTH, Login UserID:" + strUserID);
            // An empty stored user id means no login, so the CheckCashTask only starts for a saved
            // user.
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

        View vvWLang = findViewById(R.id.layerTagSearch);
        vvWLang.setVisibility(View.GONE);

        ////////////////////////////////////

        BKTools.applyTextlimit((EditText) findViewById(R.id.txtSearch));

        // The activity is locked to portrait.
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

        mParentHandler = mHandler;


        g_ad = new InterstitialAd(this);
        g_ad.setAdUnitId(getString(R.string.admob_unit_popup));

        g_ad2 = new InterstitialAd(this);
        g_ad2.setAdUnitId(getString(R.string.admob_down_reward));

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        final Menu menu = navigation.getMenu();
        // These two tabs are hidden from the bar, but the listener below still handles their ids.
        MenuItem items = menu.findItem(R.id.navigation_download);
        items.setVisible(false);
        items = menu.findItem(R.id.navigation_community);
        items.setVisible(false);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Log.d("MainActivityBilling", "onNavigationItemSelected :" + item.getItemId());

                // The first switch sets which content view is visible. Exactly one of listview,
                // listviewLink, webview and webview2 is shown. Home and tag share the same layout,
                // and the add-link bar appears only on the URL tab.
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

                        String strDownloadURL = MainActivity.mDeviceInfo.download_url;

                        String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);

                        Log.d("MainActivityBilling", "LOG : purchase:" + getPurchaseValue());

                        // The auth string is sent as a POST body. getBytes() encodes it with the
                        // platform default charset.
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


                        // mPageGuide06 is assigned later in onCreate. This code only runs on a tab
                        // selection, which comes after onCreate has finished. The guide keeps
                        // appearing until its never-show button stores 1.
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
                        // Falls back to a fixed base when there is no device info or its
                        // community_url is null or empty.
                        if (strBase == null || strBase.isEmpty()) {
                            strBase = "http://app.example/player/community";
                        }


                        String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);

                        Log.d("MainActivityBilling", "LOG : purchase:" + getPurchaseValue());

                        final String strURLQueryString = "authinfo=" + BKTools.makeAuthString(getBaseContext(), strAuthInfo);

                        mWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                             WebChromeClient.FileChooserParams fileChooserParams) {

                                // Returning true means the WebView waits on this callback until it
                                // is invoked. The picked image comes back through onActivityResult
                                // with request code 101.
                                mFilePathCallback = filePathCallback;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                startActivityForResult(intent, 101);
                                return true;
                            }
                        });

                        String loadURL = strBase + "/golf";
                        loadURL += "/" + getString(R.string.lang_name);

                        // This is logged before the query is appended, so the auth string does not
                        // appear in the log.
                        Log.d("MainActivityBilling", "LOG : community url : " + loadURL);

                        loadURL += "?" + strURLQueryString;

                        mWebView.loadUrl(loadURL);

                        if (MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.new_posts != null) {
                            // Opening the community tab resets the new-post count to 0.
                            MainActivity.mDeviceInfo.new_posts = Integer.parseInt("0");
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
                initActionbar();

                // The second switch sets nFilelistType (0 folder, 1 tag) before initFolderList, so
                // the list is rebuilt in the new mode. Returning true marks the item as selected.
                // An unknown id returns false and leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        nFilelistType = 0;
                        {
                            View vvWLang = findViewById(R.id.layerTagSearch);
                            vvWLang.setVisibility(View.GONE);
                        }
                        initFolderList();
                        return true;
                    case R.id.navigation_tag:
                        nFilelistType = 1;
                        {
                            View vvWLang = findViewById(R.id.layerTagSearch);
                            vvWLang.setVisibility(View.VISIBLE);
                        }
                        initFolderList();
                        return true;
                    case R.id.navigation_url:
                        {
                            View vvWLang = findViewById(R.id.layerTagSearch);
                            vvWLang.setVisibility(View.GONE);
                        }

                        return true;
                    case R.id.navigation_community:
                    case R.id.navigation_download:
                    {
                        View vvWLang = findViewById(R.id.layerTagSearch);
                        vvWLang.setVisibility(View.GONE);
                    }
                        return true;
                }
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
        // Media mount and scan broadcasts carry a file: URI as their data. Without this scheme, an
        // intent with data would not match the filter and the receiver would never fire.
        intentFilter.addDataScheme("file");


        // 브로트 케스트 객체 생성
        scannerStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MainActivityBilling", "INTENT,BCSCAN, onReceive MediaScanner");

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

            strDate = spf.getString("notice_req_date", "");

            Date currentTime = Calendar.getInstance().getTime();

            // The date is formatted in the default locale, e.g. "05-Mar-2024". After a locale
            // change the same day can compare as different and trigger one extra request.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            String strToday = formatter.format(currentTime);


            // Today's date is saved before the request starts, so a failed request is not retried
            // until the next day. The date is also saved when USING_LOGTESTCODE skips the request.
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
        // The toolbar must be set as the support action bar first. Otherwise getSupportActionBar()
        // returns null and the next lines throw.
        setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        initFolderList();
        initLinkList();

        if (adapter != null) {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);


            // The first load of the file list runs off the main thread.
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
            // The first child of android.R.id.content is the root inflated by setContentView. The
            // guides are added as its last children so they draw above everything else.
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
            // Guide 01 appears on each launch until its never-show button stores 1.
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
                String strURLLink = ((TextView)findViewById(R.id.txtAddLink)).getText().toString();


                strURLLink.toLowerCase();


                MainActivity.runStreamURL(MainActivity.this, strURLLink, mLinkAdapter);
            }
        });




        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);


        final BottomNavigationView mNaviHandler = (BottomNavigationView) findViewById(R.id.navigation);
        final WebView mWebView = (WebView) findViewById(R.id.webview);
        final WebView mWebView2 = (WebView) findViewById(R.id.webview2);

        // A 100 message arrives when a page finishes loading in webview2, as the log label says.
        // On profile-edit pages, pull-to-refresh is turned off so a pull-down cannot reload that
        // page. On any other page it is turned back on.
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
        // Only webview2 is given a handler, so only community pages report page loads.
        BKTools.initWebview(mWebView2, mWebHandler, 0);


        // Every branch clears the spinner at once. The reloads run asynchronously, so the
        // indicator does not track when they finish.
        swipeLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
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


        // A push payload is forwarded as message 603. sendMessage only queues it, so it is handled
        // after onCreate returns.
        String strPARAM = getIntent().getStringExtra(BKBillingActivity.NOTIFY_PUSH_INTENT_KEY);
        if (strPARAM != null && strPARAM.length() > 0) {
            Log.d("MainActivityBilling", "INTENT, getStringExtra  : "+strPARAM );

            Message msg = Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, strPARAM);
            MainActivity.g_main.mHandler.sendMessage(msg);
        }


    }

    public void initActionbar() {

            // Called on every tab change to reset the title and hide the home/up buttons. The null
            // check covers an action bar that is not yet set.
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setSubtitle("");
                actionBar.setDisplayShowHomeEnabled(false);

                actionBar.setDisplayHomeAsUpEnabled(false);
            }

    }


}
