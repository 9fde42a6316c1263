/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.util;

/** An adapter whose items can trade places (drag and drop). */
public interface Swappable {
	void swapItems(int positionOne, int positionTwo);
}
