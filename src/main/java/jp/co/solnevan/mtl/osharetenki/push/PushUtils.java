/*
 * Schedules and delivers this app's local weather notifications, and keeps the server-side alarm
 * registration in step with them. Three broadcast receivers do the delivery. The daily receiver
 * fires at the stored timer time. Two condition receivers, armed for 19:00 and 21:00, push only
 * when tomorrow's temperature or weather code meets a test. Each receiver downloads weather JSON,
 * builds a message map and hands it to FCMService.pushMessageReceived, then re-arms its own alarm.
 * A separate path calls the alarm API through OkHttp callbacks. On failure it schedules a one-hour
 * retry reminder. On success it records the registered state and shows a one-time toast through
 * the stored Handler.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Static helper that holds process-wide state: the two condition receivers and the Handler used to
 * post toasts to the UI thread.
 */
public class PushUtils {

    /**
     * Action set on the retry reminder intent built in setReminderAlarm, which is sent to
     * RegistrationReminder.
     */
    public static final String PUSH_RETRY_REGISTER = "jp.co.solnevan.mtl.osharetenki.PUSH_RETRY_REGISTER";


    /**
     * Non-null once registerPush has created, armed and registered this receiver, so later
     * registerPush calls in the same process skip it.
     */
    private static Push1900Receiver s1900Receiver;
    private static Push2100Receiver s2100Receiver;
    /**
     * Must be set through setHandler before a toast can appear, because showFirstToastNotifSet
     * does nothing while this is null.
     */
    private static Handler handler;
    private static RecruitWeatherFragment weatherFragment;

    public static void setHandler(Handler handler) {
        PushUtils.handler = handler;
    }

    public static void setWeatherFragment(RecruitWeatherFragment fragment) {
        PushUtils.weatherFragment = fragment;
    }

    /**
     * Shared flow for the condition pushes: re-arm the alarm, fetch weather for the first saved
     * area, then let the subclass decide whether a message is sent.
     */
    public static abstract class ConditionPushReceiver extends BroadcastReceiver {

        /**
         * Re-arming is delayed by 60 seconds so the current minute is already past the target.
         * setAlarm with today=true then rolls to the next day. For example, a 21:00 alarm re-armed
         * at 21:01 sees 2101 > 2100 and is scheduled for tomorrow.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {

            // 1分後に次回のアラームを設定し直す
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            }, 60000);

            // Only the first saved area is used. With no saved areas nothing is fetched, but the
            // re-arm above is still queued.
            List<AreaData> areaList = Store.loadAreaList(context);
            if (areaList == null || areaList.size() == 0) {
                return;
            }
            // The request is asynchronous, so onReceive returns before the weather arrives. A
            // result other than 1 or a null body ends the callback silently.
            JSONLoader.getWeatherData(context, areaList.get(0).area_code, -1,
                    new APIResultListener() {
                        @Override
                        public void onResult(int result, int requestCode, String rawJSON) {
                            android.util.Log.d("Push1900Receiver", "onResult rawJSON:" + rawJSON);
                            if ( result != 1) {
                                return;
                            }
                            if (rawJSON == null) {
                                return;
                            }

                            Gson gson = new Gson();
                            ApiResponseTenkiDto responseDto = gson.fromJson(rawJSON, ApiResponseTenkiDto.class);
                            // The parsed DTO must contain the area name before JSONParser builds
                            // WeatherData from the same raw JSON. Otherwise no push is made.
                            if ( responseDto != null && responseDto.data != null && responseDto.data.weather != null
                                    && responseDto.data.weather.area != null && responseDto.data.weather.area.name != null) {

                                WeatherData weatherData = JSONParser
                                        .getWeatherDataFromAPI(context, rawJSON);
                                // A null message from the subclass means the condition was not
                                // met, so neither the analytics event nor the notification is
                                // sent.
                                String message = getMessageByCondition(context, weatherData);

                                if (message != null) {
                                    FirebaseAnalyticsAccessor.sendEvent("push", getFaParams());
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("message", message);
                                    // The map carries only the message text, with an empty string
                                    // as the sender argument.
                                    FCMService.pushMessageReceived(context
                                            , "", map, null);
                                }
                            }
                        }

                        @Override
                        public void onError(int requestCode, int resultCode,
                                                String message, int errorCode) {

                        }
                    }
            );
        }

        /**
         * Each subclass arms its own alarm here, with its own time and request code.
         */
        public abstract void init(Context context);

