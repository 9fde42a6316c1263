/*
 * Draws a line over a TextView's text after the normal drawing. The line is either horizontal
 * through the middle or diagonal from bottom-left to top-right, within the area inside the
 * compound padding. The line colour defaults to the current text colour and the width to one dp.
 * The line type comes from the style attribute or the setter.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import calvizo.core.R;

/**
 * 文字の上に消し線を引くTextView. strikeLine: 0 線なし、1 水平線、2 斜め線
 */
public class StrikableTextView extends TextView {

	public static final int STRIKE_NONE = 0;
	public static final int STRIKE_HORIZONTAL = 1;
	public static final int STRIKE_DIAGONAL = 2;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStrikeLine = STRIKE_HORIZONTAL;

	public StrikableTextView(Context context) {
		this(context, null);
	}

	public StrikableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public StrikableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrikableTextView, defStyle, 0);
		// getCurrentTextColor is read after the super constructor has applied the text appearance,
		// so the default colour follows it.
		mPaint.setColor(a.getColor(R.styleable.StrikableTextView_lineColor, getCurrentTextColor()));
		mPaint.setStrokeWidth(a.getDimension(R.styleable.StrikableTextView_strokeWidth,
				getResources().getDisplayMetrics().density));
		mStrikeLine = a.getInt(R.styleable.StrikableTextView_strikeLine, STRIKE_HORIZONTAL);
		a.recycle();
	}

	public void setStrikeLine(int strikeLine) {
		mStrikeLine = strikeLine;
		// Redraws so that a changed line type shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Compound padding includes compound drawables and their padding, so the line spans only
		// the text area.
		final float left = getCompoundPaddingLeft();
		final float right = getWidth() - getCompoundPaddingRight();
		final float top = getCompoundPaddingTop();
		final float bottom = getHeight() - getCompoundPaddingBottom();
		if (mStrikeLine == STRIKE_HORIZONTAL) {
			canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, mPaint);
		} else if (mStrikeLine == STRIKE_DIAGONAL) {
			// Any strikeLine value other than 1 or 2 draws nothing.
			canvas.drawLine(left, bottom, right, top, mPaint);
		}
	}
}
