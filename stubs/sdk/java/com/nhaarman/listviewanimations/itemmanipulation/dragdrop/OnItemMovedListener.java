/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.dragdrop;

public interface OnItemMovedListener {
	/** A drag ended with the item moved from originalPosition to newPosition. */
	void onItemMoved(int originalPosition, int newPosition);
}
