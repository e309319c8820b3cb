package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import java.util.ArrayList;

import kr.velrovio.BKEncorder.BKGLSurfaceViewCapturable;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.core.S_BKMEDIAINFO;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKRadioButton2;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;

/**
 * Full-screen player activity. One click listener dispatches every control, and the swing pose,
 * swing tracer and section repeat features advance through numbered steps.
 */
public class BKVideoBaseActivity extends BKBillingActivity {
    /**
     * When true, closing the ghost clears the image in the renderer instead of through the
     * thumbnail adapter.
     */
    public static boolean USING_RENDERER_SYNCMOVE = true;
    public static BKVideoBaseActivity pMain = null;
    public BKCore mBKCore = null;
    public BKVRenderGL mVSurface = null;
    public String strFileURLMain = "";
    public String strFileURLSub = "";
    public Handler mHandler;
    public boolean bOpenSwingPoseSetting=false;

    View.OnClickListener mBKClickListen = null;
    BKDrawView mDrawLayerView;
    BKBaseDrawView mSwingDrawLayerView;
    BKSwingPoseSettingView mViewPoseSetting;
    BKColorView mColorView;
    BKBookmarkView mBookmarkView;
    FrameLayout mPageGuide = null;
    FrameLayout mPageGuide05 = null;
    FrameLayout mPageGuide07 = null;
    boolean bUsesMask = true;
    boolean bExpandFAB;

    /**
     * Swing steps run from 1 to 4, and reaching 5 completes the pose set. Section steps start at
     * 1, record the start, then the end at 2.
     */
    int nSwingSetStep = 1;
    long lSwingPose01 = 0;
    long lSwingPose02 = 0;
    long lSwingPose03 = 0;
    long lSwingPose04 = 0;
    int nSectionSetStep = 1;
    long lSectionPose01 = 0;
    long lSectionPose02 = 0;

