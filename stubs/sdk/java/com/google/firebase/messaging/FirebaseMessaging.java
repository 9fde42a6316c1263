// Stand-in for Firebase Cloud Messaging (firebase-messaging): there is no FCM backend or Firebase project here. The
// token is a stable one for this install (a UUID kept in the app's SharedPreferences); topics are accepted. The token
// and messages reach the app's service through FirebaseMessagingService.newToken and deliver.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return Tasks.forResult(token(ActivityThread.currentApplication()));
	}

	public Task<Void> subscribeToTopic(String topic) {
		Log.d("FirebaseMessaging", "subscribed to topic " + topic);
		return Tasks.forResult(null);
	}

	static synchronized String token(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
