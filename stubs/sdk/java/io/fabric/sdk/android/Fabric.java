// Stand-in for Fabric (io.fabric.sdk.android, not served): accepts the kits and drops them, logging at debug level.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
	public static void with(Context context, Object... kits) {
		Log.d("Fabric", "kits not started: " + Arrays.toString(kits));
	}
}
