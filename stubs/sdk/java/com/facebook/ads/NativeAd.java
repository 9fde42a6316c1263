// Stand-in for NativeAd of Audience Network (audience-network-sdk, not served): ads never fill here, so no NativeAd is
// ever made; the type carries the getters the app reads.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public abstract class NativeAd {
	public interface Image {
		String getUrl();
	}

	public abstract String getAdTitle();

	public abstract String getAdBody();

	public abstract String getAdSocialContext();

	public abstract String getAdCallToAction();

	public abstract Image getAdIcon();

	public abstract Image getAdCoverImage();

	public abstract void registerViewForInteraction(View view, List<View> clickableViews);

	public abstract void setAdListener(AdListener listener);
}
