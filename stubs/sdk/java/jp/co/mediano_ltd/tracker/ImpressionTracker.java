// Stand-in for the mediano_ltd impression tracker library (not served by any registry):
// reports a view once at least half of it has been on screen for a second.
package jp.co.mediano_ltd.tracker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class ImpressionTracker {

	private static final long MIN_VISIBLE_MILLIS = 1000;
	private static final long CHECK_INTERVAL = 250;

	/** tracked view -> {listener, time it became visible (0 = not visible)} */
	private final Map<View, Object[]> mViews = new WeakHashMap<View, Object[]>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Rect mRect = new Rect();
	private boolean mScheduled;

	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			mScheduled = false;
			final long now = SystemClock.uptimeMillis();
			for (View view : new ArrayList<View>(mViews.keySet())) {
				final Object[] entry = mViews.get(view);
				if (entry == null) {
					continue;
				}
				if (!isVisible(view)) {
					entry[1] = 0L;
				} else if ((Long) entry[1] == 0L) {
					entry[1] = now;
				} else if (now - (Long) entry[1] >= MIN_VISIBLE_MILLIS) {
					mViews.remove(view);
					((ImpressionListener) entry[0]).recordImpression(view);
				}
			}
			schedule();
		}
	};

	public ImpressionTracker(Context context) {
	}

	/** Tracks the view (again, replacing any listener it had) until its impression is reported. */
	public void addView(View view, ImpressionListener listener) {
		mViews.put(view, new Object[] {listener, 0L});
		schedule();
	}

	private void schedule() {
		if (!mScheduled && !mViews.isEmpty()) {
			mScheduled = true;
			mHandler.postDelayed(mCheck, CHECK_INTERVAL);
		}
	}

	private boolean isVisible(View view) {
		if (!view.isShown() || view.getWindowToken() == null || !view.getGlobalVisibleRect(mRect)) {
			return false;
		}
		final long area = (long) view.getWidth() * view.getHeight();
		return area > 0 && 2L * mRect.width() * mRect.height() >= area;
	}
}
