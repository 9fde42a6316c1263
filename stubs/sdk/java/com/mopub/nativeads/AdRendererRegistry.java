// Stand-in for AdRendererRegistry of the MoPub SDK (not served): the renderers a MoPubNative may use.
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public class AdRendererRegistry {
	final List<MoPubStaticNativeAdRenderer> renderers = new ArrayList<>();

	public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
		renderers.add(renderer);
	}
}
