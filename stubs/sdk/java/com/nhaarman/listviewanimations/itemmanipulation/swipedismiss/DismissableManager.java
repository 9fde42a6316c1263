/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

public interface DismissableManager {
	/** Whether the row may be swiped away. */
	boolean isDismissable(long id, int position);
}
