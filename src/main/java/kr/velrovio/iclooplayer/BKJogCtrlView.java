/*
 * Draws a round jog wheel with twelve marks and an optional triangular play button, and turns
 * touch drags into turn angles for a listener. The nested listener records where a touch went
 * down. On each move it asks getDegree for the turn between the last accepted point and the new
 * one, and calls rotate only if onChangePosition accepts, which adds to fJogAngle and redraws.
 * onDraw also adds an offset from the bound core's current time, so the marks follow playback only
 * after setBKCore. The setters for direction and button visibility store the value and invalidate.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kr.velrovio.core.BKCore;

/**
 * Jog shuttle: a wheel that is turned to step frames, with a play button in its middle. The marks
 * of the wheel follow the turning and the position of the bound core (one turn per 3.6 s).
 */
public class BKJogCtrlView extends View {

    /** false: the middle play button is off (compare player) */
    public boolean USING_JOG_PLAYCONTROL = true;

    /**
     * Only its sign is used when drawing: above 0 the triangle points right, otherwise left.
     */
    int nPlayDirection = 1;
    boolean bJogPlayButton = true;
    /**
     * Turn collected from accepted drags, in degrees; rotate keeps it strictly between -360 and
     * 360 because Java's % keeps the sign of the dividend.
     */
    float fJogAngle = 0.0f;
    /**
     * While null no time offset is added to the marks.
     */
    BKCore mBKCore = null;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BKJogCtrlView(Context context) {
        super(context);
    }

    public BKJogCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKJogCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBKCore(BKCore core) {
        mBKCore = core;
        invalidate();
    }

    /**
     * Direction the play button plays: above 0 forward, otherwise backward.
     */
    public void setPlayDirection(int direction) {
        nPlayDirection = direction;
        invalidate();
    }

    public int getPlayButtonDirection() {
        return nPlayDirection;
    }

    public void setJogPlayButton(boolean bShow) {
        bJogPlayButton = bShow;
        invalidate();
    }

    boolean isPlayButtonShown() {
        return USING_JOG_PLAYCONTROL && bJogPlayButton;
    }

    float getWheelRadius() {
        // The 4 px inset keeps the 3 px outline inside the view; a 200x300 view gives radius 96.
        // It can be zero or negative before layout, which onDraw checks.
        return Math.min(getWidth(), getHeight()) / 2.0f - 4.0f;
    }

    float getButtonRadius() {
        return getWheelRadius() * 0.35f;
    }

    boolean isPlayButtonArea(float x, float y) {
        if (!isPlayButtonShown())
            return false;
        // Distance from the view centre is compared with the button radius, so the hit area is
        // exactly the drawn circle.
        return Math.hypot(x - getWidth() / 2.0f, y - getHeight() / 2.0f) <= getButtonRadius();
    }

    /**
     * Turn around the middle from (x1, y1) to (x2, y2), -180..180 degrees, clockwise positive.
     */
    float getDegree(float x1, float y1, float x2, float y2) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // Screen y grows downward, so a clockwise drag gives a positive difference. The raw
        // difference can reach ±360: from 170° to -170° it is -340, which the next lines fold to
        // 20.
        float degree = (float) Math.toDegrees(Math.atan2(y2 - cy, x2 - cx) - Math.atan2(y1 - cy, x1 - cx));
        if (degree > 180.0f) degree -= 360.0f;
        if (degree < -180.0f) degree += 360.0f;
        return degree;
    }

    void rotate(float degree) {
        // Called by the listener only after onChangePosition accepted the move.
        fJogAngle = (fJogAngle + degree) % 360.0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float r = getWheelRadius();
        if (r <= 0)
            return;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x90303030);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3.0f);
        mPaint.setColor(0xFFA0A0A0);
        canvas.drawCircle(cx, cy, r, mPaint);

        float fAngle = fJogAngle;
        if (mBKCore != null)
            fAngle += (mBKCore.getCurrentTime() % 3600) / 10.0f;
        // Twelve marks 30 degrees apart; mark 0 starts nearer the centre (0.6 r) and is orange so
        // the turn stays visible.
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(fAngle + i * 30.0f);
            float r1 = r * ((i == 0) ? 0.6f : 0.75f);
            mPaint.setColor((i == 0) ? 0xFFFFA000 : 0xFFA0A0A0);
            canvas.drawLine(cx + (float) (r1 * Math.cos(a)), cy + (float) (r1 * Math.sin(a)),
                    cx + (float) (r * 0.92f * Math.cos(a)), cy + (float) (r * 0.92f * Math.sin(a)), mPaint);
        }

        if (isPlayButtonShown()) {
            float br = getButtonRadius();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFF505050);
            canvas.drawCircle(cx, cy, br, mPaint);
            mPaint.setColor(0xFFFFFFFF);
            float s = br * 0.5f;
            // The tip sits at d*s from the centre and the base at -0.6*d*s, so d flips the
            // triangle to point in the play direction.
            float d = (nPlayDirection > 0) ? 1.0f : -1.0f;
            Path path = new Path();
            path.moveTo(cx + d * s, cy);
            path.lineTo(cx - d * s * 0.6f, cy - s);
            path.lineTo(cx - d * s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Touch handling of the wheel. onChangePosition gets the move since the last accepted one
     * (dx, dy in pixels, degree around the middle); returning true accepts it and turns the wheel.
     * A tap on the play button calls onClickJogCtrl.
     */
    public static abstract class OnBKJogCtrlTouchListener implements View.OnTouchListener {
        BKJogCtrlView mJogView;
        float fDownX, fDownY, fLastX, fLastY;
        boolean bMoved = false;

        public OnBKJogCtrlTouchListener(BKJogCtrlView view) {
            mJogView = view;
        }

        public abstract boolean onClickJogCtrl();

        public abstract boolean onChangePosition(float dx, float dy, float degree);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fDownX = fLastX = x;
                    fDownY = fLastY = y;
                    bMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // The slop only decides whether the gesture still counts as a tap; smaller
                    // moves are still passed to onChangePosition.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.hypot(x - fDownX, y - fDownY) > slop)
                        bMoved = true;
                    float degree = mJogView.getDegree(fLastX, fLastY, x, y);
                    // The last point is updated only on acceptance, so rejected moves pile up into
                    // the dx, dy and degree of the next call.
                    if (onChangePosition(x - fLastX, y - fLastY, degree)) {
                        mJogView.rotate(degree);
                        fLastX = x;
                        fLastY = y;
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                    // A tap is an up that never moved past the slop and lands on the shown play
                    // button; the listener's return value is ignored.
                    if (!bMoved && mJogView.isPlayButtonArea(x, y))
                        onClickJogCtrl();
                    break;
            }
            // Every event is consumed, including touches outside the wheel.
            return true;
        }
    }
}
