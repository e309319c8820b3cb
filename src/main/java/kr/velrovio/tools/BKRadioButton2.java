package kr.velrovio.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The option of the ghost popups, also made in code for each product. Its callers pass the
 * product name second and the price third, so the name shows in bold with the price below.
 */
public class BKRadioButton2 extends BKRadioButton {

    public BKRadioButton2(Context context) {
        super(context);
    }

    public BKRadioButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKRadioButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
