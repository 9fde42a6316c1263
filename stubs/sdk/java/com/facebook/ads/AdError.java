// Stand-in for AdError of Audience Network (audience-network-sdk, not served): why ads failed to load.
package com.facebook.ads;

public final class AdError {
	public static final AdError NO_FILL = new AdError("No fill");

	private final String message;

	private AdError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
