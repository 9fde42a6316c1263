/*
 * Maps list scroll events onto the mode-change button: reaching the top opens it with force,
 * scrolling up asks it to open without force, and scrolling down asks it to close without force.
 * Without force, a request that arrives while the other animation runs is ignored, so a change of
 * direction during an animation only takes effect on a later scroll event. onScrollDown and
 * onCancel also remove scrollTopRunnable from the main-looper Handler.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.AbsListView;

import jp.co.mediano_ltd.util.ListViewUtils;

public class OnModeChangeButtonScrollListener implements ListViewUtils.ExScrollListener, Parcelable {

	OnModeChangeButtonListener onModeChangeButtonListener;
	final Handler scrollTopHandler = new Handler(Looper.getMainLooper());
	final Runnable scrollTopRunnable = new Runnable() {
		
		@Override
		public void run() {
			onModeChangeButtonListener.onOpen(false);
		}
	};
	
	public OnModeChangeButtonScrollListener(OnModeChangeButtonListener onModeChangeButtonListener) {
		this.onModeChangeButtonListener = onModeChangeButtonListener;
	}
	
	@Override
	public void onScrollTop() {
		// Force is used at the top so a close begun by a previous downward scroll is cancelled and
		// the button reopens.
		onModeChangeButtonListener.onOpen(true);
	}
	
	@Override
	public void onScrollUp() {
		if(onModeChangeButtonListener == null){
			return;
		}
		// Non-forced: if a close is still running, this open is dropped.
		onModeChangeButtonListener.onOpen(false);
	}
	
	@Override
	public void onScrollDown() {
		scrollTopHandler.removeCallbacks(scrollTopRunnable);
		if(onModeChangeButtonListener == null){
			return;
		}
		// Non-forced: if an open is still running, this close is dropped and the button ends up
		// open.
		onModeChangeButtonListener.onClose(false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onCancel() {
		scrollTopHandler.removeCallbacks(scrollTopRunnable);
    }
	
	
	/*-----------------------------------------------------*/

	
	protected OnModeChangeButtonScrollListener(Parcel in) {
		// Reads back the single parcelable writeToParcel writes; the restored button listener has
		// a null context, so its open and close calls return immediately.
		onModeChangeButtonListener = in.readParcelable(OnModeChangeButtonListener.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(onModeChangeButtonListener, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OnModeChangeButtonScrollListener> CREATOR = new Parcelable.Creator<OnModeChangeButtonScrollListener>() {
		@Override
		public OnModeChangeButtonScrollListener createFromParcel(Parcel in) {
			return new OnModeChangeButtonScrollListener(in);
		}

		@Override
		public OnModeChangeButtonScrollListener[] newArray(int size) {
			return new OnModeChangeButtonScrollListener[size];
		}
	};
}
