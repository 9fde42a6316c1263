// Stand-in for GraphResponse of the Facebook SDK (facebook-core, not served): a Graph API response.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	// Only a successful response has a body.
	public JSONObject getJSONObject() {
		return null;
	}
}
