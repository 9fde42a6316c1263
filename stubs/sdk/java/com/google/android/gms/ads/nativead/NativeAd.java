// Stand-in for NativeAd of Google Mobile Ads (play-services-ads 20+, not served): ads never fill here, so no NativeAd
// is ever made; the type carries the getters the app reads.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd nativeAd);
	}

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	public abstract ResponseInfo getResponseInfo();

	public abstract Image getIcon();

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract String getAdvertiser();

	public abstract String getStore();
}
