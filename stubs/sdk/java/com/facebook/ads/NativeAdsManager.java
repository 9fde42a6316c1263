// Stand-in for NativeAdsManager of Audience Network (audience-network-sdk, not served): every load fails to fill; the
// failure reaches the listener on the main looper, so the app's no-ad path runs.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
	public interface Listener {
		void onAdsLoaded();

		void onAdError(AdError error);
	}

	private Listener listener;

	public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdError(AdError.NO_FILL);
		});
	}

	// No ad is ever loaded.
	public int getUniqueNativeAdCount() {
		return 0;
	}

	public NativeAd nextNativeAd() {
		return null;
	}
}
