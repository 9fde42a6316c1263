// Stand-in for SettingsApi of Google Play services (play-services-location): the settings are satisfied when Android's
// GPS or network location provider is on; otherwise they can't be changed from here (no settings dialog exists).
// The result comes on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		final LocationSettingsResult result = new LocationSettingsResult(new Status(on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
		return new PendingResult<LocationSettingsResult>() {
			@Override
			public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
				new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
			}
		};
	}
}
