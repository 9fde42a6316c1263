// Stand-in for ShareInternalUtility of the Facebook SDK (facebook-share, not served): turns a Graph response into the
// share callback's outcome.
package com.facebook.share.internal;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

public final class ShareInternalUtility {
	public static void invokeCallbackWithResults(FacebookCallback<Sharer.Result> callback, String postId, GraphResponse response) {
		if (response != null && response.getError() != null) {
			callback.onError(new FacebookException(response.getError().getErrorMessage()));
		} else {
			callback.onSuccess(new Sharer.Result());
		}
	}
}
