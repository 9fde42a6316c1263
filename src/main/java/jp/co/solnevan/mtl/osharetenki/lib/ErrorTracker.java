/*
 * Sends error, info, launch and notification events to Google Analytics through
 * GoogleTrackerAccesser.trackErrorEventGA, with the event label built as a JSON string. A single
 * shared instance keeps the context, the system services and a device JSON object created once. It
 * also keeps signal and battery readings that outside callers push in through updateNetworkInfo
 * and updateBattery, and those readings appear only in network-error labels built afterwards. The
 * notification check compares the user's timer setting with the latest received-notification
 * record. It reports at most once per day and saves its send time in GA preferences.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.db.dao.DebugDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.DebugDto;
import jp.co.solnevan.mtl.osharetenki.db.dto.UnlockDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.GCMUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GaPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorTracker {

    /**
     * Created lazily by getInstance while holding the syncInstance lock, so concurrent first calls
     * still produce one instance.
     */
    private static ErrorTracker ownInstance;
    private static final Object syncInstance = new Object();

    private static class Category {
        static final String ERROR = "error";
        static final String INFO = "info";
        static final String LAUNCH = "launch";
        static final String NOTIFICATION = "notification";
    }

    private static class Action {
        static final String FAILED_RECEIVE_JSON = "failed_receive";
        static final String MARQUEE_STOP = "marquee_stop";
        static final String UNLOCKED_COORDINATES = "unlocked";
        static final String LAUNCH_OVER_10_SEC = "launch_over_10sec";
        static final String LAUNCH_OVER_20_SEC = "launch_over_20sec";
        static final String LAUNCH_OVER_30_SEC = "launch_over_30sec";
        static final String LAUNCH_OVER_5_SEC = "launch_over_5sec";
        static final String LAUNCH_UNDER_5_SEC = "launch_under_5sec";
        static final String RECEIVED = "received";
        static final String DELAYED_RECEIVED = "delayed_received";
        static final String NOT_RECEIVED = "not_received";
    }

    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    /**
     * These stay 0 until updateNetworkInfo runs. The label builder leaves out values equal to its
     * "unknown" markers: Integer.MAX_VALUE for lte, -120 for evdo and cdma, and 99 for gsm.
     */
    private int lte;
    private int evdo;
    private int cdma;
    private int gsm;

    /**
     * Whatever updateBattery last stored, 0 if it was never called; it is written into the device
     * JSON each time a network-error label is built.
     */
    private int battery;

    private JSONObject device;

    /**
     * The context passed on the first getInstance call is kept for the life of the singleton;
     * later callers' contexts are ignored.
     */
    private ErrorTracker(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        this.device = new JSONObject();
        // A JSONException is swallowed, so the device object may be missing the keys that come
        // after the failing put.
        try {
            this.device.put("name", Build.MODEL);
            this.device.put("maker", Build.MANUFACTURER);
            this.device.put("os", Build.VERSION.RELEASE);
            this.device.put("build", Build.ID);
        } catch (JSONException e) {
        }
    }

    public static ErrorTracker getInstance(Context context) {
        synchronized (syncInstance) {
            if (ownInstance == null) {
                ownInstance = new ErrorTracker(context);
            }
            return ownInstance;
        }
    }

    /**
     * Detail becomes the localized text for the result code followed by the message in
     * parentheses. The generic failed-receive text is left out, so for a code that maps to it with
     * message "timeout" the detail is just "(timeout)".
     */
    public void trackNetworkError(int apiType, String message, int code, List<AreaData> areaList) {
        if (context != null) {
            String api = WeatherAPI.getApiName(apiType);
            String detail = "";
            int errMsg = DialogCollection.getErrorMessageResIdFromResultCode(code);
            if (R.string.popup_common_error_failed_receive_data_text != errMsg) {
                detail = context.getString(errMsg);
            }
            detail += "(" + message + ")";
            String label = getNetworkErrorLabel(api, detail, code, areaList);
            GoogleTrackerAccesser.trackErrorEventGA(context, Category.ERROR, Action.FAILED_RECEIVE_JSON, label, null);
        }
    }

    private String getNetworkErrorLabel(String api, String message, int code, List<AreaData> areaList) {
        // Any JSONException stops the remaining puts, but the keys added so far are still returned
        // as the label.
        JSONObject label = new JSONObject();
        try {
            label.put("user", PreferenceUtils.getUserId(context));
            label.put("push", GCMUtils.getRegistrationId(context));

            JSONObject error = new JSONObject();
            error.put("api", api);
            error.put("message", message);
            error.put("code", code);
            label.put("error", error);

            JSONObject app = new JSONObject();
            app.put("ver", CommonUtilities.getVersionName(context));
            app.put("lang", CommonUtilities.getLanguageParameterValue(context));
            label.put("app", app);

            // The "area" array is added only for a non-empty list and holds each area's area_code
            // in list order.
            if (areaList != null && areaList.size() > 0) {
                JSONArray area = new JSONArray();
                for (AreaData d : areaList) {
                    area.put(d.area_code);
                }
                label.put("area", area);
            }

            if (connectivityManager != null) {
                JSONObject network = new JSONObject();
                network.put("type", getNetworkName());
                // getNetworkType returns -1 when there is no active network, so that case reaches
                // the default branch and the network object carries only "type" ("none").
                switch (getNetworkType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // モバイル接続時のみ電波情報を付与
                        network.put("operator", getOperatorName());
                        if (Integer.MAX_VALUE != lte) {
                            network.put("lte", lte);
                        }
                        if (-120 != evdo) {
                            network.put("evdo", evdo);
                        }
                        if (-120 != cdma) {
                            network.put("cdma", cdma);
                        }
                        if (99 != gsm) {
                            network.put("gsm", gsm);
                        }
                        break;
                    default:
                        break;
                }
                label.put("network", network);
            }

            if (device != null) {
                // This mutates the shared device object, so its "battery" key keeps the latest
                // value across calls.
                device.put("battery", battery);
                label.put("device", device);
            }

            // Uses the server time from preferences, not the device clock; Timestamp.toString
            // gives the yyyy-mm-dd hh:mm:ss.f form in the default time zone.
            label.put("send_at", new Timestamp(PreferenceUtils.getServerTime(context)).toString());

        } catch (JSONException e) {}

        return label.toString();
    }

    /**
     * Returns a ConnectivityManager type constant, or -1 when there is no manager or no active
     * network.
     */
    private int getNetworkType() {
        int networkType = -1;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                networkType = networkInfo.getType();
            }
        }
        return networkType;
    }

    /**
     * Falls back to "none" when there is no active network or its type name is empty.
     */
    private String getNetworkName() {
        String networkName = null;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                networkName = networkInfo.getTypeName();
            }
        }
        if (networkName == null || networkName.length() == 0) {
            networkName = "none";
        }

        return networkName;
    }

    /**
     * Falls back to "none" when there is no telephony service or the SIM operator name is empty.
     */
    private String getOperatorName() {
        String operatorName = null;
        if (telephonyManager != null) {
            operatorName = telephonyManager.getSimOperatorName();
        }
        if (operatorName == null || operatorName.length() == 0) {
            operatorName = "none";
        }

        return operatorName;
    }

    /**
     * gsm, cdma and evdo come from the public getters. getLteDbm is looked up by name among
     * SignalStrength's public methods, and only the first match is invoked. If the method is
     * absent, invoking it throws, or it returns null (the unboxing fails inside the try), lte
     * keeps its previous value.
     */
    public void updateNetworkInfo(SignalStrength signalStrength) {
        gsm = signalStrength.getGsmSignalStrength();
        cdma = signalStrength.getCdmaDbm();
        evdo = signalStrength.getEvdoDbm();

        Method[] methods = SignalStrength.class.getMethods();
        for (Method mth : methods) {
            if (mth.getName().equals("getLteDbm")) {
                try {
                    lte = (Integer) mth.invoke(signalStrength);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    public void updateBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Reports the keys of every unlocked coordinate so they can be compared with the user id.
     */
    public void trackUnlockedCoordinates() {
        if (context != null) {
            String label = getUnlockedLabel();
            GoogleTrackerAccesser.trackErrorEventGA(context, Category.INFO, Action.UNLOCKED_COORDINATES, label, null);
        }
    }

    private String getUnlockedLabel() {
        JSONObject label = new JSONObject();
        try {
            label.put("user", PreferenceUtils.getUserId(context));

            UnlockDao dao = new UnlockDao(context);
            // When extract returns null the "unlocked" key is omitted; an empty list yields an
            // empty array.
            ArrayList<UnlockDto> unlockedList = dao.extract();
            if (unlockedList != null) {
                JSONArray unlocked = new JSONArray();
                for (UnlockDto d : unlockedList) {
                    unlocked.put(d.key);
                }
                label.put("unlocked", unlocked);
            }

            label.put("send_at", new Timestamp(PreferenceUtils.getServerTime(context)).toString());
        } catch (JSONException e) {}

        return label.toString();
    }

    /**
     * Records the measurements a caller collected for a marquee text view, so stalled scrolling
     * can be diagnosed from the label.
     */
    public void trackMarqueeInfo(float textWidth, int width, int pl, int pr, boolean hasWindowFocus, boolean isShown, boolean isEnabled) {
        if (context != null) {
            String label = getMarqueeInfoLabel(textWidth, width, pl, pr, hasWindowFocus, isShown, isEnabled);
            GoogleTrackerAccesser.trackErrorEventGA(context, Category.INFO, Action.MARQUEE_STOP, label, null);
        }
    }

    private String getMarqueeInfoLabel(float textWidth, int width, int pl, int pr, boolean hasWindowFocus, boolean isShown, boolean isEnabled) {
        JSONObject label = new JSONObject();
        try {
            label.put("text_width", textWidth);
            label.put("measure_width", width);
            label.put("padding_left", pl);
            label.put("padding_right", pr);
            label.put("window_focus", hasWindowFocus);
            label.put("on_screen", isShown);
            label.put("enabled", isEnabled);
        } catch (JSONException e) {}
        return label.toString();
    }

    public void trackLaunchLog(long time, String info) {
        if (context != null) {
            String action;
            // Buckets are checked from largest down and each lower bound is inclusive: 12000 ms is
            // ≥10000 but <20000, giving launch_over_10sec, while exactly 5000 ms gives
            // launch_over_5sec.
            if (30 * DateUtils.SECOND_IN_MILLIS <= time) {
                action = Action.LAUNCH_OVER_30_SEC;
            } else if (20 * DateUtils.SECOND_IN_MILLIS <= time) {
                action = Action.LAUNCH_OVER_20_SEC;
            } else if (10 * DateUtils.SECOND_IN_MILLIS <= time) {
                action = Action.LAUNCH_OVER_10_SEC;
            } else if (5 * DateUtils.SECOND_IN_MILLIS <= time) {
                action = Action.LAUNCH_OVER_5_SEC;
            } else {
                action = Action.LAUNCH_UNDER_5_SEC;
            }
            if (action != null) {
                GoogleTrackerAccesser.trackErrorEventGA(context, Category.LAUNCH, action, info, null);
            }
        }
    }

    public void trackReceivedNotificationStatus() {
        if (context != null) {
            // The whole check is wrapped in an Operation handed to SingleLineOperator.leave
            // instead of running inline.
            SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

                @Override
                public void operate() {
                    long now = PreferenceUtils.getServerTime(context);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(now);

                    // 曜日ごとのタイマー設定ビット
                    int today = 0;
                    // Each weekday maps to one bit of the timer's day_of_week mask. A
                    // Monday-to-Friday mask is 32+16+8+4+2 = 62, and 62 & 32 (Monday) is non-zero,
                    // so the check proceeds. On Sunday, 62 & 64 is 0 and nothing is sent.
                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY: today = 64; break;
                        case Calendar.MONDAY: today = 32; break;
                        case Calendar.TUESDAY: today = 16; break;
                        case Calendar.WEDNESDAY: today = 8; break;
                        case Calendar.THURSDAY: today = 4; break;
                        case Calendar.FRIDAY: today = 2; break;
                        case Calendar.SATURDAY: today = 1; break;
                        default: break;
                    }

                    TimerData td = Store.loadTimer(context);
                    if (td != null) {

                        // 0 means no notification report has ever been sent from this install.
                        long timePrevTrack = GaPreferenceUtils.getLong(context, "ga_received_notification", 0L);

                        // Runs only when push is enabled and today's bit is set, and at most once
                        // per day as judged by isToday.
                        if (td.push_flg && (td.day_of_week & today) != 0) {
                            // 当日まだ送信していなければ処理
                            if (0 == timePrevTrack || !isToday(timePrevTrack)) {

                                // Times are encoded as minutes since midnight, so 7:30 gives 450,
                                // and the on-time window is 450 to 455. The difference is in
                                // minutes: set 7:58, received 8:01 gives 481-478 = 3, which is
                                // on time.
                                int settingPushTime = td.hour * 60 + td.minute;
                                DebugDao dao = new DebugDao(context);

                                // The hour and minute of the latest record are read in the default
                                // time zone. The on-time window is inclusive at both ends, and a
                                // delay is sent as the signed minute difference, so a record at
                                // 7:20 against a 7:30 setting sends "-10" as delayed_received.
                                DebugDto dto = dao.extractLatestReceivedNotification();
                                if (dto != null) {
                                    cal.setTimeInMillis(dto.time);
                                    int receivedNotificationTime = 60 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
                                    if (settingPushTime <= receivedNotificationTime && receivedNotificationTime <= settingPushTime + 5) {
                                        GoogleTrackerAccesser.trackErrorEventGA(context, Category.NOTIFICATION, Action.RECEIVED, null, null);
                                    } else {
                                        GoogleTrackerAccesser.trackErrorEventGA(context, Category.NOTIFICATION, Action.DELAYED_RECEIVED, String.valueOf(receivedNotificationTime - settingPushTime), null);
                                    }
                                } else {
                                    // With no record, the label says "first activation" if no
                                    // report was ever sent, otherwise "no network" when offline,
                                    // and otherwise stays null.
                                    String info = null;
                                    if (0 == timePrevTrack) {
                                        info = "first activation";
                                    } else if (!CommonUtilities.isConnected(context)) {
                                        info = "no network";
                                    }
                                    GoogleTrackerAccesser.trackErrorEventGA(context, Category.NOTIFICATION, Action.NOT_RECEIVED, info, null);
                                }
                                // Stored after every branch, so any further calls on the same day
                                // stop at the isToday check.
                                GaPreferenceUtils.putLong(context, "ga_received_notification", now);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds today's bounds by subtracting the time already elapsed since local midnight.
     * Calendar.getInstance(Locale) uses the default time zone, so the offset is the device zone's.
     * At UTC+9 with now at 03:00 UTC, (now + 9h) mod 24h = 12h, so todayBegin is 15:00 UTC of the
     * previous day, which is midnight local. todayEnd is included in the range.
     */
    private boolean isToday(long time) {
        long now = PreferenceUtils.getServerTime(context);
        long offset = Calendar.getInstance(Locale.JAPAN).getTimeZone().getOffset(now);
        long todayBegin = now - (now + offset) % DateUtils.DAY_IN_MILLIS;
        long todayEnd = todayBegin + DateUtils.DAY_IN_MILLIS;
        return todayBegin <= time && time <= todayEnd;
    }

}
