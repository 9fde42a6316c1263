// Stand-in for FacebookRequestError of the Facebook SDK (facebook-core, not served): why a Graph request failed; -1 is
// the SDK's code for a request that reached no server.
package com.facebook;

public final class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
