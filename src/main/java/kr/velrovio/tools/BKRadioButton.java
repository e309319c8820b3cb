/*
 * A radio button whose label is a spannable string: a bold price, an optional smaller badge and a
 * description on the next line. Its text colour switches between two values by checked state.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A price option of the purchase popups: the price in bold with an optional badge (e.g.
 * "20% Off") after it, the description on the line below; one text colour normally, another
 * while checked.
 */
public class BKRadioButton extends RadioButton {

    public BKRadioButton(Context context) {
        super(context);
    }

    public BKRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ColorStateList uses the first state set that matches. The checked entry must therefore come
     * before the empty set, which matches every state and supplies the normal colour.
     */
    public void setTextColor(int nColorNormal, int nColorChecked) {
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{nColorChecked, nColorNormal}));
    }

    /**
     * All three arguments must be non-null because length() is called on each. With badge "20%
     * Off", price "$1.99" and description "100 cash", the label becomes "$1.99  20% Off", a line
     * break, and "100 cash".
     */
    public void setString(String strBadge, String strPrice, String strDesc) {
        SpannableStringBuilder sb = new SpannableStringBuilder(strPrice);
        // EXCLUSIVE_EXCLUSIVE keeps the bold span from growing over the text appended after it.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (strBadge.length() > 0) {
            sb.append("  ");
            int nStart = sb.length();
            sb.append(strBadge);
            // Only the badge is scaled, to 80% of the text size.
            sb.setSpan(new RelativeSizeSpan(0.8f), nStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (strDesc.length() > 0) {
            // No line break is added when both the price and the badge are empty.
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(strDesc);
        }
        setText(sb);
    }
}
