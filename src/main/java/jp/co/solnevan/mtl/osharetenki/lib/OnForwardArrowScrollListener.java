/*
 * Drives the forward arrow from list scroll events. Reaching the top hides the arrow after 400 ms
 * and then schedules it to reappear 3 seconds later; scrolling down removes that pending
 * reappearance and hides the arrow at once. Both delays run on a main-looper Handler, and
 * scrollTopRunnable is the single shared callback that removeCallbacks targets.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.AbsListView;

import jp.co.mediano_ltd.util.ListViewUtils;

public class OnForwardArrowScrollListener implements ListViewUtils.ExScrollListener, Parcelable {
	
	OnForwardArrowListener onForwardArrowListener;
	final Handler scrollTopHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept as one fixed instance so removeCallbacks can find it; a new Runnable per post could not
	 * be matched for removal.
	 */
	final Runnable scrollTopRunnable = new Runnable() {
		
		@Override
		public void run() {
			onForwardArrowListener.onVisible();
		}
	};
	
	public OnForwardArrowScrollListener(OnForwardArrowListener onForwardArrowListener) {
		this.onForwardArrowListener = onForwardArrowListener;
	}
	
	@Override
	public void onScrollTop() {
		// Only scrollTopRunnable is removable; this outer 400 ms task, once posted, always runs.
		scrollTopHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(onForwardArrowListener == null){
					return;
				}
				onForwardArrowListener.onInVisible();
				// Removing before posting keeps at most one pending show: reaching the top twice
				// within 3 s restarts the 3000 ms wait rather than queuing two shows.
				scrollTopHandler.removeCallbacks(scrollTopRunnable);
				scrollTopHandler.postDelayed(scrollTopRunnable, 3 * 1000);
				
			}
		}, 400);
		return;
	}
	
	@Override
	public void onScrollUp() {
	}
	
	@Override
	public void onScrollDown() {
		scrollTopHandler.removeCallbacks(scrollTopRunnable);
		if(onForwardArrowListener == null){
			return;
		}
		onForwardArrowListener.onInVisible();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Drops a pending delayed show of the arrow.
	 */
	public void onCancel() {
		scrollTopHandler.removeCallbacks(scrollTopRunnable);
    }
	
	
	/*-----------------------------------------------------*/

	
	protected OnForwardArrowScrollListener(Parcel in) {
		// Reads the one field writeToParcel writes, through the arrow listener's own CREATOR.
		onForwardArrowListener = in.readParcelable(OnForwardArrowListener.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(onForwardArrowListener, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OnForwardArrowScrollListener> CREATOR = new Parcelable.Creator<OnForwardArrowScrollListener>() {
		@Override
		public OnForwardArrowScrollListener createFromParcel(Parcel in) {
			return new OnForwardArrowScrollListener(in);
		}

		@Override
		public OnForwardArrowScrollListener[] newArray(int size) {
			return new OnForwardArrowScrollListener[size];
		}
	};
}
