package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class MainActivity extends BKBillingActivity implements View.OnClickListener {
    //////////////////////////////////////////////////////////////////////////////////////
    // rewarded Video ad helper class
    //////////////////////////////////////////////////////////////////////////////////////
    public interface popupRewardListener {
        void onRewardOK();
        void onRewardFailed(int errCode);
    }
    private static RewardedVideoAd rewardedVideoAd ;
    public static MainActivity g_main;
    public static BKBillingActivity mForgroundActivity;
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
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d("MainActivityBilling", " download test  onRewardedVideoAdFailedToLoad :" + i);
                // error code 3 (no fill) is treated as a granted reward
                if (i == 3) {bRewarded = true; onRewardedVideoAdClosed(); } else if (listener != null) listener.onRewardFailed(i);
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
            if(callback != null)callback.onEvent(nDefValue, mProgressCtrl, false);
        }
        mProgressCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    public static void bannerLoad(AdView adView)
    {
        if( adView != null && !adView.isLoading() )
        {
            adView.loadAd(new AdRequest.Builder().build());
            Log.d("MainActivityBilling", "bannerLoad ");
        }
    }

    ServiceConnection mServiceConn = null;

    // pre define menu text
    TextView txtMenuBadge = null;
    int nDebugNotifyIndex = 0;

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
                TextView mTitle = (TextView) alertDialog.findViewById(R.id.txtPopupPath);
                if( mTitle != null ) mTitle.setText(strCaption);

                mTitle = (TextView) alertDialog.findViewById(R.id.txtPopupPathDetail);
                if( mTitle != null ) mTitle.setText((String) msg.obj);
            }
        }
    };
    AlertDialog alertDialog = null;
    BKFileFinderAdaptor adapter_popup = null;
    static public class sRunProces{
        public int type;
        public String strFilename1;
        public String strFilename2;
    }
    public List<sRunProces> mJobList = new ArrayList<sRunProces>();

    public void rundownload(final BKJavaInterface.BKDownloadObj mObj, final int waittime)
    {
        if( mObj == null ) return;

        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview = (View) inflater.inflate(R.layout.popup_progress, null);
        final TextView mTitle = (TextView)dialogview.findViewById(R.id.txtDownloadDesc);
        final SeekBar mSeekbar = (SeekBar)dialogview.findViewById(R.id.mProgress);
        final TextView mSubTitle = (TextView)dialogview.findViewById(R.id.txtFielsize);
        final AdView mAdView0 = (AdView)dialogview .findViewById(R.id.adView);
        bannerLoad(mAdView0);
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

        String strCaptonTitle = BKTools.getOnlyFiletitle(mObj.strName);
        if( strCaptonTitle == null || strCaptonTitle.length() < 1) strCaptonTitle = mObj.strName;
        mSubTitle.setText(strCaptonTitle );
        new Thread(){
            @Override
            public void run() {
                String strURL = mObj.strURL;
                int nPrice = mObj.nPrice;

                mObj.strNewFilename = BKTools.getDownloadFilename(dialogview.getContext(), mObj.strName);
                mObj.strTempFilename = BKTools.getDownloadFilename(dialogview.getContext(), "pngtemp.tmp");
                String strFilename = "";
                int type = 0;
                try {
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
                    if( !isInsideFolderOf(mObj.strNewFilename, mObj.strTempFilename) )
                    {
                        throw new SecurityException("download filename outside of download folder : " + mObj.strName);
                    }
                    URL myFileUrl = new URL(strURL);
                    URLConnection conn = (URLConnection) myFileUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    int totalSize = conn.getContentLength();

                    int delayRepeat = waittime;
                    if( totalSize > 1024*1024*15 ) delayRepeat = 0;

                    InputStream is = myFileUrl.openStream();
                    final DataInputStream dis = new DataInputStream(is);

                    int length;
                    byte[] buffer = new byte[1024 * 32];
                    Log.d("MainActivityBilling", "COMM,DOWN,ASYNC,  download type :"+type+", Src:"+strURL+", filename :"+strFilename);
                    FileOutputStream fos = new FileOutputStream(new File(strFilename));

                    int downSize=0;
                    if( delayRepeat > 0) {
                        mSeekbar.setMax(1000);
                        // simulated progress up to 90% before the download starts
                        for (int index = 0; index < 90; index++) {
                            long times = delayRepeat * 10;
                            try {
                                Thread.sleep(times);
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
                            float fProgress = (float)downSize / (float)totalSize * 100.0f;
                            int nProgress = (int)fProgress + 900;
                            final int prog_value = nProgress;
                            mHanderSeekProgress.post(new Runnable() {
                                public void run() {
                                    mSeekbar.setProgress(prog_value);
                                }
                            });
                        }else{
                            float fProgress = (float)downSize / (float)totalSize * 1000.0f;
                            int nProgress = (int)fProgress;
                            final int prog_value = nProgress;
                            mHanderSeekProgress.post(new Runnable() {
                                public void run() {
                                    mSeekbar.setProgress(prog_value);
                                }
                            });
                        }
                    }
                    fos.close();
                    // end of download main
                    if( type == 0 )
                    {
                        // 1. If .mp4 or .big event
                        if(strURL.contains(".mp4"))
                        {
                            BKTools.sendMediaScan(g_main, mObj.strNewFilename);
                            File f = new File(mObj.strNewFilename );
                            BKFileFinderAdaptor.addSingleItem(f.getParent(), mObj.strNewFilename, f.length(), 0);
                            BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, mObj.strNewFilename ), "");
                            g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 601, type, 0, mObj.strNewFilename ));

                        }else if(strURL.contains(".big"))
                        {
                            File f = new File(mObj.strNewFilename );
                            BKBigFileAdaptor.addSingleItem(f, 1, type, nPrice);
                            g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 0, 0,   getString(R.string.success_content_download_big)));
                        }

                    }else if( type == 1 )
                    {
                        // 2. If .png event
                        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 610, type, 0, mObj ));
                    }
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
    public long req_perm_delete_key = -1;
    public String req_perm_renameFrom ="";
    public String req_perm_renameTo ="";

}
