/*
 * Forwards every scroll offset change to one listener, and detects when scrolling stops by
 * sampling the vertical offset every 100ms. Lifting or cancelling a touch starts the sampling,
 * which reschedules itself while the offset keeps changing and reports a stop once two samples
 * match. Detaching removes any pending sample.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * スクロール位置の変化と停止を通知するScrollView。
 */
public class ScrollViewEx extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(View v, int x, int y, int oldx, int oldy);

		/** startStateCheck後、スクロールが止まった */
		void onScrollStopped(View v);
	}

	/** 停止確認の間隔(ミリ秒) */
	private static final long CHECK_INTERVAL = 100L;

	private ScrollViewListener mListener;
	/**
	 * The offset seen at the last sample, compared with the next one.
	 */
	private int mLastScrollY;

	/** 前回から位置が変わらなければ停止を通知し、変わっていれば再確認する */
	private final Runnable mStateCheck = new Runnable() {
		@Override
		public void run() {
			// Reports the stop once and does not repost, so each later stop needs another
			// startStateCheck.
			if (mLastScrollY == getScrollY()) {
				if (mListener != null) {
					mListener.onScrollStopped(ScrollViewEx.this);
				}
			} else {
				mLastScrollY = getScrollY();
				postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(ScrollViewListener listener) {
		mListener = listener;
	}

	/**
	 * スクロールの停止確認を始める。止まった時点でonScrollStoppedを1回通知する。
	 */
	public void startStateCheck() {
		// Drops a pending sample so that only one chain of checks runs.
		removeCallbacks(mStateCheck);
		mLastScrollY = getScrollY();
		postDelayed(mStateCheck, CHECK_INTERVAL);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A released finger may leave a fling running, so the stop is awaited from here.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startStateCheck();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStateCheck);
		super.onDetachedFromWindow();
	}
}
