/*
 * Lays out a single child to fill the padded area and turns a downward pull, begun while that
 * child cannot scroll up, into a refresh. onInterceptTouchEvent claims the gesture once the finger
 * has moved down past the touch slop and more down than sideways. onTouchEvent then maps the pull
 * distance to a 0 to 1 percentage that feeds the progress bar and the sync listener, starts
 * refreshing at 1, and reports onCancel on a release below it. setRefreshing starts or stops
 * SwipeProgressBarEx and passes the state to the sync listener; the bar is drawn over the
 * children.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * 引っ張って更新するレイアウト。子View(1つ)が先頭までスクロールしている状態で下に引くと、
 * 引いた量をプログレスバー(SwipeProgressBarEx)と SynchronizeIndicatorListener に伝え、
 * 一定量に達すると更新中にして OnRefreshListener#onRefresh を呼ぶ。届かずに離すと onCancel。
 * 更新中の表示を別の(無効化した)インスタンスに任せるときは setProgressBarHeight(0) とし、
 * SynchronizeIndicatorListener から相手の setRefreshing / setTriggerPercentage を呼ぶ。
 */
public class SwipeRefreshLayoutEx extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();

		/** 更新に届かずに指を離した */
		void onCancel();
	}

	public interface SwipeTouchListener {
		/**
		 * 指を離したかタッチがキャンセルされた
		 * @return trueならイベントを消費する
		 */
		boolean onTouchUpCancel(MotionEvent event);
	}

	public interface SynchronizeIndicatorListener {
		void onSetRefreshing(boolean refreshing);

		void onChangePercentage(float percentage);
	}

	/** プログレスバーの高さの既定値(dp) */
	private static final int PROGRESS_BAR_HEIGHT_DP = 4;
	/** 更新開始までの引き量の上限(dp) */
	private static final int MAX_TRIGGER_DISTANCE_DP = 120;

	private final SwipeProgressBarEx mProgressBar;
	/**
	 * The distance in pixels a finger must move before a move counts as a pull.
	 */
	private final int mTouchSlop;
	private final float mDensity;
	private int mProgressBarHeight;
	private OnRefreshListener mOnRefreshListener;
	private SwipeTouchListener mSwipeTouchListener;
	private SynchronizeIndicatorListener mSynchronizeIndicatorListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownX;
	private float mDownY;

	public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new SwipeProgressBarEx(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = getResources().getDisplayMetrics().density;
		// The default of 4dp is, e.g., 12px at density 3.
		mProgressBarHeight = (int) (PROGRESS_BAR_HEIGHT_DP * mDensity);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setSwipeProgressListener(SwipeProgressBarEx.SwipeProgressListener listener) {
		mProgressBar.setSwipeProgressListener(listener);
	}

	public void setSwipeTouchListener(SwipeTouchListener listener) {
		mSwipeTouchListener = listener;
	}

	public void setSynchronizeIndicatorListener(SynchronizeIndicatorListener listener) {
		mSynchronizeIndicatorListener = listener;
	}

	/**
	 * プログレスバーの4色を色リソースIDで指定する
	 */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		Context c = getContext();
		mProgressBar.setColorScheme(ContextCompat.getColor(c, colorRes1), ContextCompat.getColor(c, colorRes2),
				ContextCompat.getColor(c, colorRes3), ContextCompat.getColor(c, colorRes4));
	}

	/**
	 * @param height プログレスバーの高さ(px)。0で描画しない
	 */
	public void setProgressBarHeight(int height) {
		mProgressBarHeight = height;
		// Sets the bounds now, because onLayout resets them only at the next layout.
		mProgressBar.setBounds(0, 0, getWidth(), height);
		invalidate();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing(boolean refreshing) {
		// Repeated calls do nothing, so the bar and the sync listener see each change once.
		if (mRefreshing == refreshing) {
			return;
		}
		mRefreshing = refreshing;
		if (refreshing) {
			mProgressBar.start();
		} else {
			mProgressBar.stop();
		}
		// Notifies on changes made from code as well as those from a pull.
		if (mSynchronizeIndicatorListener != null) {
			mSynchronizeIndicatorListener.onSetRefreshing(refreshing);
		}
	}

	/**
	 * 引き量のバーを表示する
	 * @param percentage 0～1
	 */
	public void setTriggerPercentage(float percentage) {
		mProgressBar.setTriggerPercentage(percentage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child != null) {
			// The child gets exactly the padded size whatever its own layout params; only the
			// first child is measured and laid out.
			child.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child != null) {
			child.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		// The bar spans the full width at the top, ignoring padding.
		mProgressBar.setBounds(0, 0, r - l, mProgressBarHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mProgressBar.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A listener that returns true takes the release or cancel before any child or this view
		// sees it.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mSwipeTouchListener != null && mSwipeTouchListener.onTouchUpCancel(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing, or while the child is scrolled down, touches go to the
		// child.
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// Example: with a touch slop of 24px, dy 30 and dx 10 claims the gesture, while dy
				// 30 and dx 40 is left to the child as a sideways move.
				if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
					mBeingDragged = true;
				}
				break;
			default:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRefreshing) {
					break;
				}
				float dy = ev.getY() - mDownY;
				// Starts a pull for gestures that reach here without being intercepted, such as
				// when no child took the down.
				if (!mBeingDragged && dy > mTouchSlop && !canChildScrollUp()) {
					mBeingDragged = true;
				}
				if (mBeingDragged) {
					// The trigger distance is the smaller of 60% of the height and 120dp. Example:
					// a height of 1000px at density 3 gives min(600, 360) = 360, so dy 180 gives
					// 0.5.
					float percentage = Math.max(0f, dy) / Math.min(getHeight() * 0.6f, MAX_TRIGGER_DISTANCE_DP * mDensity);
					// Clearing mBeingDragged also means the later release sends no onCancel.
					if (percentage >= 1f) {
						// Far enough: refresh now, the rest of the gesture is ignored.
						mBeingDragged = false;
						changePercentage(0f);
						setRefreshing(true);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else {
						changePercentage(percentage);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					// A release below the threshold resets the bar and the sync listener to 0
					// before onCancel.
					changePercentage(0f);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onCancel();
					}
				}
				break;
		}
		// Always returning true keeps the rest of the gesture coming here after a down.
		return true;
	}

	private void changePercentage(float percentage) {
		setTriggerPercentage(percentage);
		if (mSynchronizeIndicatorListener != null) {
			mSynchronizeIndicatorListener.onChangePercentage(percentage);
		}
	}

	private boolean canChildScrollUp() {
		// canScrollVertically(-1) is true when the child is scrolled down from its top.
		return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
	}
}
