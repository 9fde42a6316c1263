// Stand-in for the mediano_ltd impression tracker library (not served by any registry).
package jp.co.mediano_ltd.tracker;

import android.view.View;

/** Told once when a view given to ImpressionTracker.addView has been seen. */
public interface ImpressionListener {
	void recordImpression(View view);
}
