/*
 * Shortens the text so it fits within the maximum line count and ends it with "...", doing the
 * work lazily inside onDraw. Any new text or a new line limit marks the view stale, and the next
 * draw rebuilds the display text from the saved full text. To test whether a candidate fits, it
 * lays the candidate out with a StaticLayout that uses the view's paint, width and line spacing. A
 * flag tells apart the setText calls the view makes itself from those made by callers. Listeners
 * hear about a change only when the shortened/not-shortened state flips.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.R;
import calvizo.core.util.StringUtil;

/**
 * text過大な時、最後に"..."を表示される。
 * <p>
 * 下記パラメータを設定可能
 * <li>android:maxLines</li>
 * </p>
 */
@TargetApi(4)
public class EllipsizingTextView extends TextView {

	// PRIVATE MEMBERS
	private static final String ELLIPSIS = "...";
	/**
	 * Listeners are called in the order they were added, each time resetText finds that the
	 * shortened state has changed.
	 */
	private final List<EllipsizeListener> mListeners = new ArrayList<>();
	private boolean mIsEllipsized;
	/**
	 * Set by setMaxLines and by outside text changes, and cleared only at the end of resetText.
	 * While it is true, the next onDraw recomputes the display text.
	 */
	private boolean mIsStale;
	/**
	 * True only while this view is calling setText itself, so that onTextChanged does not take the
	 * shortened text as a new full text.
	 */
	private boolean mProgrammaticChange;
	private String mFullText;
	/**
	 * -1 means no line limit, so resetText only trims or squeezes spaces.
	 */
	private int mMaxLines =-1;
	/**
	 * Copies of the spacing passed to setLineSpacing, so that createWorkingLayout measures lines
	 * the same way TextView draws them.
	 */
	private float mLineSpacingMultiplier = 1.0f;
	private float mLineAdditionalVerticalPadding = 0.0f;
	private boolean mIsSqueezeSpace;
	private String mEllipsizedText;

	/**
	 * EllipsizeListener
	 * <p>
	 * 省略状態が変わった場合、通知を受け取る
	 * </p>
	 */
	public interface EllipsizeListener {

		/**
		 * イベント
		 *
		 * @param isEllipsized 省略されているかどうか
		 */
		void ellipsizeStateChanged(boolean isEllipsized);
	}

	/* Constructors */
	public EllipsizingTextView(Context context) {

		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		parseAttrs(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		parseAttrs(context, attrs);
	}

	private void parseAttrs(Context context, AttributeSet attrs) {

		String maxLines = null;
		if (attrs != null) {
			TypedArray ta = null;
			try {
				ta = getContext().obtainStyledAttributes(attrs, new int[] {
					android.R.attr.maxLines
				});
				// android:maxLines is read as a string, and a blank or missing value leaves
				// mMaxLines at -1. A non-numeric value makes Integer.parseInt throw
				// NumberFormatException.
				maxLines = ta.getString(0);
			} finally {
				if (ta != null) ta.recycle();
			}
			ta = null;
			try {
				ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizingTextView);

				if (ta.hasValue(R.styleable.EllipsizingTextView_squeezeSpace)) {
					mIsSqueezeSpace = ta.getBoolean(R.styleable.EllipsizingTextView_squeezeSpace, false);
				} else {
					// When the styled attribute is absent, a squeezeSpace attribute with no
					// namespace is used instead.
					mIsSqueezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
				}
			} finally {
				if (ta != null) ta.recycle();
			}
		}
		if (StringUtil.isNotBlank(maxLines)) {
			int maxLinesVal = Integer.parseInt(maxLines);
			mMaxLines = maxLinesVal;
		}
	}

	/* PUBLIC METHODS */

