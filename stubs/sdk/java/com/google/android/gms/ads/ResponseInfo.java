// Stand-in for ResponseInfo of Google Mobile Ads (play-services-ads, not served): which network served an ad.
package com.google.android.gms.ads;

public abstract class ResponseInfo {
	public abstract String getMediationAdapterClassName();
}
