/*
 * A colour panel maps five colour sliders and two filter sliders, each 0..100, onto the value
 * ranges in the COLOR_MIN/COLOR_MAX tables and onto 0..1. A user move writes the new value into
 * fColor or fColorFilter and posts message 201, and the player then reads both arrays through the
 * getters. The arrays are updated in place and never replaced, because the player keeps the
 * reference returned by getColor() and may write into it. For that reason the sliders are synced
 * from the arrays again when the view is attached.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Colour panel of the player. Each change sends message 201, and the player hands getColor() and
 * getColorFilter() to the renderer.
 * Colour: brightness (-1..1), contrast (0..2), saturation (0..2), hue (-1..1, part of 180 degrees),
 * gamma (0.2..2.2). Filter: sharpness (0..1), blur (0..1).
 */
public class BKColorView extends FrameLayout {

    public static final int MSG_CHANGE_COLOR = 201;

    /**
     * Indexed in the same order as colorIds: brightness, contrast, saturation, hue, gamma. The
     * defaults put brightness, contrast, saturation and hue at progress 50, and gamma 1.0 at
     * progress 40.
     */
    static final float[] COLOR_MIN     = { -1.0f, 0.0f, 0.0f, -1.0f, 0.2f };
    static final float[] COLOR_MAX     = {  1.0f, 2.0f, 2.0f,  1.0f, 2.2f };
    static final float[] COLOR_DEFAULT = {  0.0f, 1.0f, 1.0f,  0.0f, 1.0f };
    static final float[] FILTER_DEFAULT = { 0.0f, 0.0f };

    Handler mHandler = null;
    View viewClient = null;
    /**
     * Cloned so that writes to the live values never alter the defaults the reset button copies
     * from.
     */
    float[] fColor = COLOR_DEFAULT.clone();
    float[] fColorFilter = FILTER_DEFAULT.clone();
    SeekBar[] seekColor = new SeekBar[5];
    SeekBar[] seekFilter = new SeekBar[2];

    public BKColorView(Context context, Handler handler) {
        super(context);
        mHandler = handler;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewClient = inflater.inflate(R.layout.view_bkcolor, this, false);
        addView(viewClient);

        int[] colorIds = { R.id.seekColorBrightness, R.id.seekColorContrast, R.id.seekColorSaturation, R.id.seekColorHue, R.id.seekColorGamma };
        int[] filterIds = { R.id.seekFilterSharpness, R.id.seekFilterBlur };

        SeekBar.OnSeekBarChangeListener listen = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes, so updateSeekbars() does not overwrite exact values
                // with rounded ones or send extra messages.
                if (!fromUser)
                    return;
                for (int i = 0; i < seekColor.length; i++) {
                    if (seekColor[i] == seekBar)
                        fColor[i] = COLOR_MIN[i] + (COLOR_MAX[i] - COLOR_MIN[i]) * progress / 100.0f;
                }
                for (int i = 0; i < seekFilter.length; i++) {
                    if (seekFilter[i] == seekBar)
                        fColorFilter[i] = progress / 100.0f;
                }
                sendColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        for (int i = 0; i < colorIds.length; i++) {
            seekColor[i] = (SeekBar) viewClient.findViewById(colorIds[i]);
            seekColor[i].setMax(100);
            seekColor[i].setOnSeekBarChangeListener(listen);
        }
        for (int i = 0; i < filterIds.length; i++) {
            seekFilter[i] = (SeekBar) viewClient.findViewById(filterIds[i]);
            seekFilter[i].setMax(100);
            seekFilter[i].setOnSeekBarChangeListener(listen);
        }
        updateSeekbars();

        viewClient.findViewById(R.id.btnColorReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into the existing arrays so the player's reference still points at the
                // live values.
                System.arraycopy(COLOR_DEFAULT, 0, fColor, 0, fColor.length);
                System.arraycopy(FILTER_DEFAULT, 0, fColorFilter, 0, fColorFilter.length);
                updateSeekbars();
                sendColor();
            }
        });
        viewClient.findViewById(R.id.btnColorClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BKBaseDrawView.showLayerAnim(BKColorView.this, false);
            }
        });
    }

    /**
     * The array itself: the player lets the renderer fill it with its current colour.
     */
    public float[] getColor() {
        return fColor;
    }

    public float[] getColorFilter() {
        return fColorFilter;
    }

    void updateSeekbars() {
        for (int i = 0; i < seekColor.length; i++)
            seekColor[i].setProgress(Math.round((fColor[i] - COLOR_MIN[i]) * 100.0f / (COLOR_MAX[i] - COLOR_MIN[i])));
        for (int i = 0; i < seekFilter.length; i++)
            seekFilter[i].setProgress(Math.round(fColorFilter[i] * 100.0f));
    }

    void sendColor() {
        if (mHandler == null)
            return;
        // Dropping a pending 201 first keeps at most one queued, so fast slider moves cause one
        // renderer update per handler turn.
        mHandler.removeMessages(MSG_CHANGE_COLOR);
        mHandler.sendEmptyMessage(MSG_CHANGE_COLOR);
    }

    /**
     * Values the renderer wrote outside a slider's range end up at the slider's ends, because a
     * SeekBar clamps its progress to 0..max.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the renderer's colour was read into fColor after construction
        updateSeekbars();
    }
}
