package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKImageList;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BKVideoBaseActivity extends BKBillingActivity {
    public BKCore mBKCore = null;
    public BKVRenderGL mVSurface = null;
    /**
     * Used both to start playback and to name the .big file built from downloaded images.
     */
    public String strFileURLMain = "";
    public String strFileURLSub = "";
    BKDrawView mDrawLayerView = null;
    BKColorView mColorView = null;

    View viewInfoview = null;

    // MESSAGE
    public final int MSG_DISPLAY_OVERLAY_TEXTINFO = 11;
    public final int MSG_DISPLAY_OVERLAY_TEXTINFOHIDE = 12;

    public final int MSG_MAKE_GHOSTPOPUP = 20;
    public final int MSG_MAKE_GHOSTPOPUP2 = 22;


    public final int MSG_MAKE_UPDATE_PRODUCTINFO = 30;
    public final int MSG_NEEDS_CASH = 31;
    public final int MSG_SET_PLAYMODE = 32;
    public final int MSG_TOOBIG_UPLOADSIZE = 33;

    public final int MSG_SET_BIGFILE_OPTION = 40;
    public final int MSG_SET_BIGFILE_FILENAME = 41;
    public final int MSG_NEEDS_POSE_SETTING = 42;



    public final int MSG_RESPONSE_MESSAGE = 99;
    public final int MSG_RESPONSE_MESSAGE2 = 98;

    public final int MSG_CUSTOM_ALARM = 999;

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onRunPlayer(-10);
                    break;
                case 1:
                    // runPlayer blocks, so it runs off the main looper. A non-zero result posts
                    // code 0, which calls onRunPlayer(-10). Zero posts code 2, which calls
                    // onRunPlayer(0).
                    new Thread() {
                        public void run() {
                            if (runPlayer(strFileURLMain, strFileURLSub) != 0) {
                                mHandler.sendEmptyMessageDelayed(0, 2);
                            } else {
                                mHandler.sendEmptyMessageDelayed(2, 2);
                            }
                        }
                    }.start();
                    break;
                case 2:// RUN PLAYER END
                    onRunPlayer(0);
                    break;
                case 3:
                    closePlayer();
                    break;
                // arg1 picks the icon: 1 shows brightness, 2 shows volume, and any other value
                // hides both. obj is the text to show.
                case MSG_DISPLAY_OVERLAY_TEXTINFO: {
                    final int nTextType = msg.arg1;
                    final String strLastInfotxt = (String) msg.obj;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final TextView info = (TextView) findViewById(R.id.txt_info);
                            info.setText(strLastInfotxt);

                            switch (nTextType) {
                                case 1:
                                    findViewById(R.id.imgBright).setVisibility(View.VISIBLE);
                                    findViewById(R.id.imgVolume).setVisibility(View.GONE);
                                    break;
                                case 2:
                                    findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    findViewById(R.id.imgVolume).setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    findViewById(R.id.imgVolume).setVisibility(View.GONE);

                                    break;
                            }
                            // Visibility and full alpha are set on every show, whatever the
                            // previous hide left behind.
                            viewInfoview.setVisibility(View.VISIBLE);
                            viewInfoview.setAlpha(1.0f);
                        }
                    });
                }
                break;
                case MSG_DISPLAY_OVERLAY_TEXTINFOHIDE:
                    showControl(viewInfoview, false);
                    break;
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:

                    // The draw view itself is the lock, so it must already exist before any of the
                    // 100..105 codes are sent.
                    synchronized (mDrawLayerView) {
                        // The mask type is the message code minus 100. Code 100 gives 0 and is
                        // ignored, and 101..105 map to mask types 1..5.
                        int nMaskType = msg.what - 100;

                        if (nMaskType > 0) {
                            Bitmap bitmap = mDrawLayerView.saveToBitmap(nMaskType);
                            mVSurface.applyMask(nMaskType, bitmap);

                            Log.d(TAG, String.format("applyMask type:%d", nMaskType));
                        }
                    }
                    break;
                case 112:
                    // UPDATE OVERLAY IMAGE WHILE RECORDING
                    if (mVSurface != null && mVSurface.isRecord()) {
                        mVSurface.updateOverlayImage(mDrawLayerView.getBitmap());
                    }
                    break;

                case 201: {
                    // SEND COLOR INFO

                    float[] fInfo = mColorView.getColor();

                    float[] fInfo2 = mColorView.getColorFilter();

                    // getColor() must return at least five values and getColorFilter() at least
                    // two.
                    Log.d(TAG, "CHANGE_COLOR : " + fInfo[0] + ", " + fInfo[1] + ", " + fInfo[2] + ", " + fInfo[3] + ", " + fInfo[4]);
                    mVSurface.applyColor(fInfo[0], fInfo[1], fInfo[2], fInfo[3], fInfo[4]);
                    mVSurface.applyFilter(fInfo2[0], fInfo2[1]);

                }
                break;

                case MSG_RESPONSE_MESSAGE: {
                    int nResult = msg.arg1;
                    int nErrorCode = msg.arg2;

                    switch (nResult) {
                        // arg2 is read only on success. A value of 1 selects the alternate success
                        // text.
                        case 0:// SUCCESS : CODE (0) , need change (1)OR NOT(0)
                            if (nErrorCode != 1)
                                BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.success_content_upload), null);
                            else
                                BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.success_content_upload2), null);
                            break;
                        case 1: // ERROR : NOT SUPPORTED
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.error_upload_notsupported), null);
                            break;
                        case 2: // ERROR : NOT SUPPORTED URL
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.error_upload_notsupported_url), null);
                            break;
                        default:
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.fail_content_upload) + "  (" + nResult + ")", null);
                            break;

                    }
                }
                break;
                case MSG_RESPONSE_MESSAGE2: {
                    int nResult = msg.arg1;
                    // obj must be a non-null BKGhostReq, since its fields are read for the log
                    // line before any check.
                    BKGhostReq reqData = (BKGhostReq) msg.obj;

                    Log.d(TAG, " MSG_RESPONSE_MESSAGE2  ret:" + nResult + ",  :" + reqData.nReqFormat + ", " + reqData.nReqType + ", " + reqData.nReqQuality);

                    switch (nResult) {
                        case 0:// SUCCESS
                        {
                            String strMessage = "";

                            // Only formats 0 and 1 have a success text. Any other format shows the
                            // popup with the message left empty.
                            switch (reqData.nReqFormat) {
                                case 0: {
                                    strMessage = getString(R.string.success_content_upload);
                                }
                                break;
                                case 1: {
                                    // Type 13 has its own success text, and every other type under
                                    // format 1 shares one.
                                    if (reqData.nReqType == 13) {
                                        strMessage = getString(R.string.success_content_upload3);
                                    } else {
                                        strMessage = getString(R.string.success_content_upload2);
                                    }
                                }
                                break;
                            }

                            BKTools.AlertNoticePopup(BKVideoBaseActivity.this, strMessage, null);
                        }
                        break;
                        default:
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.fail_content_upload) + "  (" + nResult + ")", null);
                            break;

                    }
                }
                break;

                case MSG_CUSTOM_ALARM:
                    String strMessage = (String) msg.obj;
                    int nResult = msg.arg1;

                    // An arg1 of -1 selects the error popup, and any other value shows a notice.
                    // The download failures below send 1.
                    if (nResult == -1) {
                        BKTools.AlertErrorPopup(BKVideoBaseActivity.this, strMessage, null);
                    } else {
                        BKTools.AlertNoticePopup(BKVideoBaseActivity.this, strMessage, null);
                    }
                    break;
                case MSG_MAKE_UPDATE_PRODUCTINFO:
                    final BKProductInfo pInfo = (BKProductInfo) msg.obj;

                    break;

                case MSG_NEEDS_CASH:
                    BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needscash), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                MainActivity.g_main.mHandler.sendEmptyMessage(606);
                            }
                        }
                    });
                    break;
                case MSG_SET_PLAYMODE:
                    setPlayMode(msg.arg1);
                    break;

                case MSG_TOOBIG_UPLOADSIZE:
                    BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.error_toobig_uploadsize), null);
                    break;

                case MSG_NEEDS_POSE_SETTING: {
                    final String strFilename = (String) msg.obj;

                    BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.notice_noposeinfo3), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                StartPoseSetting(BKVideoBaseActivity.this, strFilename);
                            }
                        }
                    });


                }
                break;

                case MSG_SET_BIGFILE_FILENAME:
                {
                    ViewGroup rootview = findViewById(R.id.rootview);
                    final String strImageFile = (String) msg.obj;

                    RecyclerView listView = (RecyclerView) findViewById(R.id.listGhostThums);
                    BKThumsAdaptor adaptor = (BKThumsAdaptor) listView.getAdapter();

                    if (adaptor != null) {
                        adaptor.setImageList(strImageFile);
                        // The last entry is selected and scrolled to, so it is the one expected to
                        // be newest after setImageList.
                        adaptor.setSelected(adaptor.getItemCount() - 1);
                        listView.scrollToPosition(adaptor.getItemCount() - 1);

                        SeekBar bar = (SeekBar) rootview.findViewById(R.id.layGhostAlpha).findViewById(R.id.seekbar);
                        // These are the defaults after loading a .big file: alpha 80, color 30,
                        // and a layer 1 offset of 0.15, the same scale as option 2 of
                        // MSG_SET_BIGFILE_OPTION.
                        bar.setProgress(80);

                        bar = (SeekBar) rootview.findViewById(R.id.layGhostColor).findViewById(R.id.seekbar);
                        bar.setProgress(30);

                        mVSurface.setDrawOffset(1, 0.15f, 0.0f);
                        setPlayMode(6);
                    }
                }
                break;

                case MSG_SET_BIGFILE_OPTION: {
                    ViewGroup rootview = findViewById(R.id.rootview);

                    View appmenu = null;

                    // arg1 selects the option. 0 sets the alpha seekbar and 1 sets the color
                    // seekbar, both to arg2. 2 sets the horizontal draw offset of layer 1 from
                    // arg2 as a percentage, e.g. 15 gives 0.15f, and updates no seekbar. Any other
                    // value does nothing.
                    switch (msg.arg1) {
                        case 0:// ALPHA
                            appmenu = rootview.findViewById(R.id.layGhostAlpha);
                            break;
                        case 1:// COLOR
                            appmenu = rootview.findViewById(R.id.layGhostColor);
                            break;
                        case 2:// offset
                            mVSurface.setDrawOffset(1, (float) msg.arg2 / 100.0f, 0.0f);
                            break;
                    }


                    if (appmenu != null) {
                        SeekBar bar = (SeekBar) appmenu.findViewById(R.id.seekbar);
                        bar.setProgress(msg.arg2);
                    }
                }
                break;

                case MSG_MAKE_GHOSTPOPUP: {
                    // Bundle.getInt returns 0 for a missing key, so an absent parameter is sent as
                    // 0.
                    final int nReqFormat = msg.getData().getInt("req_format");
                    final int nReqType = msg.getData().getInt("req_type");
                    final int nReqQuality = msg.getData().getInt("req_quality");

                    Log.d(BKBillingActivity.TAG, "runMakeBIGImageStep  pre  :" + msg.arg1+", reqformat:"+nReqFormat+", reqtype:"+nReqType+", reqquality:"+nReqQuality);

                    runMakeBIGImageStep(msg.arg1, nReqFormat, nReqType, nReqQuality);
                }
                break;

                case MSG_MAKE_GHOSTPOPUP2:
                {
                    final String file1 = msg.getData().getString("file1");
                    final String file2 = msg.getData().getString("file2");
                    final int nReqFormat = msg.getData().getInt("req_format");
                    final int nReqType = msg.getData().getInt("req_type");
                    final int nReqQuality = msg.getData().getInt("req_quality");

                    Log.d(BKBillingActivity.TAG, " download test  req  file1:" + file1);
                    Log.d(BKBillingActivity.TAG, " download test  req:"+nReqType+", nReqFormat:"+ nReqFormat +", nReqQuality:"+nReqQuality);

                    final int nCash = findCash2(nReqType, nReqFormat, nReqQuality);

                    Log.d(BKBillingActivity.TAG, " download test  cash:" + (MainActivity.mProductInfo != null ? MainActivity.mProductInfo.cash : null) + ", price:" + nCash);
                    // The cash check runs before any dialog or network work. A missing product
                    // info counts as insufficient cash, and the return leaves handleMessage
                    // without sending the request.
                    if (MainActivity.mProductInfo == null || MainActivity.mProductInfo.cash < nCash) {
                        mHandler.sendEmptyMessage(MSG_NEEDS_CASH);
                        return;
                    }

                    // The title of the main file names both the popup text and the request.
                    final String strOnlyName = BKTools.getOnlyFiletitle(strFileURLMain);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layPopup = inflater.inflate(R.layout.popup_progress, null);

                    final SeekBar progress = (SeekBar) layPopup.findViewById(R.id.mProgress);
                    // The progress bar stays hidden, and onProg below does nothing, so no progress
                    // is shown.
                    progress.setMax(1000);
                    progress.setVisibility(View.GONE);
                    TextView txtInfo = (TextView) layPopup.findViewById(R.id.txtFielsize);
                    txtInfo.setText(strOnlyName);

                    final Handler handler = new Handler(Looper.getMainLooper());
                    AdView adView = layPopup.findViewById(R.id.adView);
                    MainActivity.bannerLoad(adView);
                    if (MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD)) {
                        adView.setVisibility(View.GONE);
                    }

                    // The dialog belongs to MainActivity.mForgroundActivity, not this activity,
                    // and cannot be cancelled by the user. Every exit path of the worker thread
                    // below must therefore call mDialog.dismiss(), or the popup stays up.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mForgroundActivity);
                    builder.setView(layPopup);
                    builder.setTitle(getString(R.string.title_processing));
                    builder.setCancelable(false);

                    final AlertDialog mDialog = builder.create();
                    mDialog.show();

                    reqMakeGhost(nReqFormat, nReqType, nReqQuality, file1, strOnlyName, file2, new BKMultipartUtility.OnProgressListener() {
                        @Override
                        public void onClose(int nCode, String strName, final String strResponse) {

                            // Parsing, downloading and writing the .big file run on a new thread.
                            // Follow-up UI work is posted through handlers.
                            new Thread() {
                                public void run() {
                                    int nReturn = 0;
                                    String strDownloadURL = "";
                                    try {
                                        JSONObject jsonOBJ = new JSONObject(strResponse);
                                        // If the response is not valid JSON, nReturn stays 0 and
                                        // no URL is set, so the error branch below is not taken
                                        // and the failure only surfaces when the download step
                                        // throws. Only a negative "return" counts as a server-side
                                        // failure.
                                        nReturn = jsonOBJ.getInt("return");
                                        strDownloadURL = jsonOBJ.getString("image_url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Log.d(TAG, " download test  res:" + strResponse);
                                    Log.d(TAG, " download test  res: return:" + nReturn + ", url:" + strDownloadURL);

                                    if (nReturn < 0) {
                                        // The server code is appended to the message, e.g. a
                                        // return of -3 gives " (-3)".
                                        final String strError = getString(R.string.error_ghost_process) + String.format(" (%d)", nReturn);

                                        mDialog.dismiss();

                                        mHandler.sendMessage(Message.obtain(mHandler, MSG_CUSTOM_ALARM, -1, 0, strError));
                                        return;
                                    }

                                    final String strTempFile = BKTools.getDownloadFilename(getApplicationContext(), "pngtemp.tmp", false);

                                    Log.d(TAG, " download test  url:" + strDownloadURL + ", file:" + strTempFile);

                                    try {
                                        URL url = new URL(strDownloadURL);
                                        URLConnection ucon = url.openConnection();
                                        ucon.setConnectTimeout(5000);
                                        ucon.setReadTimeout(5000);

                                        int lenghtOfFile = 0;
                                        lenghtOfFile = ucon.getContentLength();

                                        // The data is read through url.openStream(), which opens
                                        // its own connection separate from ucon.
                                        InputStream is = url.openStream();
                                        DataInputStream dis = new DataInputStream(is);

                                        byte[] buffer = new byte[32768];

                                        FileOutputStream fos = new FileOutputStream(new File(strTempFile));
                                        // read() returns -1 at end of stream, which ends the loop.
                                        // lenghtOfFile is reused here as the byte count of each
                                        // read.
                                        while ((lenghtOfFile = dis.read(buffer)) > 0) {
                                            fos.write(buffer, 0, lenghtOfFile);
                                        }
                                        fos.close();

                                    } catch (MalformedURLException me) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  malformed url error", me);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();
                                        return;
                                    } catch (IOException ioe) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  io error", ioe);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();
                                        return;
                                    } catch (SecurityException se) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  security error", se);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();

                                        return;
                                    }

                                    BKImageList bigimg = new BKImageList();

                                    String strTargetBIG = BKTools.getDownloadFilename(getApplicationContext(), BKTools.getOnlyFiletitle(strFileURLMain) + ".big", false);
                                    // open() returning 0 means an existing .big was opened, and
                                    // the new PNG is appended as another body. Otherwise a fresh
                                    // .big is built from the PNG. The target name is the main file
                                    // title plus ".big", so repeated requests for one video gather
                                    // in one file.
                                    int returnCode = bigimg.open(strTargetBIG, "", true);

                                    if (returnCode == 0) {// ADD IMAGE TO BIG
                                        bigimg.addBody(strTempFile);
                                        bigimg.closefiles();
                                    } else {
                                        bigimg.makeBig(strTempFile, strTargetBIG);
                                    }

                                    (new CheckCashTask(BKVideoBaseActivity.this, null)).start();
                                    BKBigFileAdaptor.addSingleItem(new File(strTargetBIG), 1, 0, 0);
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 602, 0, 0, 0));

                                    // AFTER DOWNLOADED : SET BIG FILENAME AND RELOAD GHOST OPTION
                                    mHandler.sendMessage(Message.obtain(mHandler, MSG_SET_BIGFILE_FILENAME, 0, 0, strTargetBIG));

                                    // REMOVE TEMP PNG
                                    File f = new File(strTempFile);
                                    // The temp PNG is removed only after its content has been
                                    // copied into the .big file.
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    mDialog.dismiss();

                                }
                            }.start();


                        }

                        @Override
                        public void onProg(String strName, final long lDone, final long lTotal) {
                        }
                    });


                }

                break;


            }

        }

    };

    /**
     * Only event 2, a play speed change, is handled. Every other code is ignored.
     */
    public Handler mHandlerEvent = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // play speed changed
            if (msg.what == 2) {
                if (mBKCore != null) {
                    Log.d(TAG, "E_EVENT_PLAYSPEED_CHAGNES : " + mBKCore.getPlaySpeed());

                    // The speed is rounded to one decimal for the label, e.g. 1.25 gives 12.5,
                    // which rounds to 13 and shows as "1.3x".
                    String strSpeed = String.format("%.1fx", Math.round(mBKCore.getPlaySpeed() * 10.0) / 10.0);
                    Button btnSpeeds = (Button) findViewById(R.id.btnSpeed);
                    if (btnSpeeds != null) {
                        btnSpeeds.setText(strSpeed);
                    }
                    btnSpeeds = (Button) findViewById(R.id.btnSpeed2);
                    if (btnSpeeds != null) {
                        btnSpeeds.setText(strSpeed);
                    }

                    // The current play mode is re-applied so that mode-dependent controls follow
                    // the new speed.
                    setPlayMode(getPlayMode());

                    final BKJogCtrlView mJogView = (BKJogCtrlView) findViewById(R.id.imgJogCtrl);
                    if (mJogView != null) {
                        // Stopped at end of stream, or playing forward, sets direction -1, and
                        // playing in reverse sets 1. Stopped before the end leaves the direction
                        // unchanged.
                        if (mBKCore.getPlaySpeed() == 0.0f && mBKCore.isEndOfStream()) {
                            mJogView.setPlayDirection(-1);
                        } else if (mBKCore.getPlaySpeed() > 0.0f) {
                            mJogView.setPlayDirection(-1);
                        } else if (mBKCore.getPlaySpeed() < 0.0f) {
                            mJogView.setPlayDirection(1);
                        }
                    }

                }
            }
        }
    };

    boolean bExpandFAB = false;

    Bitmap g_mCropBit = null;

    /**
     * These are the parameters of one request. They are handed back in MSG_RESPONSE_MESSAGE2 to
     * choose the success text.
     */
    public static class BKGhostReq {
        int nReqFormat;
        int nReqType;
        int nReqQuality;

        BKGhostReq(int nFormat, int nType, int nQuality) {
            nReqFormat = nFormat;
            nReqType = nType;
            nReqQuality = nQuality;
        }
    }
}