	/**
	 * EllipsizeListenerを追加する
	 *
	 * @param listener 追加するリスナー（nullは不可）
	 */
	public void addEllipsizeListener(EllipsizeListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("listener is null.");
		}
		mListeners.add(listener);
	}

	/**
	 * EllipsizeListenerを削除する
	 *
	 * @param listener 削除するリスナー
	 */
	public void removeEllipsizeListener(EllipsizeListener listener) {

		mListeners.remove(listener);
	}

	/**
	 * 省略されているかどうか
	 *
	 * @return 省略されている場合true
	 */
	public boolean isEllipsized() {

		return mIsEllipsized;
	}

	@Override
	public void setMaxLines(int maxlines) {

		super.setMaxLines(maxlines);
		this.mMaxLines = maxlines;
		// Nothing is recomputed here; the new limit takes effect at the next onDraw.
		this.mIsStale = true;
	}

	/**
	 * android:maxLines または {@link #setMaxLines(int)} で設定された最大行数を返す（未設定の場合-1）
	 */
	@Override
	public int getMaxLines() {

		return this.mMaxLines;
	}

	/**
	 * 行間の設定値を保持し、{@link TextView#setLineSpacing(float, float)} に渡す
	 */
	@Override
	public void setLineSpacing(float add, float mult) {

		this.mLineAdditionalVerticalPadding = add;
		this.mLineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {

		super.onTextChanged(text, start, before, after);
		// Skipping changes made by the view itself stops the shortened text from replacing
		// mFullText.
		if (!mProgrammaticChange) {
			if (mFullText != null && mFullText.equals(text)) {
				// 全文と同じテキストが設定された場合、省略済みのテキストに戻す
				try {
					// A caller setting the same full text again gets the cached shortened text
					// back without a new measurement. The inner setText runs onTextChanged again,
					// and the flag makes that call return at once.
					if (mEllipsizedText != null && !mEllipsizedText.equals(text)) {
						mProgrammaticChange = true;
						setText(mEllipsizedText);
					}
				} finally {
					mProgrammaticChange = false;
				}
			} else {
				// New text from a caller drops the cache and is kept whole as the source for the
				// next truncation.
				mEllipsizedText = null;
				mFullText = text.toString();
				mIsStale = true;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mIsStale) {
			// The platform's own ellipsizing is turned off through super, because the override of
			// setEllipsize ignores every call.
			super.setEllipsize(null);
			resetText();
		}
		super.onDraw(canvas);
	}

	/**
	 * 省略設定は無視する
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}

	/**
	 * 'Squeeze Sp' Flagを設定する
	 * <p>
	 * trueの場合、表示前に文字列の空白をまとめる
	 * </p>
	 *
	 * @param isSqueezeSpace State of 'Squeeze Sp' Flag
	 */
	public void setSqueezeSpace(boolean isSqueezeSpace) {

		this.mIsSqueezeSpace = isSqueezeSpace;
	}

	/**
	 * 'Squeeze Sp' Flag state
	 *
	 * @return 'Squeeze Sp' Flag state
	 */
	public boolean isSqueezeSp() {

		return this.mIsSqueezeSpace;
	}

	/**
	 * SingleLineTransformationMethodを取得する
	 *
	 * @return SingleLineTransformationMethod When possible to cast,failing this, use null
	 */
	private SingleLineTransformationMethod getSingleLineTransformationMethod() {

		TransformationMethod tm = getTransformationMethod();
		if (tm instanceof SingleLineTransformationMethod) {
			tm = (SingleLineTransformationMethod)tm;
		} else tm = null;
		return (SingleLineTransformationMethod)tm;
	}

	private void resetText() {

		int maxLines = getMaxLines();
		String workingText;
		if (isSqueezeSp()) {
			workingText = StringUtil.squeezeSpace(mFullText);
		} else {
			workingText = mFullText.trim();
		}
		boolean ellipsized = false;
		final SingleLineTransformationMethod sltm = getSingleLineTransformationMethod();
		if (sltm != null) {
			// Single line mode: treat as one line regardless of maxLines.
			maxLines = 1;
			workingText = sltm.getTransformation(workingText, this).toString();
		}
		if (maxLines != -1) {
			Layout layout = createWorkingLayout(workingText);

			if (layout.getLineCount() > maxLines) {
				if (sltm == null) {
					// Cuts the text at the end of the last allowed line. For example, with
					// maxLines 2 and four measured lines, the cut falls at getLineEnd(1), the end
					// of the second line. In single-line mode the text is not cut here, and the
					// loop below trims it from the full length instead.
					workingText = workingText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				}
				// Removes one character at a time until the text plus "..." fits. If every
				// character is removed, the result is just "...".
				while (workingText != null && workingText.length() > 0 && createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
					workingText = workingText.substring(0, workingText.length() - 1);
				}
				workingText = workingText + ELLIPSIS;
				ellipsized = true;
			}
		}
		// setText runs, and the cache updates, only when the display text really changes.
		if (!workingText.equals(getText())) {
			mProgrammaticChange = true;
			try {
				setText(workingText);
				// 再設定用に保持しておく。
				mEllipsizedText = workingText;
			} finally {
				mProgrammaticChange = false;
			}
		}
		mIsStale = false;
		// Listeners are called only when the state flips, not on every recomputation.
		if (ellipsized != mIsEllipsized) {
			mIsEllipsized = ellipsized;
			for (EllipsizeListener listener : mListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}

	private Layout createWorkingLayout(String workingText) {

		// The width is the view's current width minus the total left and right padding, which is
		// the area where the text is drawn.
		return new StaticLayout(workingText, getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(), Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier,
			mLineAdditionalVerticalPadding, /* includepad= */false);
	}
}
