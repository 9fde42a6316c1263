/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.view.View;
import android.view.ViewGroup;

/** An adapter that also supplies the row shown after a swipe, with its undo button. */
public interface UndoAdapter {
	View getUndoView(int position, View convertView, ViewGroup parent);

	/** The view in the undo row that undoes the swipe when clicked. */
	View getUndoClickView(View view);
}
