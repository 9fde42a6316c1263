package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

/**
 * View, display and task helpers that behave the same on every API level.
 */
public class CompatibleUtils {

	/**
	 * AsyncTask whose cancel state subclasses read through isCancelledCompat().
	 */
	public static abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

		public boolean isCancelledCompat() {
			return isCancelled();
		}
	}

	/** Width of the display in pixels. */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the display in pixels. */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Removes the background of each view and detaches the old drawable from it, so the view
	 * no longer holds the bitmap. Null views are skipped.
	 */
	public static void clearBackgroundDrawables(View... views) {
		for (View view : views) {
			if (view == null) {
				continue;
			}
			Drawable drawable = view.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			view.setBackground(null);
		}
	}
}
