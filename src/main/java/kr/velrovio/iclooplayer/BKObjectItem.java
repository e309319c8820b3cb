/*
 * Holds one annotation or mask-area shape drawn over a view: its type, colours and control points,
 * with the code to move, resize, hit-test and draw it. The constructor places default points by
 * shape type. Editing code can then use measureEvent to learn what a drag changes, move points or
 * call setOffset, and call normalize_point to clamp a point and keep boxes upright. Freehand
 * shapes keep a pixel path built by onTouchEvent instead of control points. draw chooses paints
 * from mask type and alpha and hands the geometry to draw_single; normalised points are converted
 * through the owning view's current size on every call.
 */
package kr.velrovio.iclooplayer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * One shape of a BKBaseDrawView. Control points (poObject) are normalised to the view size (0..1),
 * the freehand path and point_last are in view pixels. The corners of the four-point shapes are
 * kept in the order top-left, bottom-right, bottom-left, top-right.
 */
public class BKObjectItem implements Cloneable {

    /**
     * Only these type values are tested in the switches below; any other value, such as SHAPE_CROP
     * or SHAPE_RECT, takes the four-point default branch.
     */
    public static final int SHAPE_FREEDRAW   = 0;
    public static final int SHAPE_CROP       = 1;
    public static final int SHAPE_RECT       = 2;
    public static final int SHAPE_OVAL       = 3;
    public static final int SHAPE_LINE       = 4;
    public static final int SHAPE_ARROW      = 5;
    public static final int SHAPE_PROTRACTOR = 10;

    // corner sharing x with the moved corner and y with the opposite one, and the other one
    static final int[] CORNER_OPPOSITE = { 1, 0, 3, 2 };
    /**
     * Indexed by corner in the order TL, BR, BL, TR: for corner 0 the opposite is 1, the corner
     * sharing its x is 2 (BL) and the one sharing its y is 3 (TR).
     */
    static final int[] CORNER_SAME_X   = { 2, 3, 0, 1 };
    static final int[] CORNER_SAME_Y   = { 3, 2, 1, 0 };

    /**
     * Source of width, height and display density for every pixel conversion, so it must be set
     * before any of them run.
     */
    BKBaseDrawView mView = null;

    /** 0 = drawing, 1..5 = mosaic, blur, highlight, sharpness, edge detect mask area */
    public int nMaskType = 0;
    public int nShapeType = SHAPE_FREEDRAW;
    /** rgb only, the alpha comes from fShapeAlpha (fill) and fShapeStokeAlpha (outline) */
    public int nShapeColor = 0xFF0000;
    public float fShapeWidth = 5.0f;
    /**
     * Fill opacity 0..1; 0 means no fill, and draw fills only four-point shapes.
     */
    public float fShapeAlpha = 0.0f;
    public float fShapeStokeAlpha = 1.0f;
    /** 1 keeps the four-point shape square */
    public int nLockRate = 0;

    /**
     * Always four slots; the constructor fills the slots a shape does not use, so clone and
     * setOffset can touch every slot without null checks.
     */
    public PointF[] poObject = new PointF[4];
    public Path pathFreedraw = null;
    public boolean pathFreedraw_closed = true;
    /**
     * The last two touch points of a freehand stroke: the newer is the quad control point, and
     * both move with setOffset.
     */
    public Point[] point_last = { new Point(), new Point() };

    public BKObjectItem(BKBaseDrawView view, int maskType, int shapeType) {
        mView = view;
        nMaskType = maskType;
        nShapeType = shapeType;

        switch (nShapeType) {
            case SHAPE_FREEDRAW:
                pathFreedraw = new Path();
                pathFreedraw_closed = false;
                break;
            case SHAPE_LINE:
            case SHAPE_ARROW:
                poObject[0] = new PointF(0.3f, 0.5f);
                poObject[1] = new PointF(0.7f, 0.5f);
                break;
            case SHAPE_PROTRACTOR:
                // vertex, first arm, second arm
                poObject[0] = new PointF(0.4f, 0.6f);
                poObject[1] = new PointF(0.7f, 0.6f);
                poObject[2] = new PointF(0.6f, 0.35f);
                break;
            default:
                poObject[0] = new PointF(0.35f, 0.35f);
                poObject[1] = new PointF(0.65f, 0.65f);
                poObject[2] = new PointF(0.35f, 0.65f);
                poObject[3] = new PointF(0.65f, 0.35f);
                break;
        }
        // Freehand gets all four slots at the centre, lines two extra and the protractor one, so
        // no slot stays null.
        for (int i = 0; i < poObject.length; i++) {
            if (poObject[i] == null)
                poObject[i] = new PointF(0.5f, 0.5f);
        }
    }

