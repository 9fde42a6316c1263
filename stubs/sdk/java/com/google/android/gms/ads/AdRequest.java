// Stand-in for AdRequest of Google Mobile Ads (play-services-ads, not served): a plain ad request.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
