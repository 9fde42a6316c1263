// Stand-in for StaticNativeAd of the MoPub SDK (not served): ads never fill here, so none is ever made; the type
// carries the members the app's AdNetworkData calls.
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd {
	public abstract String getTitle();

	public abstract String getText();

	public abstract String getCallToAction();

	public abstract String getIconImageUrl();

	public abstract String getMainImageUrl();

	public abstract Object getExtra(String key);

	public abstract void prepare(View view);

	public abstract void recordImpression(View view);

	public abstract void handleClick(View view);
}
