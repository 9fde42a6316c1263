/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.dragdrop;

import android.view.View;

/** Lets a drag start only on the row's child with the given id (a drag handle). */
public class TouchViewDraggableManager {

	private final int mTouchViewResId;

	public TouchViewDraggableManager(int touchViewResId) {
		mTouchViewResId = touchViewResId;
	}

	/**
	 * @param view the row
	 * @param x touch x relative to the row
	 * @param y touch y relative to the row
	 */
	public boolean isDraggable(View view, int position, float x, float y) {
		View touchView = view.findViewById(mTouchViewResId);
		if (touchView == null || touchView.getVisibility() != View.VISIBLE) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View v = touchView; v != view; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return left <= x && x < left + touchView.getWidth() && top <= y && y < top + touchView.getHeight();
	}
}
