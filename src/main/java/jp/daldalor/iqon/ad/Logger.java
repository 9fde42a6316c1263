package jp.daldalor.iqon.ad;

import android.util.Log;

/**
 * Debug log of the ad library.
 */
public class Logger {

	private static final String TAG = "iqon.ad";

	public static void output(String event, String message) {
		Log.d(TAG, event + ": " + message);
	}
}
