// Stand-in for AdListener of Google Mobile Ads (play-services-ads, not served): ad events; only the failure comes here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}

	public void onAdImpression() {
	}

	public void onAdClicked() {
	}

	// Ads never fill here: every request ends in NO_FILL, on the main looper as from the real SDK.
	static void noFill(AdListener listener) {
		if (listener != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.")));
	}
}
