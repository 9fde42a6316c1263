// Stand-in for NativeAd of the MoPub SDK (not served): ads never fill here, so no NativeAd is ever made.
package com.mopub.nativeads;

public abstract class NativeAd {
	public abstract Object getBaseNativeAd();
}
