/*
 * A FrameLayout that keeps a list of BKObjectItem shapes as a stack of snapshots, draws the
 * current snapshot over a background colour, and turns touches into selecting, moving, reshaping
 * or freehand drawing of those items. mItemHistory holds the snapshots and nCurHistoryPos points
 * at the one being shown and edited. Each edit first calls addHistory, which drops any redo
 * entries, appends a cloned copy of the current list and moves the pointer onto it. The edit then
 * changes only that copy, so the older snapshot keeps the prior state. nSelectedObjectID indexes
 * the current snapshot and is cleared whenever the snapshot or the selected item goes away. The
 * empty hooks onItemSelectChanged and onItemPropertyChanged report these changes to subclasses.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class BKBaseDrawView extends FrameLayout implements View.OnTouchListener {

    public static final String TAG = BKBaseDrawView.class.getSimpleName();
    Context mContextParent = null;
    Handler mHandler = null;

    /**
     * Scratch paint and bitmap used only by measureItem; both are created lazily and kept between
     * calls.
     */
    Paint mPaintShapeMeasure = null;
    Bitmap mBitmapMeasure = null;

    /**
     * When set, draw_to_canvas clips out every item's crop rect before filling the rest of the
     * canvas, so the fill lands only outside the items.
     */
    boolean bUsingClip = false;
    /**
     * With this false, measureItem never tests an item and always returns -1, and ACTION_MOVE
     * never moves a whole item.
     */
    public static final boolean USING_MEASURE_NEW = true;
    public static final boolean USING_MEASURE_NEW_DEBUGPREVIEW = false;
    public static final boolean USING_SHAPE_SELECT = false;

    /**
     * Each constructor turns off willNotDraw because a ViewGroup skips onDraw by default, then
     * registers itself as its own touch listener and builds the first empty snapshot through
     * clear().
     */
    public BKBaseDrawView(Context context) {
        super(context);
        mContextParent = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        clear();
    }

    public BKBaseDrawView(Context context, Handler handler) {
        super(context);
        mContextParent = context;
        mHandler = handler;

        setWillNotDraw(false);
        setOnTouchListener(this);

        clear();
    }
    public BKBaseDrawView(Context context, AttributeSet atts) {
        super(context, atts);
        mContextParent = context;

        setWillNotDraw(false);
        setOnTouchListener(this);

        clear();
    }

    /**
     * Resets the history to a single empty snapshot: with the list emptied and the position at 0,
     * addHistory finds no current list, appends an empty one and leaves nCurHistoryPos at 0.
     */
    public void clear() {
        mItemHistory.clear();
        nCurHistoryPos = 0;
        addHistory();

        if (nSelectedObjectID != -1) {
            nSelectedObjectID = -1;
            onItemSelectChanged(null);
        }

        invalidate();
    }


    public final static int CHANGE_MASK_EFFECT     = 100;
    public final static int CHANGE_MASK_BLUR       = 102;
    public final static int CHANGE_MASK_MOSAIC     = 101;
    public final static int CHANGE_MASK_HIGHLIGHT  = 103;
    public final static int CHANGE_MASK_SHARPNESS  = 104;
    public final static int CHANGE_MASK_EDGEDETECT = 105;

    public final static int CHANGE_SELECTED_ITEM = 111;
    public final static int UPDATE_ITEM_DRAWING  = 112;

    /**
     * Undo/redo stack; each entry is a full list of items, and only the entry at nCurHistoryPos is
     * drawn or edited.
     */
    ArrayList<ArrayList<BKObjectItem>> mItemHistory = new ArrayList<ArrayList<BKObjectItem>>();

    /**
     * Index into the current snapshot, or -1 when nothing is selected.
     */
    int nSelectedObjectID = -1;
    boolean bChangedCurrentObjects = false;

    public int getSelectedObjectIndex(){
        return nSelectedObjectID;
    }

    public BKObjectItem getSelectedObject(){
        return getObject(nSelectedObjectID);
    }

    /**
     * Returns null whenever the position is outside the stack, so callers check for null before
     * using the list.
     */
    public ArrayList<BKObjectItem> getCurOBJLIST(){
        if(nCurHistoryPos >= 0 && nCurHistoryPos < mItemHistory.size()) {
            return mItemHistory.get(nCurHistoryPos);
        }

        return null;
    }

    public int getObjectSize(){
        ArrayList<BKObjectItem> list = getCurOBJLIST();
        if(list != null)
            return list.size();

        return 0;
    }

    /**
     * Out-of-range or negative indexes, including the -1 "no selection" value, give null instead
     * of throwing.
     */
    public BKObjectItem getObject(int cur) {
        ArrayList<BKObjectItem> list = getCurOBJLIST();
        if(list != null && cur >= 0 && list.size() > cur)
            return list.get(cur);

        return null;
    }

    /**
     * The snapshot is pushed before the new item is appended, so undoing returns to the list
     * without it. The new item lands at the end of the list and becomes the selection. For
     * example, with 2 items the new one sits at index 2 and nSelectedObjectID becomes 2.
     */
    public BKObjectItem addNewObject(int maskType, int shapeType){
        if(getCurOBJLIST()==null)
            return null;

        addHistory();

        ArrayList<BKObjectItem> list = getCurOBJLIST();
        BKObjectItem item = new BKObjectItem(this, maskType, shapeType);
        list.add(item);
        onItemAdded(item);

        //select current added object
        list = getCurOBJLIST();
        if(list.size() > 0) {
            nSelectedObjectID = list.size() - 1;
            item = list.get(nSelectedObjectID);
            if(item!=null) {
                onItemSelectChanged(item);
            }
        }

        invalidate();

        return item;
    }

    /**
     * Pushes a snapshot, then deletes from the new copy and keeps the selection index pointing at
     * the same item.
     */
    public void removeObject(int cur) {
        if(getCurOBJLIST()==null)
            return;

        addHistory();

        ArrayList<BKObjectItem> list = getCurOBJLIST();
        if(cur >= 0 && cur <= list.size() -1){
            BKObjectItem item = list.get(cur);
            onItemDelete(item);
            list.remove(cur);
            bChangedCurrentObjects  = true;
            // If the removed item was the selected one, the selection is cleared. If an earlier
            // item was removed, the selected index shifts down by one: with item 3 selected,
            // removing item 1 leaves it at index 2.
            if(nSelectedObjectID == cur && nSelectedObjectID!=-1){
                nSelectedObjectID = -1;
                onItemSelectChanged(null);
            }
            else if(cur < nSelectedObjectID){
                nSelectedObjectID--;
            }
            onItemPropertyChanged(null);
            invalidate();
        }

    }

    int nCurHistoryPos = -1;
    /**
     * Called before every edit, so the pointer always ends on the newest entry and every change
     * can be undone.
     */
    public void addHistory(){
        int preSize = mItemHistory.size();
        // Discards redo entries past the current one. With 5 entries and the position at 2,
        // entries 3 and 4 go, the cloned copy of entry 2 is appended as entry 3, and the position
        // becomes 3.
        while(mItemHistory.size() > nCurHistoryPos+1){
            mItemHistory.remove(nCurHistoryPos+1);
        }
        Log.d(TAG, "History addHistory remove preSize:" + preSize + ", curSize:" + mItemHistory.size());

        ArrayList<BKObjectItem> list = getCurOBJLIST();

        ArrayList<BKObjectItem> newList = new ArrayList<>();
        if(list!=null) {
            // Items are copied through their own clone(), so the snapshot being left behind is not
            // changed by edits to the new list.
            for(BKObjectItem object : list){
                newList.add( object.clone() );
            }

        }

        mItemHistory.add(newList);

        nCurHistoryPos = mItemHistory.size() -1;
        bChangedCurrentObjects = false;

        Log.d(TAG, "History add  "+nCurHistoryPos+"/"+mItemHistory.size()
                +"  -newListSize:"+newList.size()
        );
    }

    public int getCurHistory() {
        return nCurHistoryPos;
    }

    /**
     * Moves to an undo/redo entry, clamped to the range from 0 to the last index. With 4 entries,
     * 7 becomes 3 and -2 becomes 0. The stack itself is not trimmed, so moving forward again still
     * works.
     */
    public void setHistoryPos(int pos){
        if(pos >= mItemHistory.size()-1){
            pos = mItemHistory.size()-1;
        }
        if(pos < 0){
            pos = 0;
        }
        else if(pos > mItemHistory.size()-1){
            return;
        }

        ArrayList<BKObjectItem> list = mItemHistory.get(pos);
        nCurHistoryPos = pos;
        // The selection is cleared because an index from the old snapshot may point at a different
        // item, or at none, in the new one.
        if(nSelectedObjectID != -1){
            nSelectedObjectID = -1;
            onItemSelectChanged(null);
        }
        onItemPropertyChanged(null);

        Log.d(TAG, "History move : "+nCurHistoryPos+"/"+mItemHistory.size()
                +"  -newListSize:"+list.size()
        );
        invalidate();
    }


    /**
     * Renders only the plain items (mask type 0) into a transparent bitmap the size of the view,
     * without editor decorations. An empty list gives null.
     */
    public Bitmap getBitmap(){
        ArrayList<BKObjectItem> list = getCurOBJLIST();

        if(list==null || list.size() < 1)
            return null;

        Log.d(TAG, TAG + ":getBitmap start");

        Bitmap bitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);

            if(list != null) {
                for (int i = 0; i < list.size(); i++) {
                    BKObjectItem item = list.get(i);
                    // Items with a non-zero mask type are left out of the exported image.
                    if (item == null || item.nMaskType != 0)
                        continue;

                    item.draw(c, false, nSelectedObjectID == i);
                }
            }
        }

        Log.d(TAG, TAG + ":getBitmap end");
        return bitmap;
    }
    /**
     * Draws every item of the current snapshot in list order, so later items paint over earlier
     * ones. Each item is told whether it is the selected one and whether to draw editor
     * decorations.
     */
    public void draw_to_canvas(Canvas canvas, boolean bDrawEditor) {

        ArrayList<BKObjectItem> list = getCurOBJLIST();
        if(list==null)
            return;

        if(bUsingClip) {
            for(int i = 0; i < list.size(); i++){
                BKObjectItem item = list.get(i);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // clipOutRect exists from API 26; older versions get the same effect from
                    // clipRect with Region.Op.DIFFERENCE.
                    canvas.clipOutRect(item.getCrop());
                }
                else{
                    canvas.clipRect(item.getCrop(), Region.Op.DIFFERENCE);
                }
            }

            canvas.drawColor(0x70000000);
        }


        for(int i = 0; i < list.size(); i++){
            BKObjectItem item = list.get(i);
            if(item==null)
                continue;

            item.draw(canvas, bDrawEditor, nSelectedObjectID == i);
        }
    }

    /**
     * Background drawn first in onDraw; drawColor blends over the canvas, so the default 0 leaves
     * it unchanged.
     */
    int nBKColor = 0;

    public void setBkColor(int color){
        nBKColor = color;
    }

    /**
     * Drawing to the screen always includes editor decorations, unlike getBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(nBKColor);

        draw_to_canvas(canvas, true);
    }


    /**
     * Empty hooks for subclasses. Deletion and addition both forward to onItemPropertyChanged, and
     * that method receives null for changes not tied to one item.
     */
    public void onItemSelectChanged(BKObjectItem item) {

    }

    public void onItemDelete(BKObjectItem item) {
        onItemPropertyChanged(item);
    }
    public void onItemAdded(BKObjectItem item) {
        onItemPropertyChanged(item);
    }
    public void onItemPropertyChanged(BKObjectItem item) {

    }

    /**
     * Hit test that returns the index of the topmost item under the point, or -1. Each item gets a
     * shape-based check through measureEvent_old. If that fails, the item is drawn alone in opaque
     * white on the scratch bitmap and the pixel under the touch is read.
     */
    public int measureItem(float x_f, float y_f){
        ArrayList<BKObjectItem> list = getCurOBJLIST();

        if(mPaintShapeMeasure==null){
            mPaintShapeMeasure = new Paint();
        }
        // Colour and style are reset on every call because the loop below switches the style per
        // item.
        mPaintShapeMeasure.setAlpha(0xFF);
        mPaintShapeMeasure.setARGB(0xFF, 0xFF,0xFF,0xFF);
        mPaintShapeMeasure.setStyle(Paint.Style.FILL);

        // The scratch bitmap is created only once the view has a size, and it is reused by later
        // calls until the view's size changes.
        if((mBitmapMeasure == null || mBitmapMeasure.getWidth() != getWidth() || mBitmapMeasure.getHeight() != getHeight())
                && getWidth() > 0 && getHeight() > 0){
            mBitmapMeasure = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }


        // Walks from the end of the list, so the item drawn last, which is on top, wins over items
        // beneath it.
        for(int i = list.size() -1; i >= 0; i--){
            BKObjectItem item = list.get(i);
            int x = (int) x_f;
            int y = (int) y_f;

                if(USING_MEASURE_NEW){
                    // A result of 2 counts as a hit for any shape, while 1 counts only for shape
                    // types 9 and 1. Any other result falls through to the pixel test.
                    int eventType = item.measureEvent_old(x, y);
                    if(2 == eventType) {
                        return i;
                    }

                    if(1 == eventType && (item.nShapeType == 9 || item.nShapeType == 1) ) {
                        return i;
                    }

                    // hit test: draw the shape alone and check the pixel under the touch point
                    Canvas canvas = new Canvas(mBitmapMeasure);
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    // The stroke is widened by 30 pixels beyond the shape's width, so a touch near
                    // a thin line still lands on painted pixels. Two-point shapes and types 10 and
                    // 11 are drawn as outlines; the rest are filled.
                    mPaintShapeMeasure.setStrokeWidth(item.fShapeWidth + 30);
                    if(item.getMaxPoint() == 2 || item.nShapeType == 10 || item.nShapeType == 11)
                        mPaintShapeMeasure.setStyle(Paint.Style.STROKE);
                    else
                        mPaintShapeMeasure.setStyle(Paint.Style.FILL);

                    item.draw_single(canvas, mPaintShapeMeasure);

                    // Points right of or below the bitmap are skipped rather than read.
                    if(mBitmapMeasure.getWidth() <= x || mBitmapMeasure.getHeight() <= y )
                        continue;

                    int pixel = mBitmapMeasure.getPixel(x, y);
                    if(pixel != 0){
                        return i;
                    }
                }

        }

        return -1;
    }

    /**
     * State of the current drag: the last event seen, which becomes the reference for the next
     * delta, and what was grabbed at ACTION_DOWN. The grab is -1 for nothing, 0 for the whole
     * item, or n ≥ 1 for control point poObject[n-1].
     */
    class BKObjectEvent{
        public MotionEvent event;
        public int nEventType;

    }

    BKObjectEvent mBKObjEvent = new BKObjectEvent();
    /**
     * When the flag is on, bHoldThisDown is set by a down that changes the selection and cleared
     * on ACTION_UP. This stops the moves of that same gesture from dragging the newly selected
     * item.
     */
    boolean USING_FIRST_CLICK_DONTMOVE = true;
    boolean bHoldThisDown = false;

    /**
     * Works in two modes. While the selected item is an open freehand path, all events go to the
     * item. Otherwise a down hit-tests and either changes the selection or starts an edit of the
     * already selected item, and moves apply that edit.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ArrayList<BKObjectItem> list = getCurOBJLIST();

        int action = event.getAction();

        BKObjectItem item = getSelectedObject();

        // On ACTION_DOWN a snapshot is pushed before the stroke grows. ACTION_UP closes the path
        // and clears the selection, which returns later touches to the selection mode.
        if(item != null && item.nShapeType == BKObjectItem.SHAPE_FREEDRAW && item.pathFreedraw_closed==false){
            item.onTouchEvent(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    addHistory();
                    break;

                case MotionEvent.ACTION_UP:
                    item.pathFreedraw_closed = true;
                    nSelectedObjectID = -1;
                    onItemSelectChanged(null);
                    onItemPropertyChanged(null);
                    break;
            }
            invalidate();
        }
        else{
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    int nMeasureIndex = measureItem(event.getX(), event.getY());
                    // A down on a different item, or on empty space, only changes the selection
                    // and consumes the event. Editing starts with the next down on the same item.
                    if(nSelectedObjectID != nMeasureIndex){
                        nSelectedObjectID = nMeasureIndex;
                        if(USING_FIRST_CLICK_DONTMOVE)
                            bHoldThisDown = true;

                        onItemSelectChanged(getSelectedObject());
                        invalidate();
                        return true;
                    }
                    else{
                        // A tap that hits nothing, with nothing selected, changes nothing and
                        // pushes no snapshot, so the redo entries stay.
                        if(!bHoldThisDown && nMeasureIndex != -1)
                            addHistory();
                        item = getSelectedObject();
                        if ( item != null ) {
                            // Items with no control points get a freehand path started at the
                            // touch; point_last keeps the previous and latest touch positions.
                            if (item.getMaxPoint() == 0) {
                                if (item.pathFreedraw == null) {
                                    item.pathFreedraw = new Path();
                                    item.pathFreedraw_closed = false;
                                }
                                item.pathFreedraw.moveTo(event.getX(), event.getY());
                                item.point_last[0].set((int) event.getX(), (int) event.getY());
                            } else {
                                // A copy is kept because the framework reuses the MotionEvent
                                // after dispatch.
                                mBKObjEvent.event = MotionEvent.obtain(event);
                                mBKObjEvent.nEventType = -1;
                                if (item != null) {
                                    mBKObjEvent.nEventType = item.measureEvent((int) event.getX(), (int) event.getY());
                                    Log.d(TAG, " MotionEvent.ACTION_DOWN  eventType:"+mBKObjEvent.nEventType);
                                }
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (item != null && !bHoldThisDown){
                        if(item.getMaxPoint() == 0){
                            if(item.pathFreedraw!=null && item.pathFreedraw_closed==false) {
                                item.pathFreedraw.lineTo(event.getX(), event.getY());
                                item.point_last[0].set(item.point_last[1].x, item.point_last[1].y);
                                item.point_last[1].set((int)event.getX(), (int)event.getY());
                            }
                        }
                        else{
                            if(mBKObjEvent == null)
                                return true;
                            if(mBKObjEvent.event == null)
                                return true;
                            // The delta is measured from the last handled event, not from the
                            // down, because the reference is replaced after each move.
                            float x_f = event.getX() - (mBKObjEvent.event.getX());
                            float y_f = event.getY() - (mBKObjEvent.event.getY());

                            if(mBKObjEvent.nEventType >= 1) {
                                // Control points are stored as fractions of the view size, so the
                                // pixel delta is scaled down: a 50 px move on a 1000 px wide view
                                // shifts the point by 0.05.
                                x_f = x_f / getWidth();
                                y_f = y_f / getHeight();
                                item.poObject[mBKObjEvent.nEventType-1].offset(x_f, y_f);
                                if(item.nShapeType != 11 && item.nShapeType != 10) {
                                    item.normalize_point(mBKObjEvent.nEventType - 1);
                                }
                            }
                            else if(USING_MEASURE_NEW && 0 == mBKObjEvent.nEventType)
                            {
                                // The delta is clamped so the item's crop rect stays inside the
                                // view. With r.left at 10, a move of -30 becomes -10. With r.right
                                // at 990 on a 1000 px view, a move of 20 becomes 10.
                                Rect r = item.getCrop();
                                int _x_f = (int)x_f;
                                if(r.left + _x_f < 0){
                                    _x_f = -r.left;
                                    x_f = _x_f;
                                }
                                else if(r.right + _x_f > getWidth()){
                                    _x_f = getWidth() - r.right;
                                    x_f = _x_f;
                                }
                                int _y_f = (int)y_f;
                                if(r.top + _y_f < 0){
                                    _y_f = -r.top;
                                    y_f = _y_f;
                                }
                                else if(r.bottom + _y_f > getHeight()){
                                    _y_f = getHeight() - r.bottom;
                                    y_f = _y_f;
                                }
                                item.setOffset((int)x_f, (int)y_f);
                            }
                            mBKObjEvent.event = MotionEvent.obtain(event);
                            onItemPropertyChanged(item);

                            invalidate();

                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    bHoldThisDown = false;
                    break;
            }
        }

        // The event is consumed only while an item is selected; otherwise it falls through to the
        // view's own handling.
        return nSelectedObjectID != -1;
    }
    /**
     * Animates the child viewmode_root in or out using the fab_show or fab_hide animation. The
     * outer view is made visible first so the animation can be seen. The child becomes visible as
     * showing starts and GONE once hiding ends, while the outer view stays visible.
     */
    public static void showLayerAnim(final View view, final boolean bShow){
        Animation an = null;
        if(bShow){
            an = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_show);
        }
        else{
            an = AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_hide);
        }

        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bShow)
                    view.findViewById(R.id.viewmode_root).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!bShow)
                    view.findViewById(R.id.viewmode_root).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.viewmode_root).startAnimation(an);

    }

    /**
     * True only when this view and its viewmode_root child are both VISIBLE; a missing child gives
     * false.
     */
    boolean isVisibleLayer(){
        if(getVisibility()==VISIBLE) {
            View v = findViewById(R.id.viewmode_root);
            if (v != null && v.getVisibility() == VISIBLE)
                return true;

        }

        return false;
    }

}
