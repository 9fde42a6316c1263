// Stand-in for LoadAdError of Google Mobile Ads (play-services-ads 20+, not served): why an ad request failed.
package com.google.android.gms.ads;

public final class LoadAdError {
	public static final int ERROR_CODE_NO_FILL = 3;

	private final int code;
	private final String message;

	LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
		this(code, message);
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "LoadAdError{code=" + code + ", message=" + message + "}";
	}
}
