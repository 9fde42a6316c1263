// Stand-in for InstanceID of the old Instance ID API (play-services-iid, not served): the token is the install's FCM
// token from the FirebaseMessaging stand-in.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

public class InstanceID {
	private static final InstanceID INSTANCE = new InstanceID();

	public static InstanceID getInstance(Context context) {
		return INSTANCE;
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) {
		return FirebaseMessaging.getInstance().getToken().getResult();
	}
}
