/*
 * Draws the adapter's section labels in a strip along the right edge and jumps the list when that
 * strip is touched. The indexer comes from the adapter, unwrapped from a header/footer wrapper if
 * present. The index appears only when it yields at least one section. mSelected links touch
 * handling and drawing: it is -1 while no index drag is active, and otherwise holds the
 * highlighted section.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import calvizo.core.R;

/**
 * 右端にアダプタ(SectionIndexer)のセクション一覧を描き、タッチしたセクションの先頭へ移動するListView
 */
public class SearchIndexListView extends ListView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mIndexTextColor;
	private final int mSelectedIndexTextColor;
	private int mSelected = -1;

	public SearchIndexListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SearchIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchIndexListView, defStyle, 0);
		mPaint.setTextSize(a.getDimension(R.styleable.SearchIndexListView_indexTextFontSize,
				12 * getResources().getDisplayMetrics().scaledDensity));
		mIndexTextColor = a.getColor(R.styleable.SearchIndexListView_indexTextColor, Color.GRAY);
		mSelectedIndexTextColor = a.getColor(R.styleable.SearchIndexListView_selectedIndexTextColor, Color.BLUE);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		final SectionIndexer indexer = getIndexer();
		final Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float getIndexWidth() {
		// The strip is twice the index text size wide, and labels are centred in it.
		return mPaint.getTextSize() * 2;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		final Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		// Splits the padded height evenly, one band per section.
		final float h = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		final float x = getWidth() - getIndexWidth() / 2;
		for (int i = 0; i < sections.length; i++) {
			mPaint.setColor(i == mSelected ? mSelectedIndexTextColor : mIndexTextColor);
			canvas.drawText(String.valueOf(sections[i]), x,
					getPaddingTop() + h * i + (h - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final Object[] sections = getSections();
		final int action = ev.getActionMasked();
		// Falls back to normal list handling when there is no index, or when no drag is active and
		// the event is not a down inside the strip. Once a down lands in the strip, the index
		// keeps the rest of that gesture even if the finger slides left.
		if (sections == null || mSelected < 0
				&& (action != MotionEvent.ACTION_DOWN || ev.getX() < getWidth() - getIndexWidth())) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Lifting ends the drag and clears the highlight.
			mSelected = -1;
		} else {
			final int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Maps the y position to a band and clamps it. With 26 sections over 520 px, y 130
			// gives 130*26/520 = 6.5, so section 6. Positions above or below the list clamp to the
			// first or last section.
			final int i = Math.max(0, Math.min(sections.length - 1,
					(int) ((ev.getY() - getPaddingTop()) * sections.length / Math.max(1, height))));
			if (i != mSelected) {
				mSelected = i;
				// Header rows come before the wrapped adapter's positions, so their count is
				// added. Jumping only when the section changes avoids re-selecting on every move.
				setSelection(getHeaderViewsCount() + getIndexer().getPositionForSection(i));
			}
		}
		invalidate();
		return true;
	}
}
