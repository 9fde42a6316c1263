// Stand-in for Firebase Remote Config (firebase-config, not served): there is no Remote Config backend here, so the
// values are the defaults set with setDefaultsAsync (how a test gives "remote" values), fetchAndActivate completes at
// once with nothing new to activate, and an unknown key reads as "" as in the real SDK.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

	private final Map<String, String> values = new ConcurrentHashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		for (Map.Entry<String, Object> e : defaults.entrySet()) values.put(e.getKey(), String.valueOf(e.getValue()));
		return Tasks.forResult(null);
	}

	public Task<Boolean> fetchAndActivate() {
		return Tasks.forResult(false);
	}

	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	// Like the real reset: drops the values and the defaults.
	public Task<Void> reset() {
		values.clear();
		return Tasks.forResult(null);
	}
}
