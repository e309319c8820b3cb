/*
 * Manages in-app purchase state for the app's activities. Store purchases arrive through a Play
 * Billing listener, are stored as integer flags in the default SharedPreferences, and are reported
 * to the app server. onCreate sets up the shared BKBillTool2 with two product id lists. onResume
 * clears every listed product flag once per calendar day and refreshes the FCM token and notice
 * topic. CheckRegAsyncTask later re-applies server-side feature grants, banner visibility and
 * event notices, while onPurchase turns completed purchases into flags and a bitmask that later
 * requests send back. Static dialog builders start purchases through reqBilling, and state is
 * shared through MainActivity statics such as g_main, mDeviceInfo and mProductInfo.
 */
package kr.velrovio.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.velrovio.core.BKCore;
import kr.velrovio.iclooplayer.BKLoginFragment;
import kr.velrovio.iclooplayer.BKVideoActivity;
import kr.velrovio.iclooplayer.BKVideoBaseActivity;
import kr.velrovio.iclooplayer.MainActivity;
import kr.velrovio.iclooplayer.R;
import kr.velrovio.tools.BKDB;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKRadioButton;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

/**
 * Base activity for billing. Its instance methods work on the current activity. Most helpers are
 * static and reach preferences and the UI through MainActivity.mForgroundActivity,
 * MainActivity.g_main and BKVideoActivity.pMain.
 */
public class BKBillingActivity extends AppCompatActivity {
    public static final String TAG        = BKBillingActivity.class.getSimpleName();

    /**
     * SharedPreferences keys. The three keys that contain %02d are String.format templates and
     * need an index: setting_gesture%02d with 3 gives setting_gesture03, and with 12 gives
     * setting_gesture12.
     */
    public static final String BKPREF_BRIGHTNESS                   = "brightness";
    public static final String BKPREF_CAMERA_GHOTST                = "camera_ghost_type";
    public static final String BKPREF_COMPARENOTICE_NEVERSHOW      = "compare_notice_nevershow";
    public static final String BKPREF_EVENT_LINK_ID                = "eventlink_id";
    public static final String BKPREF_EVENT_LINK_LASTREAD          = "eventlink_link_readid";
    public static final String BKPREF_EVENT_LINK_LINK              = "eventlink_link";
    public static final String BKPREF_EVENT_LINK_URL               = "eventlink_url";
    public static final String BKPREF_FCM_TOKEN_STRING             = "fcm_token";
    public static final String BKPREF_FIRST_RUN                    = "first_open_this";
    public static final String BKPREF_GHOST_FIRST_OPEN             = "first_open_ghost";
    public static final String BKPREF_LAST_REGIST_DATE             = "last_token_reg_date";
    public static final String BKPREF_LOGSEND_ENABLE               = "logcat_send_enabled";
    public static final String BKPREF_NEVERSHOW_GUIDE01            = "nevershow_guide01";
    public static final String BKPREF_NEVERSHOW_GUIDE02            = "nevershow_guide02";
    public static final String BKPREF_NEVERSHOW_GUIDE04            = "nevershow_guide04";
    public static final String BKPREF_NEVERSHOW_GUIDE05            = "nevershow_guide05";
    public static final String BKPREF_NEVERSHOW_GUIDE06            = "nevershow_guide06";
    public static final String BKPREF_NEVERSHOW_GUIDE07            = "nevershow_guide07";
    public static final String BKPREF_NEVERSHOW_GUIDE08            = "nevershow_guide08";
    public static final String BKPREF_NEVERSHOW_GUIDE09            = "nevershow_guide09";
    public static final String BKPREF_NEVERSHOW_POSESETTING        = "nevershow_pose";
    public static final String BKPREF_NEVERSHOW_REMOVE_PLAYBANNER  = "nevershow_playbanner";
    public static final String BKPREF_PLAY_OPTION                  = "play_option";
    public static final String BKPREF_RECLIMIT_NEVERSHOW           = "notice_reclimit_nevershow";
    public static final String BKPREF_REGIST                       = "is_regist";
    public static final String BKPREF_SETTINGS_GESTURE             = "setting_gesture%02d";
    public static final String BKPREF_SETTINGS_JOGSENSIBILITY      = "setting_jogsensibility";
    public static final String BKPREF_SETTINGS_PLAY_SEEKING        = "setting_playseeking";
    public static final String BKPREF_SETTINGS_RECORD              = "setting_record%02d";
    public static final String BKPREF_SETTINGS_VISIBLE             = "setting_visible%02d";
    public static final String BKPREF_SORTASC                      = "view_sortasc";
    public static final String BKPREF_SORTTYPE                     = "view_sortcolumn";
    public static final String BKPREF_STREAM_URL_OPEN_COUNT        = "streamurl_opencount";
    public static final String BKPREF_USERCLUB                     = "user_club";
    public static final String BKPREF_USEREMAIL                    = "user_email";
    public static final String BKPREF_USEREPURPOSE                 = "user_purpose";
    public static final String BKPREF_USERID                       = "user_id";
    public static final String BKPREF_USERID_TYPE                  = "user_id_type";
    public static final String BKPREF_USERISPRO                    = "user_isproplayer";
    public static final String BKPREF_USERNAME                     = "user_name";
    public static final String BKPREF_USERPHONE                    = "user_phone";
    public static final String BKPREF_USERRECOMM                   = "user_recomm";
    public static final String BKPREF_USERREGIST                   = "user_registinfo";
    public static final String BKPREF_USERREGIST_FIRSTTIME         = "user_registinfo_firsttime";
    public static final String BKPREF_VIEW_OPTION                  = "view_option";

    public static String NOTIFY_PUSH_INTENT_KEY = "notify_shortcut";
    public static int nDEBUG_CASHINFOTEST;

    // product ids registered at the store
    public static String[] strRegProductArray = new String[]{ "buypoint1", "buypoint2", "buypoint3", "buypoint4",
                                                         "lifetime", "posetrace",
                                                         "reg_no_banner_ad", "reg_protractor", "reg_text_effect", "reg_swing_trace",
                                                         "reg_no_watermark", "reg_unlimited_rectime", "reg_fhd_record",
                                                         "reg_download", "reg_ghostdownload", "reg_no_fileinfo_ad", "reg_no_reward_ad" };

    /**
     * Purpose ids, which are also store product ids. This list is passed to initBilling as the
     * second list. Together with strRegProductArray, it holds the keys that onResume sets to 0
     * each day. Ids such as download, buycontent, viewreward and reward_ads are in neither list,
     * so the daily reset does not touch them.
     */
    public static String[] strPurposeArray = new String[]{ "purchase",
                                                      "draw_protractor", "draw_text", "posetrace", "remove_watermark", "remove_rectime_limit",
                                                      "rec_fhd", "subscribe_m", "subscribe_y",
                                                      "subscribepro_m", "subscribepro_y", "lifetime" };

    /**
     * Feature flag keys read through isPurchaseReg. ITEM_PREG_NOFILEINFOAD and
     * ITEM_PREG_NO_FILEINFO_AD hold the same string, so both name one stored flag.
     */
    public static String ITEM_PREG_BANNER                  = "reg_no_banner_ad";
    public static String ITEM_PREG_DRAWPROTRACTOR          = "reg_protractor";
    public static String ITEM_PREG_DRAWTEXT                = "reg_text_effect";
    public static String ITEM_PREG_NOFILEINFOAD            = "reg_no_fileinfo_ad";
    public static String ITEM_PREG_NO_FILEINFO_AD          = "reg_no_fileinfo_ad";
    public static String ITEM_PREG_RECFHD                  = "reg_fhd_record";
    public static String ITEM_PREG_REMOVE_RECTIMELIMIT     = "reg_unlimited_rectime";
    public static String ITEM_PREG_REMOVE_REWARDADS        = "reg_no_reward_ad";
    public static String ITEM_PREG_REMOVE_WATERMARK        = "reg_no_watermark";
    public static String ITEM_PREG_SWINGTRACER             = "reg_swing_trace";
    public static String ITEM_PREG_USES_GHOSTPRODOWNLOAD   = "reg_ghostdownload";
    public static String ITEM_PREG_USES_PRODOWNLOAD        = "reg_download";

