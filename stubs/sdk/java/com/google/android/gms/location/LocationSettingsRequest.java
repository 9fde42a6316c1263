// Stand-in for LocationSettingsRequest of Google Play services (play-services-location). SettingsApi's check here
// depends only on the device's providers, not on the requests or the (nonexistent) settings dialog.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
	public static final class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
