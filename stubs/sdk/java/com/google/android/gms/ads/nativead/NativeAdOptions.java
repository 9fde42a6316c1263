// Stand-in for NativeAdOptions of Google Mobile Ads (play-services-ads 20+, not served): default options.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
	public static final class Builder {
		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
