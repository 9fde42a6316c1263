package jp.co.solnevan.mtl.osharetenki;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test's application starts as in a new process: what the last test's threads (late backend answers, image loads)
 * posted to the main looper after it ended is dropped before Robolectric sets the next application up, where it would
 * run against views of an application that is gone; and no library singleton (androidx.startup's, WorkManager's) is
 * left bound to that application. Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ShadowPausedLooper.resetLoopers();
		ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
	}
}
