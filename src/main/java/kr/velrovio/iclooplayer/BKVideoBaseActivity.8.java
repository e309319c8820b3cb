package kr.velrovio.iclooplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.File;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKSwingTrace;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.core.S_BKSWINGINFO;
import kr.velrovio.tools.BKTools;

// 동영상 재생을 관리 한다.
public class BKVideoBaseActivity extends BKBillingActivity {

    // --------------------------------------------------------------------------
    // Global Variable
    // --------------------------------------------------------------------------
    public static BKVideoBaseActivity pMain = null;

    // --------------------------------------------------------------------------
    // Variable
    // --------------------------------------------------------------------------
    static BKSwingTrace mBKSwingTrace = null;
    public BKVRenderGL mVSurface = null;
    boolean bIsDownloadContents = false;    //다운로드한 컨텐츠 인지 여부

    BKDrawView mDrawLayerView = null;
    View viewRecinfoview = null;        // 녹화 정보 뷰

    //! handler
    public Handler mHandler;
    boolean bExpandFAB;    //FAB 버튼 메뉴 펼침

    /**
     * Portrait uses a fixed 200x240 dp panel. Landscape keeps 200 dp width and fills the screen
     * height less the controller area.
     */
    void resizePropLayer(View viewLayout) {
        //위치 및 사이즈를 재조정
        boolean isPortrate = true;

        int orien = BKTools.getRotation(this);
        if (orien == Surface.ROTATION_90 || orien == Surface.ROTATION_270)
            isPortrate = false;

        View viewPropLayer = viewLayout.findViewById(R.id.item_property);
        ViewGroup.LayoutParams lay = viewPropLayer.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int nScreenHeight = metrics.heightPixels;
        if (isPortrate) {
            lay.width = dpToPx(200);
            lay.height = dpToPx(240);
        } else {
            //동영상 컨트롤러 버튼부분의 높이다.
            int y = dpToPx(65);
            ViewGroup viewgroup_movie = (ViewGroup) findViewById(R.id.rootview);

            lay.width = dpToPx(200);
            // At density 2 on a 1080 px high screen this is 1080 - (130 + 270) = 680 px.
            lay.height = (nScreenHeight - (y + dpToPx(135)));
        }
        viewPropLayer.setLayoutParams(lay);

        //! ListView Control
        ListView lv = (ListView) viewLayout.findViewById(R.id.bmlistview);
        if (lv != null)
            lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lay.height));

        mHandler.sendEmptyMessage(112);
    }

    //! 녹화 상태에따라 버튼 UI 변경시키는 함수
    public void updateRecStatus() {
        // Resume buttons start hidden and are shown again only in the paused branch.
        updateVisible(findViewById(R.id.btnRecordResume), View.GONE);
        updateVisible(findViewById(R.id.btnRecordResume2), View.GONE);

        if (mVSurface != null && mVSurface.isRecord()) {
            viewRecinfoview.setVisibility(View.VISIBLE);
            // The blink is cleared first, so it stays stopped when paused and restarts only while
            // recording.
            viewRecinfoview.findViewById(R.id.imgRecording).clearAnimation();
            updateVisible(findViewById(R.id.btnModeCapture), View.GONE);
            updateVisible(findViewById(R.id.btnModeCapture2), View.GONE);

            if (mVSurface.isPauseRecord()) { //! Pause 상태
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecording), View.GONE);
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecordingPause), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordResume), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordResume2), View.VISIBLE);

                updateVisible(findViewById(R.id.btnRecord), View.GONE);
                updateVisible(findViewById(R.id.btnRecord2), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause2), View.GONE);
            } else { //! 녹화 시작 중
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecording), View.VISIBLE);
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecordingPause), View.GONE);
                BKTools.showAnimTwingle(viewRecinfoview.findViewById(R.id.imgRecording));

                updateVisible(findViewById(R.id.btnRecord), View.GONE);
                updateVisible(findViewById(R.id.btnRecord2), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordPause2), View.VISIBLE);
            }
            updateVisible(findViewById(R.id.btnRecordStop), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecordStop2), View.VISIBLE);
        } else {
            viewRecinfoview.setVisibility(View.GONE);
            updateVisible(findViewById(R.id.btnModeCapture), View.VISIBLE);
            updateVisible(findViewById(R.id.btnModeCapture2), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecord), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecord2), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecordStop), View.GONE);
            updateVisible(findViewById(R.id.btnRecordPause), View.GONE);
            updateVisible(findViewById(R.id.btnRecordStop2), View.GONE);
            updateVisible(findViewById(R.id.btnRecordPause2), View.GONE);
        }

        // Applied last so it overrides both recording branches for downloaded content.
        if (bIsDownloadContents) {
            updateVisible(findViewById(R.id.btnRecord), View.GONE);
            updateVisible(findViewById(R.id.btnRecord2), View.GONE);
        }
    }

    public void showOverlayText(String text, int duration) {
        // 11: 오버레이 텍스트 표시, 12: 오버레이 텍스트 숨김
        mHandler.removeMessages(11);
        mHandler.removeMessages(12);
        Message msg = new Message();
        msg.what = 11;
        msg.obj = text;
        msg.arg1 = duration;
        mHandler.sendMessage(msg);
        // The hide is always posted after 1000 ms, whatever duration is.
        mHandler.sendEmptyMessageDelayed(12, 1000);
    }


    void updateClickListen(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /**
     * A null view is skipped, so ids missing from the current layout do nothing.
     */
    void updateVisible(View view, int mode) {
        if (view != null) view.setVisibility(mode);
    }

    public Bitmap getCaptureToBitmap() {
        android.graphics.Bitmap bmp = mVSurface.getFrameToBitmap(-1, -1);
        // A missing or empty frame returns null, so callers must check before use.
        if ((bmp == null) || (bmp.getWidth() < 1) || (bmp.getHeight() < 1)) {
            Log.e(TAG, "getCaptureToBitmap failed");
            return null;
        }

        // The layer is drawn into the frame bitmap itself, so the returned bitmap holds both.
        if (mDrawLayerView != null) {
            Canvas canvas = new Canvas(bmp);

            android.graphics.Bitmap bmpDraw = mDrawLayerView.getBitmap();
            if (!((bmpDraw == null) || (bmpDraw.getWidth() < 1) || (bmpDraw.getHeight() < 1))) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                RectF rcDst = mVSurface.getDrawDestRect();

                // The drawing layer is mapped into frame pixels by the ratio of frame size to
                // on-screen video rect. With a 1920 px frame, a 960 px rect and a 1080 px layer,
                // the scale is 2 and right is 2160.
                float right = (bmp.getWidth() / rcDst.width()) * bmpDraw.getWidth();
                float bottom = (bmp.getHeight() / rcDst.height()) * bmpDraw.getHeight();
                // A rect offset of 60 becomes -120, so the layer starts left of the frame and its
                // parts outside the video are cropped.
                float left = (bmp.getWidth() / rcDst.width()) * -rcDst.left;
                float top = (bmp.getHeight() / rcDst.height()) * -rcDst.top;
                Rect rcSrc = new Rect(0, 0, bmpDraw.getWidth(), bmpDraw.getHeight());
                Rect rcDst2 = new Rect((int) left, (int) top, (int) (right + left), (int) (bottom + top));
                canvas.drawBitmap(bmpDraw, rcSrc, rcDst2, paint);
            }
            return bmp;
        } else {
            return mVSurface.getFrameToBitmap(-1, -1);
        }
    }


    public void changePlaySpeed(float speed) {

        BKCore pBKCore = getBKCore(0);
        if (pBKCore == null) return;

        double rs = (double) speed;
        // Rounds to one decimal: 1.25 becomes 1.3, and anything under 0.05 becomes 0.0.
        speed = (float) (Math.round(rs * 10.0) / 10.0);
        pBKCore.setPlaySpeed(speed);
    }

    public void popupFileproperty(BKTools.BKMetaData itemdata) {
        BKFilePropertyFragment pItems = new BKFilePropertyFragment();
        pItems.setItemdata(itemdata);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close
                , R.anim.fileprop_open, R.anim.fileprop_close);
        ft.replace(R.id.fragmentContainer, pItems);
        ft.addToBackStack(null);
        // Commits even after state is saved, and the fragment may be lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
    }

    public void updateMaskEffect() {
        for (int i = 1; i < 2; i++)
        {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(100 + i);
            }
        }
    }


    public static Bitmap make_watermark(int nWidth, int nHeight) {
        int nShort = Math.min(nWidth, nHeight);
        Bitmap bitmap = null;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is one 25th of the shorter side, e.g. 43.2 px for 1080x1920.
        paint.setTextSize(nShort / 25f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xffffffff);
        paint.setShadowLayer(5, 2, 2, 0xff000000);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Paint.FontMetrics fm = paint.getFontMetrics();
        // 5 px of margin on each side, matching the x of 5 used in drawText.
        float width = paint.measureText("CCTV Edition") + 10;
        // Twice the text extent plus 10 px, so the baseline at height / 2 + 5 leaves room for the
        // shadow below.
        float height = -(fm.ascent + fm.descent) * 2.0f + 10;

        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);//use ARGB_8888 for better quality
        Log.d(TAG, String.format("make_watermark  create %dx%d", (int) width, (int) height));
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Cleared to transparent so only the text and its shadow show when overlaid.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawText("CCTV Edition", 5, height / 2 + 5, paint);
        }
        return bitmap;
    }


    public static String makeDebugInfoString(BKCore core) {
        String strDebug = null;
        // A null core gives null, not an empty string.
        if (core == null) return strDebug;

        // Both readings are divided by 1024 and shown as whole MB.
        String strTemp = "-------------------------------------\n" +
                "1. Tot(Max) Memory : " + ((int) (BKTools.ReadMaxMem(pMain) / 1024.0f)) + "MB\n" +
                "2. Available free Memory : " + ((int) (BKTools.ReadAvailableMem(pMain) / 1024.0f)) + "MB\n" +
                "-------------------------------------\n";

        strDebug = strTemp + core.getLogString();

        return strDebug;
    }

    public PointF calcFABMenuPos(int idx, int maxcount) {
        // Buttons are spread over a quarter circle from 90 to 180 degrees. With maxcount 4 the
        // step is 30, so idx 0 gives (0, 220) and idx 3 gives (-220, 0). maxcount must be at least
        // 2.
        float angle = (90.0f / ((float) maxcount - 1.0f)) * idx + 90;
        float radius = 220;
        double radian = Math.toRadians(angle);

        PointF pt = new PointF();
        pt.x = (float) Math.cos(radian) * radius;
        pt.y = (float) Math.sin(radian) * radius;
        return pt;
    }

    public void expandFabMenu(boolean bExpand) {
        for (int idx = 0; idx < 4; idx++) {
            FloatingActionButton fab = null;
            switch (idx) {
                case 0:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu1);
                    break;
                case 1:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu2);
                    break;
                case 2:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu3);
                    break;
                case 3:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu4);
                    break;
                case 4:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu5);
                    break;
                default:
                    continue;
            }
            if (fab == null) continue;
            PointF pt = calcFABMenuPos(idx, 4);
            ViewPropertyAnimator animator = fab.animate().translationX(pt.x * ((bExpand) ? 1 : -1));
            animator.translationY(pt.y * ((bExpand) ? 1 : -1)).setDuration(180).start();
        }
        bExpandFAB = bExpand;
    }


    //! 포즈 트레일러 실행~
    public static String runPoseTracer_new(String strProject
            , long llFirstFrame, long llLastframe
            , long llAddr_DownVColl, long llAddr_TopV
            , int nPlaySpeed, int nEstimateRef, int nPlaySpeed2, int nEstimateRef2, int nPlaySpeed3, int nEstimateRef3
            , boolean bSection1, boolean bSection2, boolean bSection3, boolean bPosition2, Handler handler, Bitmap bitmapMask) {
        // One tracer is shared by all calls and created on first use.
        if (mBKSwingTrace == null) mBKSwingTrace = new BKSwingTrace();

        if (handler != null) {
            // Message what 1 with arg1 1 marks the start and arg1 3 marks the end.
            Message msg = Message.obtain(handler, 1, 1, 0);
            handler.sendMessage(msg);
        }

        //아이콘을 얹어준다.
        mBKSwingTrace.setWatermark(null);
        if( ! isCanUses(BKBillingActivity.ITEM_PREG_REMOVE_WATERMARK) ) {
            Bitmap bitmap = BKTools.loadBitmap(MainActivity.g_main, R.drawable.watermark2);
            mBKSwingTrace.setWatermark(bitmap);
        }

        // The handler is set on a static field, so the latest call's handler receives tracer
        // messages.
        BKSwingTrace.mHandler = handler;

        // 마스크 표시
        Log.d(TAG, "Pose setBitmask :" + bitmapMask);
        mBKSwingTrace.setBitmask(bitmapMask);

        S_BKSWINGINFO info = new S_BKSWINGINFO();
        info.samplerate1 = nPlaySpeed;
        info.samplerate2 = nPlaySpeed2;
        info.samplerate3 = nPlaySpeed3;
        info.refinterval1 = nEstimateRef;
        info.refinterval2 = nEstimateRef2;
        info.refinterval3 = nEstimateRef3;
        info.bUsesSectino1 = bSection1;
        info.bUsesSectino2 = bSection2;
        info.bUsesSectino3 = bSection3;
        info.bUsesVer2 = bPosition2;

        String strFileName = BKTools.getPoseFilename(MainActivity.g_main, strProject);

        // The second key part is "PRO" only when the pro item is owned.
        mBKSwingTrace.setEncDecKey( BKTools.getAndroidID(MainActivity.g_main), (MainActivity.isCanUses(ITEM_PREG_USES_PRODOWNLOAD)) ? "PRO" : "");
        int isSucceess = mBKSwingTrace.runPoseTrace(strProject, strFileName, llFirstFrame, llLastframe, llAddr_DownVColl, llAddr_TopV, info);

        // Only a return of 1 counts as success.
        if (1 == isSucceess) {
            BKTools.sendMediaScan(BKVideoActivity.pMain, strFileName);
        } else {
            // On failure the output file is removed and an empty string is returned instead of a
            // path.
            File f = new File(strFileName);
            f.delete();
            strFileName = "";
        }

        if (handler != null) {
            Message msg = Message.obtain(handler, 1, 3, 0);
            handler.sendMessage(msg);
        }

        return strFileName;
    }
}
