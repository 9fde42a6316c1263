/*
 * Wraps Leanplum.track in a process-wide singleton that can log each event at verbose level first.
 * getInstance resets the logging flag on every call, so logging() has to be chained on the
 * instance it returns, as in getInstance().logging().track(...), for that call to be logged. The
 * key-value form reuses one map owned by the instance.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.util.Log;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

/**
 * LeanplumTracker
 *
 */

public class LeanplumTracker {
    private static LeanplumTracker ownInstance;
    /**
     * Lock object that guards both creating the instance and resetting its flag.
     */
    private static final Object syncInstance = new Object();
    public static final String TAG = LeanplumTracker.class.getSimpleName();

    private boolean isLogging;

    private Map<String, Object> mTrackingParams;

    private LeanplumTracker() {
        mTrackingParams = new HashMap<String, Object>();
    }

    public static LeanplumTracker getInstance() {
        synchronized (syncInstance) {
            if (ownInstance == null) {
                ownInstance = new LeanplumTracker();
            }

            // Reset on every call, so logging turned on by an earlier caller does not carry over.
            ownInstance.isLogging = false;

            return ownInstance;
        }
    }

    public LeanplumTracker logging() {
        this.isLogging = true;
        return this;
    }

    public void track(String event) {
        if (isLogging) {
            Log.v(TAG, "ev=" + event);
        }

        Leanplum.track(event);
    }

    public void track(String event, String info) {
        if (isLogging) {
            Log.v(TAG, "ev=" + event + " i=" + info);
        }

        Leanplum.track(event, info);
    }

    public void track(String event, String key, Object value) {
        if (isLogging) {
            Log.v(TAG, "ev=" + event + " key=" + key + " v=" + value);
        }

        // The shared map is cleared first so Leanplum receives only this one key-value pair, not
        // pairs left from earlier calls.
        mTrackingParams.clear();
        mTrackingParams.put(key, value);

        Leanplum.track(event, mTrackingParams);
    }
}
