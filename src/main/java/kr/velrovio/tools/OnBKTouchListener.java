package kr.velrovio.tools;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Gesture listener of the player's root view: tap, double tap, one-finger drag and two-finger
 * pinch. Override the callbacks; e1 is the touch-down event, e2 the current one.
 * - onTapUp / onDoubleTapUp: isConsumed is true when the touch moved or pinched before it ended.
 * - onDrag(dx, dy, distanceX, distanceY): dx, dy from the touch-down point; distanceX/Y since the
 *   last call, in pixels.
 * - onScale(dx, dy, distanceX, distanceY): dx, dy the move of the fingers' centre since the last
 *   call; distanceX and distanceY the relative change of the fingers' distance (0.1 = 10% wider).
 * A callback returning false keeps its reference point, so the next call gets the summed move.
 */
public class OnBKTouchListener implements View.OnTouchListener {
    public static final int MODE_NONE   = 0;
    public static final int MODE_DRAG   = 1;
    public static final int MODE_SCALE  = 2;
    public static final int MODE_END    = 3;     // 핀치가 끝난 뒤 손을 뗄 때까지 무시

    protected MotionEvent mDownEvent = null;
    protected int nTouchMode = MODE_NONE;
    protected boolean bMoved = false;
    protected float fLastX, fLastY;
    protected float fLastSpan;
    protected long lLastTapTime = 0;
    protected float fLastTapX, fLastTapY;

    public void onTapUp(MotionEvent event, boolean isConsumed) {
    }

    public void onDoubleTapUp(MotionEvent event, boolean isConsumed) {
    }

    public boolean onDrag(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onScale(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    /**
     * The mode of a one-finger move once it passed the touch slop; dx, dy from the touch-down point.
     */
    protected int getMoveMode(View v, MotionEvent e1, float dx, float dy) {
        return MODE_DRAG;
    }

    /**
     * Calls the callback of a one-finger mode; true when it took the move.
     */
    protected boolean onMove(int nMode, float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2) {
        if (nMode == MODE_DRAG)
            return onDrag(dx, dy, distanceX, distanceY, e1, e2);
        return false;
    }

    static float getSpan(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewConfiguration config = ViewConfiguration.get(v.getContext());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDownEvent != null)
                    mDownEvent.recycle();
                mDownEvent = MotionEvent.obtain(event);
                nTouchMode = MODE_NONE;
                bMoved = false;
                fLastX = event.getX();
                fLastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && nTouchMode != MODE_END) {
                    nTouchMode = MODE_SCALE;
                    bMoved = true;
                    fLastSpan = getSpan(event);
                    fLastX = (event.getX(0) + event.getX(1)) / 2;
                    fLastY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (nTouchMode == MODE_SCALE)
                    nTouchMode = MODE_END;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDownEvent == null)
                    break;
                if (nTouchMode == MODE_SCALE) {
                    float fSpan = getSpan(event);
                    float fX = (event.getX(0) + event.getX(1)) / 2;
                    float fY = (event.getY(0) + event.getY(1)) / 2;
                    if (fLastSpan > 0) {
                        float fRate = fSpan / fLastSpan - 1.0f;
                        if (onScale(fX - fLastX, fY - fLastY, fRate, fRate, mDownEvent, event)) {
                            fLastSpan = fSpan;
                            fLastX = fX;
                            fLastY = fY;
                        }
                    } else {
                        fLastSpan = fSpan;
                    }
                    break;
                }
                if (nTouchMode == MODE_END)
                    break;

                float dx = event.getX() - mDownEvent.getX();
                float dy = event.getY() - mDownEvent.getY();
                if (!bMoved) {
                    if (Math.hypot(dx, dy) < config.getScaledTouchSlop())
                        break;
                    bMoved = true;
                    nTouchMode = getMoveMode(v, mDownEvent, dx, dy);
                }
                if (onMove(nTouchMode, dx, dy, event.getX() - fLastX, event.getY() - fLastY, mDownEvent, event)) {
                    fLastX = event.getX();
                    fLastY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (bMoved) {
                    lLastTapTime = 0;
                    onTapUp(event, true);
                } else if (lLastTapTime > 0 && event.getEventTime() - lLastTapTime < ViewConfiguration.getDoubleTapTimeout()
                        && Math.hypot(event.getX() - fLastTapX, event.getY() - fLastTapY) < config.getScaledDoubleTapSlop()) {
                    lLastTapTime = 0;
                    onDoubleTapUp(event, false);
                } else {
                    lLastTapTime = event.getEventTime();
                    fLastTapX = event.getX();
                    fLastTapY = event.getY();
                    onTapUp(event, false);
                }
                nTouchMode = MODE_NONE;
                break;

            case MotionEvent.ACTION_CANCEL:
                nTouchMode = MODE_NONE;
                break;
        }
        return true;
    }
}
