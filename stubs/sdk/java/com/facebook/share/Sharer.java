// Stand-in for Sharer of the Facebook SDK (facebook-share, not served).
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
