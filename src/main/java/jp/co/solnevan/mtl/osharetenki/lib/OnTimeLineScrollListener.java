/*
 * Fans every overridden scroll callback out to the arrow scroll listener first and then the
 * mode-button scroll listener, so one ExScrollListener drives both widgets from the same list. A
 * callback is forwarded only when both delegates are non-null, so the two always receive the same
 * events. onCancel forwards to both and drops their pending delayed callbacks.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.widget.AbsListView;

import jp.co.mediano_ltd.util.ListViewUtils;

public class OnTimeLineScrollListener implements ListViewUtils.ExScrollListener {
	
	private OnForwardArrowScrollListener		onForwardArrowScrollListener;
	private OnModeChangeButtonScrollListener	onModeChangeButtonScrollListener;
	
	public OnTimeLineScrollListener(OnForwardArrowScrollListener onForwardArrowScrollListener, OnModeChangeButtonScrollListener onModeChangeButtonScrollListener) {
		this.onForwardArrowScrollListener = onForwardArrowScrollListener;
		this.onModeChangeButtonScrollListener = onModeChangeButtonScrollListener;
	}
	
	/**
	 * Both delegates must be present; with either one null, an event reaches neither rather than
	 * only one.
	 */
	private boolean isValid(){
		if(onForwardArrowScrollListener == null){
			return false;
		}
		if(onModeChangeButtonScrollListener == null){
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onScrollTop() {
		if(!isValid()){
			return;
		}
		// At the top the arrow only posts a 400 ms delayed hide, while the mode button opens at
		// once with force.
		onForwardArrowScrollListener.onScrollTop();
		onModeChangeButtonScrollListener.onScrollTop();
	}
	
	@Override
	public void onScrollUp() {
		if(!isValid()){
			return;
		}
		onForwardArrowScrollListener.onScrollUp();
		onModeChangeButtonScrollListener.onScrollUp();
	}
	
	@Override
	public void onScrollDown() {
		if(!isValid()){
			return;
		}
		onForwardArrowScrollListener.onScrollDown();
		onModeChangeButtonScrollListener.onScrollDown();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(!isValid()){
			return;
		}
		onForwardArrowScrollListener.onScrollStateChanged(view, scrollState);
		onModeChangeButtonScrollListener.onScrollStateChanged(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(!isValid()){
			return;
		}
		onForwardArrowScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		onModeChangeButtonScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	/**
	 * Removes only the delayed callbacks each delegate keeps on its Handler; animations already
	 * running keep going.
	 */
	public void onCancel() {
		onForwardArrowScrollListener.onCancel();
		onModeChangeButtonScrollListener.onCancel();
    }

	

}