        /**
         * Returns the notification text, or null to suppress the push.
         */
        public abstract String getMessageByCondition(Context context, WeatherData weatherData);

        /**
         * Bundle sent with the analytics "push" event, which distinguishes the condition type.
         */
        public abstract Bundle getFaParams();
    }

    /**
     * Evening condition push: fires at 21:00 and warns about an umbrella when tomorrow's weather
     * code is in the list below.
     */
    public static class Push2100Receiver extends ConditionPushReceiver {

        /**
         * Fixed set of weather-code strings that count as rainy. Matching is an exact string
         * comparison against tomorrow_weather_code.
         */
        private static final List<String> RAIN_WEATHER_CODES = new ArrayList<String>(){
            {
                add("103");
                add("104");
                add("113");
                add("114");
                add("153");
                add("154");
                add("163");
                add("164");
                add("203");
                add("204");
                add("213");
                add("214");
                add("253");
                add("254");
                add("263");
                add("264");
                add("300");
                add("301");
                add("302");
                add("304");
                add("314");
                add("351");
                add("352");
                add("354");
                add("364");
                add("400");
                add("401");
                add("402");
                add("403");
                add("413");
                add("451");
                add("452");
                add("453");
                add("463");
            }
        };

        @Override
        public void init(Context context) {
            // Request code -800 keeps this PendingIntent apart from the -700, -600 and -100
            // alarms, so updating or cancelling one does not touch the others.
            PushUtils.setAlarm(context,
                    new TimerData(false, null, 127, 0, 21, 0), Push2100Receiver.class, -800); // 21:00
        }

        @Override
        public String getMessageByCondition(Context context, WeatherData weatherData) {
            // ArrayList.contains compares with equals, so a code that differs only in formatting,
            // such as a leading space, does not match. A null code never matches.
            if (RAIN_WEATHER_CODES.contains(weatherData.tomorrow_weather_code)) {
                return "明日は" + weatherData.tomorrow_weather_name + "の予報です。傘を忘れずにでかけましょう！";
            }
            return null;
        }

        @Override
        public Bundle getFaParams() {
            Bundle bundle = new Bundle();
            bundle.putString("type", "rainy");
            return bundle;
        }
    }


    /**
     * Early-evening condition push: fires at 19:00 and warns when tomorrow is much warmer or
     * colder than today.
     */
    public static class Push1900Receiver extends ConditionPushReceiver {

        @Override
        public void init(Context context) {
            PushUtils.setAlarm(context,
                    new TimerData(false, null, 127, 0, 19, 0), Push1900Receiver.class, -700); // 19:00
        }

        @Override
        public String getMessageByCondition(Context context, WeatherData weatherData) {
            // The threshold is 5 degrees in Celsius and 9 in Fahrenheit, matching the unit the
            // user has selected.
            int maxDiffTemperature = 5;
            String unit = "°C";
            if (!CommonUtilities.isCelsius(context)) {
                maxDiffTemperature = 9;
                unit = "°F";
            }

            // Both highs must parse as integers, because Integer.valueOf throws on other text. The
            // test is strict: today_high 20 and tomorrow_high 26 gives 6 > 5 and a warmer message,
            // while a difference of exactly 5 sends nothing. Warmer is checked first, so it wins
            // if both tests would pass.
            if (maxDiffTemperature < (Integer.valueOf(weatherData.tomorrow_high) - Integer.valueOf(weatherData.today_high))) {
                return "明日は今日より気温が" + maxDiffTemperature + unit + "以上高い予報です。";
            } else if (maxDiffTemperature < (Integer.valueOf(weatherData.today_low) - Integer.valueOf(weatherData.tomorrow_low))) {
                return "明日は今日より気温が" + maxDiffTemperature + unit + "以上低い予報です。";
            }
            return null;
        }

        @Override
        public Bundle getFaParams() {
            Bundle bundle = new Bundle();
            bundle.putString("type", "temperature");
            return bundle;
        }
    }

