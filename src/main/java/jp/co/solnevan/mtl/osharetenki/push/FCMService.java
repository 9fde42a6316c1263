/*
 * Receives Firebase Cloud Messaging messages and turns each one into a single system notification.
 * onMessageReceived either records a config-stale flag in the default shared preferences or passes
 * the data payload to pushMessageReceived. That method stops unless a stored timer exists with its
 * push flag set, and builds a tap intent to StartFromNotificationActivity. It then chooses a
 * weather layout, filled by getCustomContentView from the same data map, when weather_code and
 * metscode are both present, and a plain big-text notification otherwise. All notifications use ID
 * 1, so each one replaces the previous one.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.StartFromNotificationActivity;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.InfoData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class FCMService extends FirebaseMessagingService{

    private static final String TAG = "FCMService";

    public static final String FCM_TOPIC = "PUSH_REMOTECONFIG";

    /**
     * Passed to every notify call, so a new notification replaces the one already shown.
     */
    private static final int ID_NOTIFY = 1;

    /**
     * Maps weather-code strings to small-icon drawables. Some codes share a drawable: "104" and
     * "114" both use icon_004. A code missing from the table makes getWeatherNotifyIconId return
     * -1.
     */
    private static final Map<String, Integer> NOTIFY_TENKI_ICON = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("100", R.drawable.notify_tenki_icon_001);
            put("102", R.drawable.notify_tenki_icon_002);
            put("103", R.drawable.notify_tenki_icon_003);
            int icon_004 = R.drawable.notify_tenki_icon_004;
            put("104", icon_004);
            put("113", R.drawable.notify_tenki_icon_005);
            put("114", icon_004);
            put("152", R.drawable.notify_tenki_icon_006);
            put("153", R.drawable.notify_tenki_icon_007);
            int icon_008 = R.drawable.notify_tenki_icon_008;
            put("154", icon_008);
            put("163", R.drawable.notify_tenki_icon_009);
            put("164", icon_008);

            put("200", R.drawable.notify_tenki_icon_010);
            put("201", R.drawable.notify_tenki_icon_011);
            put("203", R.drawable.notify_tenki_icon_012);
            int icon_013 = R.drawable.notify_tenki_icon_013;
            put("204", icon_013);
            put("213", R.drawable.notify_tenki_icon_014);
            put("214", icon_013);
            put("251", R.drawable.notify_tenki_icon_015);
            put("253", R.drawable.notify_tenki_icon_016);
            int icon_017 = R.drawable.notify_tenki_icon_017;
            put("254", icon_017);
            put("263", R.drawable.notify_tenki_icon_018);
            put("264", icon_017);

            put("300", R.drawable.notify_tenki_icon_019);
            put("301", R.drawable.notify_tenki_icon_020);
            put("302", R.drawable.notify_tenki_icon_021);
            int icon_022 = R.drawable.notify_tenki_icon_022;
            put("304", icon_022);
            put("314", icon_022);
            put("351", R.drawable.notify_tenki_icon_023);
            put("352", R.drawable.notify_tenki_icon_024);
            int icon_025 = R.drawable.notify_tenki_icon_025;
            put("354", icon_025);
            put("364", icon_025);

            put("400", R.drawable.notify_tenki_icon_026);
            put("401", R.drawable.notify_tenki_icon_027);
            put("402", R.drawable.notify_tenki_icon_028);
            put("403", R.drawable.notify_tenki_icon_029);
            put("413", R.drawable.notify_tenki_icon_030);
            put("451", R.drawable.notify_tenki_icon_031);
            put("452", R.drawable.notify_tenki_icon_032);
            put("453", R.drawable.notify_tenki_icon_033);
            put("463", R.drawable.notify_tenki_icon_034);
        }
    };

    /**
     * Uses the same keys as NOTIFY_TENKI_ICON, each paired with an illustration drawable.
     */
    private static final Map<String, Integer> NOTIFY_TENKI_ILLUST = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("100", R.drawable.notify_tenki_illust_001);
            put("102", R.drawable.notify_tenki_illust_002);
            put("103", R.drawable.notify_tenki_illust_003);
            int illust_004 = R.drawable.notify_tenki_illust_004;
            put("104", illust_004);
            put("113", R.drawable.notify_tenki_illust_005);
            put("114", illust_004);
            put("152", R.drawable.notify_tenki_illust_006);
            put("153", R.drawable.notify_tenki_illust_007);
            int illust_008 = R.drawable.notify_tenki_illust_008;
            put("154", illust_008);
            put("163", R.drawable.notify_tenki_illust_009);
            put("164", illust_008);

            put("200", R.drawable.notify_tenki_illust_010);
            put("201", R.drawable.notify_tenki_illust_011);
            put("203", R.drawable.notify_tenki_illust_012);
            int illust_013 = R.drawable.notify_tenki_illust_013;
            put("204", illust_013);
            put("213", R.drawable.notify_tenki_illust_014);
            put("214", illust_013);
            put("251", R.drawable.notify_tenki_illust_015);
            put("253", R.drawable.notify_tenki_illust_016);
            int illust_017 = R.drawable.notify_tenki_illust_017;
            put("254", illust_017);
            put("263", R.drawable.notify_tenki_illust_018);
            put("264", illust_017);

            put("300", R.drawable.notify_tenki_illust_019);
            put("301", R.drawable.notify_tenki_illust_020);
            put("302", R.drawable.notify_tenki_illust_021);
            int illust_022 = R.drawable.notify_tenki_illust_022;
            put("304", illust_022);
            put("314", illust_022);
            put("351", R.drawable.notify_tenki_illust_023);
            put("352", R.drawable.notify_tenki_illust_024);
            int illust_025 = R.drawable.notify_tenki_illust_025;
            put("354", illust_025);
            put("364", illust_025);

            put("400", R.drawable.notify_tenki_illust_026);
            put("401", R.drawable.notify_tenki_illust_027);
            put("402", R.drawable.notify_tenki_illust_028);
            put("403", R.drawable.notify_tenki_illust_029);
            put("413", R.drawable.notify_tenki_illust_030);
            put("451", R.drawable.notify_tenki_illust_031);
            put("452", R.drawable.notify_tenki_illust_032);
            put("453", R.drawable.notify_tenki_illust_033);
            put("463", R.drawable.notify_tenki_illust_034);
        }
    };

    /**
     * Month/day pattern used by createDate only when the app language is Japanese.
     */
    private static SimpleDateFormat japaneseDateFormat = new SimpleDateFormat("MM/dd", Locale.JAPAN);

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Hands the new registration token to FCMUtil after the base class has handled it.
        FCMUtil.onNewToken(this, s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // The key's presence alone, whatever its value, sets the flag and ends handling without
        // any notification.
        if (message.getData().containsKey("CONFIG_STALE")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("CONFIG_STALE", true).apply();
            super.onMessageReceived(message);
            return;
        }

        pushMessageReceived(getApplicationContext(), message.getFrom(), message.getData(), message.getNotification());
        super.onMessageReceived(message);
    }

    @SuppressWarnings("rawtypes")
    public static void pushMessageReceived(Context context, String from, Map data, RemoteMessage.Notification notification) {

        String msg          = (String)data.get("message");
        String metscode     = (String)data.get("metscode");
        String area_name    = (String)data.get("area_name");
        String date         = (String)data.get("date");
        String weather_code = (String)data.get("weather_code");
        String high         = (String)data.get("high");
        String high_f       = (String)data.get("high_f");
        String low          = (String)data.get("low");
        String low_f        = (String)data.get("low_f");
        String rainprob     = (String)data.get("rainprob");
        String comment      = (String)data.get("comment");
        String warn         = (String)data.get("warn");
        JSONArray jsonWarn = null;
        // A warn value that is not a valid JSON array leaves jsonWarn null, with the exception
        // swallowed.
        if (null != warn) {
            try {
                jsonWarn = new JSONArray(warn);
            } catch (Exception e) {
            }
        }

        // A notification payload's body replaces the data "message". If that body is null, msg
        // becomes null and the check below ends the method.
        if (notification != null) {
            msg = notification.getBody();
        }
        if (context == null) return;
        TimerData timer = Store.loadTimer(context);
        // Nothing is posted unless a timer is stored with push_flg set.
        if (timer == null || !timer.push_flg) return;
        if (msg == null) return;

        long when = System.currentTimeMillis();
        // When the text parses as info JSON, its body becomes the message and the default title is
        // kept.
        InfoData info = JSONParser.getInfoFromAPI(msg);

        String title = context.getString(R.string.title_notification);
        if (info != null) {
            msg = info.body;
        } else {
            // Splits at the first ')' and keeps it in the title. Example: "Notice) rain later"
            // gives index 6, title "Notice)" and message " rain later" with its leading space.
            // Without a ')' the default title and full text stay.
            int index = msg.indexOf(")");
            if (index >= 0) {
                title = msg.substring(0,index+1);
                msg = msg.substring(index+1);
            }
        }

        Intent intent = new Intent(context, StartFromNotificationActivity.class);
        intent.setAction("jp.co.solnevan.mtl.osharetenki.NOTIF_CLICK");
        // The area extras are added only when both values are present; otherwise the activity
        // opens without a preselected area.
        if (metscode != null && area_name != null) {
            intent.putExtra("area", new AreaData(metscode, area_name, null));
            intent.putExtra("select_area", true);
        }
        // A fixed request code with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the same pending intent. FLAG_IMMUTABLE is added from API 23.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                -400, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26+ the channel ID here must match the channel created below before notify.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new Notification.Builder(context, "osharetenki.alarm") : new Notification.Builder(context);
        builder.setWhen(when)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[] {100, 100, 200, 500});

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        boolean showNotification = true;
        // The weather layout is used only when both weather_code and metscode are present;
        // otherwise the plain text branch runs.
        if (weather_code != null && metscode != null) {
            // 登録済みの地点の天気情報のみ通知する
            TimerData timerData = Store.loadTimer(context);
            // The weather notification is built but not posted when its metscode differs from the
            // stored timer's area code.
            showNotification = timerData != null && metscode.equals(timerData.area_data.area_code);

            // Unit setting 0 selects Celsius fields; any other value selects the Fahrenheit
            // fields. Example: high "25", low "18", rainprob "30" in Japan give ticker "25°C/18°C
            // 30%"; outside Japan the last part becomes "30mm". A missing field appears as the
            // text "null".
            boolean celsius = (PreferenceUtils.getUnitTemp(context) == 0);
            String pop_up_high = celsius ? high + "\u00b0C" : high_f + "\u00b0F";
            String pop_up_low = celsius ? low + "\u00b0C" : low_f + "\u00b0F";
            String pop_up_rainprob = CommonUtilities.isJapan(metscode) ? rainprob + "%" : rainprob + "mm";
            String ticker = pop_up_high + "/" + pop_up_low + " " + pop_up_rainprob;

            // From API 31 a decorated style with separate expanded and collapsed layouts is used;
            // from 24 to 30 a single custom view; below 24 the older setContent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setColor(ContextCompat.getColor(context, R.color.notification_red));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Notification.DecoratedCustomViewStyle style = new Notification.DecoratedCustomViewStyle();
                    builder.setStyle(style);
                    builder.setCustomBigContentView(getCustomContentView(context, R.layout.notify_weather_open, data));
                    builder.setCustomContentView(getCustomContentView(context, R.layout.notify_weather_close, data));
                } else {
                    builder.setCustomContentView(getCustomContentView(context, R.layout.notify_weather, data));
                }
            } else {
                builder.setContent(getCustomContentView(context, R.layout.notify_weather, data));
            }
            int iconId = getWeatherNotifyIconId(weather_code);
            // Codes missing from the icon table fall back to the launcher icon.
            builder.setSmallIcon(iconId != -1 ? iconId : R.drawable.ic_launcher);
            builder.setTicker(ticker);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg);

            builder.setColor(ContextCompat.getColor(context, R.color.notification_red));

            // Big text style lets the full message show when the notification is expanded.
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(msg);
            builder.setStyle(style);

            // A non-weather push also stores the timer-registered flag as false.
            Store.saveTimerRegistered(context, false);
        }

        if (showNotification) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every post; it must exist on API 26+ before notify, or
                // the notification is not shown.
                manager.createNotificationChannel(new NotificationChannel("osharetenki.alarm",
                        "\u304a\u3057\u3083\u308c\u5929\u6c17\u30a2\u30e9\u30fc\u30e0",
                        NotificationManager.IMPORTANCE_HIGH));
                manager.notify(ID_NOTIFY, builder.build());
            } else {
                manager.notify(ID_NOTIFY, builder.build());
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public static RemoteViews getCustomContentView(Context context, int v_id, Map data) {
        // The time shown is when the view is built, not a time taken from the message.
        long when = System.currentTimeMillis();

        String metscode     = (String)data.get("metscode");
        String area_name    = (String)data.get("area_name");
        String date         = (String)data.get("date");
        String weather_code = (String)data.get("weather_code");
        String high         = (String)data.get("high");
        String high_f       = (String)data.get("high_f");
        String low          = (String)data.get("low");
        String low_f        = (String)data.get("low_f");
        String rainprob     = (String)data.get("rainprob");
        String comment      = (String)data.get("comment");
        String warn      = (String)data.get("warn");
        JSONArray jsonWarn = null;
        if (null != warn) {
            try {
                jsonWarn = new JSONArray(warn);
            } catch (Exception e) {
            }
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), v_id);

        Bitmap image_bitmap = null;
        // The picture comes from the weather code through getWeatherNotifyIllustId. If decoding
        // yields null, the layout's own image stays.
        image_bitmap =	getBitmapIcon(context,getWeatherNotifyIllustId(weather_code));
        if (null != image_bitmap) {
            rv.setImageViewBitmap(R.id.weather, image_bitmap);
        }
        rv.setTextViewText(R.id.date, createDate(context, date));
        rv.setTextViewText(R.id.time, createTimeStamp(context, when));
        rv.setTextViewText(R.id.area, area_name);

        boolean celsius = (PreferenceUtils.getUnitTemp(context) == 0);
        String pop_up_high = celsius ? high + "\u00b0C" : high_f + "\u00b0F";
        String pop_up_low = celsius ? low + "\u00b0C" : low_f + "\u00b0F";
        String pop_up_rainprob = CommonUtilities.isJapan(metscode) ? rainprob + "%" : rainprob + "mm";
        rv.setTextViewText(R.id.high, pop_up_high);
        rv.setTextViewText(R.id.low, pop_up_low);
        rv.setTextViewText(R.id.rain, pop_up_rainprob);

        // The alert icon shows only when warn parsed as a JSON array. Entries that fail getString
        // are skipped, and getAlertIconId picks the highest level present.
        if (jsonWarn == null) {
            rv.setViewVisibility(R.id.alert, View.INVISIBLE);
        } else {
            ArrayList<String> alerts = new ArrayList<String>();
            for (int i=0; i<jsonWarn.length(); i++) {
                try {
                    alerts.add(jsonWarn.getString(i));
                } catch (JSONException e){
                }
            }
            rv.setViewVisibility(R.id.alert, View.VISIBLE);
            rv.setImageViewResource(R.id.alert, getAlertIconId(alerts));
        }

        // An empty or null comment is hidden. INVISIBLE keeps its space from API 24; GONE
        // collapses it on older versions.
        if (TextUtils.isEmpty(comment)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                rv.setViewVisibility(R.id.comment, View.INVISIBLE);
            else
                rv.setViewVisibility(R.id.comment, View.GONE);
        } else {
            rv.setViewVisibility(R.id.comment, View.VISIBLE);
            rv.setTextViewText(R.id.comment, comment);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rv.setTextColor(R.id.app_name_text, ContextCompat.getColor(context, R.color.notification_red));
        }

        return rv;
    }


    /**
     * 天気でプッシュ通知に表示するアイコンid作成
     * @param weather_code 天気 id
     * @return 天気アイコン id (-1：アイコンがない場合)
     */
    public static int getWeatherNotifyIllustId(String weather_code) {
        return getWeatherNotifyIconId(weather_code);
    }

    /**
     * 天気でプッシュ通知に表示するアイコンid作成
     * @param weather_code 天気 id
     * @return 天気アイコン id (-1：アイコンがない場合)
     */
    public static int getWeatherNotifyIconId(String weather_code) {
        // A null or unknown code is not a key, so -1 is returned instead of unboxing a null
        // Integer.
        if (NOTIFY_TENKI_ICON.containsKey(weather_code)) {
            return NOTIFY_TENKI_ICON.get(weather_code);
        } else {
            return -1;
        }
    }

    /**
     * drawableからBitmap取得
     * @param context コンテキスト
     * @param id drawable ID
     * @return 白で塗りつぶしたBitmap
     */
    public static Bitmap getBitmapIcon(Context context, int id){
        // Loads the drawable and paints it solid white while keeping its shape.
        Resources mresources = context.getResources();
        if(null == mresources){
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap must be mutable because the Canvas below draws into it in place.
        options.inMutable = true;
        Bitmap basebmp =  BitmapFactory.decodeResource(mresources,id,options);
        if (basebmp == null) {
            return null;
        }
        Canvas canvas = new Canvas(basebmp);

        // SRC_ATOP paints white only where the image already has alpha, so transparent areas stay
        // transparent.
        canvas.drawColor(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
        return basebmp;
    }

    /**
     * 注意報・警報のアイコンを取得する
     * @param idList idリスト
     * @return 0 表示なし, R.drawable.btn_keihou_normal, R.drawable.btn_chuihou_normal, R.drawable.btn_tokubetsu_normal いずれか
     */
    public static int getAlertIconId(ArrayList<String> idList) {
        // Levels are checked from highest to lowest, emergency, then warning, then advisory, so a
        // list holding several levels gets the highest one. 0 means no icon.
        if (idList == null) {
            return 0;
        }
        if (AlertCode.hasEmergencyWarning(idList)) {
            return R.drawable.btn_tokubetsu_normal;
        } else if (AlertCode.hasWarning(idList)) {
            return R.drawable.btn_keihou_normal;
        } else if (AlertCode.hasAdvisory(idList)) {
            return R.drawable.btn_chuihou_normal;
        }
        return 0;
    }

    /**
     * 日付テキストを作成する
     * @param context コンテキスト
     * @param date 日付
     * @return 日付
     */
    private static String createDate(Context context, String date) {
        // Reads date as "yyyyMMdd": four year digits, then two for the month (minus one, since
        // Calendar months start at 0), then two for the day. A null, short or non-numeric value
        // makes it return "".
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        String lang = CommonUtilities.getLanguageParameterValue(context);
        try {
            int year = Integer.valueOf(date.substring(0, 4));
            int month = Integer.valueOf(date.substring(4, 6)) - 1;
            int day = Integer.valueOf(date.substring(6, 8));
            calendar.set(year, month, day);
            // Japanese is matched by either "ja_JP" or "ja" and gets the fixed MM/dd pattern;
            // other languages use the device's medium date format.
            if (Locale.JAPAN.toString().equals(lang) || Locale.JAPANESE.toString().equals(lang)) {
                return japaneseDateFormat.format(calendar.getTime());
            } else {
                java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
                return dateFormat.format(calendar.getTime());
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 時刻テキストを作成する
     * @param context
     * @param when
     * @return
     */
    private static String createTimeStamp(Context context, long when) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(when);
        // Follows the device's 12- or 24-hour setting.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(calendar.getTime());
    }
}
