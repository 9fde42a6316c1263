// Stand-in for NativeErrorCode of the MoPub SDK (not served): why a native ad request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
	CONNECTION_ERROR,
	NETWORK_NO_FILL
}
