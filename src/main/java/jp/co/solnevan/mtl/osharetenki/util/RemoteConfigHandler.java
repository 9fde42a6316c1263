/*
 * Checks whether the installed app is older than a version string published in Firebase Remote
 * Config, but only while a shared-preferences flag marks the config as stale. checkAppVersion
 * reads that flag, fetchConfig starts fetchAndActivate with this object as the completion
 * callback, and onComplete compares the local version name with the remote one. An older install
 * triggers the listener's update dialog and keeps the flag set, so the check repeats on later
 * calls. An equal or newer install clears the flag. The listener must be set before a fetch
 * completes, because onComplete calls it directly.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.regex.Pattern;

import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;

public class RemoteConfigHandler implements OnCompleteListener<Boolean> {

    private static final String TAG = RemoteConfigHandler.class.getSimpleName();
    private static final String APP_VERSION_CONFIG_KEY = "android_app_version";
    /**
     * Preference key read with a default of false, so nothing is fetched until some caller stores
     * true under it.
     */
    public static final String CONFIG_STALE = "CONFIG_STALE";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SharedPreferences mSharedPreferences;
    private FirebaseRemoteConfigSettings mFirebaseRemoteConfigSettings;
    private Context mContext;
    private OnConfigCompleteListener mListener;

    public RemoteConfigHandler(Context context) {
        mContext = context;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void setOnCompleteListener(OnConfigCompleteListener listener) {
        mListener = listener;
    }

    public void checkAppVersion() {
        // Only fetch data from FirebaseRemoteConfig when the config is marked as stale.
        boolean needToFetchConfig = mSharedPreferences.getBoolean(CONFIG_STALE, false);
        if (needToFetchConfig) {
            fetchConfig();
        }
    }

    private void fetchConfig() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "RemoteConfig fetch success.");
            try {
                String currentVersion = FCMUtil.getVersionName(mContext);
                String updateVersion = mFirebaseRemoteConfig.getString(APP_VERSION_CONFIG_KEY);
                // A result of -1 means the remote version is higher. For example, local "1.2"
                // against remote "1.3" stops at the second part because 2 < 3.
                if (compareVersionString(currentVersion, updateVersion) == -1) {
                    // Need to update to the newest version
                    mListener.showUpdateDialog();
                    // Reset remoteConfig instance.
                    mFirebaseRemoteConfig.reset();
                    return;
                }
                // Don't need to update to the newest version
                mSharedPreferences.edit().putBoolean(CONFIG_STALE, false).apply();
                // Reset remoteConfig instance.
                mFirebaseRemoteConfig.reset();
            } catch (Exception e) {
                // Non-numeric parts make Integer.parseInt throw and land here. For example, an
                // empty remote value splits into one empty part. The stale flag is then left as it
                // was.
                Log.d(TAG, "Compare version failed. Exception: " + e.getMessage());
            }

        } else {
            Log.d(TAG, "RemoteConfig fetch failed.");
        }
    }

    /**
     * return -1 if current version < compare version,
     * return 0 if current version == compare version,
     * return 1 if current version > compare version
     */
    private int compareVersionString(String currentVersion, String compareVersion) {
        String[] curVersion = currentVersion.split(Pattern.quote("."));
        String[] comVersion = compareVersion.split(Pattern.quote("."));
        int result = 0;
        // Walks the local parts, and the first unequal part decides the result. If the local
        // version has more parts and all shared parts match, it counts as higher, so "1.2.1"
        // against "1.2" gives 1.
        for (int index = 0; index < curVersion.length; index++) {
            if (index >= comVersion.length) {
                result = 1;
                break;
            }

            int curVersionNumber = Integer.parseInt(curVersion[index]);
            int comVersionNumber = Integer.parseInt(comVersion[index]);
            if (curVersionNumber > comVersionNumber) {
                result = 1;
                break;

            } else if (curVersionNumber < comVersionNumber) {
                result = -1;
                break;
            }
        }
        // Lengths can differ here only when the local version is shorter, so "1.2" against either
        // "1.2.0" or "1.2.1" gives -1.
        if (result ==0 && curVersion.length != comVersion.length)
            result = -1;
        return result;

    }

    public interface OnConfigCompleteListener {
        void showUpdateDialog();
    }
}
