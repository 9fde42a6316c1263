/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.view.ViewGroup;

public interface OnDismissCallback {
	/** The rows are gone for good; positions are in descending order. */
	void onDismiss(ViewGroup listView, int[] reverseSortedPositions);
}
