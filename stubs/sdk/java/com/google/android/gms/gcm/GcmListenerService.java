// Stand-in for GcmListenerService of the old Google Cloud Messaging (play-services-gcm, not served): the app's legacy
// GCM listener extends it. Pushes come through FCM here (FirebaseMessagingService), so nothing calls it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
