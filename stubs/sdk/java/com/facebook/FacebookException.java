// Stand-in for FacebookException of the Facebook SDK (facebook-core, not served).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
