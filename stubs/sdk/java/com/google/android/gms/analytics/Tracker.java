// Stand-in for Tracker of Google Analytics v4 (play-services-analytics, not served): accepts hits, logs them at debug
// level and drops them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("GoogleAnalytics", trackingId + " " + screenName + " " + hit);
	}
}
