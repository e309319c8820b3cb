/*
 * Turns the base object view into the player's drawing tool: each tool button creates a shape
 * object, with mask type 0 for a visible drawing and 1..5 for an effect mask area. The colour
 * swatches and the width and alpha sliders set the defaults for new drawings and edit the selected
 * drawing. Every change ends in onItemPropertyChanged(), which posts a coalesced handler message
 * for the overlay or for the affected mask type. The player answers a mask message by asking
 * saveToBitmap() for that type's areas. nMaskSent remembers which mask types were last reported,
 * so a type whose areas all disappeared still gets one more update. Pen mode chains a new empty
 * freehand item after each finished stroke.
 */
package kr.velrovio.iclooplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import kr.velrovio.billing.BKBillingActivity;

/**
 * Drawing layer of the player with its tool menu (viewmode_draw) and property panel
 * (item_property). Drawings go to the recording overlay (message 112), mask areas to the
 * renderer (messages 101..105, one per mask type).
 */
public class BKDrawView extends BKBaseDrawView {

    /**
     * RGB without alpha; the swatch adds full opacity only for its own background, and items store
     * the plain RGB value.
     */
    static final int[] DRAW_COLORS = { 0xFF0000, 0xFFFF00, 0x00FF00, 0x00A0FF, 0xFFFFFF, 0x000000 };

    View viewClient = null;
    int nDrawColor = DRAW_COLORS[0];
    float fDrawWidth = 5.0f;
    /**
     * Applied only to items whose getMaxPoint() is 4; other drawings get 0 when created.
     */
    float fDrawAlpha = 0.0f;
    boolean bPenMode = false;
    int nMaskSent = 0;      // bit n: mask type n had areas at the last update

