// Stand-in for the fused location provider of Google Play services (play-services-location): answers with the device's
// own location from Android's LocationManager - the newest last known fix at once, then the updates of every enabled
// provider but the passive one, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		final android.location.LocationListener updates = listener::onLocationChanged;
		listeners.put(listener, updates);
		LocationManager manager = manager(client);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
			manager.requestLocationUpdates(provider, request.getInterval(), 0, updates, Looper.getMainLooper());
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (listeners.get(listener) == updates) listener.onLocationChanged(fix);
			});
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener updates = listeners.remove(listener);
		if (updates != null) manager(client).removeUpdates(updates);
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