    BKProductInfo.BKProductItem mItemCurrent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static reference always points to the most recently created instance.
        pMain = this;
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.video_main);
        Log.d(TAG, "ONcREATE");

        new CheckCashTask(this, null).start();

        mBKClickListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKCore pP = mBKCore;
                ViewGroup root = (ViewGroup) findViewById(R.id.rootview);
                switch (v.getId()) {
                    case R.id.btnGuide:
                        showControl(mPageGuide, true);
                        break;
                    case R.id.btnCloseGuide:
                        showControl(mPageGuide, false);
                        break;

                    case R.id.btnCollapseRight:
                        mDrawLayerView.showLayerAnim2(mDrawLayerView, pMain, true);
                        break;
                    case R.id.btnModeFlipY:
                    case R.id.btnFABMenu2: {
                        expandFabMenu(false);
                        CheckBox[] chkX = new CheckBox[2];
                        chkX[0] = (CheckBox) root.findViewById(R.id.chkJogMain);
                        chkX[1] = (CheckBox) root.findViewById(R.id.chkJogSub);
                        // Each loaded texture toggles its flip between 0 and 1. A missing checkbox
                        // counts as checked, so that texture is flipped as well.
                        for (int i = 0; i < mVSurface.getLoadedTextureCount(); i++) {
                            if ((chkX[i] == null) || chkX[i].isChecked()) {
                                int nState = (mVSurface.getDrawFlip(i) == 1) ? 0 : 1;
                                mVSurface.setDrawFlip(i, nState);
                            }
                        }
                    }
                    break;

                    case R.id.btnFABMenu:
                        // This button toggles the floating menu; every menu action below collapses
                        // it first.
                        expandFabMenu(!bExpandFAB);
                        break;
                    case R.id.btnFABMenu3:
                    case R.id.btnModeColor:
                    case R.id.btnFABmodeColor: {
                        expandFabMenu(false);
                        resizePropLayer(mColorView);
                        BKBaseDrawView.showLayerAnim(mColorView, true);
                    }
                    break;
                    case R.id.btnFABMenu1:
                    case R.id.btnModeDraw:
                        expandFabMenu(false);
                        resizePropLayer(mDrawLayerView);
                        mDrawLayerView.showLayerAnim2(mDrawLayerView, pMain, true);
                        break;
                    case R.id.btnFABMenu4:
                    case R.id.btnModeOpenfolder:
                        expandFabMenu(false);
                        // Without the main activity instance, the file list is not shown.
                        if (MainActivity.g_main != null)
                            MainActivity.g_main.popupFilelist(pMain,
                                    new BKFileFinderAdaptor.OnItemClickListener() {

                                        @Override
                                        public boolean onItemClick(Object
                                                                           sender, int pos, BKTools.BKMetaData item) {
                                            strFileURLMain = item.strFilename;
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    // runPlayer runs off the UI thread. Its result only
                                                    // picks which message is posted to mHandler 2 ms
                                                    // later: 0 for a non-zero result, 2 otherwise.
                                                    if (0 != runPlayer(strFileURLMain, strFileURLSub)) {
                                                        mHandler.sendEmptyMessageDelayed(0, 2);
                                                    } else {
                                                        mHandler.sendEmptyMessageDelayed(2, 2);
                                                    }
                                                }
                                            }.start();

                                            // The file list closes right away while the player
                                            // opens in the background.
                                            MainActivity.g_main.popupFilelistClose();
                                            return true;
                                        }
                                    });
                        break;
                    case R.id.btnModeTracer: {
                        // The tracer and section repeat exclude each other: neither opens while
                        // the other's view is visible.
                        if (root.findViewById(R.id.viewmode_sectionrepeat).getVisibility() == View.VISIBLE)
                            return;
                        String strID = MainActivity.getPrefString("user_id");
                        // A null or empty user id blocks the tracer. Confirming the dialog closes
                        // this activity and sends a message to the main handler.
                        if (strID == null || strID.length() < 1) {
                            BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needtologinfirst),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                                finish();
                                                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                                        603,
                                                        0, 0, "shortcut://11"));
                                            }
                                        }
                                    }
                            );
                        } else {
                            runPopup_templete(R.layout.popup_buyghost_select3, new OnRunPopupListener() {
                                @Override
                                public void onPrepare(View vw, AlertDialog dlg) {
                                    ImageView view = (ImageView) vw.findViewById(R.id.imgPreviewProduct);
                                    BKProductInfo.BKProductItem mItemHeadTracer = null;
                                    if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct != null) {
                                        // A null entry ends the scan, so products after it are
                                        // never considered. The first format 1, type 13 item wins.
                                        for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
                                            if (item == null)
                                                break;
                                            if (item.req_format == 1 && item.req_type == 13) {
                                                mItemHeadTracer = item;
                                                break;
                                            }
                                        }
                                    }
                                    // This image is used when no matching product exists or it has
                                    // no thumbnail URL.
                                    String strUrl = "http://tracer-host.example:5080/resource/tracer.gif";
                                    if (mItemHeadTracer != null) {
                                        Log.d(TAG, "mItemHeadTracer  :" + mItemHeadTracer.req_type + ", coupon:" + mItemHeadTracer.couponcount);
                                        if (mItemHeadTracer.thumb_url != null && mItemHeadTracer.thumb_url.length() > 0) {
                                            strUrl = mItemHeadTracer.thumb_url;
                                        }
                                        Log.d(TAG, "mItemHeadTracer  :" + mItemHeadTracer.req_type + ", coupon:" + mItemHeadTracer.couponcount);
                                        String strText = String.format(getString(R.string.title_buycontents_price), mItemHeadTracer.cash);

                                        // A coupon count replaces the price text and hides the
                                        // own-cash line.
                                        if (mItemHeadTracer.couponcount != null && mItemHeadTracer.couponcount > 0) {
                                            strText = String.format(getString(R.string.desc_mycashcoupon), mItemHeadTracer.couponcount);
                                            vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                        } else {
                                            vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                        }
                                        if (vw.findViewById(R.id.txtCash) != null)
                                            ((TextView) vw.findViewById(R.id.txtCash)).setText(strText);
                                    }

                                    Glide.with(root)
                                            .load(strUrl)
                                            .fitCenter()
                                            .into(view);
                                }

                                @Override
                                public boolean onComplete(View v, AlertDialog dlg) {
                                    sendMakeBIGImageStep(4, 1, 13, 1);
                                    return true;
                                }
                            });
                        }
                    }
                    break;

                    case R.id.btnModeGhost2: {
                        // Speed is set to 0 before the popup grabs the current frame from the
                        // surface.
                        if (pP != null) {
                            pP.setPlaySpeed(0.0f);
                        }

                        // Without the second product list, no popup opens: the user is told to log
                        // in if there is no user id, and otherwise gets the not-available message.
                        if (MainActivity.mProductInfo == null || MainActivity.mProductInfo.sproduct2 == null) {
                            if (MainActivity.getPrefString("user_id").length() < 1) {
                                BKTools.AlertConfirmPopup(MainActivity.mForgroundActivity, getString(R.string.error_needtologinfirst),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                                    finish();
                                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                                            603,
                                                            0, 0, "shortcut://11"));
                                                }
                                            }
                                        }
                                );
                            } else
                                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                        999, 1, 0, getString(R.string.error_not_available_item)));

                            return;
                        }
                        runPopup_templete(R.layout.popup_image_confirm, new OnRunPopupListener() {
                            @Override
                            public void onPrepare(View vw, AlertDialog dlg) {
                                // The frame is rotated by the media's rotation, so the preview and
                                // croptemp.jpg match it; with rotation 90, a 1920x1080 frame
                                // becomes 1080x1920.
                                Bitmap bmp = mVSurface.getFrameToBitmap(-1, -1);
                                S_BKMEDIAINFO mi = new S_BKMEDIAINFO();
                                pP.getMediaInfo(mi);
                                Matrix mat = new Matrix();
                                if (mi.rotation != 0) {
                                    mat.postRotate(mi.rotation); /*시계방향, 반시계방향 90도,270도, 180도 회전*/
                                    Bitmap converted_bitmap = Bitmap.createBitmap(bmp, 0, 0,
                                            bmp.getWidth(), bmp.getHeight(), mat, false);
                                    bmp = converted_bitmap;
                                }
                                ((ImageView) vw.findViewById(R.id.imgThumbs)).setImageBitmap(bmp);
                                // onComplete reads this same private path, so the two file names
                                // must stay identical.
                                BKTools.saveBitmap(bmp, BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg");
                                BKRadioButton2 btn = null;
                                if (vw.findViewById(R.id.chkPrice11) != null)
                                    ((BKRadioButton2) vw.findViewById(R.id.chkPrice11)).setTextColor(getColor(R.color.colorActionbarTitle),
                                            getColor(R.color.colorFocus));
                                // Each option stays visible only if sproduct2 has a format 0, type
                                // 14 item with that quality. The last matching item decides which
                                // option starts checked.
                                boolean bValid11 = false;
                                boolean bValid12 = false;
                                if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                    for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
                                        if (item == null)
                                            break;
                                        if (item.req_format == 0 && item.req_type == 14) {
                                            if (item.req_quality == 0) {
                                                btn = (BKRadioButton2) vw.findViewById(R.id.chkPrice11);
                                                bValid11 = true;
                                            }
                                            if (item.req_quality == 1) {
                                                btn = (BKRadioButton2) vw.findViewById(R.id.chkPrice12);
                                                bValid12 = true;
                                            }
                                        }

                                    }
                                }
                                if (btn != null)
                                    btn.setChecked(true);
                                vw.findViewById(R.id.chkPrice11).setVisibility(bValid11 ? View.VISIBLE : View.GONE);
                                vw.findViewById(R.id.chkPrice12).setVisibility(bValid12 ? View.VISIBLE : View.GONE);
                                View.OnClickListener pClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BKRadioButton2 chk1 = (BKRadioButton2) vw.findViewById(R.id.chkPrice11);
                                        BKRadioButton2 chk2 = (BKRadioButton2) vw.findViewById(R.id.chkPrice12);
                                        BKRadioButton2 chk3 = (BKRadioButton2) vw.findViewById(R.id.chkPrice13);
                                        // Quality 0 is used when chk1 is checked and 1 when chk2
                                        // is; with chk3 or nothing checked it falls back to 0.
                                        int nQuality = (chk1.isChecked()) ? 0 : ((chk2.isChecked()) ? 1 : 0);

                                        if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
                                                if (item == null)
                                                    break;

                                                // If no item matches, mItemCurrent keeps the value
                                                // it held before.
                                                if (item.req_format == 0 && item.req_type == 14 && item.req_quality == nQuality) {
                                                    mItemCurrent = item;

                                                    Log.d(TAG, "mItemCurrent  req_type:" + item.req_type + ", format:" + item.req_format
                                                            + ", req_quality:" + item.req_quality);
                                                    Log.d(TAG, "mItemCurrent  cash:" + item.cash + ", couponcount" + item.couponcount);
                                                    break;
                                                }
                                            }
                                        }
                                        // The third option shows a range over types 10 to 12, for
                                        // example cash 300, 500 and 1000 give the minimum price
                                        // text followed by "~1000". With no matching items, the
                                        // start values 9999 and 0 are shown.
                                        if (chk3.isChecked()) {
                                            TextView txt = (TextView) vw.findViewById(R.id.txtPrice);
                                            int nMinCash = 9999;
                                            int nMaxCash = 0;
                                            int nMaxCoupon = 0;
                                            if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                                for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
                                                    if (item.req_format == 0 && (
                                                            (item.req_type == 10) || (item.req_type == 11) || (item.req_type == 12))) {
                                                        nMinCash = Math.min(item.cash, nMinCash);
                                                        nMaxCash = Math.max(item.cash, nMaxCash);
                                                        if (item.couponcount != null)
                                                            nMaxCoupon = Math.max(item.couponcount, nMaxCoupon);
                                                    }
                                                }
                                            }
                                            String strText = String.format(getString(R.string.title_buycontents_price), nMinCash);
                                            strText += "~" + nMaxCash;
                                            // Any coupon replaces the range text and hides the
                                            // own-cash line.
                                            if (nMaxCoupon > 0) {
                                                strText = String.format(getString(R.string.desc_mycashcoupon), nMaxCoupon);
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else {
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                            }
                                            txt.setText(strText);
                                        } else if (mItemCurrent != null) {
                                            TextView txt = (TextView) vw.findViewById(R.id.txtPrice);
                                            // The displayed price follows the same precedence as
                                            // onComplete: coupon, then reward, then cash.
                                            if (mItemCurrent.couponcount != null && mItemCurrent.couponcount > 0) {
                                                txt.setText(String.format(getString(R.string.desc_mycashcoupon), mItemCurrent.couponcount));
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else if (mItemCurrent.auto_ghost_reward != null && mItemCurrent.auto_ghost_reward > 0) {
                                                String strText = getString(R.string.desc_reward);
                                                txt.setText(strText);
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else {
                                                txt.setText(String.format(getString(R.string.title_buycontents_price), mItemCurrent.cash));
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                                ((TextView) vw.findViewById(R.id.txtMyCash)).setText(
                                                        String.format(getString(R.string.desc_mycash), MainActivity.mProductInfo.cash)
                                                );
                                            }
                                        }
                                    }
                                };

                                vw.findViewById(R.id.chkPrice11).setOnClickListener(pClickListener);
                                vw.findViewById(R.id.chkPrice12).setOnClickListener(pClickListener);
                                vw.findViewById(R.id.chkPrice13).setOnClickListener(pClickListener);
                                // The listener is run once so the price text matches a visible
                                // option; the quality 1 option is preferred when shown.
                                if (vw.findViewById(R.id.chkPrice12).getVisibility() == View.VISIBLE)
                                    pClickListener.onClick(vw.findViewById(R.id.chkPrice12));
                                else
                                    pClickListener.onClick(vw.findViewById(R.id.chkPrice11));
                            }

                            @Override
                            public boolean onComplete(View v, AlertDialog dlg) {
                                String strPath = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                BKRadioButton2 chk3 = (BKRadioButton2) v.findViewById(R.id.chkPrice13);
                                // The third option skips the product checks and runs
                                // runMakeBIGImage directly.
                                if (chk3.isChecked()) {
                                    runMakeBIGImage();
                                    return true;
                                }

                                // Nothing is ordered unless a product was selected in onPrepare.
                                if (mItemCurrent == null) {
                                    return true;
                                }
                                // Guide 07 is shown unless the preference "nevershow_guide07" is
                                // non-zero; its close button only hides it.
                                if (MainActivity.getPref("nevershow_guide07", 0) == 0) {
                                    mPageGuide07.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPageGuide07.setVisibility(View.GONE);
                                        }
                                    });
                                    mPageGuide07.setVisibility(View.VISIBLE);
                                }
                                Log.d(TAG, " download test  cash:" + mItemCurrent.cash +
                                        ", coupon:" + mItemCurrent.couponcount + ", reward:" + mItemCurrent.auto_ghost_reward +
                                        ",  noad_nocash:" + mItemCurrent.auto_ghost_no_ad_no_cash);

                                // Items with availability below 1 are refused before any payment
                                // path.
                                if (mItemCurrent.available < 1) {
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                            999, 1, 0, getString(R.string.error_not_available_item)));
                                    return true;
                                }
                                // Precedence: a coupon orders directly. A reward item orders
                                // directly when flagged no-ad-no-cash and otherwise asks first to
                                // watch an ad. A positive cash price orders directly. Anything
                                // else does nothing.
                                if (mItemCurrent.couponcount != null && mItemCurrent.couponcount > 0) {
                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                            strPath, null);
                                } else if (mItemCurrent.auto_ghost_reward != null && mItemCurrent.auto_ghost_reward > 0) {
                                    if (mItemCurrent.auto_ghost_no_ad_no_cash != null && mItemCurrent.auto_ghost_no_ad_no_cash > 0) {
                                        sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                                strPath, null);
                                    } else {
                                        BKTools.AlertConfirmPopup(MainActivity.mForgroundActivity, getString(R.string.notice_content_waitting),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                                            // The progress overlay opened before the ad request
                                                            // is cleared in both the success and the failure
                                                            // callback.
                                                            MainActivity.runRootProgress(MainActivity.mForgroundActivity,
                                                                    MainActivity.mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
                                                            MainActivity.popupReward2(new MainActivity.popupRewardListener() {
                                                                @Override
                                                                public void onRewardOK() {
                                                                    Log.d(TAG, " download test  onReward OK ");
                                                                    MainActivity.runRootProgress(MainActivity.mForgroundActivity, "", false);
                                                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, 0,
                                                                            strPath, null);
                                                                }

                                                                @Override
                                                                public void onRewardFailed(int nerrorCode) {
                                                                    Log.d(TAG, " download test  onReward fail " + nerrorCode);
                                                                    MainActivity.runRootProgress(MainActivity.mForgroundActivity, "", false);
                                                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 999, 1,
                                                                            0, getString(R.string.error_content_pricecancel)));
                                                                }
                                                            }, getString(R.string.admob_down_reward));
                                                        }
                                                    }
                                                });

                                    }
                                } else if (mItemCurrent.cash != null && mItemCurrent.cash > 0) {
                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                            strPath, null);
                                }
                                return true;
                            }
                        });
                    }
                    break;
                    case R.id.btnCloseGhost: {
                        // The flag decides how the ghost image is cleared: through the renderer
                        // directly, or by emptying the thumbnail adapter and updating the image.
                        if (USING_RENDERER_SYNCMOVE)
                            mVSurface.setBKImage("", 0);
                        else {
                            RecyclerView srt1 = (RecyclerView) findViewById(R.id.listGhostThums);
                            BKThumsAdaptor adt = (BKThumsAdaptor) srt1.getAdapter();
                            adt.setImageList(null);
                            mVSurface.updateBKImage("", "", 0, 1);
                        }
                        // Layers 0 and 1 go back to zero offset and scale 1.0 before play mode 0.
                        mVSurface.setDrawOffset(0, 0, 0);
                        mVSurface.setDrawScale(0, 1.0f, false);
                        mVSurface.setDrawOffset(1, 0, 0);
                        mVSurface.setDrawScale(1, 1.0f, false);
                        setPlayMode(0);
                    }
                    break;

                    case R.id.btnSpeedUp2:
                        // The 0.1 step moves away from zero for negative speeds: 1.0 becomes 1.1
                        // and -1.0 becomes -1.1. Speed down does the reverse, 1.0 to 0.9 and -1.0
                        // to -0.9. Repeated float steps can drift slightly from exact tenths.
                        changePlaySpeed(pP.getPlaySpeed() + ((pP.getPlaySpeed() >= 0) ? 1.0f : -1.0f) * 0.1f); break;
                    case R.id.btnSpeedDown2:
                        changePlaySpeed(pP.getPlaySpeed() - ((pP.getPlaySpeed() >= 0) ? 1.0f : -1.0f) * 0.1f); break;
                    case R.id.btnMoveFoward3:
                        // Seeks are relative to the current time by 1000 in the core's time units.
                        if (mBKCore != null)
                            mBKCore.seekTime(mBKCore.getCurrentTime() + 1000); break;
                    case R.id.btnMoveBack3:
                        if (mBKCore != null)
                            mBKCore.seekTime(mBKCore.getCurrentTime() - 1000); break;
                    case R.id.btnBack:
                        finish();
                        break;
                    case R.id.btnRecord:
                    case R.id.btnRecord2:
                        startRecord();
                        break;
                    case R.id.btnRecordStop:
                    case R.id.btnRecordStop2:
                        stopRecord();
                        break;
                    case R.id.btnRecordPause:
                    case R.id.btnRecordPause2:
                        // Pause toggles only while recording, but the status display is refreshed
                        // either way.
                        if (mVSurface.isRecord())
                            mVSurface.pauseRecord(!mVSurface.isPauseRecord());
                        updateRecStatus();
                        break;
                    case R.id.btnRecordResume:
                    case R.id.btnRecordResume2:
                        // Resume only clears a pause; it never starts a recording.
                        if (mVSurface.isPauseRecord())
                            mVSurface.pauseRecord(false);
                        updateRecStatus();
                        break;


                    case R.id.btnModeCapture:
                    case R.id.btnModeCapture2:
                        // The drawing layer is handed to the surface before the capture is
                        // requested, so the overlay is current when the capture runs.
                        mVSurface.updateOverlayImage(mDrawLayerView.getBitmap());

                        mVSurface.setCapture(new BKGLSurfaceViewCapturable.OnCaptureListener() {

                            @Override
                            public void onComplete(Bitmap bmp) {
                                // The file name uses core 0's time when the capture completes, not
                                // the time of the click.
                                long lTime = getBKCore(0).getCurrentTime();
                                String strFileName = BKTools.getCaptureFilename(pMain, pMain.strFileURLMain, lTime);
                                BKTools.saveBitmap(bmp, strFileName);
                                Log.d(TAG, "Image capture :" + pMain.strFileURLMain + ", :" + strFileName);
                                BKTools.sendMediaScan(getApplicationContext(), strFileName);
                                String strDesc = getApplicationContext().getString(R.string.success_capture);
                                strDesc += "\n" + strFileName;
                                mHandlerTextInfo.sendMessage(Message.obtain(mHandlerTextInfo, 3, strDesc));


                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
                        break;


                    case R.id.btnSectionrepeatMake: {
                        // Step 1 stores the section start and step 2 the section end. Every press
                        // advances the step, even past 2.
                        switch (nSectionSetStep) {
                            case 2: {
                                lSectionPose02 = mBKCore.getCurrentTime();
                            }
                            break;
                            case 1: {
                                lSectionPose01 = mBKCore.getCurrentTime();
                            }
                            break;
                        }
                        updateSectionState(nSectionSetStep + 1);
                        break;
                    }
                    case R.id.btnCloseSectionRepeat:
                        updateSectionState(0);
                        break;
                    case R.id.btnModeSectionRepeat:
                        // Section repeat is refused while the swing tracer view is visible.
                        if (root.findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE)
                            return;
                        if (nSectionSetStep > 0 && nSectionSetStep < 3) {
                            if (nSectionSetStep == 1) {
                            }
                        }

                        // Play modes 4 and 5 pass -1 to updateSectionState instead of starting at
                        // step 1.
                        if ((getPlayMode() != 4) && (getPlayMode() != 5))
                            updateSectionState(1);
                        else
                            updateSectionState(-1);
                        break;
                    case R.id.btnModeSectionRepeatMode: {
                        // Replay type 1 switches to 2 and any other non-negative type switches to
                        // 1; a negative type leaves everything unchanged.
                        int nType = pP.getSectionReplayType();
                        Log.d(TAG, "  getSectionReplayType : " + nType);
                        if (nType >= 0) {
                            int nNextOne = (nType == 1) ? 2 : 1;
                            pP.setSectionReplay((nNextOne >= 1), -1, -1, nNextOne);
                            float fSpeed = pP.getPlaySpeed();
                            // A negative play speed is made positive when the repeat type changes.
                            if (fSpeed < 0)
                                pP.setPlaySpeed(fSpeed * -1);
                            switch (nNextOne) {
                                case 1:
                                    findViewById(R.id.btnModeSectionRepeatMode).setBackground(getResources().getDrawable(R.drawable.btn_repeat_mode1, null));
                                    break;
                                case 2:
                                    findViewById(R.id.btnModeSectionRepeatMode).setBackground(getResources().getDrawable(R.drawable.btn_repeat_mode2, null));
                                    break;
                            }
                        }
                    }
                    break;
                    case R.id.btnCloseSwing:
                        root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);
                        updatePoseState(-1);
                        break;
                    case R.id.btnModeSwingTracer: {

                        // The swing tracer is refused while section repeat is visible, and it
                        // requires the swing tracer item.
                        if (root.findViewById(R.id.viewmode_sectionrepeat).getVisibility() == View.VISIBLE) {
                            return;
                        }

                        if (!isCanUses(ITEM_PREG_SWINGTRACER)) {
                            popup_buyitem(ITEM_PURPOSE_SWINGTRACER, BKVideoActivity.pMain.getString(R.string.notice_buy_swingtrace), R.drawable.preview_item_swingtracer);
                            return;
                        }
                        // The button toggles the tracer view: hiding it passes -1 to
                        // updatePoseState, showing it passes 0.
                        if (root.findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE) {
                            root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);
                            updatePoseState(-1);
                        } else {
                            root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.VISIBLE);
                            updatePoseState(0);
                        }
                    }
                    break;
                    case R.id.btnSwingMask: {
                        // updatePoseState gets 0 when the mask is on and 1 when it is off.
                        bUsesMask = !bUsesMask;
                        updatePoseState((bUsesMask) ? 0 : 1);
                    }
                    break;
                    case R.id.btnSwingMake: {
                        switch (nSwingSetStep) {
                            case 4: {
                                lSwingPose04 = mBKCore.getCurrentTime();
                                ((TextView) findViewById(R.id.editValue4)).setText(String.format("%d", (int) lSwingPose04));
                            }
                            break;
                            case 3: {
                                ((TextView) findViewById(R.id.editValue3)).setText(String.format("%d", (int) (lSwingPose03 = mBKCore.getCurrentTime())));
                            }
                            break;
                            case 2: {
                                ((TextView) findViewById(R.id.editValue2)).setText(String.format("%d", (int) (lSwingPose02 = mBKCore.getCurrentTime())));
                            }
                            break;
                            case 1: {
                                ((TextView) findViewById(R.id.editValue1)).setText(String.format("%d", (int) (lSwingPose01 = mBKCore.getCurrentTime())));
                            }
                            break;
                        }
                        // Steps 1 to 4 each record the current time into their own pose field and
                        // text box. The increment that moves past 4 builds the mask and the pose
                        // set.
                        nSwingSetStep++;
                        updatePoseState(nSwingSetStep);
                        if (nSwingSetStep > 4) {

                            ArrayList<BKObjectItem> mOBJ = mSwingDrawLayerView.getCurOBJLIST();
                            final Canvas mCanvas;
                            // The mask is the size of the swing draw layer, filled with opaque
                            // white, and the current objects are redrawn onto it with the shape
                            // style set below.
                            Bitmap mBitmap = Bitmap.createBitmap(mSwingDrawLayerView.getWidth(), mSwingDrawLayerView.getHeight(), Bitmap.Config.ARGB_8888);
                            mCanvas = new Canvas(mBitmap);
                            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            mCanvas.drawColor(0xFFFFFFFF);

                            for (int i = 0; i < mOBJ.size(); i++) {
                                BKObjectItem item = mOBJ.get(i);
                                if (item != null) {
                                    item.fShapeWidth = 0.0f;
                                    item.nShapeColor = 0x00FFFFFF;
                                    item.nShapeColor = 0xFF0000;
                                    item.fShapeAlpha = 1.0f;
                                    item.draw(mCanvas, false, false);
                                }
                            }
                            float[] fPoints = new float[4];
                            float fImgX = mVSurface.getDrawRect().left;
                            float fImgY = mVSurface.getDrawRect().top;

                            float fImgW = mVSurface.getDrawRect().width();
                            float fImgH = mVSurface.getDrawRect().height();
                            mVSurface.getDrawRectLast(-1, fPoints);
                            BKVideoPoseSet mPreseSet = new BKVideoPoseSet();

                            Log.d(TAG, " btnSwingMake :" + (int) fPoints[0] + ", " + (int) fPoints[1] + ", " + (int) fPoints[2] + ", " + (int) fPoints[3]);
                            Log.d(TAG, " btnSwingMake  mBitmap :" + mBitmap.getWidth() + ",  " + mBitmap.getHeight());
                            // createBitmap rejects negative x or y, so offsets that start left of
                            // or above the image are clamped to 0. fPoints[2] and fPoints[3] are
                            // used as width and height, and x plus width must stay within mBitmap
                            // or createBitmap throws.
                            if (fPoints[0] < 0)
                                fPoints[0] = 0.0f;
                            if (fPoints[1] < 0)
                                fPoints[1] = 0.0f;
                            // With the mask turned off, the pose set carries a null mask.
                            if (bUsesMask && mBitmap != null)
                                mPreseSet.mMaskExclude = Bitmap.createBitmap(mBitmap, (int) fPoints[0], (int) fPoints[1], (int) fPoints[2], (int) fPoints[3]);
                            else
                                mPreseSet.mMaskExclude = null;
                            mPreseSet.strFilename = pMain.strFileURLMain;
                            // Pose times are narrowed to int. Values above 2,147,483,647 wrap
                            // around.
                            mPreseSet.nValue1 = (int) lSwingPose01;
                            mPreseSet.nValue2 = (int) lSwingPose02;
                            mPreseSet.nValue3 = (int) lSwingPose03;
                            mPreseSet.nValue4 = (int) lSwingPose04;
                            // The pose set is delivered 800 ms later, after this activity has been
                            // asked to finish.
                            MainActivity.g_main.mHandler.sendMessageDelayed(Message.obtain(MainActivity.g_main.mHandler, 400, mPreseSet), 800);
                            finish();
                        }
                    }
                    break;
                    case R.id.btnPoseSet:
                        // A visible pose view switches to play mode 8 and opens pose setting.
                        // Otherwise the view is made visible and pose setting is hidden.
                        if (root.findViewById(R.id.viewmode_swingpose).getVisibility() == View.VISIBLE) {
                            setPlayMode(8);
                            mViewPoseSetting.show(mBKCore, strFileURLMain);
                        } else {
                            root.findViewById(R.id.viewmode_swingpose).setVisibility(View.VISIBLE);
                            mViewPoseSetting.hide();
                        }
                        break;
                    case R.id.btnModeBookmark: {
                        resizePropLayer(mBookmarkView);
                        BKBaseDrawView.showLayerAnim(mBookmarkView, true);
                    }
                    break;
                    case R.id.btnModeGhost:
                        if (MainActivity.g_main != null) {
                            findViewById(R.id.layGhostSub).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);
                            // Index -1 is reset along with layers 0 and 1.
                            for (int i = -1; i < 2; i++) {
                                mVSurface.setDrawOffset(i, 0, 0);
                                mVSurface.setDrawScale(i, 1.0f, false);
                            }
                            BKFileFinderAdaptor.OnItemClickListener pItemClickListener = new BKFileFinderAdaptor.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(Object sender, int pos, BKTools.BKMetaData item) {
                                    // Type 21 or the name "NEWGHOSTMAKE" closes the list and
                                    // triggers the ghost-making button instead of loading a file.
                                    if (item.type == 21 || item.strFilename.equals("NEWGHOSTMAKE")) {//new ghost create
                                        onBackPressed();
                                        findViewById(R.id.btnModeGhost2).callOnClick();
                                    } else {
                                        int nIsAvailable = 1;
                                        // Items with a positive price need the ghost download
                                        // permission; otherwise a purchase dialog is shown and the
                                        // thumbnails are not updated.
                                        if (item.db_price > 0) {
                                            if (!isCanUses(ITEM_PREG_USES_GHOSTPRODOWNLOAD)) {
                                                nIsAvailable = 0;
                                            }
                                        }
                                        if (nIsAvailable == 0) {
                                            new AlertDialog.Builder(BKVideoBaseActivity.this)
                                                    .setTitle(getString(R.string.notice))
                                                    .setMessage(getString(R.string.error_content_subscribe))
                                                    .setCancelable(true)
                                                    .setNeutralButton(getString(R.string.menu_purchase),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    popup_buysubscribe(BKVideoBaseActivity.this, MainActivity.mBiltools, ITEM_PURPOSE_DOWNLOAD);
                                                                }
                                                            })
                                                    .setPositiveButton(getString(R.string.ok), null)
                                                    .show();
                                            return true;
                                        } else {
                                            RecyclerView srt = (RecyclerView) findViewById(R.id.listGhostThums);
                                            BKThumsAdaptor adt = (BKThumsAdaptor) srt.getAdapter();
                                            if (adt != null) {
                                                // The chosen file fills the thumbnail list, the
                                                // first entry is selected, and guide 05 appears
                                                // unless suppressed, before play mode 6 is set.
                                                adt.setImageList(item.strFilename);
                                                adt.setSelected(0);
                                                if (MainActivity.getPref("nevershow_guide05", 0) == 0)
                                                    mPageGuide05.setVisibility(View.VISIBLE);
                                                Log.d(TAG, "set BKThumbAdaptor : " + adt.getItemCount() + ",  :" + item.strFilename);
                                            }
                                            onBackPressed();
                                            setPlayMode(6);
                                        }
                                    }
                                    updateGhostThums();
                                    return true;
                                }
                            };
                            // System.gc only asks for a collection before the fragment is added;
                            // it guarantees nothing.
                            System.gc();
                            MainActivity.addFragment(BKVideoBaseActivity.this, new BKBigfileFragment(pItemClickListener, true, false));
                        }
                        break;
                }
            }
        };

        Log.d(TAG, "ONcREATE1");
        initFilename();
        Log.d(TAG, "ONcREATE2");
        initVideoView();

        Log.d(TAG, "ONcREATE3");
        // mViewPoseSetting is dereferenced right after initVideoView, so it must be set by then.
        mViewPoseSetting.getView().findViewById(R.id.btnSwingPoseNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative step only resets to 0; nothing is recorded on that press.
                if (mViewPoseSetting.getStep() < 0) {
                    mViewPoseSetting.setStep(0);
                    return;
                }
                // Without a core or a file name the press does nothing, and the step does not
                // advance.
                if (mBKCore != null && strFileURLMain != null && strFileURLMain.length() >= 1) {
                    long ltime = mBKCore.getCurrentTime();
                    TextView txt11 = null;
                    // Steps 0 and 1 are swapped here: view step 0 writes editValue2 and saves the
                    // pose with suffix 2, and view step 1 writes editValue1 with suffix 1. Steps 2
                    // and 3 map to editValue3 and editValue4 unchanged.
                    int nStep = mViewPoseSetting.getStep();
                    if (nStep == 0)
                        nStep = 1;
                    else if (nStep == 1)
                        nStep = 0;
                    switch (nStep) {
                        case 3:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue4);
                            break;
                        case 2:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue3);
                            break;
                        case 1:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue2);
                            break;
                        case 0:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue1);
                            break;
                    }
                    if (txt11 != null)
                        txt11.setText(String.valueOf(ltime));

                    SQLiteDatabase sql = BKBillingActivity.getDB();

                    if (sql != null) {
                        long key = -1;
                        // The file name is embedded in SQL text, so each single quote is doubled
                        // to stay inside the string literal; "it's.mp4" becomes "it''s.mp4".
                        Cursor pCursor = sql.rawQuery(String.format(BKBookmarkView.QUERY_GET_RECKEY, strFileURLMain.replace("'", "''")), null);
                        if (pCursor != null) {
                            if (pCursor.moveToFirst())
                                key = pCursor.getLong(0);
                            pCursor.close();
                        }
                        // A key below 0 means no record row was found for this file. The time is
                        // still shown and the step still advances, but no bookmark is stored.
                        if (key >= 0) {
                            // nStep is 0 to 3 after the swap, so the description ends in 1 to 4.
                            String strDesc = BKBookmarkView.BOOKMARK_POSE_PREFIX + (nStep + 1);

                            // Deleting the row with the same file key and description before
                            // inserting keeps at most one bookmark per pose per file, so pressing
                            // again replaces the stored time instead of adding a second row.
                            sql.delete("TB_BOOKMARK", "file_key" + "=" + key
                                    + " and " + "description" + "=" + "'" + strDesc + "'", null);
                            ContentValues addRowValue = new ContentValues();
                            addRowValue.put("file_key", key);
                            addRowValue.put("position", ltime);
                            addRowValue.put("description", strDesc);
                            sql.insert("TB_BOOKMARK", "", addRowValue);
                        }
                    }
                    // After the fourth pose, getStep reaches 4, so it is reset to 0 and the panel
                    // is hidden. When the activity was opened only for pose setting, it then
                    // finishes.
                    mViewPoseSetting.setStep(mViewPoseSetting.getStep() + 1);

                    if (mViewPoseSetting.getStep() > 3) {
                        mViewPoseSetting.setStep(0);
                        mViewPoseSetting.hide();
                        if (bOpenSwingPoseSetting) {
                            finish();
                        }
                    }
                }
            }
        });

        // Opening for pose setting starts in play mode 8 with the pose panel shown; otherwise
        // playback starts in mode 0.
        if (bOpenSwingPoseSetting) {
            setPlayMode(8);
            mViewPoseSetting.show(mBKCore, strFileURLMain);
        } else
            setPlayMode(0);
    }


    /**
     * onPrepare fills the popup view before it is shown, and onComplete handles the confirm. Every
     * implementation here returns true.
     */
    public interface OnRunPopupListener {
        boolean onComplete(View v, AlertDialog dlg);

        void onPrepare(View v, AlertDialog dlg);
    }

    /**
     * Carries a swing pose result to the main activity: four pose times as int, the source file,
     * and a mask bitmap that is null when masking is off. strOutFilename is never set here.
     */
    public static class BKVideoPoseSet {
        public Bitmap mMaskExclude;
        public int nValue1;
        public int nValue2;
        public int nValue3;
        public int nValue4;
        public String strFilename;
        public String strOutFilename;
    }

}
