package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

public class MainActivity extends BKBillingActivity
        implements
         View.OnClickListener
{
    private static RewardedVideoAd rewardedVideoAd = null;
    public static boolean CHECKED_DEVICE_INFO = false;

    public static BKDeviceInfo mDeviceInfo = null;
    public static BKProductInfo mProductInfo = null;

    public static MainActivity g_main = null;
    public static BKBillingActivity mForgroundActivity = null;

    static final String DEF_FRAGMENT_TAG_NEWPOST = "fragtag_"+BKNewPostFragment.class.getSimpleName();

    BKFileFinderAdaptor adapter = null;
    ValueCallback<Uri[]> mFilePathCallback = null;
    boolean bFirstTimeRunning = true;
    AlertDialog alertDialog = null;

    public interface OnRunPopupListener {
        boolean onComplete(View layout, AlertDialog dialog);

        void onPrepare(View layout, AlertDialog dialog);

        void onSelItem(View v, AlertDialog dialog, Object selObj);
    }

    public Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(final Message msg) {

            Log.d("MainActivityBilling", "MainActivity.msg :"+msg.what);

            switch (msg.what){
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
                    BKTools.AlertNoticePopup(MainActivity.this, getString(R.string.notice_usage_expired), null);
                }
                break;

                case 630:{
                    try {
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

                    FragmentManager xmanager = getSupportFragmentManager();
                    FragmentTransaction ftrans = xmanager.beginTransaction();
                    if (xmanager.getBackStackEntryCount() > 0) {
                        xmanager.popBackStack();
                        ftrans.commit();
                    }
                }
                break;

                case 900:
                    popupMyPage(null, true);
                    break;

                case 633: {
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

                            runRootProgress(MainActivity.this, getString(R.string.desc_showreward_waitting), true);
                            reqLesson(mObjRecved.strUserID, mObjRecved.curItem.userid, mObjRecved.strPostID, mObjRecved.curItem.type.toString(), new BKMultipartUtility.OnProgressListener(){
                                @Override
                                public void onProg(String filename, long percent, long outof) {}

                                @Override
                                public void onClose(int nErrCode, String strResult, String strDetailErr) {
                                    runRootProgress(MainActivity.this, "", false);
                                    String errMsg;
                                    if(nErrCode == 0){
                                        BKTools.AlertNoticePopup(MainActivity.this, getString(R.string.success_reqlesson_process), null);
                                    }else {
                                        errMsg = getString(R.string.error_reqlesson_process)+String.format(" (%d)", nErrCode);
                                        BKTools.AlertErrorPopup(MainActivity.this, errMsg, null);
                                    }
                                    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 221, 0));
                                }
                            });
                            return true;
                        }
                    });
                }
                break;

                case 202:
                    if(msg.obj != null){
                        adapter.deleteItemFromReckey((long)msg.obj, true);
                    }
                    break;

                case 201:
                    if(msg.obj != null){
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
                    if (adapter != null) adapter.setFolder();
                    break;

                case 211:
                    showReloadUI(false);
                    break;

                case 210:
                    showReloadUI(true);
                    break;

                case 220: {
                    BottomNavigationView navigatation = (BottomNavigationView) findViewById(R.id.navigation);
                    navigatation.setSelectedItemId(navigatation.getSelectedItemId());
                }
                break;

                case 221:
                    ((WebView)findViewById(R.id.webview2)).reload();
                    break;

                case 999: {
                    String strTitle = (String)msg.obj;
                    switch (msg.arg1){
                        case 0: BKTools.AlertNoticePopup(mForgroundActivity, strTitle, null); break;
                        case 1: BKTools.AlertErrorPopup(mForgroundActivity, strTitle, null); break;
                    }

                }break;

                case 400: {
                    BKVideoBaseActivity.BKVideoPoseSet xPose = (BKVideoBaseActivity.BKVideoPoseSet)msg.obj;
                    BKVideoBaseActivity.popup_makePoseTracer(g_main, xPose.strFilename, xPose.mMaskExclude, xPose.nValue1, xPose.nValue2, xPose.nValue3, xPose.nValue4);
                }break;

                case 604:
                    setPrefString("user_id",""); setPref("user_id_type", -1);
                    onBackPressed();
                    mHandler.sendEmptyMessage(220);
                    break;

                case 605:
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
                    popup_buyitem(mForgroundActivity, mBiltools);
                    break;

                case 607:{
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
                    run_CashrewardAds();
                    break;

                case 599:{
                    BKJavaInterface.BKDownloadObj mObj = (BKJavaInterface.BKDownloadObj)msg.obj;
                    Log.d("MainActivityBilling","mHandler:599 BKDownloadObj :"+mObj.strName+ ", price:"+ mObj.nPrice+", type:"+mObj.nContentType);
                    int nPrice = mObj.nPrice;
                    if(nPrice >= 5 && getPrefString("user_id").length() < 1) {
                        BKTools.AlertConfirmPopup(mForgroundActivity, getString(R.string.error_needtologinfirst), null);
                        break;
                    }
                    // subscribers never get the price popup; heavy content is charged as 1
                    int nPopupPrice = -1;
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

                    int waitex = mObj.nPrice < 0 ? 0:1;
                    if(nPopupPrice < 0) waitex = 0;

                    mObj.nWaittime = mDeviceInfo.download_waittime;
                    switch (mObj.nContentType){
                        case 0: mObj.nWaittime = mDeviceInfo.download_waittime; break;
                        case 1:case 2:case 3: mObj.nWaittime = mDeviceInfo.ghost_download_waittime; break;
                    }
                    if(mObj.strName.contains(".big") || mObj.strName.contains(".png")) mObj.nWaittime = mDeviceInfo.ghost_download_waittime;

                    Log.d("MainActivityBilling","rundownload2 PRE  mObj.nWaittime:"+ mObj.nWaittime+",  type:"+ mObj.nContentType);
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

                    int nWaitTime = mDeviceInfo.download_waittime;
                    if(mObj.strName.contains(".big") || mObj.strName.contains(".png")) nWaitTime = mDeviceInfo.ghost_download_waittime;
                    final int nWaitTimeForDownload2 = nWaitTime;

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
                    BKJavaInterface.BKDownloadObj mObj = (BKJavaInterface.BKDownloadObj)msg.obj;
                    popupMakeNewBigfile(mForgroundActivity, mObj);
                }
                break;

                case 611:
                    onBackPressed();
                    break;

                case 612:
                    CHECKED_DEVICE_INFO = false;
                    new CheckRegAsyncTask().start();
                    break;

                case 602:
                    if(BKBigfileFragment.g_biglist_fragment != null) BKBigfileFragment.g_biglist_fragment.refresh();
                    break;

                case 603:
                    String destUrl = (String)msg.obj;
                    String destUrl2 = destUrl.toLowerCase().trim();
                    Log.d("MainActivityBilling", "Main handler 603: "+destUrl);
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
                            String webDes = destUrl.contains("?") ? (destUrl+String.format("&lang=%s&package=%s", getString(R.string.lang_name), BKTools.getPkgname(MainActivity.this))) :
                                    (destUrl+String.format("?lang=%s&package=%s", getString(R.string.lang_name), BKTools.getPkgname(MainActivity.this))) ;
                            Log.d("MainActivityBilling", "COMM,WEBVIEW,handler603, OPEN :"+webDes);
                            String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);
                            String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this, strAuthInfo);
                            webV.postUrl(webDes, ("authinfo="+strEncAuthinfo).getBytes());
                        }
                    }
                    break;

                case 908:
                    popupWebview((String)msg.obj);
                    break;

                case 909:{
                    String reqURL = (String)msg.obj;
                    WebView webv = (WebView)findViewById(R.id.webview);
                    webv.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                    webv.clearHistory();
                    webv.loadUrl(reqURL);
                }break;

                case 910:{
                    String reqURL = (String)msg.obj;
                    WebView webv = (WebView)findViewById(R.id.webview);
                    webv.clearHistory();

                    String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, null);
                    String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this, strAuthInfo);
                    webv.postUrl(reqURL, ("authinfo="+strEncAuthinfo).getBytes());
                }break;

                case 911:{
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
                            intent.setType("image/*,video/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                            startActivityForResult(intent, 101);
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
}
