// Stand-in for NativeAdView of Google Mobile Ads (play-services-ads 20+, not served): the root of a native ad's layout
// (a plain FrameLayout that layouts can name); it keeps the asset views and the ad it shows.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
	private final Map<String, View> assets = new HashMap<>();
	private NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconView(View view) {
		assets.put("icon", view);
	}

	public void setMediaView(MediaView view) {
		assets.put("media", view);
	}

	public void setHeadlineView(View view) {
		assets.put("headline", view);
	}

	public void setBodyView(View view) {
		assets.put("body", view);
	}

	public void setCallToActionView(View view) {
		assets.put("callToAction", view);
	}

	public void setAdvertiserView(View view) {
		assets.put("advertiser", view);
	}

	public void setStoreView(View view) {
		assets.put("store", view);
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}
}
