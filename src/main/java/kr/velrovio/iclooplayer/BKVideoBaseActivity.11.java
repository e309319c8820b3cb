package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import java.io.File;

import kr.velrovio.BKEncorder.BKGLSurfaceViewCapturable;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BKVideoBaseActivity extends BKBillingActivity {

    /**
     * Carries format, type and quality of a ghost request to the handler with message 98.
     */
    public static class BKGhostReq {
        BKGhostReq(int in_nReqFormat, int in_nReqType,int in_nReqQuality) {
            nReqFormat = in_nReqFormat;
            nReqType = in_nReqType;
            nReqQuality = in_nReqQuality;
        }
        int nReqFormat;
        int nReqType;
        int nReqQuality;
    }

    public Handler mHandler;
    public BKVRenderGL mVSurface=null;

    public String strFileURLMain = "";
    public String strFileTitle = "";
    public boolean bUsingStreamURL = false;

    /**
     * Step-by-step flow for preparing and uploading a big image or video file as a ghost:
     * 0 select kind, 1 crop, 2 confirm crop, 3 select product, 4 login/guide check, 5 upload.
     */
    public void runMakeBIGImageStep(final int step, final int nReqFormat, final int nReqType, final int nReqQuality) {
        Log.d(TAG, "runMakeBIGImageStep  STEP:"+step+", nReqType:"+nReqType);

        if (step == 0) {
            runPopup_templete(R.layout.popup_buyghost_select2, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {

                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                    RadioGroup chkClip = (RadioGroup) mCView.findViewById(R.id.chkPrice1);
                    switch (chkClip.getCheckedRadioButtonId()) {
                        case R.id.chkPrice11:
                            // The first option starts the crop flow with format 0; the product
                            // type is chosen later in step 3.
                            sendMakeBIGImageStep(1,0, nReqType,nReqQuality);
                            break;
                        case R.id.chkPrice12:
                            // Stream URLs cannot take this path; message 99 with arg1 2 is sent
                            // instead.
                            if (bUsingStreamURL){
                                mHandler.sendMessage(Message.obtain(mHandler, 99, 2, 0));
                            }else {
                                // The second option skips crop and product choice. It jumps to
                                // step 4 with the first product2 entry whose req_format is 1. If
                                // no entry matches, nothing happens.
                                for(BKProductInfo.BKProductItem ss:MainActivity.mProductInfo.product2) {
                                    if (ss.req_format == 1) {
                                        sendMakeBIGImageStep(4, ss.req_format, ss.req_type,ss.req_quality);
                                        break;
                                    }
                                }
                            }
                            break;

                    }
                    return true;
                }
            });
        }else if (step==1){
            final BKBaseDrawView mView = (BKBaseDrawView)findViewById(R.id.layCropDrawView);

            // A crop object is added only when the view has none, so re-entering step 1 keeps the
            // user's previous box.
            if (mView.getObjectSize() < 1) {
                Handler mHanderSeekLoad = new Handler(Looper.getMainLooper());
                // Sizes are read 100 ms later, after the crop page below has been made visible and
                // full-screen.
                mHanderSeekLoad.postDelayed(new Runnable() {
                    public void run() {
                        mView.bUsingClip=true;
                        int ww = mView.getWidth();
                        int hh = mView.getHeight();
                        Log.d(TAG, "WEIGHT  :"  + ww + ", HEIGHT  :" + hh);
                        BKObjectItem oitem =  mView.addNewObject(0,1);
                        oitem.nLockRate = 1;
                        oitem.fShapeStokeAlpha = 1.0f;
                        // fShapeAlpha and nShapeColor are assigned twice. The later values, 0.0f
                        // and 0xffa0a0a0, are the ones that remain.
                        oitem.fShapeAlpha = 0.3f;
                        oitem.nShapeColor = 0x50000000;
                        oitem.fShapeWidth = 2.0f;
                        oitem.fShapeAlpha = 0.0f;
                        oitem.nShapeColor = 0xffa0a0a0;
                        {
                            int nTop =0, nLeft=0,nRight=0, nBottom=0;
                            {
                                // The crop box is a centred square whose side is the smallest of
                                // view width, view height and 960. A 1080x1920 view gives side 960
                                // and rect (60, 480, 1020, 1440).
                                int minWH = Math.min(mView.getWidth(),960);
                                minWH = Math.min(mView.getHeight(),minWH);
                                nLeft = (mView.getWidth() - minWH) / 2;
                                nTop = (mView.getHeight() - minWH) / 2;
                                nRight = (mView.getWidth() + minWH) / 2;
                                nBottom = (mView.getHeight() + minWH) / 2;
                            }
                            Rect mRect = new Rect( nLeft, nTop ,nRight, nBottom );
                            oitem.setRect(mRect);
                        }
                    }
                }, 100);
            }
            // Play mode 7 is held while the crop page is shown; cancel returns to mode 0.
            setPlayMode(7);
            mPageCrop.setVisibility(View.VISIBLE);
            mPageCrop.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

            mPageCrop.findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPageCrop.setVisibility(View.GONE);
                    setPlayMode(0);
                }
            });
            mPageCrop.findViewById(R.id.btnCropOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPageCrop.setVisibility(View.GONE);
                    // The crop is cut from a capture of the current GL frame, not from the source
                    // file.
                    mVSurface.setCapture(new BKGLSurfaceViewCapturable.OnCaptureListener() {
                        @Override
                        public void onComplete(Bitmap mCapturedBitmap) {
                            BKObjectItem oitem  = mView.getObject(0);
                            if (oitem != null) {

                                Rect msRect = oitem.getCrop();
                                Log.d(TAG,"CROP BITMAP  mCapturedBitmap : " + mCapturedBitmap.getByteCount()+", "+mCapturedBitmap.getWidth()+", "+mCapturedBitmap.getHeight());
                                Log.d(TAG,"CROP BITMAP : " + msRect);
                                // The crop rect is clamped to the captured bitmap, because
                                // createBitmap rejects regions outside the source.
                                if (msRect.left<0) msRect.left = 0;
                                if (msRect.right>mCapturedBitmap.getWidth()) msRect.right = mCapturedBitmap.getWidth();
                                if (msRect.top<0) msRect.top = 0;
                                if (msRect.bottom>mCapturedBitmap.getHeight()) msRect.bottom = mCapturedBitmap.getHeight();
                                // Width and height are also capped at bitmap size minus 5. A full
                                // 1080-wide crop from x 0 becomes 1075 wide.
                                Bitmap mSaveBit = Bitmap.createBitmap(mCapturedBitmap, msRect.left, msRect.top, Math.min(mCapturedBitmap.getWidth()-5 ,msRect.width()), Math.min(mCapturedBitmap.getHeight()-5,msRect.height()));

                                // The crop is kept in memory for the step-2 preview and saved as
                                // croptemp.jpg. For format 0 that file is the thumbnail sent with
                                // the upload.
                                g_mCropBit = mSaveBit;
                                String filename = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                boolean bb = BKTools.saveBitmap(mSaveBit, filename);
                                Log.d(TAG,"CROP BITMAP  filename : " + filename+",  strFileTitle:"+strFileTitle+", bitmap:"+bb);

                                mHandler.sendMessage(Message.obtain(mHandler, 32, 0, 0));
                                sendMakeBIGImageStep(2, 0,0,0 );
                            }

                        }

                        @Override
                        public void onError(int errcode) {

                        }
                    });
                }
            });
            // Guide 07 appears on every crop entry until its pref key becomes non-zero.
            if (MainActivity.getPref("nevershow_guide07",0)==0) {
                mPageGuide07.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPageGuide07.setVisibility(View.GONE);
                    }
                });
                mPageGuide07.setVisibility(View.VISIBLE);
            }

        }else if (step==2){
            runPopup_templete(R.layout.popup_cropimage_confirm, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, final AlertDialog alert) {
                    ImageView imgThumbs = (ImageView) mCView.findViewById(R.id.imgThumbs);
                    imgThumbs.setImageBitmap(g_mCropBit);
                    mCView.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            // Retry and confirm pass type 0 because the real type comes from the
                            // product picked in step 3.
                            sendMakeBIGImageStep(1, nReqFormat, 0, nReqQuality);
                        }
                    });
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                    sendMakeBIGImageStep(3, nReqFormat, 0, nReqQuality);
                    return true;
                }
            });
        }else if (step==3){
            runPopup_templete(R.layout.popup_buyghost2, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {
                   
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {

                    int nresid = ((RadioGroup)mCView.findViewById(R.id.chkPrice1)).getCheckedRadioButtonId();
                    BKProductInfo.BKProductItem pitem_s = null;
                    // There is no break, so the last product whose id equals the checked radio id
                    // wins. With no selection pitem_s stays null and the flow ends quietly.
                    for(BKProductInfo.BKProductItem pp:MainActivity.mProductInfo.product2) {
                        if (pp.id == nresid){
                           pitem_s = pp;
                        }
                    }
                    if (pitem_s != null){
                        Log.d(TAG, "runPopup_templete  SELECT reqtype:"+pitem_s.req_type);
                        sendMakeBIGImageStep(4, pitem_s.req_format, pitem_s.req_type,pitem_s.req_quality);
                    }
                    return true;
                }
            });
        }else if (step==4){
            String userid = MainActivity.getPrefString("user_id");

            if (userid == null || userid.length() < 1) {
                BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needtologinfirst),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    BKVideoBaseActivity.this.finish();
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603,0, 0,"shortcut://11"));
                                }
                            }
                        });
            } else {
                FrameLayout mPage;
                String finalPREF_GUIDE;
                // Guide pages appear only for format 1: guide09 for type 13, guide08 for every
                // other type. Either close button continues to step 5.
                if (nReqFormat == 1) {
                    if (nReqType != 13) {
                        mPage = mPageGuide08;
                        finalPREF_GUIDE = "nevershow_guide08";
                    } else {
                        mPage = mPageGuide09;
                        finalPREF_GUIDE = "nevershow_guide09";
                    }
                    if (MainActivity.getPref(finalPREF_GUIDE, 0) == 0) {
                        mPage.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final FrameLayout finalMPageGuide = mPage;
                                finalMPageGuide.setVisibility(View.GONE);
                                sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                            }
                        });
                        mPage.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final FrameLayout finalMPageGuide = mPage;
                                finalMPageGuide.setVisibility(View.GONE);
                                // Storing 1 under the guide key makes later runs skip this page
                                // and go straight to step 5.
                                MainActivity.setPref(finalPREF_GUIDE, 1);
                                sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                            }
                        });
                        mPage.setVisibility(View.VISIBLE);
                    }else
                    sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                } else {
                    sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                }
            }
        }
        else if (step==5){


            // A negative request type ends the flow without any message.
            if (nReqType<0) return;

            if (nReqFormat==1) {
                File ff = new File(strFileURLMain);
                long ll = ff.length();
                // 524288000 bytes is 500 * 1024 * 1024, so format-1 sources over 500 MiB stop here
                // with message 33. A missing file reports length 0 and passes this check.
                if (ll > 524288000L) {
                    mHandler.sendEmptyMessage(33);
                    return;
                }
            }

            // Cost is looked up before the balance check. Missing product info counts as not
            // enough cash (message 31).
            final int fcash_s = findCash2(nReqType, nReqFormat, nReqQuality);

            if (!(MainActivity.mProductInfo != null && MainActivity.mProductInfo.cash >= fcash_s)) {
                mHandler.sendEmptyMessage(31);
                return;
            }
            if (!isAvailItem(nReqType)) {
                mHandler.sendMessage(Message.obtain(mHandler, 999,0,0,getString(R.string.notice_notavailable_service)));
                return;
            }

            // Type 14 uploads nothing. It reads image_url from the fixed JSON and sends a download
            // request (message 600) with the cost to the main handler. If parsing fails, the path
            // stays "".
            if (nReqType == 14){
                String filepath ="";
                try {
                    String jstr = "{\"image_url\":\"https://media.example/ghost/2022/05/26/sample_removed.png\",\"return\":\"0\",\"retDesc\":\"OK\",\"retDescKor\":\"OK\"}";
                    JSONObject jretObj = new JSONObject(jstr);
                    filepath = jretObj.getString("image_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BKJavaInterface.BKDownloadObj downobj = new BKJavaInterface.BKDownloadObj(filepath,"strname","image/",3, fcash_s);
                Message osmg = Message.obtain();
                osmg.what = 600;
                osmg.obj = downobj;
                MainActivity.g_main.mHandler.sendMessage(osmg);
               return;
            }

            runPopup_templete(R.layout.popup_buyghost_name, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {
                    if (nReqType == 13){
                        TextView txtTitle = (TextView) mCView.findViewById(R.id.txtTitle);
                        if (txtTitle!=null){
                            txtTitle.setText(getString(R.string.title_bigfilemake3));
                        }
                        TextView txtDesc = (TextView) mCView.findViewById(R.id.txtDesc);
                        if (txtDesc!=null){
                            txtDesc.setText(getString(R.string.desc_uploadghost_name3));
                        }
                    }
                    EditText et = (EditText)mCView.findViewById(R.id.txtGhostName);
                    if (et != null) {
                        Window window = alert.getWindow();
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // The name field is prefilled with the source file's title.
                        et.setText(BKTools.getOnlyFiletitle(strFileURLMain));
                        et.requestFocusFromTouch();
                    }
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                            // strFileTitle is the name only when the layout has no txtGhostName
                            // field.
                            String name = strFileTitle;
                            EditText et = (EditText)mCView.findViewById(R.id.txtGhostName);
                            if (et != null) {
                                name = et.getText().toString();
                                // An empty name refills the field with the file title and returns
                                // false rather than true.
                                if (name == null || name.length() < 1) {
                                    Toast.makeText(BKVideoBaseActivity.this, getString(R.string.desc_uploadghost_name), Toast.LENGTH_SHORT).show();
                                    et.setText(BKTools.getOnlyFiletitle(strFileURLMain));
                                    et.requestFocusFromTouch();
                                    return false;
                                }
                            }
                            final String ghostName = name;

                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mCView2 = factory.inflate(R.layout.popup_progress, null);
                            TextView txtDownloadDesc = (TextView) mCView2.findViewById(R.id.txtDownloadDesc);
                            final SeekBar mSeekbar = (SeekBar) mCView2.findViewById(R.id.mProgress);
                            AdView adView = (AdView) mCView2.findViewById(R.id.adView);
                            MainActivity.bannerLoad(adView);
                            if (MainActivity.isPurchaseReg(ITEM_PREG_NOFILEINFOAD)){
                                adView.setVisibility(View.GONE);
                            }

                            // The progress dialog is built on the foreground activity and cannot
                            // be cancelled, so it stays up until onClose dismisses it.
                            AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.mForgroundActivity);
                            dlg.setView(mCView2);
                            dlg.setTitle(getString(R.string.title_uploading));
                            dlg.setCancelable(false);
                            final AlertDialog mDialog = dlg.create();
                            final Handler mHanderSeekProgress = new Handler(Looper.getMainLooper());
                            mDialog.show();

                            // Waiting, repacking and uploading run off the main thread. Bar
                            // updates are posted through a main-looper handler.
                            Thread dloadThread = new Thread() {
                                public void run() {
                                    int nWaittime = MainActivity.mDeviceInfo.ghost_download_waittime;
                                    File fup = new File(strFileURLMain);
                                    if (nReqFormat == 1) {
                                        // Above 15 * 1024 * 1024 bytes (15 MiB) the timed phase is
                                        // skipped, so large format-1 files go straight to upload.
                                        if (fup.length() > 15 * 1024 * 1024) {
                                            nWaittime = 0;
                                        }
                                    }
                                    Log.d(TAG, " UPload file size :"+fup.length()+", "+nWaittime);

                                    if (nWaittime > 0) {
                                        mSeekbar.setMax(1000);
                                        // Timed progress before the upload runs 90 ticks of
                                        // nWaittime * 10 ms, moving the bar from 0 to 890 of 1000.
                                        // With nWaittime 5 that is 50 ms a tick and 4.5 s in all.
                                        for (int jj = 0; jj < 90; jj++) {
                                            try {
                                                Thread.sleep(nWaittime * 10);
                                                final int prog_value = jj * 10;
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else{
                                        mSeekbar.setMax(1000);
                                    }

                                    String filepath = strFileURLMain;
                                    String filecrop = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                    if (nReqFormat == 1) {
                                        BKCore mCore = new BKCore();
                                        String prekey = BKTools.getAndroidID(MainActivity.g_main);
                                        // The encoding type decides the upload path. 0 (always for
                                        // a stream URL) aborts with message 99 (arg1 1, arg2
                                        // nReqType). 1 uploads the file as is. 2 and 4 repack with
                                        // their own password. Any other value repacks with prekey,
                                        // the initial outPassword.
                                        int nEncType = mCore.checkEncType(strFileURLMain, prekey);
                                        if (bUsingStreamURL)//Stream URL
                                            nEncType = 0;
                                       Log.d(TAG," checkEncType  "+strFileURLMain+" => TYPE:"+nEncType);
                                        String outPassword = prekey;
                                        if (nEncType == 0){
                                            // The progress dialog is closed here because this path
                                            // ends before reqMakeGhost, whose onClose would
                                            // otherwise dismiss it.
                                            mDialog.dismiss();
                                            mHandler.sendMessage(Message.obtain(mHandler, 99, 1,nReqType, null));
                                            return;
                                        }
                                        else if (nEncType == 1) {
                                            outPassword = "";
                                        }
                                        else if (nEncType == 2) {
                                            outPassword = "AES_KEY_PLACEHOLDER";
                                        }
                                        else if (nEncType == 4) {
                                            outPassword = "PRO"+prekey;
                                        }

                                        // encrypted sources are repacked into a temporary file before upload
                                        if (outPassword != null && outPassword.length()>0){
                                            String newfilepath = BKTools.getPrivatePath(getApplicationContext()) + "/repacktemp." + BKTools.getOnlyFileext(filepath);
                                            Log.d(TAG," repacking  "+strFileURLMain +" => "+newfilepath);

                                            mCore.repacking(strFileURLMain, newfilepath, outPassword, "");

                                            filepath = newfilepath;
                                        }

                                        // The format-1 thumbnail is taken from the file actually
                                        // uploaded, kind 1 (MINI_KIND). It overwrites
                                        // croptemp.jpg, so the crop image from step 1 is not
                                        // reused for videos.
                                        Bitmap msBit = ThumbnailUtils.createVideoThumbnail(filepath, 1);
                                        BKTools.saveBitmap(msBit, filecrop);
                                    }
                                    // A final copy of the wait time lets the progress callback
                                    // pick the 900..1000 or the 0..1000 scale.
                                    final int waittime2 = nWaittime;

                                    reqMakeGhost(nReqFormat, nReqType,nReqQuality, filecrop, ghostName, filepath, new BKMultipartUtility.OnProgressListener() {
                                        @Override
                                        public void onProg(String idx, long uploadedBytes, long totalSize) {
                                            if (waittime2 > 0){
                                                // After the timed phase the upload fills only the
                                                // last 100 steps. Half uploaded gives 900 + 50 =
                                                // 950.
                                                final int prog_value = 900 + ((int)(uploadedBytes / (float)totalSize * (float) 100));
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            }else{
                                                // With no timed phase the upload drives the whole
                                                // 0..1000 range. 25% uploaded gives 250.
                                                final int prog_value = ((int)(uploadedBytes / (float)totalSize * 1000) );
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onClose(int code, String extra,String extra2) {
                                            // Every close dismisses the dialog. A non-zero code
                                            // also uploads the error log, and the cash balance is
                                            // refreshed whatever the result.
                                            mDialog.dismiss();
                                            if (code != 0) {
                                                BKTools.sendLogfileUpload(MainActivity.mForgroundActivity, MainActivity.mDeviceInfo.uses_errorlogurl, "uploadfail");
                                            }
                                            (new BKBillingActivity.CheckCashTask(BKVideoBaseActivity.this, null)).start();

                                            // Message 98 carries the result code and the original
                                            // request so the handler can act on the outcome.
                                            mHandler.sendMessage(Message.obtain(mHandler, 98, code, 0,new BKGhostReq(nReqFormat, nReqType,nReqQuality)));
                                        }
                                    });

                                }
                            };
                            dloadThread.start();
                    return true;
                }
            });
        }
    }

    /**
     * Crop bitmap from step 1, shown as the preview in step 2.
     */
    Bitmap g_mCropBit;

    /**
     * runMakeBIGImageStep calls onPrepare with the popup's view and dialog, and calls onComplete
     * when its confirm action runs.
     */
    public interface OnRunPopupListener{
        void onPrepare(View mView, AlertDialog alert);
        boolean  onComplete(View mView, AlertDialog alert);
    }

    /**
     * Full-screen overlay pages; runMakeBIGImageStep uses them without null checks.
     */
    FrameLayout mPageCrop = null;
    FrameLayout mPageGuide07 = null;
    FrameLayout mPageGuide08 = null;
    FrameLayout mPageGuide09 = null;
}
