// Stand-in for AdLoader of Google Mobile Ads (play-services-ads, not served): native ad requests never fill; the
// failure reaches the AdListener on the main looper, so the app's no-ad path runs.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
	private final AdListener listener;

	private AdLoader(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdListener.noFill(listener);
	}

	public static class Builder {
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
		}

		// No ad is ever loaded, so the listener is never called.
		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(listener);
		}
	}
}