    /**
     * Ids that onPurchase compares with the first product id of each Purchase and that the dialogs
     * pass to reqBilling. The four buypoint ids are the cash packs whose amounts findCash looks
     * up.
     */
    public static String ITEM_PURPOSE_POINT01               = "buypoint1";
    public static String ITEM_PURPOSE_POINT02               = "buypoint2";
    public static String ITEM_PURPOSE_POINT03               = "buypoint3";
    public static String ITEM_PURPOSE_POINT04               = "buypoint4";
    public static String ITEM_PURPOSE_POINT_BUYCONTENT      = "buycontent";
    public static String ITEM_PURPOSE_POINT_REWARD          = "viewreward";
    public static String ITEM_PURPOSE_REMOVE_REWARD         = "reward_ads";
    public static String ITEM_PURPOSE_RECFHD                   = "rec_fhd";
    public static String ITEM_PURPOSE_REMOVE_WATERMARK         = "remove_watermark";
    public static String ITEM_PURPOSE_REMOVE_RECTIMELIMIT      = "remove_rectime_limit";
    public static String ITEM_PURPOSE_DRAWPROTRACTOR           = "draw_protractor";
    public static String ITEM_PURPOSE_DRAWTEXT                 = "draw_text";
    public static String ITEM_PURPOSE_SWINGTRACER              = "posetrace";
    public static String ITEM_PURPOSE_DOWNLOAD                 = "download";
    public static String ITEM_PURPOSE_NOADS                    = "purchase";
    public static String ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH    = "subscribe_m";
    public static String ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR     = "subscribe_y";
    public static String ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH      = "subscribepro_m";
    public static String ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR       = "subscribepro_y";
    public static String ITEM_PURPOSE_BUY_LIFETIME           = "lifetime";

    /**
     * Android ID captured in onCreate. getDeviceID returns it as it stands, so a call made before
     * onCreate gets the initial value.
     */
    String strDeviceID = "";
    public String getDeviceID(){
        return strDeviceID;
    }
    /**
     * One database helper shared by all instances and created by the first onCreate, so getDB
     * needs some BKBillingActivity to have been created first. getDB is synchronized on the class,
     * so concurrent callers get the writable database one at a time.
     */
    public static BKDB mDB_main = null;
    public static synchronized SQLiteDatabase getDB(){
        return mDB_main.getWritableDatabase();
    }

    // Google 의 Billing API
    public static BKBillTool2 mBiltools = null;
    /**
     * Handler that CheckRegAsyncTask uses to post the notice popup to the UI thread. While it is
     * null, the popup is skipped even when a new notice was stored.
     */
    protected Handler mParentHandler = null;

    /**
     * Stays true until the first CheckRegAsyncTask run of this instance passes its notice step, so
     * the notice popup can be posted at most once per activity instance.
     */
    boolean bFirstTimeRunning = true;
    boolean bProcess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database helper and billing tool are static and built only once. Later activities
        // reuse them.
        if( mDB_main == null )
            mDB_main = new BKDB( getBaseContext() );
        strDeviceID = BKTools.getAndroidID( this );

        if( mBiltools == null )
            mBiltools = new BKBillTool2();
        // Copies the fixed arrays into lists for initBilling, with the registration ids first and
        // the purpose ids second.
        List< String > reg_skulist = new ArrayList<>();
        for( String strReg : strRegProductArray )
            reg_skulist.add( strReg);
        List< String > purpose_skulist = new ArrayList<>();
        for( String strReg : strPurposeArray )
            purpose_skulist.add( strReg);

        // Runs for every new activity, even though the tool is shared, so that this instance and
        // its mPurchaseListener are the ones registered with the billing client.
        mBiltools.initBilling(this, mPurchaseListener, reg_skulist, purpose_skulist );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before anything else because isPurchaseReg and setPurchaseReg read preferences
        // through this field, and the flag resets below depend on it.
        MainActivity.mForgroundActivity = this;

        Date currentTime = Calendar.getInstance().getTime();
        // Today's date as a day, month-abbreviation and year string. It is only compared for
        // equality with the stored value. The month text follows the default locale, so a change
        // of locale also counts as a new day.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
        String strNow = sdf.format(currentTime);

        String strLastRegDate = MainActivity.getPrefString(BKPREF_LAST_REGIST_DATE);
        // 오늘 아직 검증하지 않았으면 구매 정보를 초기화하고 다시 확인한다.
        if( MainActivity.CHECKED_DEVICE_INFO == false || strLastRegDate == null || strLastRegDate.length() < 1 || (strLastRegDate != null && strLastRegDate.equals(strNow) == false) ) {

            // The refresh block runs when CHECKED_DEVICE_INFO is false, when no date is stored, or
            // when the stored date differs from today. After this, later resumes on the same day
            // take the else branch.
            if( MainActivity.CHECKED_DEVICE_INFO == false ){
                MainActivity.CHECKED_DEVICE_INFO = true;
            }

            // The date is stored before the flags are cleared, so the block runs again only on a
            // new day or after CHECKED_DEVICE_INFO is reset.
            MainActivity.setPrefString(BKPREF_LAST_REGIST_DATE, strNow);

            // Every listed product and purpose flag becomes 0, which isPurchaseReg reads as not
            // registered, the same as a missing key. Features stay off until onPurchase or
            // CheckRegAsyncTask sets them again.
            for (String strReg : strRegProductArray) {
                setPurchaseReg(strReg, 0);
            }
            for (String strPur : strPurposeArray) {
                setPurchaseReg(strPur, 0);
            }
            //--------------------------------------------------------------------------
            //  F C M 설정하기
            //--------------------------------------------------------------------------
            Log.d(TAG, "COMM,FCM,  FCM TOKEN date:" + strNow);
            // The token fetch is asynchronous. The login check is started inside its completion
            // callback, after the token has been saved on success.
            FirebaseMessaging firebaseMessage = FirebaseMessaging.getInstance();
            try {
                firebaseMessage.getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "COMM,FCM,  Fetching FCM registration token failed", task.getException());

                                } else {
                                    // Get new FCM registration token
                                    String token = task.getResult();
                                    MainActivity.setPrefString(BKPREF_FCM_TOKEN_STRING, token);

                                    Log.d(TAG, "COMM,FCM,  FCM TOKEN received");
                                }

