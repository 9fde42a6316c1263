/*
 * Wraps a list adapter with the library's timed swipe-to-undo behaviour and tracks, per row,
 * whether a swiped row is waiting to be dismissed. A parallel list of ListItem markers, one per
 * row at construction, holds that reservation flag, and dismissReservedCount counts how many are
 * set. onPreUndoShown reserves a row and forwards to the library's undo display, onUndo releases
 * it, and onDismiss removes the marker once the row is really gone so the markers stay aligned by
 * index. The optional Listener hears about each reservation and each undo.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.ArrayList;
import java.util.List;

public class AreaListSwipeUndoAdapter extends TimedUndoAdapter {
    private final List<ListItem> mUndoPositions;
    private Listener listener;
    private int dismissReservedCount;// リストから消そうと予約している件数

    public interface Listener {
        void onUndoShown(int index);
        void onUndo(int index);
    }

    public <V extends BaseAdapter & UndoAdapter> AreaListSwipeUndoAdapter(V baseAdapter, Context context,
            OnDismissCallback dismissCallback,
            Listener listener,
            int listCount,
            int undoTimeMillis) {
        super(baseAdapter, context, dismissCallback);
        // The undo view stays up for this many milliseconds before the library dismisses the row.
        setTimeoutMs(undoTimeMillis);
        this.listener = listener;
        mUndoPositions = new ArrayList<ListItem>();
        // Markers exist only for the initial row count; indices at or past it are ignored by
        // isUndo, onPreUndoShown and onDismiss.
        for (int i = 0; i < listCount; i++) {
            mUndoPositions.add(new ListItem());
        }
        dismissReservedCount = 0;
    }

    /**
     * リストから消すことを予約したアイテムの数を取得
     * @return 現在予約しているアイテムの数
     */
    public int getUndoCount() {
        return dismissReservedCount;
    }

    public boolean isUndo(int index) {
        // An out-of-range index reports false rather than throwing.
        if (index < mUndoPositions.size()) {
            return mUndoPositions.get(index).dismissReserved;
        }
        return false;
    }

    @Override
    public void onPreDismiss(View view, int index) {
    }

    @Override
    public void onPreUndoShown(View undoView, int index) {
        if (index >= mUndoPositions.size()) {
            return;
        }
        ListItem undoPosition = mUndoPositions.get(index);
        // A second undo display for a row already reserved is ignored, so the count rises only
        // once per row.
        if (undoPosition.dismissReserved) {
            return;
        }

        undoPosition.dismissReserved = true;
        dismissReservedCount++;
        // Calls the base implementation directly because this class's own onUndoShown override is
        // empty.
        super.onUndoShown(undoView, index);

        if (null != listener) {
            listener.onUndoShown(index);
        }
    }

    /**
     * Left empty so the library's undo display runs only through onPreUndoShown, after the
     * reservation is recorded.
     */
    @Override
    public void onUndoShown(View undoView, int index) {
    }

    @Override
    public void onUndo(View undoView, int index) {
        ListItem undoPosition = mUndoPositions.get(index);
        // Undo on a row that was never reserved does nothing, which keeps the count from going
        // below zero.
        if (!undoPosition.dismissReserved) {
            return;
        }
        undoPosition.dismissReserved = false;
        dismissReservedCount--;
        super.onUndo(undoView, index);

        if (null != listener) {
            listener.onUndo(index);
        }
    }

    public void onDismiss(int index) {
        if (index >= mUndoPositions.size()) {
            return;
        }
        ListItem undoPosition = mUndoPositions.get(index);
        if (!undoPosition.dismissReserved) {
            return;
        }

        undoPosition.dismissReserved = false;
        // Removing the marker shifts later markers down one index; e.g. with five markers,
        // dismissing index 2 moves the markers of rows 3 and 4 to indices 2 and 3.
        mUndoPositions.remove(index);
        dismissReservedCount--;
    }

    /*
     * アニメーションが終わった、とする
     */
    public void remove(int index){
        // Cancels the pending timeout for this row before dismissing it at once through the
        // library.
        cancelCallback(index);
        ListItem undoPosition = mUndoPositions.get(index);
        undoPosition.removePostDelayed();

        directDismiss(index);
    }

    /**
     * Per-row marker; dismissReserved is true from the undo display until undo or dismissal.
     */
    private static class ListItem {
        boolean dismissReserved;

        public ListItem() {
            dismissReserved = false;
        }

        public void removePostDelayed() {
        }
    }
}
