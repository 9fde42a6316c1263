/*
 * Shrinks a single-line TextView's font so its text fits the content area. Each layout pass and
 * each text change measures the text with a bold sans-serif Paint at the current size, then lowers
 * the size 1px at a time until both height and width fit or the minimum is reached. The result is
 * applied with setTextSize. The last measured width stays in mTextWidth for getTextWidth.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;

/**
 * テキストの長さに応じて文字サイズを縮小するTextView
 *
 */
public class TextSizeAutoAdjustTextView extends TextView {
	public static final String TAG = "TextSizeAutoAdjustTextView";

	private static final int MIN_TEXT_SIZE = 10;// 最小フォント
	private float mMinTextSize;

	// 右側に確保する余白幅 dip
	private static int WIDTH_MINUS = 3;

	/**
	 * Written only by adjustTextSize; stays 0 until a pass runs with a laid-out size.
	 */
	private float mTextWidth;
	private boolean mAutoAdjust = true;

	public TextSizeAutoAdjustTextView(Context context) {
		super(context);

		init();
	}

	public TextSizeAutoAdjustTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// 最少サイズの設定
		mMinTextSize = DisplayUtil.dipToPx(getContext(), MIN_TEXT_SIZE);
	}

	/**
	 * 最小テキストサイズを設定
	 *
	 */
	public void setMinTextSize(float minTextSize) {
		mMinTextSize = minTextSize;
	}

	public float getMinTextSize() {
		return mMinTextSize;
	}

	/**
	 * テキストの長さを返す
	 */
	public float getTextWidth() {
		return mTextWidth;
	}

	/**
	 * 文字サイズ自動調整のフラグを設定
	 *
	 */
	public void setAutoAdjust(boolean autoAdjust) {
		mAutoAdjust = autoAdjust;
	}

	public boolean IsAutoAdjust() {
		return mAutoAdjust;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// テキストサイズ調整
		if (mAutoAdjust) {
			adjustTextSize();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		// テキストサイズ調整
		if (mAutoAdjust) {
			adjustTextSize();
		}
		super.onTextChanged(text, start, before, after);
	}

	private void adjustTextSize() {
		// 指定領域の長さを設定
		int viewHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		int viewWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - DisplayUtil.dipToPx(getContext(), WIDTH_MINUS);	// 右側の余白を確保
		// Before layout getHeight and getWidth are 0, so an onTextChanged call that comes first
		// changes nothing.
		if (viewHeight <= 0 || viewWidth <= 0) {
			return;// レイアウトが完了するまでは実行しない
		}
		// 現在の文字サイズから開始
		float textSize = getTextSize();

		Paint textPaint = new Paint();
		// Measures with bold sans-serif whatever typeface the view itself uses; height is taken as
		// |top| + |descent| of that font.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		textPaint.setTypeface(tf);
		textPaint.setTextSize(textSize);
		FontMetrics textMetrix = textPaint.getFontMetrics();
		float textHeight = Math.abs(textMetrix.top)	+ Math.abs(textMetrix.descent);
		mTextWidth = textPaint.measureText(getText().toString());

		// Example: width 100 with text 130px wide at 20px loops 19, 18, … until the width is at
		// most 100; if the size reaches the minimum first, it stays at the minimum and the text
		// still overflows.
		while (viewHeight < textHeight ||
				viewWidth < mTextWidth) {
			// 最小テキストサイズより小さくしない
			if (mMinTextSize >= textSize) {
				textSize = mMinTextSize;
				break;
			}

			// 1ピクセルずつ縮小
			textSize -= 1;

			textPaint.setTextSize(textSize);
			textMetrix = textPaint.getFontMetrics();
			textHeight = Math.abs(textMetrix.top) + Math.abs(textMetrix.descent);
			mTextWidth = textPaint.measureText(getText().toString());
		}

		// Applied even when no shrinking happened.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	}
}
