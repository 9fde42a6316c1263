// Stand-in for HttpMethod of the Facebook SDK (facebook-core, not served).
package com.facebook;

public enum HttpMethod {
	POST
}
