/* Stand-in for ListViewAnimations (com.nhaarman.listviewanimations, lib-manipulation 3.x, the modified copy the app was written against): only what the app calls. */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps an adapter for swipe-to-dismiss with undo (DynamicListView#enableSimpleSwipeUndo). A swiped
 * row shows its undo view; after the timeout, or on a second swipe, it is dismissed through the
 * OnDismissCallback; the undo button restores it. Hooks, in order: onPreUndoShown, onUndoShown
 * (starts the timeout), then onUndo, or onPreDismiss and directDismiss.
 */
public class TimedUndoAdapter extends BaseAdapter implements Swappable {

	private static final long DEFAULT_TIMEOUT_MS = 3000;

	private final BaseAdapter mDecorated;
	private final UndoAdapter mUndoAdapter;
	private final OnDismissCallback mDismissCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Positions showing their undo view. */
	private final List<Integer> mUndoPositions = new ArrayList<Integer>();
	private final List<Timeout> mTimeouts = new ArrayList<Timeout>();
	private long mTimeoutMs = DEFAULT_TIMEOUT_MS;
	private AbsListView mListView;

	private final View.OnClickListener mUndoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = mListView == null ? AbsListView.INVALID_POSITION : mListView.getPositionForView(v);
			if (position != AbsListView.INVALID_POSITION && isUndoShown(position)) {
				onUndo(rowAt(position).undo, position);
			}
		}
	};

	/** A row: the adapter's view, with the undo view laid over it while pending. */
	private static class Row extends FrameLayout {
		View primary;
		View undo;

		Row(Context context) {
			super(context);
		}
	}

	private class Timeout implements Runnable {
		int position;

		Timeout(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			mTimeouts.remove(this);
			dismiss(position);
		}
	}

	public <V extends BaseAdapter & UndoAdapter> TimedUndoAdapter(V adapter, Context context, OnDismissCallback dismissCallback) {
		mDecorated = adapter;
		mUndoAdapter = adapter;
		mDismissCallback = dismissCallback;
	}

	public void setAbsListView(AbsListView listView) {
		mListView = listView;
	}

	/** How long a swiped row waits for undo before it is dismissed. */
	public void setTimeoutMs(long timeoutMs) {
		mTimeoutMs = timeoutMs;
	}

	public boolean isUndoShown(int position) {
		return mUndoPositions.contains(position);
	}

	/** Called by the list when the row at position was swiped out. */
	public void swipeOut(int position) {
		if (isUndoShown(position)) {
			// Swiping the undo row again drops the undo.
			dismiss(position);
			return;
		}
		mUndoPositions.add(position);
		Row row = rowAt(position);
		View undoView = row == null ? null : bind(row, position);
		onPreUndoShown(undoView, position);
		onUndoShown(undoView, position);
	}

	public void onPreUndoShown(View undoView, int position) {
	}

	/** Starts the timeout of the row. */
	public void onUndoShown(View undoView, int position) {
		Timeout timeout = new Timeout(position);
		mTimeouts.add(timeout);
		mHandler.postDelayed(timeout, mTimeoutMs);
	}

	/** Restores the row. */
	public void onUndo(View undoView, int position) {
		cancelCallback(position);
		mUndoPositions.remove(Integer.valueOf(position));
		Row row = rowAt(position);
		if (row != null) {
			bind(row, position);
		}
	}

	public void onPreDismiss(View view, int position) {
	}

	/** Stops the timeout of the row. */
	public void cancelCallback(int position) {
		for (Iterator<Timeout> it = mTimeouts.iterator(); it.hasNext(); ) {
			Timeout timeout = it.next();
			if (timeout.position == position) {
				mHandler.removeCallbacks(timeout);
				it.remove();
			}
		}
	}

	/** Dismisses the row at once: the rows below move up and the OnDismissCallback is called. */
	public void directDismiss(int position) {
		cancelCallback(position);
		mUndoPositions.remove(Integer.valueOf(position));
		for (int i = 0; i < mUndoPositions.size(); i++) {
			if (mUndoPositions.get(i) > position) {
				mUndoPositions.set(i, mUndoPositions.get(i) - 1);
			}
		}
		for (Timeout timeout : mTimeouts) {
			if (timeout.position > position) {
				timeout.position--;
			}
		}
		mDismissCallback.onDismiss(mListView, new int[] {position});
	}

	private void dismiss(int position) {
		onPreDismiss(rowAt(position), position);
		directDismiss(position);
	}

	private Row rowAt(int position) {
		View v = mListView == null ? null : mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		return v instanceof Row ? (Row) v : null;
	}

	/** Shows the row's own view, or its undo view while pending; returns the undo view. */
	private View bind(Row row, int position) {
		boolean pending = isUndoShown(position);
		if (pending) {
			View undo = mUndoAdapter.getUndoView(position, row.undo, row);
			if (undo != row.undo) {
				if (row.undo != null) {
					row.removeView(row.undo);
				}
				row.addView(undo);
				row.undo = undo;
				View click = mUndoAdapter.getUndoClickView(undo);
				if (click != null) {
					click.setOnClickListener(mUndoClick);
				}
			}
		}
		row.primary.setVisibility(pending ? View.INVISIBLE : View.VISIBLE);
		if (row.undo != null) {
			row.undo.setVisibility(pending ? View.VISIBLE : View.GONE);
		}
		return row.undo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
		View primary = mDecorated.getView(position, row.primary, row);
		if (primary != row.primary) {
			if (row.primary != null) {
				row.removeView(row.primary);
			}
			row.addView(primary, 0);
			row.primary = primary;
		}
		row.setTranslationX(0);
		row.setAlpha(1);
		bind(row, position);
		return row;
	}

	@Override
	public void swapItems(int positionOne, int positionTwo) {
		if (mDecorated instanceof Swappable) {
			((Swappable) mDecorated).swapItems(positionOne, positionTwo);
		}
	}

	@Override
	public int getCount() {
		return mDecorated.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecorated.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecorated.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecorated.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecorated.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecorated.isEnabled(position);
	}

	@Override
	public void notifyDataSetChanged() {
		mDecorated.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecorated.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecorated.unregisterDataSetObserver(observer);
	}
}
