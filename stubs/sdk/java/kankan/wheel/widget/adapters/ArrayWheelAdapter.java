// Stand-in for the android-wheel widget library (kankan.wheel, source-only, not served).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items from an array (each shown by toString()). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return index >= 0 && index < items.length && items[index] != null ? items[index].toString() : null;
	}
}
