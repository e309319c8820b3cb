package kr.velrovio.tools;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnBKTouchListener with the player's vertical drags. A one-finger move is a drag (pan) when
 * OnCheckDragMode says so for the touch-down event; otherwise an up/down move is brightness on
 * the left third of the view, volume on the right third and frame stepping in the middle, and a
 * sideways move does nothing. onBrightness / onVolume / onStepMove get dx, dy since the last call
 * that returned true, in pixels.
 */
public class OnBKTouchListener2 extends OnBKTouchListener {
    public static final int MODE_BRIGHTNESS = 11;
    public static final int MODE_VOLUME     = 12;
    public static final int MODE_STEPMOVE   = 13;

    public interface OnCheckDragMode {
        boolean isDragMode(MotionEvent e);
    }

    private OnCheckDragMode mCheckDragMode = null;

    public OnBKTouchListener2(OnCheckDragMode checkDragMode) {
        mCheckDragMode = checkDragMode;
    }

    public boolean onBrightness(float dx, float dy, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onVolume(float dx, float dy, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onStepMove(float dx, float dy, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    @Override
    protected int getMoveMode(View v, MotionEvent e1, float dx, float dy) {
        if (mCheckDragMode.isDragMode(e1))
            return MODE_DRAG;
        if (Math.abs(dy) <= Math.abs(dx))
            return MODE_NONE;
        float fRate = e1.getX() / v.getWidth();
        if (fRate < 1.0f / 3)
            return MODE_BRIGHTNESS;
        if (fRate > 2.0f / 3)
            return MODE_VOLUME;
        return MODE_STEPMOVE;
    }

    @Override
    protected boolean onMove(int nMode, float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        switch (nMode) {
            case MODE_BRIGHTNESS:
                return onBrightness(distanceX, distanceY, e1, e2);
            case MODE_VOLUME:
                return onVolume(distanceX, distanceY, e1, e2);
            case MODE_STEPMOVE:
                return onStepMove(distanceX, distanceY, e1, e2);
        }
        return super.onMove(nMode, dx, dy, distanceX, distanceY, e1, e2);
    }
}
