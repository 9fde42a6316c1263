// Stand-in for the DeployGate SDK (com.deploygate:sdk, not served): test distribution is not rebuilt here; install is
// accepted and logged at debug level.
package com.deploygate.sdk;

import android.app.Application;
import android.util.Log;

public class DeployGate {
	public static void install(Application application) {
		Log.d("DeployGate", "not installed: " + application.getPackageName());
	}
}
