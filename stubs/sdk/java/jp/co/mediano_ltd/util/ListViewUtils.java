// Stand-in for the mediano_ltd utility library's ListViewUtils (not served by any registry):
// a list scroll listener that also reports the scroll direction and reaching the top.
package jp.co.mediano_ltd.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public final class ListViewUtils {

	/** An OnScrollListener that is also told when the list moves toward its top (up), away from it (down), or reaches the top. */
	public interface ExScrollListener extends AbsListView.OnScrollListener {
		void onScrollTop();

		void onScrollUp();

		void onScrollDown();
	}

	private ListViewUtils() {
	}

	public static void setOnExScrollListener(final ListView listView, final ExScrollListener listener) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastItem;
			private int mLastTop;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				final View first = view.getChildAt(0);
				final int top = first == null ? 0 : first.getTop();
				if (firstVisibleItem == 0 && top >= view.getListPaddingTop()) {
					if (mLastItem != 0 || mLastTop != top) {
						listener.onScrollTop();
					}
				} else if (firstVisibleItem < mLastItem || firstVisibleItem == mLastItem && top > mLastTop) {
					listener.onScrollUp();
				} else if (firstVisibleItem > mLastItem || top < mLastTop) {
					listener.onScrollDown();
				}
				mLastItem = firstVisibleItem;
				mLastTop = top;
			}
		});
	}
}
