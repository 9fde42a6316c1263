/*
 * Draws a progress strip into a parent's canvas within bounds that the parent sets. draw picks one
 * of three states: running, fading after stop, or a pull bar sized by the trigger percentage.
 * While running or fading, each draw asks for another animation frame, so the strip keeps moving
 * until mFinished clears the fade time and notifies the listener. start and stop do nothing when
 * the bar is already in that state.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

/**
 * SwipeRefreshLayoutExの上端に描く横長のプログレスバー。
 * 引っ張っている間は中央から伸びるバー(trigger percentage)、更新中は4色が中央から広がり続け、
 * 停止後はフェードアウトしてから SwipeProgressListener#onFinish を通知する。
 */
public class SwipeProgressBarEx {

	public interface SwipeProgressListener {
		void onStart();

		void onFinish();
	}

	/** 4色が一巡する時間(ミリ秒) */
	private static final long CYCLE = 2000L;
	/** 停止後のフェードアウト時間(ミリ秒) */
	private static final long FINISH = 500L;

	private final View mParent;
	private final Paint mPaint = new Paint();
	private final Rect mBounds = new Rect();
	/**
	 * The default scheme is black at falling alphas, used until setColorScheme replaces it.
	 */
	private int[] mColors = {0xB3000000, 0x80000000, 0x4D000000, 0x1A000000};
	private SwipeProgressListener mListener;
	private float mTriggerPercentage;
	private boolean mRunning;
	private long mStartTime;
	/**
	 * Nonzero only during the fade after stop. draw uses it both as the fading flag and as the
	 * time the fade began.
	 */
	private long mFinishTime;

	private final Runnable mFinished = new Runnable() {
		@Override
		public void run() {
			mFinishTime = 0;
			mParent.invalidate();
			if (mListener != null) {
				mListener.onFinish();
			}
		}
	};

	SwipeProgressBarEx(View parent) {
		mParent = parent;
	}

	void setSwipeProgressListener(SwipeProgressListener listener) {
		mListener = listener;
	}

	void setColorScheme(int color1, int color2, int color3, int color4) {
		mColors = new int[] {color1, color2, color3, color4};
	}

	void setBounds(int left, int top, int right, int bottom) {
		mBounds.set(left, top, right, bottom);
	}

	/** 引っ張り量(0～1)のバーを表示する。更新中は無視 */
	void setTriggerPercentage(float percentage) {
		mTriggerPercentage = percentage;
		mParent.invalidate();
	}

	void start() {
		if (mRunning) {
			return;
		}
		// Cancels a pending finish, so a restart during the fade does not report onFinish.
		mParent.removeCallbacks(mFinished);
		mTriggerPercentage = 0;
		mFinishTime = 0;
		mStartTime = SystemClock.uptimeMillis();
		mRunning = true;
		mParent.invalidate();
		if (mListener != null) {
			mListener.onStart();
		}
	}

	void stop() {
		if (!mRunning) {
			return;
		}
		mTriggerPercentage = 0;
		mRunning = false;
		mFinishTime = SystemClock.uptimeMillis();
		// The same Runnable instance is posted, which lets start remove it again.
		mParent.postDelayed(mFinished, FINISH);
		mParent.invalidate();
	}

	void draw(Canvas canvas) {
		int width = mBounds.width();
		if (width <= 0 || mBounds.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		int cx = mBounds.centerX();
		if (mRunning || mFinishTime > 0) {
			// t runs from 0 to 4 over each cycle. Example: 1250ms into a 2000ms cycle gives t =
			// 2.5 and phase 2; with a width of 1000, half is 250, so colour 2 spans 500px at the
			// centre over colour 1, which fills the strip.
			float t = ((now - mStartTime) % CYCLE) * 4f / CYCLE;
			int phase = (int) t;
			float half = (t - phase) * width / 2f;
			// Fades linearly, e.g. 250ms after stop gives alpha 127, and at 500ms or later it
			// gives 0.
			int alpha = mRunning ? 255 : (int) (255 * Math.max(0f, 1f - (now - mFinishTime) / (float) FINISH));
			fill(canvas, mColors[(phase + 3) % 4], alpha, mBounds.left, mBounds.right);
			fill(canvas, mColors[phase], alpha, cx - half, cx + half);
			mParent.postInvalidateOnAnimation();
		} else if (mTriggerPercentage > 0) {
			// A pull past 1 is capped at the full width.
			float half = Math.min(1f, mTriggerPercentage) * width / 2f;
			fill(canvas, mColors[0], 255, cx - half, cx + half);
		}
	}

	private void fill(Canvas canvas, int color, int alpha, float left, float right) {
		mPaint.setColor(color);
		// Scales the colour's own alpha, e.g. 0x80 at alpha 127 gives 128 * 127 / 255 = 63.
		mPaint.setAlpha(Color.alpha(color) * alpha / 255);
		canvas.drawRect(left, mBounds.top, right, mBounds.bottom, mPaint);
	}
}
