/*
 * Shrinks a multi-line TextView's font one pixel per draw pass while the view is taller than a
 * height limit, and keeps the text transparent while it does not fit. onLayout fills an unset
 * limit with the parent's height minus one. onDraw calls adjustTextSize, which lowers the size by
 * 1px and calls invalidate, so the next draw repeats the step until the height fits or the minimum
 * size is reached. onTextChanged clears the limit and restores the default size when the text
 * differs from the previous text.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;

/**
 * 指定したサイズに合わせて縮小するTextView
 * 複数行テキスト表示のテキストビュー用
 *
 */
public class TextAdjustMultipleLinesTextView extends TextView {
	public static final String TAG = "TextAdjustMultipleLinesTextView";

	private static final int MIN_TEXT_SIZE = 10;// 最小フォント
	private float mMinTextSize;
	/**
	 * Zero or less means unset; onLayout fills it from the parent, and onTextChanged sets it back
	 * to 0 on every text change.
	 */
	private float mMaxHeight;
	private int mDefaultTextColor;
	private float mDefaultTextSize;
	private boolean mAutoAdjust = true;
	private String mOldText;

	public TextAdjustMultipleLinesTextView(Context context) {
		super(context);

		init();
	}

	public TextAdjustMultipleLinesTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// 最少サイズの設定
		mMinTextSize = DisplayUtil.dipToPx(getContext(), MIN_TEXT_SIZE);
		mDefaultTextColor = getCurrentTextColor();
		// Captured once after super has applied the XML attributes; these are the values
		// adjustTextSize and onTextChanged restore.
		mDefaultTextSize = getTextSize();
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
	 * 文字サイズ自動調整のフラグを設定
	 *
	 */
	public void setAutoAdjust(boolean autoAdjust) {
		mAutoAdjust = autoAdjust;
	}

	public boolean isAutoAdjust() {
		return mAutoAdjust;
	}


	/**
	 * 0の場合は親Viewのマイナス1を自動取得します
	 *
	 */
	public void setMaxHeight(float maxHeight) {
		mMaxHeight = maxHeight;
	}

	public float getMaxHeight(float minTextSize) {
		return mMaxHeight;
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View parent = ((View) getParent());

		// 指定なしの場合は親Viewのマイナス1を設定です
		if (mMaxHeight <= 0 && parent.getHeight() > 0) {
			mMaxHeight = parent.getHeight() - 1;
		}

		super.onLayout(changed, left, top, right, bottom);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// テキストサイズ調整
		if (mAutoAdjust) {
			adjustTextSize();
		}

		super.onDraw(canvas);
	}


	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		// Clearing the limit makes the next onLayout derive it again from the parent's current
		// height.
		mMaxHeight = 0;// 再計算

		// テキストが変更されたときにリセットをかける
		if (mDefaultTextSize > 0 && ( TextUtils.isEmpty(mOldText) || mOldText.equals(text) == false)) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
		}
		mOldText = text.toString();

		super.onTextChanged(text, start, before, after);
	}


	private void adjustTextSize() {
		// 表示用領域を超えたら非表示の処理
		if (getHeight() > 0 && mMaxHeight > 0) {
			// Example: view height 210 with limit 199 at 30px makes the text transparent and draws
			// at 29px, then 28px on later passes, until the height is at most 199 and the color is
			// restored.
			if (getHeight() <= mMaxHeight) {
				setTextColor(mDefaultTextColor);
			} else {
				setTextColor(Color.TRANSPARENT);	// 透明化させる

				// 縮小処理
				float textSize = getTextSize();
				// 最小テキストサイズより小さくしない
				if (textSize <= mMinTextSize) {
					return;
				}

				// 1ピクセルずつ縮小
				textSize -= 1;
				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				// 再描画
				invalidate();
			}
		}
	}
}
