// Stand-in for MoPubNative of the MoPub SDK (not served): every request fails to fill (NETWORK_NO_FILL); the failure
// reaches the listener on the main looper unless destroy() came first, so the app's no-ad path runs.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
	public interface MoPubNativeNetworkListener {
		void onNativeLoad(NativeAd nativeAd);

		void onNativeFail(NativeErrorCode errorCode);
	}

	private volatile MoPubNativeNetworkListener listener;

	public MoPubNative(Context context, String adUnitId, AdRendererRegistry registry, MoPubNativeNetworkListener listener) {
		this.listener = listener;
	}

	public void makeRequest() {
		new Handler(Looper.getMainLooper()).post(() -> {
			MoPubNativeNetworkListener l = listener;
			if (l != null) l.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
		});
	}

	public void destroy() {
		listener = null;
	}
}
