/*
 * Static wrapper over FirebaseAnalytics that gets the instance from a stored Context on each call.
 * Every method does nothing until setContext has been given a non-null Context.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsAccessor {

    public static final String TAG = "FirebaseAnalyticsAccessor";

    /**
     * Public and static, so one reference is shared by all callers and held until it is replaced.
     */
    public static Context mContext;

    private FirebaseAnalyticsAccessor() {

    }

    private static FirebaseAnalytics getInstance() {
        if (mContext == null) {
            return null;
        }
        return FirebaseAnalytics.getInstance(mContext);
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void setUserProperty(String key, String value) {
        FirebaseAnalytics firebaseAnalytics = getInstance();
        if (firebaseAnalytics == null) {
            return;
        }

        // Null is sent as the literal text "null", so a null value and the string "null" are
        // recorded the same way.
        if (value == null) {
            value = "null";
        }

        firebaseAnalytics.setUserProperty(key, value);
    }

    public static void sendScreenView(String screenName, String className) {
        FirebaseAnalytics firebaseAnalytics = getInstance();
        if (firebaseAnalytics == null) {
            return;
        }

        // Logs the library's standard screen view event, with the two names as its screen-name and
        // screen-class parameters.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, className);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = getInstance();
        if (firebaseAnalytics == null) {
            return;
        }

        firebaseAnalytics.logEvent(eventName, bundle);
    }

}
