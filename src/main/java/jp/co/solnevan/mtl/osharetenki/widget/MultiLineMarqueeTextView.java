/*
 * Scrolls a TextView's laid-out text upward one pixel per step while marquee mode is on, driven by
 * one Runnable that reposts itself on the view's handler. autoMarquee turns the mode on and waits
 * the pause before the first step; a text change, or a tap when tap reset is on, jumps back to the
 * top and restarts that pause. stopMarquee and detaching clear the flag and drop the queued step.
 * The flag is checked at the start of each step, so clearing it ends the loop even if a callback
 * is already queued.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 枠に収まらない複数行のテキストを縦方向に自動スクロールするTextView。
 * autoMarqueeで開始し、最後の行まで流れたら少し止まって先頭から繰り返す。
 */
public class MultiLineMarqueeTextView extends TextView {

	/** 1pxスクロールする間隔(ミリ秒) */
	private static final long STEP_DELAY = 40L;
	/** 先頭・末尾で止まる時間(ミリ秒) */
	private static final long PAUSE_DELAY = 2000L;

	private boolean mMarquee;
	private boolean mTapReset;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (!mMarquee) {
				return;
			}
			Layout layout = getLayout();
			// max is how far the text overflows, which is the layout height minus the visible
			// content height; e.g. a 300px layout in a 200px content box gives 100 one-pixel
			// steps.
			int max = layout == null ? 0
					: layout.getHeight() - (getHeight() - getTotalPaddingTop() - getTotalPaddingBottom());
			if (max <= 0 || getScrollY() >= max) {
				// Fits (or reached the end): back to the first line and wait.
				scrollTo(0, 0);
				postDelayed(this, PAUSE_DELAY);
				return;
			}
			scrollBy(0, 1);
			// When this step reaches the end, the longer pause runs before the next call resets to
			// the top.
			postDelayed(this, getScrollY() >= max ? PAUSE_DELAY : STEP_DELAY);
		}
	};

	public MultiLineMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param tapReset trueならタップでテキストを先頭に戻す
	 */
	public void setTapReset(boolean tapReset) {
		mTapReset = tapReset;
	}

	/** 自動スクロールを開始する(実行中なら何もしない) */
	public void autoMarquee() {
		if (mMarquee) {
			return;
		}
		mMarquee = true;
		// Removing first keeps at most one copy of the step queued.
		removeCallbacks(mStep);
		postDelayed(mStep, PAUSE_DELAY);
	}

	/** 自動スクロールを止めて先頭に戻す */
	public void stopMarquee() {
		mMarquee = false;
		removeCallbacks(mStep);
		scrollTo(0, 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		restart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTapReset && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			restart();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStep);
		mMarquee = false;
		super.onDetachedFromWindow();
	}

	/** 先頭に戻し、実行中なら待ち時間から再開する */
	private void restart() {
		scrollTo(0, 0);
		if (mMarquee) {
			removeCallbacks(mStep);
			postDelayed(mStep, PAUSE_DELAY);
		}
	}
}
