/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnCancelCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

/**
 * A ListView with drag and drop (a touch on the DraggableManager's handle picks the row up; it trades
 * places with the rows it passes through the Swappable adapter, and OnItemMovedListener hears the
 * move when dropped) and swipe-to-dismiss with undo (a sideways swipe past a third of the width
 * hands the row to the TimedUndoAdapter; a row the DismissableManager refuses goes to the
 * OnCancelCallback).
 */
public class DynamicListView extends ListView {

	private static final int NONE = 0;
	private static final int IGNORED = 1;
	private static final int SWIPE = 2;
	private static final int DRAG = 3;
	private static final long SWIPE_ANIMATION_MS = 150;

	private final int mTouchSlop;
	private TimedUndoAdapter mUndoAdapter;
	private boolean mDragEnabled;
	private boolean mSwipeEnabled;
	private TouchViewDraggableManager mDraggableManager;
	private OnItemMovedListener mOnItemMovedListener;
	private DismissableManager mDismissableManager;
	private OnCancelCallback mOnCancelCallback;

	private int mState = NONE;
	private float mDownX;
	private float mDownY;
	/** Row under the finger; while dragging, the dragged item's current position. */
	private int mPosition;
	private int mOriginalPosition;
	private View mRow;
	private Bitmap mHover;
	private float mHoverTop;
	private float mHoverOffset;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mUndoAdapter = adapter instanceof TimedUndoAdapter ? (TimedUndoAdapter) adapter : null;
		if (mUndoAdapter != null) {
			mUndoAdapter.setAbsListView(this);
		}
		super.setAdapter(adapter);
	}

	public void enableDragAndDrop() {
		mDragEnabled = true;
	}

	public void setDraggableManager(TouchViewDraggableManager draggableManager) {
		mDraggableManager = draggableManager;
	}

	public void setOnItemMovedListener(OnItemMovedListener listener) {
		mOnItemMovedListener = listener;
	}

	/** Needs a TimedUndoAdapter as the adapter. */
	public void enableSimpleSwipeUndo() {
		mSwipeEnabled = true;
	}

	public void setDismissableManager(DismissableManager dismissableManager) {
		mDismissableManager = dismissableManager;
	}

	public void setOnCancelCallback(OnCancelCallback callback) {
		mOnCancelCallback = callback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mState = NONE;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mPosition = pointToPosition((int) mDownX, (int) mDownY);
				mRow = mPosition == INVALID_POSITION ? null : getChildAt(mPosition - getFirstVisiblePosition());
				if (mRow != null && mDragEnabled && mDraggableManager != null && getAdapter() instanceof Swappable
						&& !isUndoShown(mPosition)
						&& mDraggableManager.isDraggable(mRow, mPosition, mDownX - mRow.getLeft(), mDownY - mRow.getTop())) {
					startDrag();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mState == DRAG) {
					drag(ev.getY());
					return true;
				}
				if (mState == SWIPE) {
					mRow.setTranslationX(dx);
					mRow.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
					return true;
				}
				if (mState == NONE && mRow != null && mSwipeEnabled && mUndoAdapter != null) {
					if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
						mState = IGNORED;
					} else if (Math.abs(dx) > mTouchSlop) {
						if (mDismissableManager == null
								|| mDismissableManager.isDismissable(getAdapter().getItemId(mPosition), mPosition)) {
							mState = SWIPE;
							cancelList(ev);
							return true;
						}
						mState = IGNORED;
						if (mOnCancelCallback != null) {
							mOnCancelCallback.onCancel(mPosition, isUndoShown(mPosition));
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int state = mState;
				mState = NONE;
				if (state == DRAG) {
					endDrag();
					return true;
				}
				if (state == SWIPE) {
					// Only the distance decides here: a quick fling that stays short of a third of
					// the width snaps back, whereas the library's swipe listener also dismisses on
					// fling velocity.
					endSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f, dx);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isUndoShown(int position) {
		return mUndoAdapter != null && mUndoAdapter.isUndoShown(position);
	}

	/** The list itself forgets the gesture (press state, scrolling). */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endSwipe(boolean out, float dx) {
		final View row = mRow;
		final int position = mPosition;
		if (!out) {
			row.animate().translationX(0).alpha(1).setDuration(SWIPE_ANIMATION_MS);
			return;
		}
		row.animate().translationX(Math.signum(dx) * getWidth()).alpha(0).setDuration(SWIPE_ANIMATION_MS)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						row.setTranslationX(0);
						row.setAlpha(1);
						mUndoAdapter.swipeOut(position);
					}
				});
	}

	private void startDrag() {
		mState = DRAG;
		mOriginalPosition = mPosition;
		mHoverTop = mRow.getTop();
		mHoverOffset = mDownY - mRow.getTop();
		if (mRow.getWidth() > 0 && mRow.getHeight() > 0) {
			mHover = Bitmap.createBitmap(mRow.getWidth(), mRow.getHeight(), Bitmap.Config.ARGB_8888);
			mRow.draw(new Canvas(mHover));
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	/** Moves the item one row at a time toward the row under the finger; rows pending undo stay put. */
	private void drag(float y) {
		// Unlike the library, the list here never scrolls by itself when the hover nears its top
		// or bottom edge, and swapped rows jump to their new places instead of sliding.
		mHoverTop = y - mHoverOffset;
		int target = pointToPosition((int) mDownX, (int) y);
		while (target != INVALID_POSITION && target != mPosition) {
			int next = mPosition + (target > mPosition ? 1 : -1);
			if (isUndoShown(next)) {
				break;
			}
			((Swappable) getAdapter()).swapItems(mPosition, next);
			mPosition = next;
		}
		invalidate();
	}

	private void endDrag() {
		mHover = null;
		invalidate();
		if (mOriginalPosition != mPosition && mOnItemMovedListener != null) {
			mOnItemMovedListener.onItemMoved(mOriginalPosition, mPosition);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The dragged item's slot stays empty; the picked-up row is drawn under the finger instead.
		if (mState == DRAG && mHover != null && getPositionForView(child) == mPosition) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mState == DRAG && mHover != null) {
			canvas.drawBitmap(mHover, 0, mHoverTop, null);
		}
	}
}
