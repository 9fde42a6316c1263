// Stand-in for the android-wheel widget library (kankan.wheel, source-only, not served).
package kankan.wheel.widget;

/** Told when the current item of a WheelView changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
