// Stand-in for GoogleApiAvailability of Google Play services (play-services-base): this device has no Play services
// app, and the Play services APIs the app calls are stand-ins, so it reports them present (SUCCESS).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	// There is no Play Store here to install or update Play services from.
	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public String getErrorString(int errorCode) {
		return "Google Play services error " + errorCode;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
	}

	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
		getErrorDialog(activity, errorCode, requestCode).show();
		return true;
	}
}
