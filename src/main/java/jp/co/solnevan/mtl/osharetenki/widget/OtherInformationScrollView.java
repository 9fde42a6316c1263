/*
 * Pages a horizontally scrolling row of children one full view width at a time. onSizeChanged
 * sizes every child to the view, and onLayout scrolls back to currentPage. Touches go to a
 * GestureDetector, whose fling and tap callbacks pick a page. Lifting or cancelling a touch
 * schedules a delayed snap to the nearer page, and the next ACTION_DOWN cancels that snap. Page
 * changes call the listener's onPageChangeBegan at once and its onPageChanged 200 ms later on the
 * main looper.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class OtherInformationScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener {

    private GestureDetector detector;

    /**
     * Fling speed in pixels per second that must be exceeded in either direction before onFling
     * changes page; slower flings leave the page alone.
     */
    private final float velocityThreshold = 100f;


    private int currentPage = 0;

    private OnPageChangeListener listener = null;

    /**
     * Set on ACTION_DOWN and cleared by the first up or cancel, so each touch posts at most one
     * delayed snap.
     */
    private boolean mTouchDownState;
	public static final long DELAY_TIME_ON_TOUCH_UP_CANCEL = 300L;

    private Handler mHandler = new Handler();
    /**
     * The pending snap is kept so that a new ACTION_DOWN or a tap can remove it before it runs.
     */
    private Runnable mRunnable = null;

    public OtherInformationScrollView(Context context) {
        super(context);

        initialize(context);
    }

    public OtherInformationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initialize(context);
    }

    private void initialize(Context context) {
        detector = new GestureDetector(context, this);
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Passing false nulls the detector, which makes onTouchEvent consume every event without
     * scrolling.
     */
    public void setTouchEnabled(Context ctx, boolean enable) {
        if (enable) {
            detector = new GestureDetector(ctx, this);
        } else {
            detector = null;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page, boolean sendEvent, boolean animation) {
        // At width 0, before layout, only currentPage is stored; onLayout then scrolls to it.
        if (getWidth() != 0) {
            if(animation){
            	smoothScrollTo(getWidth() * page, 0);
            }else{
            	scrollTo(getWidth() * page, 0);
            }
        }

        currentPage = page;

        if (sendEvent && listener != null) {
            sendPageChangeEvent(currentPage);
        }
    }

    public void setOnPageChangedListener(OnPageChangeListener l) {
        listener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Expects the single child to be a LinearLayout; giving each page the full w by h puts
        // page n at scroll x of n times w.
        LinearLayout ll = (LinearLayout) getChildAt(0);
        int count = ll.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            ll.getChildAt(i).setLayoutParams(lp);
        }
    }

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Re-applies the page after every layout, e.g. a width of 1080 on page 1 gives scrollX
        // 1080.
        scrollTo((r - l) * currentPage, 0);
    }

	public void onTouchUpOrCancel(final MotionEvent event){
		if(!mTouchDownState){
			return;
		}
		mTouchDownState = false;
		
		mRunnable = new Runnable() {
			@Override
			public void run() {
				moveNearPage(event);
			}
		};
		// The snap runs 300 ms later unless a new ACTION_DOWN or onSingleTapUp removes it first.
		mHandler.postDelayed(mRunnable,DELAY_TIME_ON_TOUCH_UP_CANCEL);
	}

	// Snaps to whichever of the two pages is nearer to the current scroll position.
	public boolean moveNearPage(MotionEvent event){
		
		mTouchDownState = false;
		mRunnable = null;
		
		boolean isScroll = false;
		// Only pages 0 and 1 are considered. With width 1080, scrollX 600 is past 540 and gives
		// page 1, while 540 gives page 0.
		final int page = (getScrollX() > getWidth() / 2) ? 1 : 0;

		// Both callbacks happen only when a listener is set.
		if (page == currentPage) {

			smoothScrollTo(currentPage * getWidth(), 0);

			if (listener != null) {
				listener.onPageChangeBegan(currentPage);
				listener.onPageChanged(currentPage);
			}
		}else{
			currentPage = page;
			smoothScrollTo(currentPage * getWidth(), 0);
			// Unlike the same-page branch, onPageChanged arrives 200 ms late here, and only this
			// branch returns true.
			sendPageChangeEvent(currentPage);
			isScroll = true;
		}
		return isScroll;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null detector means touch is disabled; returning true consumes the event, so the base
        // class never drags.
        if (detector == null) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            	onTouchUpOrCancel(event);
            break;
            case MotionEvent.ACTION_DOWN:
            	if(mRunnable!= null){
            		mHandler.removeCallbacks(mRunnable);
            		mRunnable = null;
            	}
            	mTouchDownState = true;
            	break;
            case MotionEvent.ACTION_UP:
            	onTouchUpOrCancel(event);
            	break;
            case MotionEvent.ACTION_MOVE:
                if(listener != null){
                	listener.onSwipeBegan();
                }
                break;
            default:
                break;
        }

        // Fling and tap handling wins; otherwise the base class handles the event and drags the
        // content with the finger.
        if (detector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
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

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	if(mRunnable!= null){
    		mHandler.removeCallbacks(mRunnable);
    		mRunnable = null;
    	}
    	mTouchDownState = false;
    	
        // Toggles between 0 and 1 only, so any page other than 0 becomes 0.
        int page = (currentPage == 0) ? 1 : 0;
        currentPage = page;

        int width = getWidth();
        smoothScrollTo(currentPage * width, 0);
        sendPageChangeEvent(currentPage);

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        int x = getScrollX();
        int width = getWidth();

        int page;
        // A negative velocity, a leftward fling, advances a page, capped at the last child. With x
        // 1200, width 1080 and 3 children, min(2, 2) gives 2; a rightward fling gives 1200 / 1080
        // = 1.
        if (velocityX < -velocityThreshold) {
            page = Math.min(x / width + 1, ((LinearLayout) getChildAt(0)).getChildCount() - 1);

        } else if (velocityX > velocityThreshold) {
            page = x / width;

        } else {
            page = -1;
        }

        if (page >= 0) {
            smoothScrollTo(page * width, 0);
            currentPage = page;

            sendPageChangeEvent(currentPage);
        }

        return true;
    }

    /**
     * Scrolls to the second page without updating currentPage or notifying the listener.
     */
    public void buttonFront() {
        int width = getWidth();
        smoothScrollTo(width, 0);

    }

    public void buttonBack() {
        smoothScrollTo(0, 0);
    }

    private void sendPageChangeEvent(final int page) {
        if (listener != null) {
            listener.onPageChangeBegan(currentPage);
            // The delayed call reads currentPage when it runs, so it reports any page set within
            // those 200 ms.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.onPageChanged(currentPage);
                        }
                    }, 200);
        }
    }

    /**
     * onSwipeBegan fires on every ACTION_MOVE while touch is enabled.
     */
    public interface OnPageChangeListener {
        void onPageChangeBegan(int page);

        void onPageChanged(int page);
        
        void onSwipeBegan();
    }

}
