// Stand-in for GoogleApiClient of Google Play services (play-services-base): Play services count as present here, so
// connect() always succeeds; onConnected comes on the main looper, as from the real client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connecting) return;
			connecting = false;
			connected = true;
			for (ConnectionCallbacks c : callbacks) c.onConnected(null);
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connecting = connected = false;
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		// Every API the app asks for is a stand-in that is always there.
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		// Connecting cannot fail here, so this listener is never called.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
