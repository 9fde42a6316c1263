/*
 * Keeps the device's Firebase Cloud Messaging token in a private preference file, together with
 * the app version code and a changed flag, and reports it to the server through
 * WeatherAPI.registerUserAPI. init asks Firebase for the token and hands it to onNewToken.
 * onNewToken then either sends a new token through Utils.registerNewToken, which stores it only
 * after the server answers, or stores it at once with storeRegistrationId. The static handler must
 * be set before checkPlayServices can show its error dialog.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegisterUserDto;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

public class FCMUtil {

    private static final String TAG = "FCMUtil";

    // === Constants
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Every read and write of the token, version code and changed flag goes through this one file
     * name, so renaming it orphans the stored token.
     */
    private static final String FCM_PREFERENCES_NAME = "gcm_preferences";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Once storeRegistrationId sets this true, it stays true until setRegistrationIdChanged writes
     * another value.
     */
    private static final String ID_CHANGED = "id_changed";

    /**
     * When this is null, checkPlayServices still returns false on an error but shows no dialog.
     */
    private static Handler handler;

    public static void setHandler(Handler handler) {
        FCMUtil.handler = handler;
    }

    public static void init(final Context context) {

        if (context == null) {
            return;
        }

        // The token arrives asynchronously, so onNewToken runs in the listener after init has
        // returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed request is only logged, and no stored value changes.
                        if (!task.isSuccessful()) {
                             Log.d(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult();
                        onNewToken(context, token);
                    }
                });
    }

    /**
     * Returns true only when Play Services reports SUCCESS; a null or finishing activity returns
     * false before any check.
     */
    public static boolean checkPlayServices(final Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return false;
        }

        Context context = activity.getApplicationContext();
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Only user-resolvable errors get a dialog, posted through the handler with request
            // code 9000 so the activity can match the result.
            if(googleApiAvailability.isUserResolvableError(resultCode)) {
                if(handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            googleApiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        }
                    });
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the FCM permission and, if granted, registers the app in the background.
     *
     * @param context application's context.
     */
    public static void checkRegistrationId(Context context) {
        checkRegistrationId(context, true);
    }

    /**
     * Passing false for checkExist skips the permission test, and any exception is logged rather
     * than rethrown.
     */
    public static void checkRegistrationId(Context context, boolean checkExist) {
        try {
            if(checkExist && !CommonUtilities.hasGcmPermission(context)) {
                return;
            }
            registerInBackground(context);
        } catch (Exception ex) {
            Log.e(TAG, "exception : " + ex.toString());
        }
    }

    /**
     * Gets the current registration ID for application on FCM service.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getFCMPreferences(context);
        // An empty string, not null, marks "nothing stored", which is why callers test the length.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String regId) {

        // The comparison must happen before the write: stored "A" and new "B" set the flag, while
        // storing "A" again leaves any earlier flag value as it is.
        boolean isChangeId = !regId.equals(getRegistrationId(context));
        final SharedPreferences prefs = getFCMPreferences(context);

        // getAppVersion throws a RuntimeException if the package can't be found, so the token
        // would not be stored.
        int appVersion = getAppVersion(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        if(isChangeId) {
            editor.putBoolean(ID_CHANGED, true);
        }
        // commit writes synchronously, so a getRegistrationId call right after sees the new value.
        editor.commit();
    }

    public static void callRegisterUserAPI(final Context context, final APIResultListener listener) {

        final String regId = getRegistrationId(context);

        // With no stored token, no request is made and the listener is never called.
        if (regId != null && regId.length() > 0) {
            WeatherAPI.registerUserAPI(context, new Callback() {

                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    if (listener != null) {
                        listener.onError(5, -1, e != null ? e.getMessage() : "", S3Manager.getFailureReason(context));
                    }
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (response.isSuccessful()) {
                        // The body can be read only once, so the same string is both parsed for
                        // user_id and passed to the listener.
                        String responseStr = response.body().string();

                        ApiResponseRegisterUserDto obj = new Gson().fromJson(responseStr, ApiResponseRegisterUserDto.class);
                        PreferenceUtils.setUserId(context, obj.data.user_id);

                        if (listener != null) {
                            listener.onResult(5, -1, responseStr);
                        }
                    } else {
                        // On a non-success status the listener gets the HTTP status message and
                        // the code 99.
                        response.close();
                        if (listener != null) {
                            listener.onError(5, -1, response.message(), 99);
                        }
                    }
                }

            }, regId);
        }
    }

    public static boolean isRegistrationIdChanged(Context context) {
        final SharedPreferences prefs = getFCMPreferences(context);
        return prefs.getBoolean(ID_CHANGED, false);
    }

    public static void setRegistrationIdChanged(Context context, boolean value) {
        final SharedPreferences prefs = getFCMPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ID_CHANGED, value);
        editor.commit();
    }

    public static void onNewToken(Context context, String token) {
        // The flag written here is replaced below by whether the token differs from the stored
        // one; the topic subscription is requested on every call.
        setRegistrationIdChanged(context, true);
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_REMOTECONFIG");
        try {
            final String regId = getRegistrationId(context);
            setRegistrationIdChanged(context, !token.equals(regId));

            // Stored "A", token "B" and user id 3 send the token to the server, and it is stored
            // only after a response; the same token or a negative user id stores it straight away.
            if (!token.equals(regId) && PreferenceUtils.getUserId(context) >= 0) {
                FCMUtil.Utils.registerNewToken(context, token);
            } else {
                storeRegistrationId(context, token);
            }
        } catch(Exception e) {}
    }

    /**
     * Returns an empty string if the package info can't be found.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getFCMPreferences(Context context) {
        return context.getSharedPreferences(FCM_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void registerInBackground(final Context context) {
    }

    static class Utils {

        /**
         * Volatile because the callbacks clear it on the OkHttp thread, outside the lock.
         */
        private static volatile boolean isRunningAPI = false;

        private static final Object syncApi = new Object();

        public static void registerNewToken(final Context context, final String token) {
            // The test and the set share the lock, so only one request runs at a time; a call made
            // while one is running returns and its token is not sent.
            synchronized(syncApi) {
                if(isRunningAPI) {
                    return;
                }
                isRunningAPI = true;

                WeatherAPI.registerUserAPI(context, new Callback() {

                    @Override
                    public void onFailure(Call call, java.io.IOException e) {
                        // Failure clears the flag without storing the token, so a later onNewToken
                        // with the same token still sees a difference and tries again.
                        isRunningAPI = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // Any response, successful or not, leads to the token being stored and the
                        // flag cleared.
                        response.close();
                        FCMUtil.storeRegistrationId(context, token);
                        isRunningAPI = false;
                    }

                }, token);
            }
        }
    }
}
