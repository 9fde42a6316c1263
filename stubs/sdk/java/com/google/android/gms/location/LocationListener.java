// Stand-in for LocationListener of Google Play services (play-services-location): gets the fused location's fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
