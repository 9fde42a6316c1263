// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (firebase-messaging). The system's part is played
// by newToken and deliver (called by the start or a test): each creates the app's messaging service(s) - those the
// manifest declares for com.google.firebase.MESSAGING_EVENT - calls onNewToken or onMessageReceived on the caller's
// thread, and destroys them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.function.Consumer;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// As the SDK does once the install has a token: hands it to the app.
	public static void newToken(Context context) {
		String token = FirebaseMessaging.token(context);
		forEachService(context, s -> s.onNewToken(token));
	}

	public static void deliver(Context context, RemoteMessage message) {
		forEachService(context, s -> s.onMessageReceived(message));
	}

	private static void forEachService(Context context, Consumer<FirebaseMessagingService> call) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
			FirebaseMessagingService service;
			try {
				service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			service.attachBaseContext(context.getApplicationContext());
			service.onCreate();
			call.accept(service);
			service.onDestroy();
		}
	}
}
