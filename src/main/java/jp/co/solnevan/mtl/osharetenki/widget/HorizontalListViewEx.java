/*
 * Lays out an adapter's items in a row and scrolls them sideways, keeping only the items in view
 * as children. The content position mCurrentX is moved by drags, by the Scroller (flings,
 * scrollTo, scroll) stepping once per frame, or directly. Each move asks for a layout, and
 * onLayout runs layoutContent, where fill adds and removes children around mCurrentX before they
 * are placed. Removed children go into mRecycled and return to the adapter as convertView. The
 * left item index is reported only when it changes.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;

/**
 * 横スクロールのリスト(時間別・週間の詳細、過去のコーデのタブ)。
 * 内容の左端からの位置(px)で表示位置を持ち、見えている項目だけを子Viewとして配置する。
 * ドラッグ・フリング・scrollTo/scroll によるスクロールと項目のタップ(OnItemClickListener)に対応する。
 */
public class HorizontalListViewEx extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		/**
		 * 表示位置が変わった
		 * @param targetAdapterIndex 左端に見えている項目の位置
		 */
		void onScroll(ListAdapter adapter, int targetAdapterIndex);
	}

	/**
	 * TOUCH_SCROLL starts when a drag is taken and FLING whenever the Scroller runs. IDLE follows
	 * touch up or cancel with no Scroller running, or the end of a Scroller run; a repeated state
	 * is not reported.
	 */
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	public interface OnTouchCancelListener {
		void onTouchCancel();
	}

	/** scroll(int, int) のアニメーション時間(ミリ秒) */
	private static final int SCROLL_DURATION = 250;

	/** フリングとプログラムからのスクロールを進めるScroller(位置は内容の左端からのx) */
	protected final Scroller mFlingTracker;
	protected OnScrollStateChangedListener.ScrollState mCurrentScrollState =
			OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private ListAdapter mAdapter;
	/**
	 * Holds views removed from the row or only measured; obtain takes from the head and recycle
	 * adds to the tail.
	 */
	private final ArrayDeque<View> mRecycled = new ArrayDeque<View>();
	private final GestureDetector mGestureDetector;
	/** 表示の左端の位置 */
	private int mCurrentX;
	/** mCurrentXの最大値(末尾が見えるまでは不明) */
	private int mMaxX = Integer.MAX_VALUE;
	/** 子View 0 の項目位置と左端の位置 */
	private int mFirstIndex;
	private int mFirstLeft;
	private int mReportedIndex = -1;
	private OnScrollListener mOnScrollListener;
	private OnScrollStateChangedListener mOnScrollStateChangedListener;
	private OnTouchCancelListener mOnTouchCancelListener;
	private RecruitWeatherActivity.RecruitWeatherListener mRecruitWeatherListener;

	/**
	 * Any data change drops all children and forgets mMaxX but keeps mCurrentX, so the next layout
	 * refills at the same position, clamped to the new end.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	/** Scrollerを1フレームずつ進める */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mFlingTracker.computeScrollOffset()) {
				mCurrentX = mFlingTracker.getCurrX();
				requestLayout();
				postOnAnimation(this);
			} else if (mCurrentScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
				// Only a Scroller run sets FLING, so a run stopped by a new touch does not end the
				// drag state.
				setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	public HorizontalListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlingTracker = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mFlingTracker.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The direction test runs only until the drag is taken; after that every move
				// scrolls.
				if (mCurrentScrollState != OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
					// Mostly vertical moves are left to the parent.
					if (Math.abs(distanceX) < Math.abs(distanceY)) {
						return false;
					}
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				}
				// distanceX is the old x minus the new x, so moving the finger 30 px left raises
				// mCurrentX by 30 and the content follows; bounds are applied in fill and
				// layoutContent.
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mCurrentScrollState != OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
					return false;
				}
				// The velocity is negated because mCurrentX grows as content moves left; while the
				// end is unknown mMaxX is Integer.MAX_VALUE, so layoutContent clamps later.
				mFlingTracker.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				startScrolling();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are in adapter order from mFirstIndex, so child i is item
						// mFirstIndex + i.
						int position = mFirstIndex + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mOnScrollStateChangedListener = listener;
	}

	public void setOnTouchCancelListener(OnTouchCancelListener listener) {
		mOnTouchCancelListener = listener;
	}

	/**
	 * タッチイベントを先に渡すリスナ(trueを返すとリストは処理しない)
	 */
	public void setRecruitWeatherListener(RecruitWeatherActivity.RecruitWeatherListener listener) {
		mRecruitWeatherListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mRecycled.clear();
		// Unlike reset, a new adapter also starts at the left end.
		mCurrentX = 0;
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 指定の項目が左端になるように表示する
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null) {
			return;
		}
		reset();
		// Measures items 0 to position-1 to find the left edge of position; widths 100, 120 and 80
		// with position 3 give x = 300. The measured views are kept for reuse.
		int x = 0;
		for (int i = 0; i < position && i < mAdapter.getCount(); i++) {
			View v = obtain(i);
			x += v.getMeasuredWidth();
			mRecycled.add(v);
		}
		mFirstIndex = Math.min(position, mAdapter.getCount());
		mFirstLeft = mCurrentX = x;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstIndex;
	}

	/**
	 * 表示を指定の位置までスクロールする(Viewのスクロールではなくリスト内容の位置)
	 * @param x 内容の左端からの位置(px)
	 * @param duration アニメーション時間(ミリ秒)。0以下ならすぐに移動する
	 */
	@Override
	public void scrollTo(int x, int duration) {
		// Replaces View.scrollTo, so the second argument is a duration, not a y. A jump clears
		// mReportedIndex so the left item is reported again.
		if (duration <= 0) {
			mFlingTracker.forceFinished(true);
			mCurrentX = x;
			mReportedIndex = -1;
			setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			requestLayout();
			return;
		}
		mFlingTracker.startScroll(mCurrentX, 0, x - mCurrentX, 0, duration);
		startScrolling();
	}

	/**
	 * fromからtoまでアニメーションでスクロールする
	 */
	public void scroll(int from, int to) {
		// Jumps to from first, so the animation starts there wherever the list was.
		mCurrentX = from;
		mFlingTracker.startScroll(from, 0, to - from, 0, SCROLL_DURATION);
		startScrolling();
	}

	/**
	 * 内容をdx(px)だけずらして、すぐに配置し直す(正で右へ)
	 */
	public void layoutChildren(int dx) {
		// Moving the content 50 px right lowers mCurrentX by 50; layout runs now instead of
		// waiting for requestLayout.
		mCurrentX -= dx;
		layoutContent();
	}

	protected void setCurrentScrollState(OnScrollStateChangedListener.ScrollState scrollState) {
		if (mCurrentScrollState == scrollState) {
			return;
		}
		mCurrentScrollState = scrollState;
		if (mOnScrollStateChangedListener != null) {
			mOnScrollStateChangedListener.onScrollStateChanged(scrollState);
		}
		if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
			mReportedIndex = -1;
			reportScroll();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true takes the event away from both the gestures and the children.
		if (mRecruitWeatherListener != null && mRecruitWeatherListener.onTouchEvent(ev)) {
			return true;
		}
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// On touch up the state goes idle unless onFling has just started the Scroller, whose last
		// step then ends FLING.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mFlingTracker.isFinished()) {
			setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		if (action == MotionEvent.ACTION_CANCEL && mOnTouchCancelListener != null) {
			mOnTouchCancelListener.onTouchCancel();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, the children get a cancel and the list takes the rest of the gesture.
		return mCurrentScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claiming the gesture from its down keeps later events coming here when no child takes
		// them.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutContent();
	}

	private void startScrolling() {
		setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
		// Removing first keeps only one step queued when scrolls start back to back.
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	/** 子Viewを全て外して先頭から並べ直す */
	private void reset() {
		while (getChildCount() > 0) {
			recycle(0);
		}
		mFirstIndex = 0;
		mFirstLeft = 0;
		mMaxX = Integer.MAX_VALUE;
		mReportedIndex = -1;
		requestLayout();
		invalidate();
	}

	private void layoutContent() {
		if (mAdapter == null) {
			return;
		}
		fill();
		// mMaxX is known only after fill reaches the last item; when the position was past it, the
		// position is clamped and fill runs again for the new range.
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mFlingTracker.forceFinished(true);
			fill();
		}
		// With mFirstLeft 300 and mCurrentX 340, child 0 is placed at x = -40.
		int x = mFirstLeft - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		reportScroll();
	}

	/** mCurrentXから幅の分だけ、見える項目を子Viewにする */
	private void fill() {
		int width = getWidth();
		int count = mAdapter.getCount();
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mFlingTracker.forceFinished(true);
		}
		// Children that went out on the left.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mCurrentX) {
			// Child 0 at 0 with width 100 and mCurrentX 150 is dropped, leaving mFirstLeft 100 and
			// mFirstIndex 1.
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstIndex++;
			recycle(0);
		}
		if (getChildCount() == 0) {
			// Jumped: items left of the view are measured only.
			while (mFirstIndex < count - 1) {
				// Stopping at the last item keeps mFirstIndex a valid position even when mCurrentX
				// is past the content end.
				View v = obtain(mFirstIndex);
				mRecycled.add(v);
				if (mFirstLeft + v.getMeasuredWidth() > mCurrentX) {
					break;
				}
				mFirstLeft += v.getMeasuredWidth();
				mFirstIndex++;
			}
		}
		while (mFirstIndex > 0 && mFirstLeft > mCurrentX) {
			View v = obtain(--mFirstIndex);
			mFirstLeft -= v.getMeasuredWidth();
			addViewInLayout(v, 0, v.getLayoutParams(), true);
		}
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		// Children that went out on the right.
		while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mCurrentX + width) {
			right -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			recycle(getChildCount() - 1);
		}
		int next = mFirstIndex + getChildCount();
		while (right < mCurrentX + width && next < count) {
			View v = obtain(next++);
			right += v.getMeasuredWidth();
			addViewInLayout(v, -1, v.getLayoutParams(), true);
		}
		// The last item is placed, so right is the content width; 1000 px of content in a 360 px
		// view gives mMaxX 640, and narrower content gives 0.
		if (next >= count) {
			mMaxX = Math.max(0, right - width);
		}
	}

	private View obtain(int position) {
		View v = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
		}
		// Width is exact only for a fixed size, else unbounded; height is exact for a fixed size
		// or MATCH_PARENT and at most the inner height otherwise.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		v.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(height,
						lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		return v;
	}

	private void recycle(int index) {
		View v = getChildAt(index);
		// removeViewInLayout, like addViewInLayout in fill, changes children without asking for
		// another layout.
		removeViewInLayout(v);
		mRecycled.add(v);
	}

	private void reportScroll() {
		if (mFirstIndex != mReportedIndex && mAdapter != null && getChildCount() > 0) {
			mReportedIndex = mFirstIndex;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(mAdapter, mFirstIndex);
			}
		}
	}
}