    public BKDrawView(Context context, Handler handler) {
        super(context, handler);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewClient = inflater.inflate(R.layout.view_bkdraw, this, false);
        addView(viewClient);

        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDrawPen:
                        // A second press on the pen leaves pen mode, and stopPen() drops the empty
                        // stroke still waiting for input.
                        if (bPenMode) {
                            stopPen();
                        } else {
                            // Any previous empty freehand item is removed before a fresh one is
                            // added, so at most one waits at a time.
                            stopPen();
                            bPenMode = true;
                            addDrawItem(0, BKObjectItem.SHAPE_FREEDRAW);
                        }
                        break;
                    case R.id.btnDrawLine:
                        // Every shape tool ends pen mode first, so no new freehand item is chained
                        // after the next touch-up.
                        stopPen();
                        addDrawItem(0, BKObjectItem.SHAPE_LINE);
                        break;
                    case R.id.btnDrawArrow:
                        stopPen();
                        addDrawItem(0, BKObjectItem.SHAPE_ARROW);
                        break;
                    case R.id.btnDrawRect:
                        stopPen();
                        addDrawItem(0, BKObjectItem.SHAPE_RECT);
                        break;
                    case R.id.btnDrawOval:
                        stopPen();
                        addDrawItem(0, BKObjectItem.SHAPE_OVAL);
                        break;
                    case R.id.btnDrawAngle:
                        stopPen();
                        // the protractor is a paid item
                        if (!BKBillingActivity.isCanUses(BKBillingActivity.ITEM_PREG_DRAWPROTRACTOR)) {
                            // Without the item the purchase popup is shown instead, and break
                            // leaves the switch with no object added.
                            BKBillingActivity.popup_buyitem(BKBillingActivity.ITEM_PURPOSE_DRAWPROTRACTOR,
                                    getContext().getString(R.string.bkview_notice_buy_protractor), R.drawable.preview_item_protector);
                            break;
                        }
                        addDrawItem(0, BKObjectItem.SHAPE_PROTRACTOR);
                        break;
                    case R.id.btnDrawMosaic:
                    case R.id.btnDrawBlur:
                    case R.id.btnDrawHighlight:
                    case R.id.btnDrawSharpness:
                    case R.id.btnDrawEdge:
                        stopPen();
                        // Every mask tool draws a rectangle area; only the mask type taken from
                        // the button differs.
                        addDrawItem(getMaskType(v.getId()), BKObjectItem.SHAPE_RECT);
                        break;
                    case R.id.btnDrawUndo:
                        stopPen();
                        // Undo and redo step the history position by one in either direction.
                        setHistoryPos(getCurHistory() - 1);
                        break;
                    case R.id.btnDrawRedo:
                        stopPen();
                        setHistoryPos(getCurHistory() + 1);
                        break;
                    case R.id.btnDrawDelete:
                        // With nothing selected the index is -1 and the button does nothing.
                        if (getSelectedObjectIndex() >= 0)
                            removeObject(getSelectedObjectIndex());
                        break;
                    case R.id.btnDrawClear:
                        // Pen mode ends, and the null item makes onItemPropertyChanged() refresh
                        // every mask type that had areas, so cleared masks are redrawn empty.
                        bPenMode = false;
                        clear();
                        onItemPropertyChanged(null);
                        break;
                    case R.id.btnDrawClose:
                        showLayerAnim2(BKDrawView.this, null, false);
                        break;
                }
            }
        };

        int[] ids = { R.id.btnDrawPen, R.id.btnDrawLine, R.id.btnDrawArrow, R.id.btnDrawRect, R.id.btnDrawOval,
                R.id.btnDrawAngle, R.id.btnDrawMosaic, R.id.btnDrawBlur, R.id.btnDrawHighlight, R.id.btnDrawSharpness,
                R.id.btnDrawEdge, R.id.btnDrawUndo, R.id.btnDrawRedo, R.id.btnDrawDelete, R.id.btnDrawClear, R.id.btnDrawClose };
        for (int id : ids)
            viewClient.findViewById(id).setOnClickListener(listen);

        LinearLayout layColors = (LinearLayout) viewClient.findViewById(R.id.layDrawColors);
        // 28 dp converted to pixels, e.g. 56 px at density 2.0.
        int nSize = (int) (28 * getResources().getDisplayMetrics().density);
        for (final int color : DRAW_COLORS) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nSize, nSize);
            lp.setMargins(2, 2, 2, 2);
            swatch.setLayoutParams(lp);
            swatch.setBackgroundColor(0xFF000000 | color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the colour for later drawings even when the selected item is a mask and
                    // is left unchanged.
                    nDrawColor = color;
                    BKObjectItem item = getSelectedObject();
                    // Mask items keep their colour, since saveToBitmap() paints their areas white
                    // anyway.
                    if (item != null && item.nMaskType == 0) {
                        item.nShapeColor = color;
                        onItemPropertyChanged(item);
                        invalidate();
                    }
                }
            });
            layColors.addView(swatch);
        }

        SeekBar.OnSeekBarChangeListener seekListen = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                BKObjectItem item = getSelectedObject();
                if (seekBar.getId() == R.id.seekDrawWidth) {
                    // Progress 0..29 maps to a width of 1..30, e.g. progress 4 gives the default
                    // width of 5.
                    fDrawWidth = progress + 1;
                    if (item != null)
                        item.fShapeWidth = fDrawWidth;
                } else {
                    fDrawAlpha = progress / 100.0f;
                    // The new alpha is kept for later items but reaches the selected item only if
                    // its getMaxPoint() is 4.
                    if (item != null && item.getMaxPoint() == 4)
                        item.fShapeAlpha = fDrawAlpha;
                }
                // Mask items still get the new width stored, but no update is posted for them
                // here.
                if (item != null && item.nMaskType == 0) {
                    onItemPropertyChanged(item);
                    invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        SeekBar seekWidth = (SeekBar) viewClient.findViewById(R.id.seekDrawWidth);
        seekWidth.setMax(29);
        // Width 5 starts the slider at progress 4, the inverse of progress + 1.
        seekWidth.setProgress((int) fDrawWidth - 1);
        seekWidth.setOnSeekBarChangeListener(seekListen);
        SeekBar seekAlpha = (SeekBar) viewClient.findViewById(R.id.seekDrawAlpha);
        seekAlpha.setMax(100);
        seekAlpha.setProgress((int) (fDrawAlpha * 100));
        seekAlpha.setOnSeekBarChangeListener(seekListen);
    }

    /**
     * Returns the button's message offset from CHANGE_MASK_EFFECT, which onItemPropertyChanged()
     * adds back when it posts. Any id not listed falls to edge detection.
     */
    static int getMaskType(int id) {
        switch (id) {
            case R.id.btnDrawMosaic:
                return CHANGE_MASK_MOSAIC - CHANGE_MASK_EFFECT;
            case R.id.btnDrawBlur:
                return CHANGE_MASK_BLUR - CHANGE_MASK_EFFECT;
            case R.id.btnDrawHighlight:
                return CHANGE_MASK_HIGHLIGHT - CHANGE_MASK_EFFECT;
            case R.id.btnDrawSharpness:
                return CHANGE_MASK_SHARPNESS - CHANGE_MASK_EFFECT;
        }
        return CHANGE_MASK_EDGEDETECT - CHANGE_MASK_EFFECT;
    }

    BKObjectItem addDrawItem(int nMaskType, int nShapeType) {
        // A null result from the base view leaves nothing to set up and is passed on to the
        // caller.
        BKObjectItem item = addNewObject(nMaskType, nShapeType);
        if (item != null && nMaskType == 0) {
            item.nShapeColor = nDrawColor;
            item.fShapeWidth = fDrawWidth;
            item.fShapeAlpha = (item.getMaxPoint() == 4) ? fDrawAlpha : 0.0f;
        }
        return item;
    }

    /**
     * Leaves pen mode and drops the empty freehand item that was waiting for the next stroke.
     */
    void stopPen() {
        bPenMode = false;
        BKObjectItem item = getSelectedObject();
        // Only an open freehand item with an empty path is dropped; a stroke already drawn stays.
        if (item != null && item.nShapeType == BKObjectItem.SHAPE_FREEDRAW && !item.pathFreedraw_closed
                && item.pathFreedraw != null && item.pathFreedraw.isEmpty()) {
            removeObject(getSelectedObjectIndex());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // shapes are edited only while the tool menu is open, otherwise the player gets the touch
        if (!isVisibleLayer())
            return false;

        // The base view handles the touch first. A finger lift in pen mode that leaves nothing
        // selected then starts the next stroke.
        boolean bRet = super.onTouch(v, event);
        // pen mode: the closed stroke is followed by a new freehand item for the next stroke
        if (bPenMode && event.getAction() == MotionEvent.ACTION_UP && getSelectedObjectIndex() == -1)
            addDrawItem(0, BKObjectItem.SHAPE_FREEDRAW);
        return bRet;
    }

    /**
     * Tells the player what to refresh: the mask of the item's type, or the drawing overlay.
     * Without an item every mask type that has or had areas is refreshed, and the overlay too.
     */
    @Override
    public void onItemPropertyChanged(BKObjectItem item) {
        if (mHandler == null)
            return;

        if (item == null) {
            // One bit per mask type present, e.g. mosaic areas of type 1 and blur areas of type 2
            // give 0b110 = 6.
            int nMasks = 0;
            ArrayList<BKObjectItem> list = getCurOBJLIST();
            if (list != null) {
                for (BKObjectItem obj : list) {
                    if (obj != null && obj.nMaskType > 0)
                        nMasks |= 1 << obj.nMaskType;
                }
            }
            // The union covers types that lost their last area: with nMaskSent 6 and only type 2
            // left, types 1 and 2 are both sent, and nMaskSent becomes 4.
            for (int i = 1; i <= 5; i++) {
                if (((nMasks | nMaskSent) & (1 << i)) != 0)
                    sendUpdate(CHANGE_MASK_EFFECT + i);
            }
            nMaskSent = nMasks;
            sendUpdate(UPDATE_ITEM_DRAWING);
        } else if (item.nMaskType > 0) {
            // Recorded as sent, so a later full refresh also covers this type after its areas are
            // removed.
            nMaskSent |= 1 << item.nMaskType;
            sendUpdate(CHANGE_MASK_EFFECT + item.nMaskType);
        } else {
            sendUpdate(UPDATE_ITEM_DRAWING);
        }
    }

    void sendUpdate(int what) {
        // Removing a pending copy first coalesces bursts of changes into one queued message.
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Mask of one type: its areas in opaque white on a transparent bitmap of the view's size.
     */
    public Bitmap saveToBitmap(int nMaskType) {
        // Before layout the view has no size, and null is returned instead of a bitmap.
        if (getWidth() < 1 || getHeight() < 1)
            return null;

        // A new ARGB_8888 bitmap starts fully transparent, so only the drawn areas are opaque.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);

        ArrayList<BKObjectItem> list = getCurOBJLIST();
        if (list != null) {
            for (BKObjectItem item : list) {
                if (item != null && item.nMaskType == nMaskType)
                    item.draw_single(canvas, paint);
            }
        }
        return bitmap;
    }

    /**
     * Opens or closes the drawing tools. Opening pauses the player, so the drawing is made on a
     * still frame.
     */
    public void showLayerAnim2(View view, Activity activity, boolean bShow) {
        if (bShow) {
            // Only a BKVideoBaseActivity is paused; the close button passes null, so closing never
            // changes the speed.
            if (activity instanceof BKVideoBaseActivity)
                ((BKVideoBaseActivity) activity).changePlaySpeed(0.0f);
        } else {
            // Closing ends pen mode and drops any empty waiting stroke before the layer animates
            // away.
            stopPen();
        }
        showLayerAnim(view, bShow);
    }
}
