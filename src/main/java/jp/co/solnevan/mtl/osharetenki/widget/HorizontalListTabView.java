/*
 * Tab strip that snaps a slowing fling onto a boundary between children. After each layout during
 * a fling, once the tracker's velocity falls below 2000, it restarts the tracker so that the
 * scroll ends on a multiple of the first child's width. This happens only when snapping is neither
 * suppressed nor already started. Any scroll-state change clears the started flag. Going idle or a
 * new touch down lifts the suppression set through setSuppressStickyScroll.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * タブ表記用HorizontalList
 */
public class HorizontalListTabView extends HorizontalListViewEx {
	private static final float THRESHOLD_STICKY_VELOCITY = 2000.0f;
	private boolean isSuppressingStickyScroll;
	private boolean isStartingSticky;

	public HorizontalListTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(!isSuppressingStickyScroll &&
				HorizontalListViewEx.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING == mCurrentScrollState &&
				!isStartingSticky &&
				THRESHOLD_STICKY_VELOCITY > mFlingTracker.getCurrVelocity()){
			// Setting the flag first keeps later layout passes in the same fling from restarting
			// the snap. setCurrentScrollState clears it again.
			isStartingSticky = true;
			// サイズは同じはず
			int childWidth = getChildAt(0).getWidth();
			int scrollX = mFlingTracker.getCurrX();
			// When the current X is below the start, the fling is moving back, so it snaps to the
			// lower boundary. With children 100 wide, x 250 gives dx -50 and ends at 200.
			// Otherwise it snaps forward: dx 100-50 = 50, ending at 300.
			if(scrollX < mFlingTracker.getStartX()){
				mFlingTracker.startScroll(scrollX, 0,
						-(scrollX % childWidth),
						0);
			} else{
				mFlingTracker.startScroll(scrollX, 0,
						childWidth - (scrollX % childWidth),
						0);
			}
		}
	}
	@Override
	protected void setCurrentScrollState(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState scrollState) {
		super.setCurrentScrollState(scrollState);
		if(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE == scrollState){
			setSuppressStickyScroll(false);
		}
		// The flag is cleared on every state change, so a fling that starts after this can snap
		// again.
		isStartingSticky = false;
	}

	/**
	 * Sticky処理を抑制するかの設定
	 * @param isSuppressingStickyScroll Sticky処理を抑制するかのフラグ
	 */
	public void setSuppressStickyScroll(boolean isSuppressingStickyScroll){
		this.isSuppressingStickyScroll = isSuppressingStickyScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			// A fresh touch re-enables snapping, so suppression set by the caller lasts at most
			// until the next touch down or idle state.
			setSuppressStickyScroll(false);
		}
		return super.onTouchEvent(e);
	}
}
