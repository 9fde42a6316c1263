/*
 * Wheel adapter that shows evenly spaced integers from min to max in steps of notch, formatted
 * with an optional format string.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ClockTimeWheelAdapter extends AbstractWheelTextAdapter {

    // Number items
    private int min;
    private int count;
    private int notch;

    private String format;

    /**
     * Private, so every instance goes through the constructor that sets the range.
     */
    private ClockTimeWheelAdapter(Context context) {
        super(context);
    }

    public ClockTimeWheelAdapter(Context context, int min, int max, int notch, String format) {
    	this(context);

        this.min = min;
        this.notch = notch;
        // Example: min 0, max 55, notch 5 gives 12 items. A notch of zero makes this division
        // throw ArithmeticException.
        this.count = (max - min) / notch + 1;
        this.format = format;
    }


    @Override
    public int getItemsCount() {
        return count;
    }


    @Override
    protected CharSequence getItemText(int index) {
        CharSequence text = null;
        // Indexes outside the item range return null.
        if (index >= 0 && index < getItemsCount()) {
        	// Example: with min 0 and notch 5, index 3 gives 15, and a format of "%02d" shows
        	// "15".
        	int value = min + notch * index;
            if (format != null){
                text = String.format(format, value);
            }else {
            	text = Integer.toString(value);
            }
        }
        return text;
    }
}
