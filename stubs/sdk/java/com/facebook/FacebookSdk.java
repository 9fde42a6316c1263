// Stand-in for the Facebook SDK (facebook-core, not served): sign-in and sharing are not rebuilt here; there is nothing
// to set up.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.d("FacebookSdk", "Facebook is not available here");
	}
}
