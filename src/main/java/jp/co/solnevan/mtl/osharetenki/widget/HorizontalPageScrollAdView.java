/*
 * Horizontal scroll view whose single LinearLayout child holds pages, each pagingWidth wide, and
 * which settles on whole pages. Touch events feed a GestureDetector. A fling scrolls to the next
 * or previous page boundary, and a tap reports the current page to the ad click listener. A lift
 * or cancel schedules moveNearPage 100 ms later, which snaps to the nearest page and notifies the
 * page listener. A new touch down or a tap cancels that pending snap. Every layout scrolls back to
 * currentPage, so the position survives a relayout.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * ページ単位で止まる横スクロールView
 */
public class HorizontalPageScrollAdView extends HorizontalScrollView implements GestureDetector.OnGestureListener {

    public static interface OnPageChangeListener {
        public void onPageChanged(int currentPage , View v);
    }

    public static interface OnAdClickListener {
        public void onAdClick(int currentPage);
    }

    public static final String TAG = "HorizontalPageScrollAdView";
    private GestureDetector detector;
    private int pagingWidth;
    /**
     * The minimum horizontal fling speed, in pixels per second, that turns a page. A slower fling
     * changes nothing itself, but the delayed snap still follows.
     */
    private final static float velocityThreshold = 40f;
    /**
     * Index of the page within the child LinearLayout. Listener callbacks also use it as the
     * getChildAt index.
     */
    protected int currentPage = 0;
    protected boolean mTouchDownState;
    private boolean isTouchEnable = true;
    private OnAdClickListener onAdClickListener;

    public static final long DELAY_TIME_ON_TOUCH_UP_CANCEL = 100L; // 100[ms]

    public void setOnAdClickListener(final OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    private OnPageChangeListener listener = null;

    public HorizontalPageScrollAdView(Context context) {
        super(context);
        initialize(context);
    }

    public HorizontalPageScrollAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(final Context context) {
        detector = new GestureDetector(context,this);
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
        pagingWidth = context.getResources().getDimensionPixelSize(R.dimen.time_line_contents_paging_width);
    }

    /** 現在のページ */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 現在のページを設定
     *
     * @param currentPage
     * @param notify
     */
    public void setCurrentPage(final int currentPage, final boolean notify) {
        // Before the first measure the width is 0 and scrolling is skipped. onLayout later scrolls
        // to the stored page.
        if(getWidth() != 0){
            scrollTo(pagingWidth * currentPage, 0);
        }
        this.currentPage = currentPage;
        if(notify && listener != null){
            // The view passed to the listener is the page's child in the LinearLayout. An index
            // outside its child count makes getChildAt return null.
            listener.onPageChanged(currentPage, ((LinearLayout)getChildAt(0)).getChildAt(this.currentPage));
        }
    }

    /**
     * ページが変更された時のイベントリスナーを設定
     *
     * @param listener
     */
    public void setOnPageChangedListener(final OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw , final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolling on every layout keeps added or resized children from leaving the view between
        // pages.
        scrollTo(currentPage * pagingWidth, 0);
    }

    protected Handler mHandler = new Handler();
    protected Runnable mRunnable = null;
    public void onTouchUpOrCancel(final MotionEvent event) {
        //100ms後に近いページへ移動する
        mRunnable = new Runnable() {
            @Override
            public void run() {
                moveNearPage(event);
            }
        };
        // The runnable stays in mRunnable so that ACTION_DOWN or a tap can remove it.
        mHandler.postDelayed(mRunnable, DELAY_TIME_ON_TOUCH_UP_CANCEL);
    }

    public boolean moveNearPage(final MotionEvent ev) {
        mTouchDownState = false;
        mRunnable = null;
        final int scroll = getScrollX();
        // Example: with pagingWidth 300 and scroll 460, page is 1. Since 460 is not below
        // 150+300=450, currentPage becomes 2.
        int page = scroll / this.pagingWidth; //今のページ
        if (scroll < ((pagingWidth / 2) + (pagingWidth * page))) {
            currentPage = page;
        } else {
            currentPage = page + 1;
        }
        smoothScrollTo(pagingWidth * currentPage, 0);

        // The listener fires right away, before the smooth scroll finishes.
        if(listener != null){
            listener.onPageChanged(currentPage, ((LinearLayout)getChildAt(0)).getChildAt(currentPage));
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here makes detector.onTouchEvent return false for ACTION_DOWN, so
        // HorizontalScrollView still receives the down event.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final int scroll = this.getScrollX();
        // A negative velocityX is a leftward swipe, which advances. With pagingWidth 300 and
        // scroll 310, it scrolls toward 600 and sets page 2. HorizontalScrollView limits that
        // target to its content, and currentPage is capped at the last child index.
        if(velocityX < -velocityThreshold){
            int nextPage = scroll / pagingWidth + 1;
            smoothScrollTo(pagingWidth * nextPage, 0);
            final int lastIndex = ((LinearLayout)getChildAt(0)).getChildCount() - 1;
            if(nextPage >= lastIndex){
                nextPage = lastIndex;
            }
            if(nextPage != currentPage){
                currentPage = nextPage;

            }
            return true;
        }else if(velocityX > velocityThreshold){
            // A rightward swipe goes to the page holding the left edge. For example, scroll 310
            // gives page 1 at x 300.
            final int nextPage = scroll / pagingWidth;
            smoothScrollTo(pagingWidth * nextPage, 0);
            if(nextPage >= 0 && nextPage != currentPage){
                currentPage = nextPage;

            }
        }
        // Returning true marks every fling as consumed, so onTouchEvent skips super for that
        // event.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /** 前へボタン*/
    public void buttonFront(){
        // Scrolls to an x equal to the view's width, not a multiple of pagingWidth, and leaves
        // currentPage unchanged.
        smoothScrollTo(getWidth() ,0);
    }

    /** 後にボタン */
    public void buttonBack(){
        // currentPage is left unchanged, so the next layout scrolls back to the stored page.
        smoothScrollTo(0,0);
    }

    /**
     * タッチ有効/無効の切り替え
     *
     */
    public void setTouchEnable(boolean isTouchEnable){
        this.isTouchEnable = isTouchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // タッチが有効でない場合何もしない
        if(isTouchEnable == false) {
            // While touch is disabled, every event is consumed, with no scrolling and no snap
            // scheduled.
            return true;
        }
        if(detector == null){
            return true;
        }

        final int action = ev.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:   // パラパラさせないためここでもアニメーションキャンセルする
            if (mRunnable != null)
            {
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            // Set on every down, and cleared by moveNearPage or a tap.
            mTouchDownState = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The snap is scheduled before the detector sees this event. An ACTION_UP that is also
            // a fling therefore gets both the fling scroll and, 100 ms later, the nearest-page
            // snap.
            onTouchUpOrCancel(ev);
            break;
        default:
            break;

        }
        // Events the gesture listener does not consume, such as drags (onScroll returns false),
        // fall through to HorizontalScrollView's own scrolling.
        return (detector.onTouchEvent(ev)) ? true : super.onTouchEvent(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap arrives through the detector after onTouchUpOrCancel has already run for the
        // same ACTION_UP, so the snap it scheduled is cancelled here.
        mTouchDownState = false;
        if (mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (this.isTouchEnable && this.onAdClickListener != null) {
            // The listener receives only the page index, not the tapped view.
            this .onAdClickListener.onAdClick(this.currentPage);
        }
        return true;
    }
}
