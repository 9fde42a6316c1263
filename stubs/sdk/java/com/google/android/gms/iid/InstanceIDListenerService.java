// Stand-in for InstanceIDListenerService of the old Instance ID API (play-services-iid, not served): the install's
// token never changes here, so onTokenRefresh is never called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