                                // Runs on both success and failure, so a failed token fetch still
                                // starts the login check.
                                new BKLoginFragment.CheckLoginTask(getBaseContext() , null, null).start();
                            }
                        });

                // FCM 다국어 처리.
                firebaseMessage.unsubscribeFromTopic("cctv_notice_" + "ko");
                // Leaves the ko, en and jp notice topics, then joins the topic named by
                // R.string.lang_name, for example cctv_notice_en when lang_name is en. Any
                // exception in this block is swallowed.
                firebaseMessage.unsubscribeFromTopic("cctv_notice_" + "en");
                firebaseMessage.unsubscribeFromTopic("cctv_notice_" + "jp");

                String TOPIC_NAME = "cctv_notice_" + MainActivity.g_main.getString(R.string.lang_name);
                Log.d(TAG, "subscribeToTopic :" + TOPIC_NAME);
                firebaseMessage.subscribeToTopic(TOPIC_NAME)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });
            } catch (Exception e) {
            }
        }else if( getClass() == MainActivity.class ) {
            // On a day that has already been checked, the login check restarts on resume only when
            // this instance's class is exactly MainActivity. Other subclasses do nothing here.
            new BKLoginFragment.CheckLoginTask( getBaseContext() , null, null).start();
        }

        Log.d(TAG, "BKBilling onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Thin wrapper that reports whether the given flag is stored as 1, by delegating to
     * MainActivity.isPurchaseReg.
     */
    public static boolean isCanUses(String strItemType){
        if( MainActivity.isPurchaseReg(strItemType) )
            return true;
        return false;
    }

    /**
     * ITEM_PURPOSE_CHK_STRING caches the last decoded device-info reply. ITEM_LAST_PURCHASE_INFO
     * holds the bitmask written by onPurchase. BKPREF_SUBSCRIBE_LAST holds the product id of the
     * latest purchase the server update step reached.
     */
    public static final String ITEM_PURPOSE_CHK_STRING         = "check_regstrings";
    public static String ITEM_LAST_PURCHASE_INFO         = "last_purchaseinfo_value";
    public static final String BKPREF_SUBSCRIBE_LAST     = "subscribeid_last";
    /**
     * Switch read by onPurchase. When true, every purchased product takes the bDelete branch, and
     * lifetime and posetrace go to reqBillingConsume_1 instead of reqBillingConsume_2. It starts
     * false.
     */
    public static boolean USING_ALWAY_CLEAR_PURPOSE;
    /**
     * Store listener given to initBilling. It forwards the response code and purchase list to
     * onPurchase, which uses the code only in its log lines.
     */
    PurchasesUpdatedListener mPurchaseListener =
        new PurchasesUpdatedListener() {
          @Override
          public void  onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

              // A null result or null list returns before logging, so such callbacks are dropped
              // silently.
              if( billingResult == null || purchases == null ) {
                  return;
              }

              Log.e(TAG, "onPurchasesUpdated pre(thread) : " + billingResult.getResponseCode() + ",  " + purchases.size() );
              onPurchase( billingResult.getResponseCode(), purchases);
              Log.e(TAG, "onPurchasesUpdated end(thread) : " + billingResult.getResponseCode() + ",  " + purchases.size() );
          }
    };


    //------------------------------------------------------------------------------
    //  결제 결과 처리 : 아이템 등록, 소모 처리, 서버에 캐쉬 정보 전송
    //------------------------------------------------------------------------------
    public void onPurchase( int responseCode, List<Purchase> purchases ) {
        // A null list is ignored. An empty list still clears BKPREF_SUBSCRIBE_LAST and rewrites
        // the bitmask from the stored flags.
        if( purchases == null )
            return;

        Log.d(TAG, "onPurchase  clear BKPREF_SUBSCRIBE_LAST");
        // Cleared first. The callback below writes it again only after a reqBillingConsume call
        // reports OK, so CheckCashTask sends an empty subscription value while those calls are
        // pending.
        MainActivity.setPrefString(BKPREF_SUBSCRIBE_LAST, "");

        // 소모/확인 완료 후 서버에 구매 정보 전송
        final BKBillTool2.BKBillResponseListener billingItemConsumptionListener = new BKBillTool2.BKBillResponseListener() {
            @Override
            public void onResponse(BillingResult billingResult, final Purchase purchase ) {

                if( billingResult != null &&  billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ){
                    return;
                }

                // The server update runs on its own thread, not on the thread that delivered the
                // consume callback.
                new Thread() {
                    @Override
                    public void run() {

                        // Only the first product id of the purchase is used. It is stored as
                        // BKPREF_SUBSCRIBE_LAST even when it is a cash pack rather than a
                        // subscription.
                        String product = purchase.getSkus().get(0);
                        MainActivity.setPrefString(BKPREF_SUBSCRIBE_LAST, product);
                        Log.d(TAG, "onPurchase  set BKPREF_SUBSCRIBE_LAST :" + purchase.getSkus());

                        Map<String, String> mapParams = new HashMap<String, String>();

                        final String CASH_KEY_NAME = "cash";
                        // The cash amount comes from the server product table in
                        // MainActivity.mProductInfo. If that table is not loaded or does not list
                        // the id, 0 is sent. Example: buypoint2 listed with cash 500 sends
                        // cash=500.
                        String strCash = String.valueOf( findCash(product) );
                        mapParams.put( CASH_KEY_NAME, strCash );
                        mapParams.put( "product", product );
                        mapParams.put( "product_token", purchase.getPurchaseToken());
                        mapParams.put("product_id", purchase.getOrderId());

                        // The parameters are wrapped by makeAuthInfo, encoded by makeAuthString
                        // and posted as the single authinfo field. The reply is decoded by
                        // makeAuthResult before JSON parsing. CheckRegAsyncTask and CheckCashTask
                        // use the same pattern.
                        String strAuthInfo = BKURLTools.makeAuthInfo( BKBillingActivity.this, mapParams );
                        String strEncAuthinfo = BKTools.makeAuthString(getBaseContext(), strAuthInfo);

                        String strURL = "https://app-server.example/player/users/user_cash_update.php";
                        String strResult = BKTools.requestURL(strURL, "authinfo=" + strEncAuthinfo);
                        Log.d(TAG, "LOG onPurchasesUpdated: strResult :" + strResult);

                        String strJson = BKTools.makeAuthResult( strResult );
                        BKProductInfo info = BKTools.parseJson(strJson, BKProductInfo.class );
                        // Only a reply that parses and has ret 0 sends message 607 to the main
                        // handler. Any other reply is ignored after the log line.
                        if( info!= null && info.ret == 0 ){
                            MainActivity.g_main.mHandler.sendEmptyMessage(607);
                        }
                    }
                }.start();
            }
        };

        // This first pass only logs each purchase, pending ones included.
        for( Purchase esk : purchases )
        {
            Log.e(TAG, "onPurchase : " + responseCode +",  " + esk.getSkus() + ",  " + esk.getPurchaseState());
        }

        for( Purchase esk : purchases )
        {
            // A purchase that is not PURCHASED is skipped completely: no flag, no consume call and
            // no server update.
            if( esk.getPurchaseState() != Purchase.PurchaseState.PURCHASED )
                continue;

            String str = esk.getSkus().get(0);
            // 구독은 하나만 유지 : 새 구독 등록 전에 모든 구독 정보를 지운다.
            if( str.equals(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) || str.equals(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
                    str.equals(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || str.equals(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) ){
                // Example: with subscribe_m stored as 1, a new subscribepro_y purchase clears all
                // four subscription flags here. The next statement then leaves only subscribepro_y
                // at 1, which changes which feature group is enabled below.
                setPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH, 0);
                setPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR, 0);
                setPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH, 0);
                setPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR, 0);
            }

            // Purchase.PurchaseState.PURCHASED is 1 in the billing library, which is the value
            // isPurchaseReg treats as registered.
            setPurchaseReg(str, Purchase.PurchaseState.PURCHASED);

            // bDelete chooses the branch. The buypoint packs, lifetime, posetrace and viewreward
            // always set it. Other products set it only through USING_ALWAY_CLEAR_PURPOSE.
            boolean bDelete = USING_ALWAY_CLEAR_PURPOSE;
            if( str.equals(ITEM_PURPOSE_POINT01) || str.equals(ITEM_PURPOSE_POINT02) ||
                    str.equals(ITEM_PURPOSE_POINT03) || str.equals(ITEM_PURPOSE_POINT04) ||
                    str.equals( ITEM_PURPOSE_BUY_LIFETIME) || str.equals( ITEM_PURPOSE_SWINGTRACER) || str.equals( ITEM_PURPOSE_POINT_REWARD) ) {
                bDelete = true;
            }
            if( bDelete ) {
                Log.d(TAG, " onPurchasesUpdated  reqBillingConsume  type:" + str + ", state:" + esk.getPurchaseState());

                // Cash packs always go through reqBillingConsume_1, whatever the switch says.
                if (str.equals(ITEM_PURPOSE_POINT01) || str.equals(ITEM_PURPOSE_POINT02) ||
                        str.equals(ITEM_PURPOSE_POINT03) || str.equals(ITEM_PURPOSE_POINT04)) {
                    mBiltools.reqBillingConsume_1( esk, billingItemConsumptionListener );
                    continue;
                }
                // Lifetime uses reqBillingConsume_1 when USING_ALWAY_CLEAR_PURPOSE is true and
                // reqBillingConsume_2 otherwise. The mBiltools null check is made only in this
                // branch and the posetrace branch.
                if( str.equals(ITEM_PURPOSE_BUY_LIFETIME) && mBiltools != null ){
                     if (USING_ALWAY_CLEAR_PURPOSE){
                        mBiltools.reqBillingConsume_1( esk, billingItemConsumptionListener );
                    }else {
                        mBiltools.reqBillingConsume_2( esk, billingItemConsumptionListener );
                    }
                        continue;

                }
                // Posetrace follows the same switch rule as lifetime.
                if( str.equals(ITEM_PURPOSE_SWINGTRACER ) && mBiltools != null ) {
                    if (USING_ALWAY_CLEAR_PURPOSE){
                        mBiltools.reqBillingConsume_1( esk, billingItemConsumptionListener );
                    }else {
                        mBiltools.reqBillingConsume_2( esk, billingItemConsumptionListener );
                    }
                }

            }else{
                // Products outside the bDelete set go through reqBillingConsume_2. With the switch
                // off, this covers subscriptions and the reg_ feature items.
                mBiltools.reqBillingConsume_2( esk, billingItemConsumptionListener );
            }

        }

        // 구독/평생 구매 시 포함된 기능 활성화
        if( isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) || isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
                isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) || isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) ){

            // This step reads the stored flags, not just this batch, so any stored subscription or
            // lifetime flag turns the six base features on again on every call. These flags are
            // only ever set to 1 here, never cleared.
            setPurchaseReg(ITEM_PREG_BANNER, 1);
            setPurchaseReg(ITEM_PREG_REMOVE_WATERMARK, 1);
            setPurchaseReg(ITEM_PREG_RECFHD, 1);
            setPurchaseReg(ITEM_PREG_REMOVE_RECTIMELIMIT, 1);
            setPurchaseReg(ITEM_PREG_DRAWPROTRACTOR, 1);
            setPurchaseReg(ITEM_PREG_DRAWTEXT, 1);


            // Pro subscriptions and lifetime add four more features, and a mania subscription
            // alone does not. Example: with only subscribe_y stored, banner removal, watermark
            // removal, FHD recording, unlimited recording time, protractor and text are enabled,
            // but swing trace, downloads and reward-ad removal are not.
            if( isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) || isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) ){
                setPurchaseReg(ITEM_PREG_SWINGTRACER, 1);
                setPurchaseReg(ITEM_PREG_USES_PRODOWNLOAD, 1);
                setPurchaseReg(ITEM_PREG_USES_GHOSTPRODOWNLOAD, 1);
                setPurchaseReg(ITEM_PREG_REMOVE_REWARDADS, 1);
            }
        }

        // 구매 상태 비트값 저장
        int purchase_value = 0;
        // Builds the bitmask from the purpose flags. Example: with only subscribe_y and lifetime
        // registered, it gives 0x0400 + 0x2000 = 0x2400, which is 9216. The bits 0x0020 to 0x0100
        // are not assigned here.
        purchase_value += isPurchaseReg( ITEM_PURPOSE_NOADS)               ? 0x0001 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_NOADS)                ? 0x0002 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_DRAWPROTRACTOR)             ? 0x0004 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_DRAWTEXT)                   ? 0x0008 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_SWINGTRACER)                ? 0x0010 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH)      ? 0x0200 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR)       ? 0x0400 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH)        ? 0x0800 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR)         ? 0x1000 : 0;
        purchase_value += isPurchaseReg( ITEM_PURPOSE_BUY_LIFETIME)               ? 0x2000 : 0;

        // Stored as an int. getPurchaseValue falls back to 0 when nothing has been stored yet.
        MainActivity.setPref( ITEM_LAST_PURCHASE_INFO, purchase_value );
        Log.d(TAG, "onPurchasesUpdated  update PurchaseValue:" + purchase_value);

        // Message 100 goes out only when the main activity and its handler exist. The end of
        // CheckRegAsyncTask uses the same guard.
        if( MainActivity.g_main != null && MainActivity.g_main.mHandler != null )
            MainActivity.g_main.mHandler.sendEmptyMessage(100);

    }

    /**
     * Returns bShowListBanner only when none of purchase, the four subscriptions, lifetime or
     * reg_no_banner_ad is registered. Any one of them forces false. bShowPlayerBanner appears in
     * the log but plays no part in the result.
     */
    public boolean isBannerShow(){
        Log.d(TAG, "REG,PURCHA,  PREG_BANNER:" + MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PREG_BANNER ) +
                                                ",  bShowListBanner:" + MainActivity.bShowListBanner + ",  bShowPlayerBanner:" + MainActivity.bShowPlayerBanner);
        if( !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_NOADS) &&
                !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) && !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) &&
                !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) && !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) &&
                !MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PURPOSE_BUY_LIFETIME) &&
                    MainActivity.isPurchaseReg( BKBillingActivity.ITEM_PREG_BANNER ) == false ){
           return MainActivity.bShowListBanner;
        }

        return false;

    }

    public void bannerAd( AdView adView ){
        // A null view or a missing main activity returns without changing visibility. Work on each
        // AdView is serialized by locking on the view, and the software layer type is set before
        // either branch. Only the visible branch asks MainActivity.bannerLoad to load an ad.
        if( adView == null || MainActivity.g_main == null ) return;

        synchronized (adView) {
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (isBannerShow() == false) {
                Log.d(TAG, "REG,PURCHA, Banner GONE");
                adView.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "REG,PURCHA, Banner VISIBLE");
                adView.setVisibility(View.VISIBLE);
                MainActivity.bannerLoad(adView);
            }
        }
    }

    //---------------------------------------------------------------
    // 배너 오늘 가리기
    //---------------------------------------------------------------
    public static final String BKPREF_PLAYBANNER_HIDE_DATE = "hide_playbanner_date2";
    /**
     * Stores the given time as the start of the hide window. It is later compared with
     * System.currentTimeMillis, so it must be in milliseconds. CheckRegAsyncTask then reruns, so
     * the banner flags are recomputed at once with the 24-hour window applied.
     */
    public void run_hidebanner_today( long nCurrent ){
        MainActivity.setPref(BKPREF_PLAYBANNER_HIDE_DATE, nCurrent);
        new CheckRegAsyncTask().start();
    }

    //------------------------------------------------------------------------------------------------------
    //  서버에서 기기/구매 정보를 받아 배너, 이벤트, 기능 등록 상태를 갱신한다.
    //------------------------------------------------------------------------------------------------------
    public class CheckRegAsyncTask extends Thread {
        @Override
        public void run() {

            // Both strings stay empty when CHECKED_DEVICE_INFO is already true. The request is
            // then skipped and the code falls through to the cached reply.
            String strResultOrg ="";
            String strResult = "";
            // The server is asked only while CHECKED_DEVICE_INFO is false. The request sends the
            // stored FCM token and the last purchase bitmask.
            if( MainActivity.CHECKED_DEVICE_INFO == false ) {
                Map<String, String> mapParams = new HashMap<String, String>();

                mapParams.put( "push_token", MainActivity.getPrefString(BKPREF_FCM_TOKEN_STRING));
                mapParams.put( "purchase", Integer.toString(getPurchaseValue()) );

                String strAuthInfo = BKURLTools.makeAuthInfo( BKBillingActivity.this, mapParams );

                Log.d(TAG, "LOG : purchase:" + getPurchaseValue()) ;
                String strEncAuthinfo = BKTools.makeAuthString(getBaseContext(), strAuthInfo);

                String strURL = "https://app-server.example/player/get_device_info3.php";
                strResultOrg = BKTools.requestURL(strURL, "authinfo=" + strEncAuthinfo);
                strResult = BKTools.makeAuthResult(strResultOrg);
                Log.d(TAG, "LOG : strResultOrg:" + strResultOrg);
            }

            // 결과가 없으면 마지막으로 저장된 값을 사용
            if( strResult.length() < 1  )
                strResult = MainActivity.getPrefString( ITEM_PURPOSE_CHK_STRING );

            else {
                // A non-empty decoded reply marks the device as checked and becomes the new cache.
                // An empty one, from a failed or skipped request, is replaced by the cached reply.
                MainActivity.CHECKED_DEVICE_INFO = true;
                MainActivity.setPrefString( ITEM_PURPOSE_CHK_STRING, strResult );
            }
            // The parsed result replaces MainActivity.mDeviceInfo. If parsing yields null, every
            // block below that needs device info is skipped and the defaults set next stay in
            // force.
            MainActivity.mDeviceInfo = BKTools.parseJson( strResult, BKDeviceInfo.class );

            // Defaults applied before the reply: no event items, player banner off and list banner
            // on. The single event entry uses type 2 and rec_key 0.
            MainActivity.mDataEventitem.clear();
            BKTools.BKMetaData item = new BKTools.BKMetaData();
            item.type = 2;
            item.rec_key = 0;
            MainActivity.bShowPlayerBanner = false;

            // The list banner is never set from the reply. It is turned off only by the hide-today
            // window below.
            MainActivity.bShowListBanner = true;

            if( MainActivity.mDeviceInfo != null ) {
                String strTitle = MainActivity.mDeviceInfo.eventitem_main_title;
                if( strTitle != null && strTitle.length() > 0 )
                    item.strFolder = strTitle;
                strTitle = MainActivity.mDeviceInfo.eventitem_sub_title;
                if( strTitle != null && strTitle.length() > 0 )
                    item.strSubFolder = strTitle;
                strTitle = MainActivity.mDeviceInfo.eventitem_thumb;
                if( strTitle != null && strTitle.length() > 0 )
                    item.strThumb = strTitle;


                strTitle = MainActivity.mDeviceInfo.eventitem_url;
                // Titles and thumbnail are copied only when non-empty. The entry itself is added
                // only when eventitem_url is non-empty.
                if( strTitle != null && strTitle.length() > 0 ) {
                    item.strFilename = strTitle;
                    MainActivity.mDataEventitem.add(item);
                }

                // A uses_eventitem value of "0" removes the entry again, even when a URL was
                // given.
                if (MainActivity.mDeviceInfo.uses_eventitem != null && MainActivity.mDeviceInfo.uses_eventitem.equals("0"))
                    MainActivity.mDataEventitem.clear();

                // The player banner is shown when uses_video_banner is missing or holds any value
                // other than 0.
                if (MainActivity.mDeviceInfo.uses_video_banner != null && MainActivity.mDeviceInfo.uses_video_banner == 0) {
                    MainActivity.bShowPlayerBanner = false;
                } else
                    MainActivity.bShowPlayerBanner = true;
            }

            //-------------------------------------------------------------
            // 오늘 가리기 설정 후 하루 동안 배너 숨김
            //-------------------------------------------------------------
            long nHideToday = MainActivity.getPref( BKPREF_PLAYBANNER_HIDE_DATE, -1L );
            Log.d(TAG, "BKPREF_PLAYBANNER_HIDE_DATE :" + nHideToday + ", " + System.currentTimeMillis() + ",  Diff:" + (System.currentTimeMillis() - nHideToday) + ",  banner:" + (Math.abs(System.currentTimeMillis() - nHideToday) < 86400000L));
            // A stored time within 24 hours (86400000 ms) of now, in either direction, turns both
            // banners off. Example: hidden at time T, a check at T+23h keeps them hidden, and a
            // check at T+25h restores the server values. The default -1 never matches because of
            // the > 0 test.
            if( nHideToday > 0 && Math.abs(System.currentTimeMillis() - nHideToday) < 86400000L) {
                MainActivity.bShowPlayerBanner = false;
                MainActivity.bShowListBanner = false;
            }

            //-------------------------------------
            // Notice Table
            //-------------------------------------
            boolean bNotice = false;
            if( MainActivity.mDeviceInfo != null ) {
                // A notice is raised only when uses_eventitem is present, uses_eventlink is 1, and
                // eventlink_id is non-empty and differs from BKPREF_EVENT_LINK_LASTREAD. In that
                // case the id, URL and link are stored, with a null URL or link stored as an empty
                // string. BKPREF_EVENT_LINK_LASTREAD is not updated here.
                if( MainActivity.mDeviceInfo.uses_eventitem != null && MainActivity.mDeviceInfo.uses_eventlink != null && MainActivity.mDeviceInfo.uses_eventlink == 1 ){
                    String strId = MainActivity.mDeviceInfo.eventlink_id;
                    if( strId != null && strId.length() > 0 ) {
                        String strOldId = MainActivity.getPrefString( BKPREF_EVENT_LINK_LASTREAD );
                        if( strOldId.equals(strId) == false  ){

                            MainActivity.setPrefString( BKPREF_EVENT_LINK_ID, strId );
                            String strURL = MainActivity.mDeviceInfo.eventlink_url;
                            if( strURL == null || strURL.length() < 1 )
                                strURL = "";
                            MainActivity.setPrefString( BKPREF_EVENT_LINK_URL, strURL );
                            String strLink = MainActivity.mDeviceInfo.eventlink_link;
                            if( strLink == null || strLink.length() < 1 )
                                strLink = "";
                            MainActivity.setPrefString( BKPREF_EVENT_LINK_LINK, strLink );
                            bNotice = true;
                        }
                    }
                }
            }

            // bFirstTimeRunning is cleared on the first run even when no notice was found. A
            // notice found by a later run of the same instance is still stored, but no popup is
            // posted.
            if( bFirstTimeRunning ){
                if( bNotice && mParentHandler != null ) {
                    mParentHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler's thread and shows the popup on whatever
                            // activity is in front at that moment, not necessarily this one.
                            MainActivity.popup_notice(MainActivity.mForgroundActivity);
                        }
                    });
                }
                bFirstTimeRunning = false;
            }

            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            // add feature_info Start
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            if( MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.feature_info != null ){

                // Each feature_info entry that BKTools.checkExpireDate accepts sets its flag to 1.
                // Nothing is cleared here, so server grants only add to what onPurchase set after
                // the daily reset.
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.no_banner_ad) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_BANNER, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.protractor) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_DRAWPROTRACTOR, 1);
                }

                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.text_effect) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_DRAWTEXT, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.no_watermark) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_WATERMARK, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.unlimited_rectime) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_RECTIMELIMIT, 1);
                }

                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.fhd_record) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_RECFHD, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.swing_trace) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_SWINGTRACER, 1);
                }

                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.no_fileinfo_ad) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.no_reward_ad) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_REMOVE_REWARDADS, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.download) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_USES_PRODOWNLOAD, 1);
                }
                if( BKTools.checkExpireDate( MainActivity.mDeviceInfo.feature_info.ghost_download) ){
                    setPurchaseReg(BKBillingActivity.ITEM_PREG_USES_GHOSTPRODOWNLOAD, 1);
                }
            }
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            // add feature_info End
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------

            if( MainActivity.g_main != null && MainActivity.g_main.mHandler != null )
                MainActivity.g_main.mHandler.sendEmptyMessage(100);

        }
    };

    //---------------------------------------------------------------------------------------------------------+
    //  구매 등록 정보 조회
    //---------------------------------------------------------------------------------------------------------+
    static public boolean isPurchaseReg(String strItemType){
        // Returns false without reading preferences while MainActivity.g_main is null. Preferences
        // are reached through mForgroundActivity, which onResume sets. An empty key is read as
        // BKPREF_REGIST. A missing key reads as 2 and a stored 0 also gives false; only a stored 1
        // counts as registered.
        if( MainActivity.g_main == null ) return false;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mForgroundActivity);
        if( strItemType.length() < 1 )
            strItemType = BKPREF_REGIST;
        int nValue = settings.getInt(strItemType, 2 );
        // When the argument is the ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH reference itself and
        // BKCore.bSuperAccept is set, the result is true whatever is stored.
        if(   ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH == strItemType && BKCore.bSuperAccept )
            return true;
        return nValue == 1;
    }

    static public void setPurchaseReg(String strItemType, int nItemvalue){
        // Uses the same g_main guard and empty-key rule as isPurchaseReg, so a write made before
        // the main activity exists is dropped. apply updates the in-memory preferences at once and
        // writes to disk in the background, so the next isPurchaseReg sees the new value
        // immediately.
        if( MainActivity.g_main == null ) return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mForgroundActivity);
        SharedPreferences.Editor editor = settings.edit();
        if( strItemType.length() < 1 )
            strItemType = BKPREF_REGIST;
        editor.putInt( strItemType, nItemvalue);
        editor.apply();
    }

    static public int getPurchaseValue(){
        // Returns the bitmask last stored by onPurchase, or 0 before the first one.
        return MainActivity.getPref(ITEM_LAST_PURCHASE_INFO, 0 );
    }

    public static void CancPrice( String strBKPoint, final String strSubscribe ){
    }

    static public void popup_buyitem(final String strItemPurpose, final String strDescription, final int resImage ){

        // Built on BKVideoActivity.pMain, which is used before any null check and so must be set
        // when this is called. The purpose id is passed on so that the subscription dialog can
        // hide the tier that does not apply.
        AlertDialog.Builder builder = new AlertDialog.Builder( BKVideoActivity.pMain );
        builder.setTitle(BKVideoActivity.pMain.getString(R.string.title_buycomplete));

        LayoutInflater inflater = (LayoutInflater)BKVideoActivity.pMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = inflater.inflate(R.layout.popup_buyitem, null);

        ImageView imgHit = (ImageView)dialogview.findViewById(R.id.imageView);
        imgHit.setImageResource( resImage );
        TextView tdesc = (TextView) dialogview.findViewById( R.id.txtDescription );

        tdesc.setText( strDescription );

        builder.setView(dialogview);

        builder.setNegativeButton( BKVideoActivity.pMain.getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                } );

        builder.setPositiveButton( BKVideoActivity.pMain.getString(R.string.title_buycomplete),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if( BKVideoActivity.pMain != null && MainActivity.g_main != null ){
                                // Opens the subscription chooser with MainActivity.mBiltools. Any
                                // exception is swallowed, so a failure simply leaves no second
                                // dialog.
                                popup_buysubscribe(BKVideoActivity.pMain, MainActivity.mBiltools, strItemPurpose );
                            }
                        }catch (Exception e ){}
                    }
                } );

        AlertDialog buyalert = builder.create();
        buyalert.show();

    }

    /**
     * Subscription chooser. Both radio-group panels and the second tier start hidden. Pressing a
     * tier's select button hides the other tiers and shows that tier's group and buy button. Each
     * buy button maps the checked radio to a subs product, and with nothing checked the dialog
     * just closes.
     */
    static public void popup_buysubscribe(final BKBillingActivity p, final BKBillTool2 mBiltools, final String strItemPurpose ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( p );

        LayoutInflater inflater = (LayoutInflater)p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = inflater.inflate(R.layout.popup_buysubscribe, null);

        builder.setView(dialogview);
        final AlertDialog buyalert = builder.create();

        dialogview.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyalert.dismiss();
            }
        });

        dialogview.findViewById(R.id.btnselect_price1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing tier 1 collapses tiers 2 and 3 and swaps the select button and its
                // preview panel for the radio group.
                dialogview.findViewById(R.id.layBuysub02).setVisibility(View.GONE);
                dialogview.findViewById(R.id.layBuysub03).setVisibility(View.GONE);

                dialogview.findViewById(R.id.btnselect_price1).setVisibility(View.GONE);
                dialogview.findViewById(R.id.layBuysubgroup1_pre).setVisibility(View.GONE);

                dialogview.findViewById(R.id.layBuysubgroup1).setVisibility(View.VISIBLE);
            }
        });

        dialogview.findViewById(R.id.btnselect_price2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogview.findViewById(R.id.layBuysub01).setVisibility(View.GONE);
                dialogview.findViewById(R.id.layBuysub03).setVisibility(View.GONE);

                dialogview.findViewById(R.id.btnselect_price2).setVisibility(View.GONE);
                dialogview.findViewById(R.id.layBuysubgroup2_pre).setVisibility(View.GONE);

                dialogview.findViewById(R.id.layBuysubgroup2).setVisibility(View.VISIBLE);
            }
        });
        dialogview.findViewById(R.id.btnselect_price3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "BKBill inapp : ");
                // Lifetime is bought as a one-time inapp product, not as a subscription.
                mBiltools.reqBilling( "inapp", ITEM_PURPOSE_BUY_LIFETIME );
                buyalert.dismiss();
            }
        });

        dialogview.findViewById(R.id.btnsubscribe1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup chkGroup = (RadioGroup)dialogview.findViewById( R.id.chkPrice1 );

                // getCheckedRadioButtonId matches no case when nothing is checked, so no billing
                // starts, but the dialog is still dismissed.
                switch (chkGroup.getCheckedRadioButtonId()){
                    case R.id.chkPrice11:{
                        mBiltools.reqBilling( "subs", ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH );
                    }
                    break;
                    case R.id.chkPrice12:{
                        mBiltools.reqBilling( "subs", ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR );
                    }
                    break;
                    default:
                        break;
                }
                buyalert.dismiss();
            }
        });
        dialogview.findViewById(R.id.btnsubscribe2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup chkGroup = (RadioGroup)dialogview.findViewById( R.id.chkPrice2 );

                switch (chkGroup.getCheckedRadioButtonId()){
                    case R.id.chkPrice21:{
                        mBiltools.reqBilling( "subs", ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH );
                    }
                    break;
                    case R.id.chkPrice22:{
                        mBiltools.reqBilling( "subs", ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR );
                    }
                    break;
                    default:
                        break;
                }
                buyalert.dismiss();
            }
        });

        dialogview.findViewById(R.id.layBuysubgroup1).setVisibility(View.GONE);
        dialogview.findViewById(R.id.layBuysubgroup2).setVisibility(View.GONE);
        dialogview.findViewById(R.id.layBuysub02).setVisibility(View.GONE);
        // Posetrace and download are enabled by onPurchase only for pro subscriptions and
        // lifetime, so the mania tier's select button is hidden for these purposes.
        if( strItemPurpose.equals( ITEM_PURPOSE_SWINGTRACER ) || strItemPurpose.equals( ITEM_PURPOSE_DOWNLOAD ) ){
            dialogview.findViewById(R.id.btnselect_price1).setVisibility(View.GONE);
        }

        // 1. Items Object List 생성 & 로딩
        long monthicro = 0;
        // Monthly prices in micros are kept so the yearly entry can show its saving. Both start at
        // 0, so the discount needs the monthly entry to appear earlier in mListSKUDetails than the
        // yearly one.
        long proicro = 0;
        float  price_train = 0;
        for( SkuDetails skuDetail : mBiltools.mListSKUDetails ){

            Log.d(TAG, " SkuDetails:" + skuDetail.getOriginalJson());
            if( skuDetail.getSku().equals( ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH ) )
            {
                BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice11 );
                brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle), p.getColor(R.color.colorFocus) );
                brbutton.setString("", skuDetail.getPrice(), p.getString(R.string.title_price_range1));

                monthicro = skuDetail.getPriceAmountMicros();
            }else if( skuDetail.getSku().equals( ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR ) )
            {
                BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice12 );
                brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle), p.getColor(R.color.colorFocus) );
                // 월 구독 12개월 대비 할인율
                price_train = ((float) skuDetail.getPriceAmountMicros() / (monthicro*12))*100;
                // Example: a monthly price of 10,000,000 micros and a yearly price of 96,000,000
                // micros give 96e6 / 120e6 * 100 = 80, then 100 - 80 = 20, shown as "20% Off". The
                // int cast truncates, so 20.7 shows as 20.
                price_train = ( 100 - price_train );
                int n_train = (int)price_train;
                brbutton.setString( String.format( "%d%% Off", n_train), skuDetail.getPrice(), p.getString(R.string.title_price_range2));
            }else if( skuDetail.getSku().equals( ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH ) )
            {
                BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice21 );
                brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle), p.getColor(R.color.colorFocus) );
                brbutton.setString("", skuDetail.getPrice(), p.getString(R.string.title_price_range1));

                proicro = skuDetail.getPriceAmountMicros();
            }else if( skuDetail.getSku().equals( ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR ) )
            {
                BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice22 );
                brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle), p.getColor(R.color.colorFocus) );
                // The same discount formula for the pro tier, using the monthly pro price saved in
                // proicro.
                price_train = ((float) skuDetail.getPriceAmountMicros() / (proicro*12))*100;
                price_train = ( 100 - price_train );
                int n_train = (int)price_train;
                brbutton.setString( String.format( "%d%% Off", n_train), skuDetail.getPrice(), p.getString(R.string.title_price_range2));
            }

        }

        if( MainActivity.isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) ){
            dialogview.findViewById(R.id.layBuysub03).setVisibility(View.GONE);
        }

        dialogview.findViewById(R.id.layBuysub03).setVisibility(View.GONE);

        buyalert.show();
    }

    // 2. Cash information checking
    static public void popup_buyitem(final Context p, final BKBillTool2 mBills ){
        // Cash pack dialog. Its four radio buttons sit in two RadioGroups. The dialog is shown
        // only when mProductInfo and its cashproduct list are loaded, so CheckCashTask must have
        // succeeded first; otherwise nothing appears.
        AlertDialog.Builder builder = new AlertDialog.Builder( p );

        LayoutInflater inflater = (LayoutInflater)p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = inflater.inflate(R.layout.popup_buypointitems, null);

        builder.setView(dialogview);
        final AlertDialog buyalert = builder.create();

        dialogview.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyalert.dismiss();
            }
        });

        // 두 라디오 그룹 중 하나만 선택되도록 한다.
        View.OnClickListener rb_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RadioGroup chkGroup1 = (RadioGroup)dialogview.findViewById( R.id.chkPrice1 );
                RadioGroup chkGroup2 = (RadioGroup)dialogview.findViewById( R.id.chkPrice2 );

                Log.d(TAG, "onClick  :" + view.getId());
                // A RadioGroup only clears its own buttons, so a click in one group clears the
                // other. This keeps a single pack checked across both groups.
                switch (view.getId()){
                    case R.id.chkPrice11:
                    case R.id.chkPrice12:
                        chkGroup2.clearCheck();
                            break;
                    case R.id.chkPrice13:
                    case R.id.chkPrice14:
                        chkGroup1.clearCheck();
                        break;
                }
            }
        };
        dialogview.findViewById(R.id.chkPrice11).setOnClickListener(rb_listener);
        dialogview.findViewById(R.id.chkPrice12).setOnClickListener(rb_listener);
        dialogview.findViewById(R.id.chkPrice13).setOnClickListener(rb_listener);
        dialogview.findViewById(R.id.chkPrice14).setOnClickListener(rb_listener);


        Button btn = dialogview.findViewById(R.id.btnFreeCash);
        // Adds the underline to the existing paint flags so the others are kept.
        btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        dialogview.findViewById(R.id.btnFreeCash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Sends the server's chargecash_url to the main handler as message 603, prefixed as
               // a shortcut string. A click does nothing when the URL is missing.
               if( MainActivity.mProductInfo != null && MainActivity.mProductInfo.chargecash_url != null ) {
                   MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0, 0, "shortcut://99," + MainActivity.mProductInfo.chargecash_url));
               }
            }
        });
        dialogview.findViewById(R.id.btnsubscribe1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup chkGroup1 = (RadioGroup)dialogview.findViewById( R.id.chkPrice1 );
                RadioGroup chkGroup2 = (RadioGroup)dialogview.findViewById( R.id.chkPrice2 );

                // getCheckedRadioButtonId returns -1 when nothing is checked. Group 1 is used when
                // it has a selection and group 2 otherwise. With neither checked, no purchase
                // starts and the dialog closes.
                int radioButtonID1 = chkGroup1.getCheckedRadioButtonId() > 0 ? chkGroup1.getCheckedRadioButtonId() : chkGroup2.getCheckedRadioButtonId();

                switch (radioButtonID1){
                    case R.id.chkPrice11:{
                        mBills.reqBilling("inapp", ITEM_PURPOSE_POINT01);
                    }
                    break;
                    case R.id.chkPrice12:{
                        mBills.reqBilling("inapp", ITEM_PURPOSE_POINT02);
                    }
                    break;
                    case R.id.chkPrice13:{
                        mBills.reqBilling("inapp", ITEM_PURPOSE_POINT03);
                    }
                    break;
                    case R.id.chkPrice14:{
                        mBills.reqBilling("inapp", ITEM_PURPOSE_POINT04);
                    }
                    break;
                    default:
                        break;
                }
                buyalert.dismiss();
            }
        });

        // The free cash button is hidden when product info or a non-empty URL is missing.
        if( MainActivity.mProductInfo == null || MainActivity.mProductInfo.chargecash_url == null || MainActivity.mProductInfo.chargecash_url.length() < 1 ) {
            dialogview.findViewById(R.id.btnFreeCash).setVisibility(View.GONE);
        }

        if( MainActivity.mProductInfo != null && MainActivity.mProductInfo.cashproduct != null ){
            for( BKProductInfo.BKCashProductItem vitem : MainActivity.mProductInfo.cashproduct ) {
                Log.d(TAG, " BKCashProductItem :" + vitem.name + ", " + vitem.cash );
            }

            // Each SKU found fills its radio with the store price and the cash amount from
            // findCash. A pack the store did not return keeps the layout's own text.
            for( SkuDetails skuDetail : mBills.mListSKUDetails ){

                Log.d(TAG, " SkuDetails : " + skuDetail.getSku() );
                if( skuDetail.getSku().equals( ITEM_PURPOSE_POINT01 ) )
                {

                    Log.d(TAG, " >> found SkuDetails : " + skuDetail.getSku());
                    BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice11 );
                    brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle) , p.getColor(R.color.colorFocus) );
                    brbutton.setString("", skuDetail.getPrice(), findCash(ITEM_PURPOSE_POINT01) + " " + p.getString(R.string.cash));
                }else if( skuDetail.getSku().equals( ITEM_PURPOSE_POINT02 ) )
                {
                    BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice12 );
                    brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle) , p.getColor(R.color.colorFocus) );
                    brbutton.setString("", skuDetail.getPrice(), findCash(ITEM_PURPOSE_POINT02) + " " + p.getString(R.string.cash));
                    brbutton.setString("", skuDetail.getPrice(), findCash(ITEM_PURPOSE_POINT02) + " " + p.getString(R.string.cash));
                }else if( skuDetail.getSku().equals( ITEM_PURPOSE_POINT03 ) )
                {
                    BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice13 );
                    brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle) , p.getColor(R.color.colorFocus) );
                    brbutton.setString("", skuDetail.getPrice(), findCash(ITEM_PURPOSE_POINT03) + " " + p.getString(R.string.cash));
                }else if( skuDetail.getSku().equals( ITEM_PURPOSE_POINT04 ) )
                {
                    BKRadioButton brbutton = (BKRadioButton)dialogview.findViewById( R.id.chkPrice14 );
                    brbutton.setTextColor( p.getColor(R.color.colorActionbarTitle) , p.getColor(R.color.colorFocus) );
                    brbutton.setString("", skuDetail.getPrice(), findCash(ITEM_PURPOSE_POINT04) + " " + p.getString(R.string.cash));
                }
            }

            buyalert.show();
        }

    }

    /**
     * Fetches the user's cash balance and product table. It sends the purchase bitmask and last
     * subscription id, replaces MainActivity.mProductInfo when the reply parses, and writes the
     * formatted balance into the optional TextView through that view's post. A reply that fails to
     * parse leaves the previous mProductInfo in place.
     */
    static public class CheckCashTask extends Thread {
        private Context mContext = null;
        private TextView txtView = null;

        /**
         * The TextView may be null. In that case only MainActivity.mProductInfo is updated.
         */
        public CheckCashTask(Context appContext, TextView v) {
            mContext = appContext;
            txtView = v;
        }
        @Override
        public void run() {

            Log.d(TAG, "CheckCashTask start");
            Map<String, String> mapParams = new HashMap<String, String>();

            // 현재 구매 여부
            mapParams.put(            "purchase", Integer.toString( getPurchaseValue() )          );
            // 현재 구독 여부
            mapParams.put(            "subscribe", MainActivity.getPrefString(BKPREF_SUBSCRIBE_LAST)        );
            String strAuthInfo = BKURLTools.makeAuthInfo( mContext, mapParams );

            String strEncAuthinfo = BKTools.makeAuthString(mContext, strAuthInfo);

            String strURL = "https://app-server.example/player/users/user_cash_info.php";
            String strResultOrg = BKTools.requestURL(strURL, "authinfo=" + strEncAuthinfo);
            String strResult = BKTools.makeAuthResult(strResultOrg);

            Log.d(TAG, "LOG : strResultOrg:" + strResultOrg);
            Log.d(TAG, "LOG : strResult (decoded):" + strResult);

            BKProductInfo info = BKTools.parseJson( strResult, BKProductInfo.class );
            if( info != null ){
                synchronized (info) {
                    MainActivity.mProductInfo = info;
                }

                if( txtView != null ){
                    txtView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the shared MainActivity.mProductInfo when the runnable runs,
                            // not the local reply, so whatever is stored at that moment is shown.
                            txtView.setText( String.format( mContext.getString(R.string.desc_mycash), MainActivity.mProductInfo.cash ) );
                        }
                    });
                }
            }
        }
    };

    /**
     * Linear search of the server product table by name. Returns the cash of the first match, or 0
     * when the table is not loaded or the id is not listed. Example: findCash of buypoint3 is 0
     * until CheckCashTask has stored mProductInfo.
     */
    static public int findCash( String strPurpose ){
        if( MainActivity.mProductInfo != null && MainActivity.mProductInfo.cashproduct != null ){
            for( BKProductInfo.BKCashProductItem vitem : MainActivity.mProductInfo.cashproduct ) {
                if( vitem.name.equals( strPurpose ) )
                    return vitem.cash;
            }
        }
        return 0;
    }

    static public void popup_poseSetting(final Context context, final String strFilename1, final String strFilename2 ){

        // Once the never-show flag is stored, playback starts straight away with the same files
        // and no dialog.
        if( MainActivity.getPref( BKPREF_NEVERSHOW_POSESETTING, 0)  != 0 ){
            BKVideoBaseActivity.StartPlayer(context, strFilename1, strFilename2, false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( context );

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = inflater.inflate(R.layout.popup_posesetting, null);

        builder.setView(dialogview);


        // The text is notice_noposeinfo2 when both file names are non-empty, and
        // notice_noposeinfo3 otherwise.
        String strText = context.getString(R.string.notice_noposeinfo3);
        if( strFilename1 != null && strFilename1.length() > 0 ){
            if( strFilename2 != null && strFilename2.length() > 0  ) {
                strText = context.getString(R.string.notice_noposeinfo2);
            }
        }else if( strFilename1 != null && strFilename1.length() > 0 ){
            strText = context.getString(R.string.notice_noposeinfo3);
        }

        TextView txtEndDateTitle = (TextView)dialogview.findViewById( R.id.txtPriceDesc1 );
        txtEndDateTitle.setText( strText );

        final AlertDialog buyalert = builder.create();
        View.OnClickListener listenterClose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch ( view.getId() ){
                    case R.id.btnOK:{
                        // 포즈 정보가 없는 파일은 먼저 포즈 설정 작업을 등록한다.
                        MainActivity.g_main.mJobList.clear();
                        // With two files, a type 1 job is queued for each file that has no pose
                        // info, followed by one type 0 job for the pair. Example: if A has pose
                        // info and B does not, the list becomes [type 1 for B, type 0 for A and
                        // B]. With one file, the same pattern applies to that file alone. With no
                        // first file nothing is queued, but runProcess still runs on the cleared
                        // list.
                        if( strFilename1 != null && strFilename1.length() > 0 && strFilename2 != null && strFilename2.length() > 0 ) {
                            MainActivity.sRunProces item = new MainActivity.sRunProces();

                            if (strFilename1 != null && strFilename1.length() > 0 && BKFileFinderAdaptor.isPoseSetted(strFilename1) == false) {
                                item.type = 1;
                                item.strFilename1 = strFilename1;
                                item.strFilename2 = "";
                                MainActivity.g_main.mJobList.add(item);
                            }

                            if (strFilename2 != null && strFilename2.length() > 0 && BKFileFinderAdaptor.isPoseSetted(strFilename2) == false) {
                                item = new MainActivity.sRunProces();
                                item.type = 1;
                                item.strFilename1 = strFilename2;
                                item.strFilename2 = "";
                                MainActivity.g_main.mJobList.add(item);
                            }

                            item = new MainActivity.sRunProces();
                            item.type = 0;
                            item.strFilename1 = strFilename1;
                            item.strFilename2 = strFilename2;
                            MainActivity.g_main.mJobList.add(item);
                        }else if( strFilename1 != null && strFilename1.length() > 0) {
                            MainActivity.sRunProces item = new MainActivity.sRunProces();

                            if( strFilename1 != null && strFilename1.length() > 0 && BKFileFinderAdaptor.isPoseSetted(strFilename1) == false ){
                                item.type = 1;
                                item.strFilename1 = strFilename1;
                                item.strFilename2 = "";
                                MainActivity.g_main.mJobList.add(item);
                            }

                            item = new MainActivity.sRunProces();
                            item.type = 0;
                            item.strFilename1 = strFilename1;
                            item.strFilename2 = "";
                            MainActivity.g_main.mJobList.add(item);
                        }

                        MainActivity.g_main.runProcess();
                    }
                    break;
                    // No starts playback without queuing jobs. Never-show does the same and also
                    // stores the flag so later calls skip the dialog. Close falls to default and
                    // only dismisses.
                    case R.id.btnNo:{
                        BKVideoBaseActivity.StartPlayer(context, strFilename1, strFilename2, false);
                    }
                    break;
                    case R.id.btnNeverShow:{
                        MainActivity.setPref( BKPREF_NEVERSHOW_POSESETTING, 1 );
                        BKVideoBaseActivity.StartPlayer(context, strFilename1, strFilename2, false);
                    }
                    break;

                    default:
                        break;
                }
                buyalert.dismiss();
            }
        };
        dialogview.findViewById( R.id.btnClose ).setOnClickListener( listenterClose);
        dialogview.findViewById( R.id.btnNo ).setOnClickListener( listenterClose);
        dialogview.findViewById( R.id.btnOK ).setOnClickListener( listenterClose);
        dialogview.findViewById( R.id.btnNeverShow ).setOnClickListener( listenterClose);

        buyalert.show();
    }

    /**
     * Reports an event by requesting a server page whose query carries the package, app version,
     * device id, method, recommender and purchase strings, each inserted unchanged.
     */
    static public class NoticeAsyncTask2 extends Thread {

        Context mContext = null;
        String strMethod = "";
        String strPurchase = "";

        public NoticeAsyncTask2(Context context, String strLog, String strPur ) {
            strMethod = strLog;
            strPurchase = strPur;
            mContext = context;
            Log.d(TAG, "NoticeAsyncTask2 start");
        }

        @Override
        public void run() {
            // The version falls back to "0.0" when g_main is null or the package lookup throws.
            // Without a context, the task returns before any request.
            String version = "0.0";

            if( mContext == null ) return;

            try {
                if( MainActivity.g_main != null ) {
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(MainActivity.g_main.getPackageName(), 0);
                    version = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            String strPkg = BKTools.getPkgname( mContext );

            // set user
            try {
                String recommender = MainActivity.getPrefString( BKPREF_USERRECOMM);
                String strWebURL = String.format( "http://app-server.example/player/main_ad_m2.html?pkg=%s&version=%s&uid=%s&method=%s&recommender=%s&purchase_info=%s", strPkg, version, MainActivity.g_main.getDeviceID(), strMethod, recommender, strPurchase);
                // firstrun=1 is appended only while BKPREF_FIRST_RUN is empty. The marker is saved
                // before the request is made, so only the first report ever carries it, whether or
                // not that request succeeds.
                if( MainActivity.getPrefString( BKPREF_FIRST_RUN ).length() < 1 ) {
                    strWebURL += "&firstrun=1";
                    MainActivity.setPrefString(BKPREF_FIRST_RUN, "ok");
                }
                BKTools.requestURL( strWebURL );
            }catch( Exception exx ){
                exx.printStackTrace();
            }
        }
    }

};
