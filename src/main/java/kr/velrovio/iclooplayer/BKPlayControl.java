/*
 * Builds the single player's play bar from view_bkplaycontrol and wires it to core 0 of the
 * hosting BKVideoBaseActivity. Button taps and seek-bar releases go to mPlayer.changePlaySpeed or
 * core.seekTime, and each one calls keepShown so the player's auto-hide timer restarts. A
 * self-reposting Runnable polls the core every UPDATE_INTERVAL ms to move the bar, the time text
 * and the play/pause icon. It runs only while the view is visible and attached, and startUpdate
 * restarts it on attach or when the view becomes visible. updateDuration must be given the media
 * length so the bar's max uses the same unit as the times passed to setProgress.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.velrovio.core.BKCore;

/**
 * Play control of the single player: play/pause, position bar with time, speed, and the tool
 * buttons (bookmark, colour, capture, record, guide) that the player's click listener handles.
 */
public class BKPlayControl extends FrameLayout {

    /**
     * Ascending speeds that the speed button steps through; after the last one it wraps back to
     * the first.
     */
    static final float[] SPEED_STEPS = { 0.1f, 0.3f, 0.5f, 1.0f, 2.0f };
    static final int UPDATE_INTERVAL = 200;

    BKVideoBaseActivity mPlayer = null;
    View viewClient = null;
    SeekBar seekPlayPos = null;
    TextView txtPlayTime = null;
    TextView txtPlayDuration = null;
    ImageButton btnPlayPause = null;
    long lDuration = 0;
    /**
     * True while the user drags the bar, so updatePosition leaves the bar and the time text alone
     * instead of snapping them back to the playing time.
     */
    boolean bSeekTouch = false;
    /**
     * Keeps the poll Runnable from being posted twice; run clears it when it stops, so startUpdate
     * can start it again.
     */
    boolean bUpdating = false;

    Runnable mUpdatePosition = new Runnable() {
        @Override
        public void run() {
            // Stops the loop once the view is hidden or detached, instead of polling a control
            // nobody sees.
            if (getVisibility() != VISIBLE || getWindowToken() == null) {
                bUpdating = false;
                return;
            }
            updatePosition();
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public BKPlayControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other context mPlayer stays null, so getCore returns null, the handlers return
        // early and the tool buttons get no listener.
        if (context instanceof BKVideoBaseActivity)
            mPlayer = (BKVideoBaseActivity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewClient = inflater.inflate(R.layout.view_bkplaycontrol, this, false);
        addView(viewClient);

        seekPlayPos = (SeekBar) viewClient.findViewById(R.id.seekPlayPos);
        txtPlayTime = (TextView) viewClient.findViewById(R.id.txtPlayTime);
        txtPlayDuration = (TextView) viewClient.findViewById(R.id.txtPlayDuration);
        btnPlayPause = (ImageButton) viewClient.findViewById(R.id.btnPlayPause);

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKCore core = getCore();
                if (core == null)
                    return;
                // A speed of 0 means paused, so any non-zero speed, including a negative one,
                // pauses; resuming uses the core's default speed rather than the last speed.
                if (core.getPlaySpeed() != 0.0f)
                    mPlayer.changePlaySpeed(0.0f);
                else
                    mPlayer.changePlaySpeed(core.getDefaultSpeed());
                keepShown();
            }
        });

