/*
 * Horizontal scroll view that can jump or glide to a preset position after each layout pass and
 * reports scroll changes to one listener tagged with a caller-chosen id. setAutoScroll stores the
 * target and mode, onLayout applies it, and onScrollChanged forwards offsets.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class AutoScrollHorizontalScrollView extends HorizontalScrollView {
	private boolean isEnableAutoScroll = false;
	private int scroll_x = 0;
	private int scroll_y = 0;
	private int listenerId = -1;
	private OnScrollListener listener = null;

	private boolean mIsSmoothScroll = false;
	public interface OnScrollListener{
		public void onScroll(int id, int x, int y);
	}

	public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoScroll(boolean is_enable, int x, int y, boolean isSmoothScroll){
		isEnableAutoScroll = is_enable;
		scroll_x = x;
		scroll_y = y;
		mIsSmoothScroll=isSmoothScroll;
	}
	public void fullScrollRight(){
		// Queued on the view's message queue instead of being called directly, so it runs after
		// the current call returns.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}
	public void setOnScrollListener(OnScrollListener listener, int id){
		listenerId = id;
		this.listener = listener;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after super.onLayout so the scroll applies to measured children; it repeats on
		// every layout while enabled.
		if(isEnableAutoScroll){
			//レイアウト処理が終わってから、スクロール処理
			if(mIsSmoothScroll==true){
				// Smooth mode uses only the stored x, and y is passed as 0.
				smoothScrollTo(scroll_x, 0);
			}else{
				scrollTo(scroll_x, scroll_y);
			}
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(listener != null){
			listener.onScroll(listenerId, l, t);
		}
	}
}
