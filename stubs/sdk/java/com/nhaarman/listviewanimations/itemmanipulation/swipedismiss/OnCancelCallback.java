/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

public interface OnCancelCallback {
	/**
	 * A swipe was refused by the DismissableManager.
	 * @param discardUndo true when the refused row was showing its undo view
	 */
	void onCancel(int position, boolean discardUndo);
}
