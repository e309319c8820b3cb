/*
 * Runs the video player screen on top of BKVideoBaseActivity, which supplies gestures, the play
 * mode, the core and the drawing surface. initLayout adds a BKPlayControl overlay. In normal mode,
 * taps swap it against the jog-shuttle views, and it hides itself after 3.5 s through
 * mHandlerHideCtrl. onRunPlayer receives the result of opening the file. On an error it shows a
 * popup that closes the screen. Otherwise it reads media info to set the duration, orientation,
 * speed and jog control. Pausing the activity sets the playback speed to zero.
 */
package kr.velrovio.iclooplayer;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import kr.velrovio.core.BKCore;
import kr.velrovio.core.S_BKMEDIAINFO;
import kr.velrovio.tools.BKTools;

public class BKVideoActivity extends BKVideoBaseActivity {
    public static final String TAG = "BKVideoActivity";
    public static final boolean USING_NEWTOUCHMETHOD = true;        // 새로운 터치 정책에 대한 사용 여부.
    static final int MSG_VALIDATE_CONTROL = 10;
    BKPlayControl mPlayControl = null;
    static final int MSG_ERROR = 1000;

    /**
     * Message 1 hides the play control; it is posted only by showPlayControl(true).
     */
    Handler mHandlerHideCtrl = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
            {
                showPlayControl(false);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate - start");

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate - end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speed 0.0 stops playback while the screen is in the background; nothing here restores
        // the speed on resume.
        if (mBKCore != null)
        {
            mBKCore.setPlaySpeed(0.0f);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the submenu layout after rotation or other configuration changes.
        if (mPlayControl != null)
        {
            mPlayControl.updateSubmenuLayout();
        }
    }

    public void showPlayControl(boolean bShow)
    {
        // Pending hide messages are cleared first, so every call restarts the 3.5 s timer and a
        // hide call cannot be undone by an earlier timer.
        mHandlerHideCtrl.removeMessages(1);
        // The play control and the two jog-shuttle views are shown in turn, never together; every
        // call also collapses the fab menu.
        if (bShow) {
            showControl(mPlayControl, true);
            showControl(findViewById(R.id.viewmode_jogshutle), false);
            showControl(findViewById(R.id.viewmode_jogshutlebtn), false);
            mHandlerHideCtrl.sendEmptyMessageDelayed(1, 3500);
        } else {
            showControl(mPlayControl, false);
            showControl(findViewById(R.id.viewmode_jogshutle), true);
            showControl(findViewById(R.id.viewmode_jogshutlebtn), true);
        }
        expandFabMenu(false);
    }

    // override interface method.
    @Override
    public void onGestureTapup(MotionEvent e, boolean isConsumed) {
        Log.d(TAG, "onGestureTapup  getPlayMode():" + getPlayMode());

        // Taps already handled by the base class do nothing here.
        if (isConsumed) return;

        final View viewShutler = findViewById(R.id.viewmode_jogshutle);
        // Normal mode toggles the play control with its auto-hide timer; section playing toggles
        // only the jog-shuttle views, with no timer; other modes ignore the tap.
        switch (getPlayMode())
        {
            case VIDEO_MODE_NORMAL:
                // toggle
                showPlayControl(mPlayControl.getVisibility() != View.VISIBLE);
                break;
            case VIDEO_MODE_SECTION_PLAYING:
                if (viewShutler.getVisibility() == View.VISIBLE)
                {
                    showControl(findViewById(R.id.viewmode_jogshutle), false);
                    showControl(findViewById(R.id.viewmode_jogshutlebtn), false);
                } else {
                    showControl(findViewById(R.id.viewmode_jogshutle), true);
                    showControl(findViewById(R.id.viewmode_jogshutlebtn), true);
                }
                break;
        }

        return;
    }

    @Override
    void onGestureDoubleTapup(MotionEvent e, boolean isConsumed) {
        super.onGestureDoubleTapup(e, isConsumed);
    }

    @Override
    public boolean onGestureStepmove(float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        boolean bStepmoved =  super.onGestureStepmove(distanceX, distanceY, e1, e2);

        if (getPlayMode() == VIDEO_MODE_NORMAL)
        {
            BKCore core = getBKCore(0);
            // When playback is paused (speed 0.0), the control is hidden so the jog shuttle shows;
            // a missing core falls to the else branch.
            if (core != null && core.getPlaySpeed() == 0.0f)
            {
                showPlayControl(false);
            } else {
                // 이미 표시 중인 컨트롤만 다시 표시합니다.
                showPlayControl(mPlayControl.getVisibility() == View.VISIBLE);
            }
        }

        return bStepmoved;
    }
    @Override
    boolean onGestureBrightness(float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        return super.onGestureBrightness(distanceX, distanceY, e1, e2);
    }

    @Override
    boolean onGestureScale(float distanceX, float distanceY, float totalX, float totalY, MotionEvent e1, MotionEvent e2) {
        return super.onGestureScale(distanceX, distanceY, totalX, totalY, e1, e2);
    }

    @Override
    public void initLayout() {
        ViewGroup root = findViewById(R.id.rootview);
        // The control is created and added to the root view here, and then shown at once, which
        // starts its hide timer.
        root.addView(mPlayControl = new BKPlayControl(this, null));
        showPlayControl(true);

        if (mPlayControl != null)
        {
            mPlayControl.updateSubmenuLayout();
        }
    }

    @Override
    public void onRunPlayer(int nError) {
        // 파일 재생 오류처리.
        if (nError != 0)
        {
            BKTools.AlertErrorPopup(this, getString(R.string.error_playvideo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            if (mPlayControl != null)
            {
                S_BKMEDIAINFO mediainfo = new S_BKMEDIAINFO();
                // initRenderer is called when no core has been set yet, before the core is queried
                // below.
                if (mBKCore == null)
                    initRenderer();
                mBKCore.getMediaInfo2(mediainfo, true);
                mPlayControl.updateDuration(mediainfo.duration);
                // Portrait for unrotated video that is not wider than tall, for example 1080x1920
                // at rotation 0, and for rotation 90 or 270; anything else is landscape, for
                // example 1920x1080 at rotation 0, or any size at rotation 180.
                if(mediainfo.rotation == 0 && mediainfo.width <= mediainfo.height)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else if(mediainfo.rotation == 90 || mediainfo.rotation == 270)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Pushes the core's current speed through changePlaySpeed so the rest of the
                // screen matches it.
                changePlaySpeed(mBKCore.getPlaySpeed());
                mVSurface.setDrawScale(-1, 1.0f, true);
                mVSurface.setDrawScale(0, 1.0f, true);

                BKJogCtrlView jogctrl = (BKJogCtrlView) findViewById(R.id.imgJogCtrl);
                if (jogctrl != null)
                {
                    jogctrl.setBKCore(mBKCore);
                }

                Log.d(TAG, " setConf type:"+ mVSurface.getConfigure(1));
            }

            if (getPlayMode() == VIDEO_MODE_NORMAL) {
                showPlayControl(true);
            } else {
                showPlayControl(false);
            }

            // When the swing-pose setting is open, playback is paused and the jog control is set
            // to direction 1.
            if (bOpenSwingPoseSetting)
            {
                mBKCore.setPlaySpeed(0.0f);
                BKJogCtrlView jogctrl = (BKJogCtrlView) findViewById(R.id.imgJogCtrl);
                if (jogctrl != null)
                {
                    jogctrl.setPlayDirection(1);
                }


            }
        }
    }

}