    /**
     * Daily notification at the user's chosen time, using the area stored in the saved TimerData
     * rather than the area list.
     */
    public static class LocalPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            android.util.Log.d("LocalPushReceiver", "onReceive intent:" + intent);
            // Without a saved timer the receiver neither fetches nor re-arms.
            final TimerData data = Store.loadTimer(context);
            if (data == null) {
                return;
            }
            // The callback holds the message helpers as well. They read the device clock when the
            // response arrives, not when the alarm fired.
            JSONLoader.getWeatherData(context, data.area_data.area_code, -1,
                    new APIResultListener() {
                        @Override
                        public void onResult(int result, int requestCode, String rawJSON) {
                            android.util.Log.d("LocalPushReceiver", "onResult rawJSON:" + rawJSON);
                            if ( result != 1) {
                                return;
                            }
                            if (rawJSON == null) {
                                return;
                            }

                            Gson gson = new Gson();
                            ApiResponseTenkiDto responseDto = gson.fromJson(rawJSON, ApiResponseTenkiDto.class);
                            if ( responseDto != null && responseDto.data != null && responseDto.data.weather != null
                                    && responseDto.data.weather.area != null && responseDto.data.weather.area.name != null) {

                                WeatherData weatherData = JSONParser
                                        .getWeatherDataFromAPI(context, rawJSON);

                                HashMap<String, String> map = new HashMap<>();
                                long now = System.currentTimeMillis();
                                Bundle params = new Bundle();
                                params.putString("type", "daily");
                                FirebaseAnalyticsAccessor.sendEvent("push", params);
                                // The time of day picks the forecast: before 18:00 today's values
                                // are sent, from 18:00 on tomorrow's.
                                if (isUseToday(now)) {
                                    // Warnings are only added for today's forecast, so the
                                    // tomorrow map has no "warn" key.
                                    String warning = buildWarnings(weatherData.today_warn);

                                    map.put("message", buildMessage(weatherData));
                                    map.put("metscode", weatherData.getCode());
                                    map.put("area_name", weatherData.area_name);
                                    map.put("date", weatherData.today_date);
                                    map.put("weather_code", weatherData.today_weather_code);
                                    map.put("high", weatherData.today_high);
                                    map.put("high_f", weatherData.today_high);
                                    map.put("low", weatherData.today_low);
                                    map.put("low_f", weatherData.today_low);
                                    map.put("rainprob", weatherData.today_rainprob);
                                    map.put("comment", weatherData.today_comment);
                                    map.put("warn", warning);
                                } else {
                                    // Same keys as the today branch except "warn", filled from the
                                    // tomorrow_* fields.
                                    map.put("message", buildMessage(weatherData));
                                    map.put("metscode", weatherData.getCode());
                                    map.put("area_name", weatherData.area_name);
                                    map.put("date", weatherData.tomorrow_date);
                                    map.put("weather_code", weatherData.tomorrow_weather_code);
                                    map.put("high", weatherData.tomorrow_high);
                                    map.put("high_f", weatherData.tomorrow_high);
                                    map.put("low", weatherData.tomorrow_low);
                                    map.put("low_f", weatherData.tomorrow_low);
                                    map.put("rainprob", weatherData.tomorrow_rainprob);
                                    map.put("comment", weatherData.tomorrow_comment);
                                }

                                // The analytics "daily" event above is sent before this call,
                                // whichever branch was taken.
                                FCMService.pushMessageReceived(context, "", map, null);

                            }
                        }

                        @Override
                        public void onError(int requestCode, int resultCode,
                                                String message, int errorCode) {
                            android.util.Log.d("LocalPushReceiver", "onError error:" + message);
                        }

                        // Compares the local hour and minute as HHMM. For example, 17:59 gives
                        // 1759 and returns true, while 18:00 gives 1800 and returns false.
                        boolean isUseToday(long now) {
                            Calendar res = Calendar.getInstance();
                            res.setTimeInMillis(now);
                            int time = res.get(Calendar.HOUR_OF_DAY) * 100 + res.get(Calendar.MINUTE);
                            if (time < 1800) {
                                return true;
                            }
                            return false;
                        }

                        // Joins the warnings with commas and brackets the result, so ["a","b"]
                        // becomes "[a,b]". A null or empty list gives "".
                        String buildWarnings(List<String> warnings) {
                            String res = "";
                            if (warnings != null) {
                                for (int i=0;i<warnings.size();i++) {
                                    if (i > 0) {
                                        res += ",";
                                    }
                                    res += warnings.get(i);
                                }
                                if (res.length() > 0) {
                                    res = "[" + res + "]";
                                }
                            }
                            return res;
                        }

                        String buildMessage(WeatherData weatherData) {
                            long now = System.currentTimeMillis();
                            if (isUseToday(now)) {
                                // Positional arguments put the area name (2) before the date (1)
                                // in the title. The rest are weather name, high/low and rain
                                // probability, and %% prints a literal percent sign.
                                return String.format("おしゃれ天気（%2$s,%1$s）\n" + "%3$s %4$s/%5$s 降水確率%6$s%%",
                                        weatherData.today_date,
                                        weatherData.area_name,
                                        weatherData.today_weather_name,
                                        weatherData.today_high,
                                        weatherData.today_low,
                                        weatherData.today_rainprob);
                            } else {
                                return String.format("おしゃれ天気（%2$s,%1$s）\n" + "%3$s %4$s/%5$s 降水確率%6$s%%",
                                        weatherData.tomorrow_date,
                                        weatherData.area_name,
                                        weatherData.tomorrow_weather_name,
                                        weatherData.tomorrow_high,
                                        weatherData.tomorrow_low,
                                        weatherData.tomorrow_rainprob);
                            }
                        }
                    }
            );
            // Runs straight after the request starts, without waiting for the response.
            // today=false makes an alarm firing at its own minute schedule tomorrow. Through
            // setPushTimer it also resets the stored registered flag to false.
            PushUtils.setPushTimer(context, data, false);
        }
    }

    /**
     * 保存済みのタイマー情報を読み込み、プッシュのアラームと条件プッシュのレシーバーを設定する。
     *
     * @param context
     */
    public static void registerPush(Context context) {

        // With no saved area there is nothing to default the timer to, so nothing is registered or
        // armed.
        List<AreaData> areaList = Store.loadAreaList(context);
        if (areaList == null || areaList.size() == 0) {
            return;
        }

        TimerData timer = Store.loadTimer(context);
        // When there is no usable saved timer, one is built from the first saved area, with push
        // enabled and the 7, 0 time arguments.
        if (timer == null || timer.area_data.area_code == null
                || timer.area_data.area_code.length() == 0) {
            timer = new TimerData(true, areaList.get(0),
                    127, 0, 7, 0);
        }
        // The timer is always saved back, so a default timer built above becomes the stored one.
        Store.saveTimer(context, timer);
        // today=false: when registerPush runs in the alarm's own minute, the daily alarm moves to
        // tomorrow instead of firing at once.
        setPushTimer(context, timer, false);

        IntentFilter intentFilter = new IntentFilter();
        // The static field keeps init and registerReceiver to once per process for each condition
        // receiver. The registration uses an empty IntentFilter, and delivery comes from the
        // explicit-class alarm intents set up in init.
        if ( s1900Receiver == null ) {
            s1900Receiver = new Push1900Receiver();
            s1900Receiver.init(context);
            context.registerReceiver(s1900Receiver, intentFilter);
        }
        if ( s2100Receiver == null ) {
            s2100Receiver = new Push2100Receiver();
            s2100Receiver.init(context);
            context.registerReceiver(s2100Receiver, intentFilter);
        }

        // The toast path is only tried on first launch. Elsewhere it is reached through a
        // successful API call or retryPushRegister.
        if (!Store.isFirstLaunch(context)) {
            return;
        }

        showFirstToastNotifSet(context);
    }


    /**
     * Overload used by the condition receivers. today=true means a target minute equal to the
     * current minute is still scheduled for today.
     */
    private final static void setAlarm(Context context, TimerData timerData, Class receiverClass, int requestCode) {
        setAlarm(context, timerData, receiverClass, requestCode, true);
    }

    /**
     * Computes the target in the timezone of the stored server time, then turns it into a
     * device-clock trigger by adding the difference to System.currentTimeMillis().
     */
    private final static void setAlarm(Context context, TimerData timerData, Class receiverClass,
            int requestCode, boolean today) {

        Calendar now = Calendar.getInstance();
        // The Calendar starts at the stored server time, not the device clock, so the day rollover
        // and the hour/minute test follow that clock.
        long serverTime = PreferenceUtils.getServerTime(context);
        now.setTimeInMillis(serverTime);
        // Times are compared as HHMM integers. For example, 20:30 becomes 2030 and a 21:00 target
        // becomes 2100.
        int currentTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int targetTime = timerData.hour * 100 + timerData.minute;
        // today=true rolls to tomorrow only when the current time is past the target. today=false
        // also rolls when it is the same minute.
        if (today) {
            if (currentTime > targetTime) {
                now.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            if (currentTime >= targetTime) {
                now.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // Seconds are set to 1, or to 2 when the base second is 59. For example, a base of
        // 12:00:10 with target 21:00 gives 21:00:01.
        int seconds = now.get(Calendar.SECOND);
        int secondsAdd = 1;
        if (seconds < 59) {
            secondsAdd = 0;
        }

        now.set(Calendar.HOUR_OF_DAY, timerData.hour);
        now.set(Calendar.MINUTE, timerData.minute);
        now.set(Calendar.SECOND, secondsAdd + 1);
        now.set(Calendar.MILLISECOND, 0);

        // サーバ時刻との差分を端末時刻に反映する
        long systemTime = System.currentTimeMillis();
        // Worked example: the stored server time is 20:30:10 and the target is 21:00:01, a gap of
        // 29m51s, so the alarm fires 29m51s after the current device time.
        long triggerAtMillis = systemTime + (now.getTimeInMillis() - serverTime);
        Intent intent = new Intent(context, receiverClass);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The flags and request code must match cancelAlarm and earlier setAlarm calls.
        // FLAG_UPDATE_CURRENT then reuses the same PendingIntent, so re-arming replaces the old
        // alarm rather than adding one. FLAG_IMMUTABLE is only used from API 23 (M), where it
        // exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, intent, flag);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The AlarmManager mode is chosen inside CommonUtilities.setAlarm.
        CommonUtilities.setAlarm(context, am, triggerAtMillis, pendingIntent);

        android.util.Log.d("PushUtils.setAlarm", now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH)+1) + "/" + now.get(Calendar.DAY_OF_MONTH)
                + " " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND)
                + " にプッシュを設定しました");
    }

    /**
     * Builds a PendingIntent matching the one setAlarm created (same receiver class, request code
     * and flags) so AlarmManager.cancel removes that alarm.
     */
    private final static void cancelAlarm(Context context, Class receiverClass, int requestCode) {
        Intent intent = new Intent(context, receiverClass);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, intent, flag);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null && am != null) {
            am.cancel(pendingIntent);
        }
    }

    /**
     * Uses today=true, so a time equal to the current minute is scheduled for today.
     */
    public final static boolean setPushTimer(Context context, TimerData timerData) {
        return setPushTimer(context, timerData, true);
    }

    /**
     * Only re-arms or cancels the local daily alarm. The server registration itself is made later
     * through forcePushRegister and register.
     */
    public final static boolean setPushTimer(Context context, TimerData timerData, boolean today) {

        // いったんダメにして、サーバAPIコール後に更新する
        Store.saveTimerRegistered(context, false);

        // request code -600 is shared with cancelAlarm below, so turning push off removes exactly
        // the alarm this branch set.
        if (timerData.push_flg) {
            setAlarm(context,
                    timerData, LocalPushReceiver.class, -600, today);
        } else {
            // オフにする
            cancelAlarm(context,
                    LocalPushReceiver.class, -600);
        }

        // Always returns true. The stored registered flag is the state callers can check.
        return true;
    }

    /**
     * Called when a registration retry is due: when already registered it only tries the toast,
     * otherwise it calls the server again with retry=true, so another failure schedules a further
     * reminder.
     */
    public final static void retryPushRegister(Context context) {
        Boolean timerRegistered = Store.loadTimerRegistered(context);
        if (timerRegistered != null && timerRegistered) {
            // 登録できているので、トーストを出す
            showFirstToastNotifSet(context);
        } else {
            // 登録できていないので、再登録する
            forcePushRegister(context, true);

        }
    }

    /**
     * Calls the server only when a timer, its area and an FCM registration ID are all available.
     * Otherwise it returns without scheduling anything.
     */
    public final static void forcePushRegister(Context context, boolean retry) {
        TimerData timerData = Store.loadTimer(context);
        String registrationID = FCMUtil.getRegistrationId(context);
        if (timerData != null && registrationID != null && timerData.area_data != null) {
            // サーバAPIコール
            register(context, retry, registrationID, timerData);
        }
    }

    /**
     * The unregister callback handles its result the same way as the register callback below:
     * error code 0 marks the timer registered, shows the toast and clears the token-changed flag,
     * and any other outcome calls setReminderAlarm with the caller's retry flag.
     */
    private static Callback createUnregisterAlarmAPICallback(final Context context, final boolean retry,
                                                             final TimerData timerData) {
        return new Callback(){//コールバッククラスをインスタンス化
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.body().string() reads and closes the body. The unsuccessful branch
                // closes the response explicitly instead.
                if (response.isSuccessful()) {
                    String responseXMLString = response.body().string();
                    if (responseXMLString != null) {
                        // getErrorCode also returns 0 for server error code 2, so that case is
                        // handled as success here.
                        int errorCode = getErrorCode(responseXMLString);
                        if (errorCode == 0) {
                            // 登録に成功した
                            Store.saveTimerRegistered(context, true);
                            showFirstToastNotifSet(context);
                            FCMUtil.setRegistrationIdChanged(context, false);
                        } else {
                            // 登録に失敗した
                            setReminderAlarm(context, retry);
                        }
                    } else {
                        // 登録に失敗した
                        setReminderAlarm(context, retry);
                    }
                } else {
                    // With retry=false, setReminderAlarm only cancels, so a failure on a non-retry
                    // call leaves no reminder.
                    response.close();
                    // 登録に失敗した
                    setReminderAlarm(context, retry);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 登録に失敗した
                setReminderAlarm(context, retry);
            }
        };
    }

    /**
     * Callback for registerAlarmAPI. It runs on OkHttp's callback thread, which is why the toast
     * it triggers is posted through the Handler.
     */
    private static Callback createRegisterAlarmAPICallback(final Context context, final boolean retry,
                                                           final TimerData timerData) {
        return new Callback(){//コールバッククラスをインスタンス化
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseXMLString = response.body().string();
                    if (responseXMLString != null) {
                        int errorCode = getErrorCode(responseXMLString);
                        if (errorCode == 0) {
                            // 登録に成功した
                            Store.saveTimerRegistered(context, true);
                            showFirstToastNotifSet(context);
                            FCMUtil.setRegistrationIdChanged(context, false);
                        } else {
                            // 登録に失敗した
                            setReminderAlarm(context, retry);
                        }
                    } else {
                        // 登録に失敗した
                        setReminderAlarm(context, retry);
                    }
                } else {
                    response.close();
                    // 登録に失敗した
                    setReminderAlarm(context, retry);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 登録に失敗した
                setReminderAlarm(context, retry);
            }
        };
    }

    /**
     * Shows the "notification set" toast at most once, counting only toasts actually shown. It
     * needs a non-null context, the screen on, the flag unset, a saved timer with an area and a
     * Handler.
     */
    private static void showFirstToastNotifSet(Context context) {
        if (context == null) {
            return;
        }

        if (!CommonUtilities.isScreenOn(context)) {
            return;
        }

        // The flag is written only inside the posted runnable after the toast is shown, so a call
        // blocked by a later check can still show the toast next time.
        if (PreferenceUtils.getBoolean(context, "first_toast_notif_set", false)) {
            return;
        }

        boolean pushFlg = Store.isPushOn(context);

        TimerData timerData = Store.loadTimer(context);
        if (timerData != null && timerData.area_data != null) {
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
            final String message = context.getString(R.string.toast_notif_has_been_set
                    , PushUtils.getPushTimeString(context, pushFlg, timerData, is24HourFormat)
                    , timerData.area_data.area_name);

            // Toast must be created on a Looper thread. Posting through the stored Handler lets
            // the OkHttp callback threads show it.
            if ( handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                        // When notifications are disabled for the app, no toast is shown and the
                        // flag stays false.
                        if (manager.areNotificationsEnabled()) {
                            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                            if (toast.getView() instanceof LinearLayout) {
                                LinearLayout layout = (LinearLayout) toast.getView();
                                if (layout.getChildAt(0) instanceof TextView) {
                                    TextView tv = (TextView) layout.getChildAt(0);
                                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                                }
                            }
                            toast.show();

                            // Setting the flag here keeps later successful registrations from
                            // showing the toast again.
                            PreferenceUtils.putBoolean(context, "first_toast_notif_set", true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Formats the timer time for display, or the "off" label when push is disabled.
     */
    public static String getPushTimeString(Context context, boolean pushFlg, TimerData timerData, boolean is24HourFormat) {
        if (!pushFlg) {
            return context.getString(R.string.label_app_settings_push_setting_off);
        } else {
            if (is24HourFormat) {
                return context.getString(R.string.toast_notif_set_time_format
                        , timerData.hour
                        , timerData.minute);
            } else {
                int time = timerData.hour;
                String amPm = " AM";
                // 12-hour conversion: hour 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
                if (time >= 12) {
                    amPm = " PM";
                }
                time = time % 12;
                if (time == 0) {
                    time = 12;
                }
                return context.getString(R.string.toast_notif_set_time_am_pm_format
                        , time
                        , timerData.minute
                        , amPm);
            }
        }
    }

    /**
     * Sends the timer to the server: unregister when push is off, register with time, days, area
     * and condition when it is on.
     */
    private final static void register(final Context context, final boolean retry,
                                       String registeredID, TimerData timerData) {

        // 文字列を作成する
        String dayOfWeekBit = Integer.toBinaryString(timerData.day_of_week);
        // The binary string is read back as a decimal number and zero-padded to seven digits. For
        // example, day_of_week 5 becomes "101", then the number 101, then "0000101".
        dayOfWeekBit = String.format("%1$07d", Integer.valueOf(dayOfWeekBit));

        // リマインダをクリアする
        setReminderAlarm(context, false);

        // Any pending retry reminder has been cancelled above, so only a failure in this call can
        // schedule a new one.
        if (!timerData.push_flg) {
            // トークンをunregisterする
            WeatherAPI.unregisterAlarmAPI(context, createUnregisterAlarmAPICallback(context, retry, timerData)
                    , registeredID, timerData.area_data.area_code);
        } else {
            // APIを呼んで登録する
            WeatherAPI.registerAlarmAPI(context, createRegisterAlarmAPICallback(context, retry, timerData)
                    , registeredID, String.format("%1$02d%2$02d", timerData.hour, timerData.minute)
                    , dayOfWeekBit, timerData.area_data.area_code, timerData.condition);
        }
    }

    /**
     * Always cancels the pending reminder first. With setFlg true it sets a new reminder one hour
     * from now, so there is at most one under request code -100.
     */
    public final static void setReminderAlarm(Context context, boolean setFlg) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent timer = new Intent(context, RegistrationReminder.class);
        timer.setAction(PUSH_RETRY_REGISTER);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                -100, timer, flag);
        am.cancel(pendingIntent);
        if (setFlg) {
            Calendar nextOneHourLater = Calendar.getInstance();
            nextOneHourLater.add(Calendar.HOUR_OF_DAY, 1);
            // AlarmManager.RTC is a non-wakeup alarm, so when the device is asleep the reminder is
            // delivered on the next wake after the hour.
            am.set(AlarmManager.RTC, nextOneHourLater.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Returns -1 when data.result is -1 and error_code is not 2, or when the body is not JSON or
     * lacks an expected key. Every other case returns 0, which callers treat as success. That
     * includes error code 2.
     */
    private final static int getErrorCode(String responseXMLString) {
        int retObj = 0;
        try {
            JSONObject obj = new JSONObject(responseXMLString);
            JSONObject obj2 = obj.getJSONObject("data");
            int result = obj2.getInt("result");
            if (result == -1) {
                JSONObject errorObj = obj2.getJSONObject("error");
                int errorCode = errorObj.getInt("error_code");
                // 2の場合は無視する
                if (errorCode != 2) {
                    retObj = -1;
                }
            }
        } catch (Exception e) {
            retObj = -1;
        }
        return retObj;
    }
}