        viewClient.findViewById(R.id.btnSpeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKCore core = getCore();
                if (core == null)
                    return;
                // next step up from the current speed, the direction is kept
                float fSpeed = core.getPlaySpeed();
                // Example: at 1.0 the first step above 1.05 is 2.0; at 2.0 no step is above 2.05,
                // so fNext keeps 0.1 and wraps; while paused (0) it picks 0.1; at -0.5 it gives
                // -1.0. The 0.05 margin keeps a speed equal to a step from being picked again.
                float fNext = SPEED_STEPS[0];
                for (float step : SPEED_STEPS) {
                    if (step > Math.abs(fSpeed) + 0.05f) {
                        fNext = step;
                        break;
                    }
                }
                mPlayer.changePlaySpeed((fSpeed < 0) ? -fNext : fNext);
                keepShown();
            }
        });

        seekPlayPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the text here; the programmatic setProgress in updatePosition
                // sets the text itself.
                if (fromUser)
                    txtPlayTime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                bSeekTouch = true;
                keepShown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once, on release, not on every progress change during the drag.
                bSeekTouch = false;
                BKCore core = getCore();
                if (core != null)
                    core.seekTime(seekBar.getProgress());
                keepShown();
            }
        });

        // buttons of the player's click switch
        if (mPlayer != null) {
            // Each id is looked up both in this control's layout and in the activity's own layout,
            // so a button in either place gets the player's listener; ids absent from a layout are
            // skipped.
            int[] ids = { R.id.btnModeBookmark, R.id.btnGuide, R.id.btnModeColor, R.id.btnFABmodeColor, R.id.btnModeCapture,
                    R.id.btnRecord, R.id.btnRecordStop, R.id.btnRecordPause, R.id.btnRecordResume };
            for (int id : ids) {
                View v = viewClient.findViewById(id);
                if (v != null)
                    v.setOnClickListener(mPlayer.mBKClickListen);
                v = mPlayer.findViewById(id);
                if (v != null)
                    v.setOnClickListener(mPlayer.mBKClickListen);
            }
        }
    }

    BKCore getCore() {
        return (mPlayer != null) ? mPlayer.getBKCore(0) : null;
    }

    /**
     * Restarts the auto-hide timer of the single player.
     */
    void keepShown() {
        // Only BKVideoActivity has an auto-hide timer, so for other players this does nothing.
        if (mPlayer instanceof BKVideoActivity)
            ((BKVideoActivity) mPlayer).showPlayControl(true);
    }

    static String formatTime(long ms) {
        if (ms < 0)
            ms = 0;
        // Example: 83456 ms gives "01:23.4". Minutes are not wrapped into hours, so 3600000 ms
        // gives "60:00.0"; negative times show as zero.
        return String.format("%02d:%02d.%d", ms / 60000, (ms / 1000) % 60, (ms / 100) % 10);
    }

    /**
     * Length of the media in the core's time unit (ms, as getCurrentTime).
     */
    public void updateDuration(long duration) {
        lDuration = duration;
        // The bar's progress is in the core's milliseconds, so the length is cast to int.
        seekPlayPos.setMax((int) duration);
        txtPlayDuration.setText(formatTime(duration));
        // Refreshes the position at once rather than waiting for the next poll.
        updatePosition();
    }

    void updatePosition() {
        BKCore core = getCore();
        if (core == null)
            return;
        long lTime = core.getCurrentTime();
        if (!bSeekTouch) {
            seekPlayPos.setProgress((int) lTime);
            txtPlayTime.setText(formatTime(lTime));
        }
        // The icon shows what a tap will do: pause while playing, play while paused.
        btnPlayPause.setImageResource((core.getPlaySpeed() != 0.0f) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Landscape keeps the tool buttons on the row of the position bar, portrait puts them on a
     * second row.
     */
    public void updateSubmenuLayout() {
        boolean bLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayout layPlayBar = (LinearLayout) viewClient.findViewById(R.id.layPlayBar);
        View layPlaySeek = viewClient.findViewById(R.id.layPlaySeek);
        layPlayBar.setOrientation(bLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // In landscape a zero width with weight 1 makes the seek row take the width the tool
        // buttons leave; in portrait it takes the full width above them.
        if (bLandscape)
            layPlaySeek.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        else
            layPlaySeek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    void startUpdate() {
        // All three conditions must hold, which matches the stop test in mUpdatePosition.
        if (!bUpdating && getVisibility() == VISIBLE && getWindowToken() != null) {
            bUpdating = true;
            post(mUpdatePosition);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility restarts polling; visibility changes reported for
        // ancestors are ignored.
        if (changedView == this && visibility == VISIBLE)
            startUpdate();
    }
}
