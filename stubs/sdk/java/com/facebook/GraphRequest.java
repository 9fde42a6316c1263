// Stand-in for GraphRequest of the Facebook SDK (facebook-core, not served): the Graph API can't be reached from here,
// so a request ends in an error response, given to its callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final String graphPath;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		GraphResponse response = new GraphResponse(new FacebookRequestError(-1, "Facebook can't be reached: " + graphPath));
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
	}
}
