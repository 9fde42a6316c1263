/*
 * Shrinks a TextView's font until its text fits the width between the paddings, never going below
 * 10dip. The size is rechecked on every layout pass and every text change. adjustTextSize measures
 * with a separate bold sans-serif Paint, lowering the size 1px at a time from the inflated size.
 * The measured width, minimum size and switch are static, so all instances share them.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;

public class SpinnerItemAutoAdjustTextView extends TextView {
    public static final String TAG = "SpinnerItemAutoAdjustTextView";

    /**
     * Static and overwritten by each measurement, so it holds only the last width measured by any
     * instance.
     */
    private static float mTextWidth = 0.0f;
    private static float mMinTextSize = 0.0f;
    private static final int MIN_TEXT_SIZE = 10;        // 10dip
    /**
     * Never reassigned, so adjustment is always on.
     */
    private static boolean mAutoAdjust = true;
    private float mDefaultTextSize = 0.0f;

    public SpinnerItemAutoAdjustTextView(Context context) {
        super(context);
        init();
    }

    public SpinnerItemAutoAdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMinTextSize = DisplayUtil.dipToPx(getContext(), MIN_TEXT_SIZE);
        mDefaultTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAutoAdjust) {
            adjustTextSize();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        if (mAutoAdjust) {
            adjustTextSize();
        }
        super.onTextChanged(text, start, before, after);
    }

    /**
     * Nothing is measured while the width is 0 or less. Example: with a default of 40px, a minimum
     * of 20px (10dip at density 2), 100px available and a label measuring 120px, the size drops by
     * 1px per pass until the label fits or reaches 20px.
     */
    private void adjustTextSize() {
        if (getWidth() <= 0) {
            return;
        }
        // Starts from the original size, so a reused view can grow back for a shorter label.
        float lTextSize = mDefaultTextSize;
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(lTextSize);
        mTextWidth = paint.measureText(this.getText().toString());

        while (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() < mTextWidth) {
            // 最小サイズに達したら最小サイズで止める
            if (mMinTextSize >= lTextSize) {
                lTextSize = mMinTextSize;
                break;
            }
            lTextSize -= 1.0f;
            paint.setTextSize(lTextSize);
            mTextWidth = paint.measureText(this.getText().toString());
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTextSize);
    }
}
