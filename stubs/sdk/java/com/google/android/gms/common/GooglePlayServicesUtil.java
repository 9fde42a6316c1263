// Stand-in for GooglePlayServicesUtil of Google Play services (play-services-base): answers as GoogleApiAvailability.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}

	/**
	 * Always false here, while the real call is true for SERVICE_MISSING and similar errors.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
	}
}
