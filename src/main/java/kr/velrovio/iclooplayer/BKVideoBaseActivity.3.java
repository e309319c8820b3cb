package kr.velrovio.iclooplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.tools.BKSystemControl;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;

/**
 * Base activity for playback screens. It holds the main player (mBKCore), the compare player
 * (mBKCoreCompare), the GL render view and the overlay layers that the gestures below check.
 */
public class BKVideoBaseActivity extends BKBillingActivity {

    public BKCore mBKCore = null;
    public BKCore mBKCoreCompare = null;
    public BKVRenderGL mVSurface = null;
    public boolean bUsingStreamURL = false;
    int nPlayMode = 0;
    BKDrawView mDrawLayerView = null;
    FrameLayout mPageCrop = null;
    BKColorView mColorView = null;
    BKBookmarkView mBookmarkView = null;
    public Handler mHandler;

    /**
     * A null first file becomes an empty string. A non-empty second file opens the compare
     * activity instead of the single player. CLEAR_TOP reuses an existing instance in the task.
     */
    public static void StartPlayer(Context context, String inputFile1, String inputFile2, boolean bUsingStreamURL)
    {
        Log.d(TAG, "StartPlayer : " + inputFile1);
        if (inputFile1 == null)
            inputFile1 = "";
        Class activityClass = BKVideoActivity.class;
        if ( inputFile2 != null && inputFile2.length() >= 1 ) {
            activityClass = BKVideoCompareActivity.class;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputFile1), context, activityClass);
        intent.putExtra("file", inputFile1);
        intent.putExtra("usingstream", bUsingStreamURL);
        if ( inputFile1 != null )
            intent.putExtra("file2", inputFile2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Always opens the single player, without a stream, and with the "swingposeset" flag set.
     */
    public static void StartPoseSetting(Context context, String inputFile)
    {
        Log.d(TAG, "StartPoseSetting : " + inputFile);
        if (inputFile == null )
            inputFile = "";
        Class activityClass = BKVideoActivity.class;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputFile), context, activityClass);
        intent.putExtra("file", inputFile);
        intent.putExtra("usingstream", false);
        intent.putExtra("swingposeset", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public int getPlayMode() {
        return nPlayMode;
    }
    /**
     * listGhostThums must exist and hold a BKThumsAdaptor. The list shows only after the adaptor
     * is loaded, and the ghost sub-controls show only when configure(1) is 0 or above.
     */
    public void updateGhostThums()
    {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
        BKThumsAdaptor thumsAdaptor = (BKThumsAdaptor)recyclerView.getAdapter();
        thumsAdaptor.setSelColor(1, R.color.colorBigThumbSel);
        if ( thumsAdaptor.isLoaded() ) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
        }

        if ( mVSurface != null ) {
            if ( mVSurface.getConfigure(1) >= 0 ) {
                findViewById(R.id.layGhostSub2).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGhostCollapse).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.layGhostSub2).setVisibility(View.GONE);
                findViewById(R.id.btnGhostCollapse).setVisibility(View.GONE);
            }
        }

        // Adaptor type 1 turns the jog play button off, and any other type turns it on.
        if ( thumsAdaptor.getType() == 1 ) {
            BKJogCtrlView jogView = (BKJogCtrlView)findViewById(R.id.imgJogCtrl);
            if ( jogView != null ) {
                jogView.setJogPlayButton(false);
            }
        }
        else {
            BKJogCtrlView jogView = (BKJogCtrlView)findViewById(R.id.imgJogCtrl);
            if ( jogView != null ) {
                jogView.setJogPlayButton(true);
            }
        }

    }
    /**
     * Every control starts visible except the section-mode button, and each case hides its set.
     * The compare-activity and stream-URL overrides run after the switch, so they win over any
     * mode. mVSurface must be set before this is called, because it is dereferenced without a
     * check.
     */
    public void setPlayMode(int nPlayMode)
    {
        Log.d(TAG, "setPlayMode :" + nPlayMode);
        this.nPlayMode = nPlayMode;

        boolean bShowShowView = true;
        boolean bShowSectionView = true;
        boolean bShowSectionMode = false;
        boolean bShowSwingTrace = true;
        boolean bShowFlipY = true;
        boolean bShowTracer = true;
        boolean bShowGhostFit = true;
        boolean bShowGhost2Fit = true;
        boolean bShowSlowStep = true;

        // Stops the twinkle animation started by an earlier mode 5, so it does not carry into
        // other modes. Mode 5 restarts it below.
        findViewById(R.id.btnModeSectionRepeat).clearAnimation();

        switch (this.nPlayMode) {
            case 3:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                break;
            case 4:
                bShowShowView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                break;
            case 5:
                bShowSectionMode = true;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                BKTools.showAnimTwingle(findViewById(R.id.btnModeSectionRepeat));
                break;
            case 6:
                bShowSectionView = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowSlowStep = false;
                break;
            case 7:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                break;
            case 8:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                break;
        }

        if ( this instanceof  BKVideoCompareActivity) {
            findViewById(R.id.layToolMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.btnModeOpenfolder).setVisibility(View.GONE);
            findViewById(R.id.layFABToolMenu).setVisibility(View.GONE);

            // With a ghost alpha above 0 the screen may rotate with the sensor. Otherwise it stays
            // locked to landscape.
            if ( mVSurface.getGhostAlpha() > 0 )
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            bShowSectionView = false;
            bShowSectionMode = false;
            bShowSwingTrace = false;

            bShowTracer = false;
            bShowGhostFit = false;
            bShowGhost2Fit = false;
            bShowSlowStep = false;
        } else {
            findViewById(R.id.layToolMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.layFABToolMenu).setVisibility(View.GONE);
        }
        if(bUsingStreamURL) {
            bShowSwingTrace = false;
            bShowTracer = false;
            bShowGhost2Fit = false;
        }

        findViewById(R.id.btnModeDraw).setVisibility(bShowShowView?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSectionRepeat).setVisibility(bShowSectionView?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSectionRepeatMode).setVisibility(bShowSectionMode?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeFlipY).setVisibility(bShowFlipY?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSwingTracer).setVisibility(bShowSwingTrace?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeTracer).setVisibility(bShowTracer?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeGhost).setVisibility(bShowGhostFit?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeGhost2).setVisibility(bShowGhost2Fit?View.VISIBLE:View.GONE);
        // The jog control and the play-speed bar swap places, and only mode 5 shows the speed bar.
        findViewById(R.id.imgJogCtrl).setVisibility(getPlayMode()==5?View.GONE:View.VISIBLE);
        findViewById(R.id.layPlaySpeed).setVisibility(getPlayMode()==5?View.VISIBLE:View.GONE);
        findViewById(R.id.viewmode_ghost).setVisibility(getPlayMode()==6?View.VISIBLE:View.GONE);
        findViewById(R.id.viewmode_ghost2).setVisibility(getPlayMode()==6?View.VISIBLE:View.GONE);

        findViewById(R.id.btnSingleMove).setVisibility(bShowSlowStep?View.VISIBLE:View.GONE);

        // Outside mode 6, with configure(1) at 0 or above, setBKImage is called with an empty path
        // and 0.
        if ( getPlayMode() != 6 ) {
            if ( mVSurface.getConfigure(1) >= 0 ) {
                mVSurface.setBKImage("", 0);
            }
        }
        updateGhostThums();
        updateRecStatus();
        Log.d(TAG, "setPlayMode :" + nPlayMode + ", bShowSectionMode:" + bShowSectionMode + ", bUsesSwingTrace:" + bShowSwingTrace);
    }

    /**
     * Posts the text through mHandlerTextInfo as message 1 with the type in arg1, so callers on
     * any thread reach the handler's thread.
     */
    public void updateInfo(String msg, int type)
    {
        Message m = new Message();
        m.what = 1;
        m.obj = msg;
        m.arg1 = type;
        mHandlerTextInfo.sendMessage(m);

    }

    /**
     * Returns early when the view is already in the target state, so a repeat call does not
     * restart the fade.
     */
    public void showControl(final View view, final boolean bShow) {
        if ((bShow && view.getVisibility() == View.VISIBLE) || (!bShow && view.getVisibility() != View.VISIBLE)) {
            return;
        }
        // A fade-in starts from alpha 0. Visibility is set to VISIBLE in both cases so that a
        // fade-out is seen before the view becomes GONE.
        if ( bShow ) {
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(250)
                .alpha(bShow ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the final visibility and alpha when the fade ends. Each call
                        // replaces the previous listener.
                        view.setVisibility(bShow ? View.VISIBLE : View.GONE);
                        view.setAlpha(bShow ? 1.0f : 0f);
                    }
                });
    }

    /**
     * A density of 0 means it has not been read yet. It is cached on the first call.
     */
    private float density = 0;
    public int dpToPx(int dp) {
        if ( density == 0 ) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        // Example: 3 dp at density 2.75 is 8.25, which rounds to 8 px.
        return Math.round(dp * density);
    }

    public Point getScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ( mDrawLayerView != null ) {
            resizePropLayer(mDrawLayerView);
        }
        if ( mColorView != null ) {
            resizePropLayer(mColorView);
        }

        if ( mPageCrop != null ) {
            final BKBaseDrawView mView = (BKBaseDrawView)findViewById(R.id.layCropDrawView);
            if ( mView.getObjectSize() > 0 ) {
                // Reads the view size 200 ms later, after the new layout, to centre a 960 x 960
                // crop box. For example, width 1080 gives left 60 and right 1020.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BKObjectItem item = mView.getObject(0);
                        if ( item != null ) {
                            item.setRect(new Rect((mView.getWidth()-960)/2, (mView.getHeight()-960)/2, (mView.getWidth()+960)/2, (mView.getHeight()+960)/2));
                            mView.invalidate();
                        }
                    }
                }, 200);
            }
        }
        // Portrait shows objGhostCtrl, and any other orientation shows objGhostCtrl2.
        if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            findViewById(R.id.objGhostCtrl).setVisibility(View.VISIBLE);
            findViewById(R.id.objGhostCtrl2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.objGhostCtrl2).setVisibility(View.VISIBLE);
            findViewById(R.id.objGhostCtrl).setVisibility(View.GONE);
        }
        updateGhostThums();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy 1");
        // The player is closed before the superclass teardown.
        closePlayer();

        Log.d(TAG, "onDestroy 2");
        super.onDestroy();
        Log.d(TAG, "onDestroy 3");
    }
    @Override
    protected void onStart() {
        super.onStart();
        if ( mVSurface != null ) {
            mVSurface.setVisibility(View.VISIBLE);
            mVSurface.setKeepScreenOn(true);
        }
    }

    @Override
    protected void onPause() {
        // Removes the frame callback that onResume posts, but only when a render thread exists,
        // matching the post condition.
        super.onPause();
        Choreographer chroeo = Choreographer.getInstance();
        if ( mVSurface != null && mVSurface.mRenderThread != null && chroeo != null) {
            chroeo.removeFrameCallback(mVSurface);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Recorded here because the brightness gesture uses it as the preferences context.
        MainActivity.mForgroundActivity = this;

        Choreographer chroeo = Choreographer.getInstance();
        if ( mVSurface != null && mVSurface.mRenderThread != null && chroeo != null) {
            chroeo.postFrameCallback(mVSurface);
        }
        mHandler.sendEmptyMessage(112);
        updateRecStatus();
    }

    /**
     * Decides whether a touch drives player index 0 or 1. With two textures in ghost mode, each
     * side follows its checkbox. With two textures otherwise, the touch x picks a half (width
     * 1080, x 600 gives index 1). With one texture, only index 0 responds.
     */
    public boolean isUsesTouchActionThisIndex(MotionEvent event, int index)
    {
        boolean bTouchEnable = false;
        int nLoadedTexture = mVSurface.getLoadedTextureCount();
        Log.d(TAG, "isUsesTouchActionThisIndex  nLoadedTexture:" + nLoadedTexture +
                ", getConf:" + mVSurface.getConfigure(1) +
                ",  " );

        if ( nLoadedTexture == 2 ) { // two video player, so divide by 2
            if ( mVSurface.getConfigure(1) >= 0 ) {
                // ghost mode
                RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
                BKThumsAdaptor thumsAdaptor = (BKThumsAdaptor)recyclerView.getAdapter();
                switch ( index ) {
                    case 0: {
                            CheckBox chkBox = (CheckBox)findViewById(R.id.chkGhostLeft);
                            if ( chkBox != null )
                                bTouchEnable = chkBox.isChecked();
                        }
                        break;
                    case 1: {
                            CheckBox chkBox = (CheckBox)findViewById(R.id.chkGhostRight);
                            if ( chkBox != null )
                                bTouchEnable = chkBox.isChecked();
                        }
                        break;


                }

            } else {
                // An x exactly at the midpoint counts as the left half, index 0.
                int touchIndex = mVSurface.getWidth() / 2 < event.getX() ? 1 : 0;
                bTouchEnable = touchIndex == index;
            }
        } else
            bTouchEnable = (index == 0);
        return bTouchEnable;
    }

    /**
     * -1 and 0 both map to the main player, 1 maps to the compare player, and any other value
     * returns null.
     */
    public BKCore getBKCore(int player)
    {
        switch ( player ) {
            case -1:
            case 0:
                return mBKCore;
            case 1:
                return mBKCoreCompare;
        }
        return null;
    }

    /**
     * Counts as visible only when the layer and its viewmode_root child are both VISIBLE.
     */
    boolean isVisibleLayer(View layView)
    {
        if ( layView != null && layView.getVisibility() == View.VISIBLE ) {
            View view = layView.findViewById(R.id.viewmode_root);
            if ( view != null && view.getVisibility() == View.VISIBLE )
                return true;
        }
        return false;
    }

    /**
     * Restores the normalized scale on enabled players. This is skipped during a scale gesture or
     * while the swing tracer view is showing.
     */
    void onGestureDoubleTapup(MotionEvent e, boolean bUsingScaleGesture)
    {
        if ( bUsingScaleGesture )
            return;
        if ( findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE )
            return;

        for (int i=0; i<2; i++) {
            if (!isUsesTouchActionThisIndex(e, i))
                continue;

            float scale = mVSurface.normalizeScale(i, mVSurface.getDrawScale(i), true);

            mVSurface.setDrawScale(i, scale, true);

        }
    }
    /**
     * Acts only in play mode 0, and still returns true in other modes. A vertical move under 3 dp
     * returns false. Otherwise each event steps one frame per enabled player, with direction from
     * the sign of dy, and sets the speed to 0.
     */
    boolean onGestureStepmove(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        if ( getPlayMode() == 0 ) {
            if ( Math.abs(dy) < dpToPx(3) )
                return false;

            for (int i=0; i<2; i++) {
                if (!isUsesTouchActionThisIndex(e, i))
                    continue;
                BKCore bkCore = getBKCore(i);
                if (bkCore==null)
                    continue;

                if ( dy > 0 )
                    bkCore.moveStep(1);
                else
                    bkCore.moveStep(-1);

                changePlaySpeed(0.f);
            }
        }
        return true;
    }
    /**
     * Returns false while the draw, color or bookmark layer is showing, so those layers keep the
     * drag.
     */
    boolean onGestureBrightness(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        // brightness
        if ( isVisibleLayer(mDrawLayerView) )
            return false;
        if ( isVisibleLayer(mColorView) )
            return false;
        if ( isVisibleLayer(mBookmarkView) )
            return false;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // This reduces to -dy / height. An upward drag of 200 px on a 2000 px screen gives +0.1.
        float velY = -dy / ((float)size.y*2.0f) * 2.0f;

        if ( velY == 0 )
            return false;

        float fValuePre = BKSystemControl.getBrightness(getWindow());
        float fValue = BKSystemControl.getBrightness(getWindow());

        Log.d(TAG, "BrightCtrl cur:" + BKSystemControl.getBrightness(getWindow())  + ",  tar:" + velY + ",  vel:" + dy + ",  fValuePre:" + fValuePre + ",  size.y:" + size.y);

        fValue += velY;

        fValue = Math.max(0, fValue);
        fValue = Math.min(1, fValue);

        BKSystemControl.setBrightness(getWindow(), fValue);

        // Uses the foreground activity set in onResume as the context, and keeps the clamped value
        // under "brightness".
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mForgroundActivity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("brightness", fValue);
        editor.apply();


        // The percent is truncated, so 0.456 shows as "45%". Type 1 marks brightness and type 2
        // marks volume.
        updateInfo(String.format("%d%%", (int)(fValue*100)),1);
        return true;

    }

    /**
     * Ignored while the main player speed is 0. mBKCore must not be null here.
     */
    boolean onGestureVolume(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        if ( mBKCore.getPlaySpeed() == 0 )
            return false;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Same scaling as brightness: -dy / height, clamped to 0..1 below.
        float velY = -dy / ((float)size.y*2.0f) * 2.0f;

        if ( velY == 0 )
            return false;

        float fValue = BKSystemControl.getVolumn(getApplicationContext());

        fValue += velY;

        fValue = Math.max(0, fValue);
        fValue = Math.min(1, fValue);


        BKSystemControl.setVolumn(getApplicationContext(), fValue);
        updateInfo(String.format("%d%%", (int)(fValue*100)),2);
        return true;
    }
    /**
     * Pan distances are divided by the surface width and the current scale, so a larger zoom moves
     * the image less. For example, 108 px at width 1080 and scale 2 gives 0.05. Both axes use the
     * width.
     */
    boolean onGestureDrag(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2)
    {
        Log.d(TAG, "onGestureDrag : " + e1);
        for (int i=0; i<2; i++) {

            if (!isUsesTouchActionThisIndex(e1, i))
                continue;


            Log.d(TAG, "onGestureDrag2 : " + i);

			float offset[] = new float[2];
			mVSurface.getDrawOffset(i, offset);
			float prvOffsetX = offset[0];
			float prvOffsetY = offset[1];

			float dx1 = distanceX / mVSurface.getWidth() / mVSurface.getDrawScale(i);
			float dx2 = distanceY / mVSurface.getWidth() / mVSurface.getDrawScale(i);

            mVSurface.setDrawOffset(i, prvOffsetX+dx1, prvOffsetY+dx2);
        }
        updateMaskEffect();
        return true;
    }
    /**
     * A zero distance on either axis ends the gesture with no change. distanceY is used only for
     * that check.
     */
    boolean onGestureScale(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2)
    {
        if ( distanceX == 0 ) {
            return true;
        }
        if ( distanceY == 0 ) {
            return true;
        }
        int visible = findViewById(R.id.viewmode_swingtracer).getVisibility();
        if ( visible == View.VISIBLE )
            return true;

        for (int i=0; i<2; i++) {
            if (!isUsesTouchActionThisIndex(e1, i))
                continue;

            float scale = mVSurface.getDrawScale(i);
            // The scale grows by the fraction in distanceX, so 1.5 with 0.1 gives 1.65 before
            // normalizeScale clamps it.
            float curScale =  scale * (1.0f + distanceX);
            curScale = mVSurface.normalizeScale(i, curScale, false);

            mVSurface.setDrawScale(i, curScale,false);
        }
        updateMaskEffect();

        return true;
    }


    /**
     * Returns an empty string when the cursor is null or empty, or when any error is thrown. The
     * cursor is always closed.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String result = "";
        // Uri로 부터 Cursor얻기
        Cursor cursor = getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor != null) {
            //Cursor 유무 확인
            try {
                if (cursor.moveToFirst()) {
                    //Uri 타입을 파일 시스템의 경로로 바꿔주기
                    result = cursor.getCount() > 0 ? cursor.getString(0) : "";
                }
            } catch (Throwable t) {
            } finally {
                cursor.close();
            }
        }
        return result;

    }
}
