// Stand-in for Google Analytics v4 (play-services-analytics, not served): analytics are not rebuilt here; trackers
// accept hits and drop them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	// Hits are dropped as they are sent, so none wait here.
	public void dispatchLocalHits() {
	}
}
