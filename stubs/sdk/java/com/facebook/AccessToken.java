// Stand-in for AccessToken of the Facebook SDK (facebook-core, not served): nobody can sign in to Facebook here, so
// there is never a current token.
package com.facebook;

import java.util.Set;

public abstract class AccessToken {
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	// There is no token to refresh.
	public static void refreshCurrentAccessTokenAsync() {
	}

	public abstract Set<String> getPermissions();
}
