package jp.co.solnevan.mtl.osharetenki;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Each test's application starts as in a new process: what the last test's threads (late backend answers, image loads)
 * posted to the main looper after it ended is dropped before Robolectric sets the next application up, where it would
 * run against views of an application that is gone. Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ShadowPausedLooper.resetLoopers();
	}
}
