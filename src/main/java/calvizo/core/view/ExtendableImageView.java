/*
 * Scales the image view around the pinch focus, clamped to the configured range. After the finger
 * lifts, a Runnable posted on the view shrinks the scale back toward 1 step by step. Touch events
 * feed a ScaleGestureDetector. Starting a new pinch cancels any pending restore, and lifting or
 * cancelling restarts it.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import calvizo.core.R;

/**
 * ピンチで拡大縮小でき、指を離すと元の大きさへ段階的に戻るImageView.
 * 戻る時は interval ミリ秒毎に元の倍率との差を decreaseRatio 倍にする。
 */
public class ExtendableImageView extends ImageView {

	private final int mInterval;
	private final float mDecreaseRatio;
	private final float mMinScaleRatio;
	private final float mMaxScaleRatio;
	private float mScale = 1f;
	private final ScaleGestureDetector mDetector;

	private final Runnable mRestore = new Runnable() {
		@Override
		public void run() {
			// Each step multiplies the distance from 1 by mDecreaseRatio. From 3 with ratio 0.7,
			// the scale goes 2.4, 1.98, 1.686 and so on, snapping to 1 once it is within 0.01.
			mScale = 1f + (mScale - 1f) * mDecreaseRatio;
			if (Math.abs(mScale - 1f) < 0.01f) {
				mScale = 1f;
			} else {
				postDelayed(this, mInterval);
			}
			setScaleX(mScale);
			setScaleY(mScale);
		}
	};

	public ExtendableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExtendableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendableImageView, defStyle, 0);
		// Clamped to at least 1 ms, so each restore step is posted with a positive delay.
		mInterval = Math.max(1, a.getInt(R.styleable.ExtendableImageView_interval, 16));
		mDecreaseRatio = a.getFloat(R.styleable.ExtendableImageView_decreaseRatio, 0.7f);
		mMinScaleRatio = a.getFloat(R.styleable.ExtendableImageView_minScaleRatio, 1f);
		mMaxScaleRatio = a.getFloat(R.styleable.ExtendableImageView_maxScaleRatio, 3f);
		a.recycle();
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Stops a restore in progress so that it does not fight the new gesture.
				removeCallbacks(mRestore);
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the touch stream mid-pinch.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale compounds across events and is clamped each time. For example, 1.5
				// times a factor of 2.5 gives 3.75, which is cut to the default maximum of 3.
				mScale = Math.max(mMinScaleRatio, Math.min(mMaxScaleRatio, mScale * detector.getScaleFactor()));
				setScaleX(mScale);
				setScaleY(mScale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mRestore);
			post(mRestore);
		}
		super.onTouchEvent(event);
		// Always consumes the event, so the detector keeps receiving the rest of the gesture.
		return true;
	}
}
