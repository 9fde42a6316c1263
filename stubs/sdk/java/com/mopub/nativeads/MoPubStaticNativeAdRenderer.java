// Stand-in for MoPubStaticNativeAdRenderer of the MoPub SDK (not served): renders static native ads with a ViewBinder;
// no ad ever fills here, so it never renders.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
	final ViewBinder viewBinder;

	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