    @Override
    public BKObjectItem clone() {
        BKObjectItem item;
        try {
            item = (BKObjectItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot be reached.
            throw new AssertionError(e);
        }
        // Points, path and last touches are copied so the clone can be edited without moving the
        // original; mView stays shared.
        item.poObject = new PointF[poObject.length];
        for (int i = 0; i < poObject.length; i++)
            item.poObject[i] = new PointF(poObject[i].x, poObject[i].y);
        if (pathFreedraw != null)
            item.pathFreedraw = new Path(pathFreedraw);
        item.point_last = new Point[] { new Point(point_last[0]), new Point(point_last[1]) };
        return item;
    }

    /**
     * Number of control points: 0 for freehand, 2 for lines, 3 for the protractor, 4 for boxes.
     */
    public int getMaxPoint() {
        switch (nShapeType) {
            case SHAPE_FREEDRAW:
                return 0;
            case SHAPE_LINE:
            case SHAPE_ARROW:
                return 2;
            case SHAPE_PROTRACTOR:
                return 3;
        }
        return 4;
    }

    float getViewWidth() {
        return mView.getWidth();
    }

    float getViewHeight() {
        return mView.getHeight();
    }

    PointF getPoint(int idx) {
        return new PointF(poObject[idx].x * getViewWidth(), poObject[idx].y * getViewHeight());
    }

    float getTouchRadius() {
        return 20.0f * mView.getResources().getDisplayMetrics().density;
    }

    RectF getCropF() {
        // Freehand bounds come from the pixel path; without a path an empty rect at 0,0 is
        // returned.
        if (getMaxPoint() == 0) {
            RectF r = new RectF();
            if (pathFreedraw != null)
                pathFreedraw.computeBounds(r, true);
            return r;
        }
        // Starting from the opposite extremes lets the first point set each edge; only used points
        // count, so a line at (0.3,0.5)-(0.7,0.5) in a 1000x500 view gives 300,250,700,250.
        float l = 1.0f, t = 1.0f, r = 0.0f, b = 0.0f;
        for (int i = 0; i < getMaxPoint(); i++) {
            l = Math.min(l, poObject[i].x);
            t = Math.min(t, poObject[i].y);
            r = Math.max(r, poObject[i].x);
            b = Math.max(b, poObject[i].y);
        }
        return new RectF(l * getViewWidth(), t * getViewHeight(), r * getViewWidth(), b * getViewHeight());
    }

    /**
     * Bounding box in view pixels.
     */
    public Rect getCrop() {
        RectF r = getCropF();
        // The int cast truncates toward zero.
        return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    /**
     * Sets the four corners from a box in view pixels.
     */
    public void setRect(Rect rect) {
        // The pixel box is divided by the view size; a zero-size view gives infinite or NaN
        // points.
        float w = getViewWidth();
        float h = getViewHeight();
        poObject[0].set(rect.left / w, rect.top / h);
        poObject[1].set(rect.right / w, rect.bottom / h);
        poObject[2].set(rect.left / w, rect.bottom / h);
        poObject[3].set(rect.right / w, rect.top / h);
    }

    /**
     * Moves the whole shape by dx, dy view pixels.
     */
    public void setOffset(int dx, int dy) {
        // Freehand shapes move their pixel path and last touches directly.
        if (getMaxPoint() == 0) {
            if (pathFreedraw != null)
                pathFreedraw.offset(dx, dy);
            point_last[0].offset(dx, dy);
            point_last[1].offset(dx, dy);
            return;
        }
        // Control points are normalised, so a dx of 100 in a 1000 px wide view moves each point by
        // 0.1.
        float fx = dx / getViewWidth();
        float fy = dy / getViewHeight();
        for (PointF po : poObject)
            po.offset(fx, fy);
    }

    /**
     * After control point idx moved: keeps it inside the view and, for boxes, moves the two
     * neighbouring corners so the box stays upright (and square with nLockRate 1).
     */
    public void normalize_point(int idx) {
        PointF p = poObject[idx];
        // Clamped first, so corners derived from this point below stay inside the view too.
        p.x = Math.max(0.0f, Math.min(1.0f, p.x));
        p.y = Math.max(0.0f, Math.min(1.0f, p.y));

        if (getMaxPoint() != 4)
            return;

        // The opposite corner stays fixed and anchors the resized box.
        PointF o = poObject[CORNER_OPPOSITE[idx]];
        if (nLockRate == 1) {
            float w = getViewWidth();
            float h = getViewHeight();
            // Computed in pixels so the result is square on screen, not in normalised units.
            float dx = (p.x - o.x) * w;
            float dy = (p.y - o.y) * h;
            float sx = (dx < 0) ? -1.0f : 1.0f;
            float sy = (dy < 0) ? -1.0f : 1.0f;
            // The side is the mean of the drag's width and height; dx 120, dy -80 gives 100, while
            // sx and sy keep the dragged direction.
            float size = (Math.abs(dx) + Math.abs(dy)) / 2.0f;
            // the square must fit between the opposite corner and the view border
            size = Math.min(size, (sx > 0) ? (1.0f - o.x) * w : o.x * w);
            size = Math.min(size, (sy > 0) ? (1.0f - o.y) * h : o.y * h);
            // Opposite corner at x 0.5 in a 1000 px view, size 100 and sx +1 gives x 0.6.
            p.x = o.x + sx * size / w;
            p.y = o.y + sy * size / h;
        }
        // The other two corners are rebuilt from the moved and opposite corners so all four stay
        // axis-aligned.
        poObject[CORNER_SAME_X[idx]].set(p.x, o.y);
        poObject[CORNER_SAME_Y[idx]].set(o.x, p.y);
    }

    int findControlPoint(int x, int y) {
        float radius = getTouchRadius();
        // The first point within the radius wins, so overlapping points resolve to the lower
        // index.
        for (int i = 0; i < getMaxPoint(); i++) {
            PointF p = getPoint(i);
            // The radius is 20 dp in pixels.
            if (Math.hypot(p.x - x, p.y - y) <= radius)
                return i;
        }
        return -1;
    }

    /**
     * Hit test used to pick an item: 2 on a control point, 1 inside the bounding box, 0 outside.
     */
    public int measureEvent_old(int x, int y) {
        if (findControlPoint(x, y) >= 0)
            return 2;
        if (getCropF().contains(x, y))
            return 1;
        return 0;
    }

    /**
     * What a drag from x, y changes: control point index + 1, 0 for the whole shape, -1 for nothing.
     */
    public int measureEvent(int x, int y) {
        int idx = findControlPoint(x, y);
        if (idx >= 0)
            return idx + 1;

        RectF r = getCropF();
        float radius = getTouchRadius();
        // Growing the box by the touch radius on each side lets thin shapes be grabbed, such as a
        // horizontal line whose box has zero height.
        r.inset(-radius, -radius);
        if (r.contains(x, y))
            return 0;
        return -1;
    }

    /**
     * Freehand drawing while the path is open.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (pathFreedraw == null)
            return false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pathFreedraw.moveTo(x, y);
                point_last[0].set(x, y);
                point_last[1].set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous touch and ends halfway to the new one to smooth the
                // stroke; previous (10,10) and new (20,30) end the segment at (15,20).
                pathFreedraw.quadTo(point_last[1].x, point_last[1].y, (x + point_last[1].x) / 2.0f, (y + point_last[1].y) / 2.0f);
                point_last[0].set(point_last[1].x, point_last[1].y);
                point_last[1].set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Ends at the exact lift point, since the last quad stopped at a midpoint.
                pathFreedraw.lineTo(x, y);
                break;
        }
        return true;
    }

    /**
     * Draws only the geometry with the given paint (hit testing and mask bitmaps).
     */
    public void draw_single(Canvas canvas, Paint paint) {
        switch (nShapeType) {
            case SHAPE_FREEDRAW:
                if (pathFreedraw != null)
                    canvas.drawPath(pathFreedraw, paint);
                break;
            case SHAPE_LINE: {
                PointF p0 = getPoint(0), p1 = getPoint(1);
                canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
            }
            break;
            case SHAPE_ARROW: {
                PointF p0 = getPoint(0), p1 = getPoint(1);
                // Head strokes go back from the tip at 30 degrees on each side of the shaft, at
                // least 20 px long or four times the stroke width.
                double angle = Math.atan2(p1.y - p0.y, p1.x - p0.x);
                float head = Math.max(20.0f, fShapeWidth * 4.0f);
                Path path = new Path();
                path.moveTo(p0.x, p0.y);
                path.lineTo(p1.x, p1.y);
                path.moveTo((float) (p1.x - head * Math.cos(angle - Math.PI / 6)), (float) (p1.y - head * Math.sin(angle - Math.PI / 6)));
                path.lineTo(p1.x, p1.y);
                path.lineTo((float) (p1.x - head * Math.cos(angle + Math.PI / 6)), (float) (p1.y - head * Math.sin(angle + Math.PI / 6)));
                canvas.drawPath(path, paint);
            }
            break;
            case SHAPE_PROTRACTOR: {
                PointF p0 = getPoint(0), p1 = getPoint(1), p2 = getPoint(2);
                Path path = new Path();
                // Both arms meet at the vertex, point 0.
                path.moveTo(p1.x, p1.y);
                path.lineTo(p0.x, p0.y);
                path.lineTo(p2.x, p2.y);
                canvas.drawPath(path, paint);
            }
            break;
            case SHAPE_OVAL:
                canvas.drawOval(getCropF(), paint);
                break;
            default:
                // Crop, rectangle and any unknown type draw the bounding box.
                canvas.drawRect(getCropF(), paint);
                break;
        }
    }

    /**
     * Angle between the two arms of the protractor, 0..180 degrees.
     */
    public float getAngle() {
        PointF p0 = getPoint(0), p1 = getPoint(1), p2 = getPoint(2);
        // Arms at 0 and 270 degrees differ by -270; abs gives 270, which folds to 90.
        double a = Math.toDegrees(Math.atan2(p1.y - p0.y, p1.x - p0.x) - Math.atan2(p2.y - p0.y, p2.x - p0.x));
        a = Math.abs(a) % 360.0;
        return (float) ((a > 180.0) ? 360.0 - a : a);
    }

    public void draw(Canvas canvas, boolean bDrawEditor, boolean bSelected) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        int nRGB = nShapeColor & 0xFFFFFF;
        // Mask areas ignore the shape colour and alphas and show a faint white fill under a dashed
        // white outline.
        if (nMaskType != 0) {
            // the effect itself is rendered by the video renderer, only its area is shown here
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x30FFFFFF);
            draw_single(canvas, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            paint.setColor(0xFFFFFFFF);
            paint.setPathEffect(new DashPathEffect(new float[] { 10.0f, 10.0f }, 0));
            draw_single(canvas, paint);
            paint.setPathEffect(null);
        } else {
            if (fShapeAlpha > 0.0f && getMaxPoint() == 4) {
                paint.setStyle(Paint.Style.FILL);
                // Alpha 0..1 becomes the top byte; 0.5 gives 127 (0x7F).
                paint.setColor(((int) (fShapeAlpha * 255) << 24) | nRGB);
                draw_single(canvas, paint);
            }
            if (fShapeStokeAlpha > 0.0f && fShapeWidth > 0.0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(fShapeWidth);
                paint.setColor(((int) (fShapeStokeAlpha * 255) << 24) | nRGB);
                draw_single(canvas, paint);
            }
            if (nShapeType == SHAPE_PROTRACTOR) {
                PointF p0 = getPoint(0), p1 = getPoint(1), p2 = getPoint(2);
                float a1 = (float) Math.toDegrees(Math.atan2(p1.y - p0.y, p1.x - p0.x));
                float a2 = (float) Math.toDegrees(Math.atan2(p2.y - p0.y, p2.x - p0.x));
                // Folding to -180..180 makes the arc take the short way between the arms.
                float sweep = a2 - a1;
                if (sweep > 180.0f) sweep -= 360.0f;
                if (sweep < -180.0f) sweep += 360.0f;
                float r = getTouchRadius() * 2.0f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(2.0f, fShapeWidth / 2.0f));
                paint.setColor(0xFF000000 | nRGB);
                canvas.drawArc(new RectF(p0.x - r, p0.y - r, p0.x + r, p0.y + r), a1, sweep, false, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(getTouchRadius() * 1.5f);
                // String.format uses the default locale, so the decimal separator follows the
                // device.
                canvas.drawText(String.format("%.1f\u00B0", getAngle()), p0.x + r, p0.y - r / 2.0f, paint);
            }
        }

        // In edit mode crop shapes always show their handles, other shapes only when selected.
        if (bDrawEditor && (bSelected || nShapeType == SHAPE_CROP)) {
            float radius = getTouchRadius() / 2.0f;
            for (int i = 0; i < getMaxPoint(); i++) {
                PointF p = getPoint(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(p.x, p.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);
                paint.setColor(0xFF404040);
                canvas.drawCircle(p.x, p.y, radius, paint);
            }
        }
    }
}
