package kr.velrovio.iclooplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview surface of the record screen (R.id.texture). It keeps the ratio of the recording
 * size that BKRecordCamera sets; getBitmap() (TextureView) gives the still capture its frame.
 */
public class BKRecordcamTextureView extends TextureView {
    int nRatioWidth = 0;
    int nRatioHeight = 0;

    public BKRecordcamTextureView(Context context) {
        super(context);
    }

    public BKRecordcamTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKRecordcamTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ratio of the preview, e.g. 1080x1920 for a 1920x1080 camera size seen in portrait.
     */
    public void setAspectRatio(int width, int height) {
        nRatioWidth = width;
        nRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (nRatioWidth == 0 || nRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * nRatioWidth / nRatioHeight) {
            setMeasuredDimension(width, width * nRatioHeight / nRatioWidth);
        } else {
            setMeasuredDimension(height * nRatioWidth / nRatioHeight, height);
        }
    }
}
