// Stand-in for the android-wheel widget library (kankan.wheel, source-only, not served).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of a WheelView as text, with the text size (sp) and colour to draw them in. */
public abstract class AbstractWheelTextAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The text of an item, "" for none. */
	public CharSequence getItem(int index) {
		final CharSequence text = getItemText(index);
		return text == null ? "" : text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
