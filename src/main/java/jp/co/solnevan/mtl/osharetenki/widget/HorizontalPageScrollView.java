/*
 * Pages a horizontally scrolling LinearLayout whose children are each sized to this view, so page
 * i starts at scroll offset i × width. Touches go first through a GestureDetector: taps and flings
 * are handled here, while presses and drags fall through to HorizontalScrollView's own scrolling.
 * On touch up or cancel, a snap to the nearest page is posted after a delay, and the next touch
 * down cancels it. setCurrentPage, onFling and moveNearPage update currentPage under
 * pageSyncObject, and each page change is reported to the OnPageChangeListener together with that
 * page's child view.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalPageScrollView extends HorizontalScrollView implements OnGestureListener {

	// 慣性フリックとして認識する最低値
	private final float velocityThreshold = 100f;

	/**
	 * Delay in milliseconds between touch up or cancel and the snap to the nearest page; a touch
	 * down within it cancels the snap.
	 */
	public static final long DELAY_TIME_ON_TOUCH_UP_CANCEL = 300;

	/**
	 * Index of the page shown, in pages rather than pixels; onLayout scrolls back to it whenever
	 * the view is laid out.
	 */
	protected int currentPage = 0;

	// ジェスチャ検知用
	private GestureDetector detector;

	// ページ変更時のリスナ
	private OnPageChangeListener listener = null;

	protected Handler mHandler = new Handler();
	/**
	 * Pending snap posted by onTouchUpOrCancel, kept so ACTION_DOWN can remove it; moveNearPage
	 * clears it once it runs.
	 */
	protected Runnable mRunnable = null;
	/**
	 * Set on ACTION_DOWN and cleared in moveNearPage, so an up or cancel with no down before it
	 * posts no snap.
	 */
	protected boolean mTouchDownState;

	/**
	 * Lock shared by setCurrentPage, onFling and moveNearPage so their reads and writes of
	 * currentPage and the scroll position do not interleave.
	 */
	Object pageSyncObject = new Object();

	/**
	 * Inflateコンストラクタ
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public HorizontalPageScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public HorizontalPageScrollView(final Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * 初期化
	 *
	 * @param context
	 */
	private void initialize(final Context context) {

		// ジェスチャ検知用
		detector = new GestureDetector(context, this);

		// 端のグラデーションを抑止
		setFadingEdgeLength(0);

		// スクロールバーを非表示
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 現在表示中のページを取得
	 *
	 * @return 現在表示中のページ
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 現在表示中のページを設定
	 *
	 * @param index ページ番号
	 * @param isListener ページ変更時リスナを呼ぶかどうか
	 */
	public void setCurrentPage(final int index, final boolean isListener) {
		synchronized (pageSyncObject) {
			final int width = getWidth();
			// Before the first layout the width is 0, so only the index is stored, and onLayout
			// then scrolls to it.
			if (width != 0) {
				scrollTo(width * index, 0);
			}
			currentPage = index;
			if (isListener && listener != null) {
				// The scroll content must be a LinearLayout; its child at index is passed as the
				// page view.
				listener.onPageChanged(index, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
			}
		}
	}

	/**
	 * ページ変更時リスナを設定
	 *
	 * @param listener リスナ
	 */
	public void setOnPageChangedListener(final OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * サイズ変更時にの子供サイズを親Viewにフィットさせる
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each page gets exactly this view's width and height, which is what makes page i start at
		// i × width.
		final LinearLayout childLayout = ((LinearLayout)getChildAt(0));
		final int childCount = childLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			childLayout.getChildAt(i).setLayoutParams(params);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// With page 2 and a new width of 1920, the scroll offset becomes 3840, so the same page
		// stays shown after a size change.
		super.onLayout(changed, l, t, r, b);
		// 現在表示中のページに遷移（回転時対応に画面の右サイドを呼ぶ
		scrollTo(currentPage * (r - l), 0);
	}

	/**
	 * タッチイベント
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (detector == null) {
			return true;
		}

		// Snap bookkeeping runs before the detector sees the event, so on ACTION_UP the delayed
		// snap is posted before onFling may start its own smooth scroll.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mRunnable != null) {
					mHandler.removeCallbacks(mRunnable);
					mRunnable = null;
				}
				mTouchDownState = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUpOrCancel(event);
				break;
			default:
				break;
		}

		// Because onDown and onScroll return false, presses and drags reach super and it drags
		// normally; when a tap or fling is consumed here, super does not see that up event.
		if (detector.onTouchEvent(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * ダウンイベント(OnGestureListener実装)
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return false;
	}

	/**
	 * タップ、Pressループ(OnGestureListener実装)
	 */
	@Override
	public void onShowPress(final MotionEvent e) {
	}

	/**
	 * タイプアップ(OnGestureListener実装)
	 */
	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		// タップイベントをリスナにコールバック
		if (listener != null) {
			// Reports the tap together with the page shown; the page does not change.
			listener.onTaped(currentPage, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
		}
		return true;
	}

	/**
	 * スクロール(OnGestureListener実装)
	 */
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		return false;
	}

	/**
	 * LongPress(OnGestureListener実装)
	 */
	@Override
	public void onLongPress(final MotionEvent e) {
	}

	/**
	 * フリック(OnGestureListener実装)
	 */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		synchronized (pageSyncObject) {
			// scrollX / width is the page whose left edge is at or before the current offset; for
			// example, width 1080 and scrollX 1500 give page 1.
			final int scrollX = getScrollX();
			final int width = getWidth();

			// Negative velocity means the finger moved left, toward higher pages; flings slower
			// than 100 px/s in either direction change nothing but are still consumed.
			if (velocityX < -velocityThreshold) {
				// 左フリック
				int toPage = (scrollX / width) + 1;
				// Scrolls to the next page boundary, for example 2 × 1080 = 2160 for scrollX 1500;
				// the index reported afterwards is capped at the last page.
				smoothScrollTo(width * toPage, 0);
				final int pageCount = ((LinearLayout)getChildAt(0)).getChildCount();
				if (pageCount <= toPage) {
					toPage = pageCount - 1;
				}
				if (toPage != currentPage) {
					currentPage = toPage;
					if (listener != null) {
						listener.onPageChanged(toPage, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
					}
				}
				return true;
			} else if (velocityX > velocityThreshold) {
				// 右フリック
				final int toPage = (scrollX / width);
				smoothScrollTo(width * toPage, 0);
				if (0 <= toPage && toPage != currentPage) {
					currentPage = toPage;
					if (listener != null) {
						listener.onPageChanged(toPage, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
					}
				}
				return true;
			} else {
				return true;
			}
		}
	}

	/** タッチアップ処理を遅延させる */
	public void onTouchUpOrCancel(final MotionEvent event) {
		if (!mTouchDownState) {
			return;
		}
		// moveNearPage decides only from the scroll position at the moment it runs, not from this
		// event.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				moveNearPage(event);
			}
		};

		mHandler.postDelayed(mRunnable, DELAY_TIME_ON_TOUCH_UP_CANCEL);
		return;
	}

	/** 一番近いページに移動 */
	public boolean moveNearPage(final MotionEvent e) {
		synchronized (pageSyncObject) {
			// Clearing both marks the pending snap as done, so a later up needs a fresh down, and
			// a later down has nothing to remove.
			mTouchDownState = false;
			mRunnable = null;
			final int width = getWidth();
			// Boundaries lie halfway between page offsets: below w/2 is page 0, up to 1.5w is page
			// 1, up to 2.5w is page 2, and anything further is page 3; width 1080 and scrollX 1700
			// give page 2, since 1620 ≤ 1700 < 2700.
			final int overWidth = width / 2;
			final int pos1 = overWidth + getWidth() * 1;
			final int pos2 = overWidth + getWidth() * 2;

			int toPage;
			if (getScrollX() >= 0 && getScrollX() < overWidth) {
				toPage = 0;
			} else if (getScrollX() >= overWidth && getScrollX() < pos1) {
				toPage = 1;
			} else if (getScrollX() >= pos1 && getScrollX() < pos2) {
				toPage = 2;
			} else if (getScrollX() >= pos2) {
				toPage = 3;
			} else {
				// A negative scroll offset lands here and goes to page 0.
				toPage = 0;
			}
			if (toPage == currentPage) {
				// Even when the page is unchanged, the view scrolls back to its boundary, undoing
				// a partial drag, and the listener is not called.
				smoothScrollTo(currentPage * getWidth(), 0);
				return true;
			}
			currentPage = toPage;
			smoothScrollTo(currentPage * getWidth(), 0);
			if (listener != null) {
				listener.onPageChanged(currentPage, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
			}
			return true;
		}
	}

	/**
	 * フリック結果を取得するためのリスナ
	 *
	 */
	public interface OnPageChangeListener {

		/**
		 * ページ変更時リスナ
		 *
		 * @param pageIndex 変更後ページ番号
		 */
		public void onPageChanged(int pageIndex, View childView);

		/**
		 * 画面タップ時リスナ
		 *
		 * @param pageIndex 変更後ページ番号
		 * @param childView 現在表示中のページViewインスタンス
		 */
		public void onTaped(int pageIndex, View childView);
	}

	/** 前画面へのボタンイベント */
	public void buttonFront() {
		// Scrolls to the offset of page 1 without changing currentPage or notifying the listener.
		smoothScrollTo(getWidth(), 0);
	}

	/** 後画面へのボタンイベント */
	public void buttonBack() {
		// Scrolls to page 0 and likewise leaves currentPage as it was.
		smoothScrollTo(0, 0);
	}

}
