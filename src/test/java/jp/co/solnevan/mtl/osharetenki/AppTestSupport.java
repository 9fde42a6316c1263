package jp.co.solnevan.mtl.osharetenki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** What the tests and the start share: the backend replacement, and running the app as a device would. */
public class AppTestSupport {
	private static Application started;

	public static Application app() {
		// On a device BouncyCastle answers Cipher.getInstance("AES") (Conscrypt has no plain "AES"); on
		// this JVM the JDK's provider would, and it refuses the app's key spec. Order them as a device does.
		Provider bc = Security.getProvider("BC");
		if (bc != null && Security.getProviders()[1] != bc) {
			Security.removeProvider("BC");
			Security.insertProviderAt(bc, 2);
		}
		try {
			Backend.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		if (started != app) { // once for each test's application: what the system gives the app's process
			started = app;
			// the main process is named after the package (WorkManager asks); Robolectric leaves it null
			app.getApplicationInfo().processName = app.getPackageName();
			// the manifest's content providers (WorkManager's initializer): a device creates them, a Robolectric test doesn't
			try {
				for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
					Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
			} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return app;
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most the given seconds. */
	public static boolean runUntil(BooleanSupplier done, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Starts an activity as the system does: one that finishes in onCreate gets no onResume. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return start(cls, intent).get();
	}

	/** As launch, giving the controller that drives the rest of its life cycle. */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible().topActivityResumed(true);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Starts the activity that the app asked for last, as the system would; null when there is none. */
	@SuppressWarnings("unchecked")
	public static Activity followNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) return null;
		try {
			return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
