// Stand-in for the android-wheel widget library (kankan.wheel, source-only, not served):
// a vertical wheel that draws its visible items, scrolls with drag and fling, snaps to an item
// and tells OnWheelChangedListeners when the current item changes.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	private static final int[] DEFAULT_SHADOWS = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	/** the wheel wraps around from the last item to the first */
	private boolean repeat = true;
	/** pixels the items are moved down from their rest position, within +-itemHeight/2 */
	private float offset;
	private float lastY;
	private int lastScrollerY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
		setShadowsColors(DEFAULT_SHADOWS);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
				getResources().getDisplayMetrics()));
		paint.setColor(adapter.getTextColor());
		setCurrentItem(currentItem, false);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setRepeatEnabled(boolean enabled) {
		repeat = enabled;
		invalidate();
	}

	/** colours of the shadows drawn from the top and bottom edges toward the middle */
	public void setShadowsColors(int[] colors) {
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Before an adapter is set the index is only kept; animated moves roll the wheel to the item. */
	public void setCurrentItem(int index, boolean animated) {
		// The library ignores this call while it has no adapter or no items, and on a wheel that
		// does not wrap it ignores an out-of-range index; this stub clamps that index instead.
		final int count = itemCount();
		if (count > 0) {
			index = repeat ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		if (animated && count > 0 && index != currentItem) {
			lastScrollerY = 0;
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight(), 400);
			invalidate();
			return;
		}
		offset = 0;
		change(index);
		invalidate();
	}

	private void change(int index) {
		final int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener l : listeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return Math.max(1, (int) (paint.getTextSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < itemCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i).toString()));
		}
		final int w = (int) width + (int) paint.getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		final int h = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	/**
	 * Only item strings and the two shadows are painted here, whereas the library lays out the
	 * adapter's item views and also draws its own background and a centre highlight.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final int count = itemCount();
		final int itemHeight = itemHeight();
		final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		final float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		final float baseline = -(paint.ascent() + paint.descent()) / 2;
		final int half = visibleItems / 2 + 1;
		for (int i = -half; count > 0 && i <= half; i++) {
			int index = currentItem + i;
			if (repeat) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(adapter.getItem(index).toString(), x, centerY + i * itemHeight + offset + baseline, paint);
		}
		final int shadow = (int) Math.max(0, centerY - itemHeight / 2f);
		topShadow.setBounds(0, 0, getWidth(), shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadow, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	/** Moves the items down by dy pixels, changing the current item every item height. */
	private void scrollBy(float dy) {
		final int count = itemCount();
		if (count == 0) {
			return;
		}
		final int itemHeight = itemHeight();
		offset += dy;
		final int shift = Math.round(offset / itemHeight);
		int index = currentItem - shift;
		if (!repeat && (index < 0 || index >= count)) {
			index = Math.max(0, Math.min(count - 1, index));
			offset = 0;
			scroller.forceFinished(true);
		} else {
			offset -= shift * itemHeight;
		}
		change(repeat ? (index % count + count) % count : index);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemCount() == 0) {
			return false;
		}
		if (gestures.onTouchEvent(event)) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scrollBy(event.getY() - lastY);
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scroller.isFinished()) {
					justify();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/** Rolls the wheel so the current item rests in the middle. */
	private void justify() {
		if (Math.abs(offset) >= 1) {
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
			invalidate();
		} else if (offset != 0) {
			offset = 0;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			final int y = scroller.getCurrY();
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
