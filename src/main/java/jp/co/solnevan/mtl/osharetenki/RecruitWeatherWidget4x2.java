/*
 * Drives a 4x2 home-screen weather widget: it draws the clock, the weather telop, the alert badge,
 * the temperature and rain digits and an outfit image into RemoteViews, then pushes them through
 * the base class. Each widget's WidgetData is cached in a static SparseArray under one lock; the
 * cache is filled lazily from Store, replaced on every redraw, trimmed in onDeleted and cleared in
 * stop. A tick alarm aligned to the server clock fires ACTION_ALL_TIME_UPDATE about once a minute
 * and redraws every widget from stored weather data, while ACTION_INDIVIDUAL_42 reloads one widget
 * from the API. A redraw runs applyResultWeatherData, then a Glide fetch, then a delayed
 * main-thread updateWidget, which re-arms the tick alarm.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class RecruitWeatherWidget4x2 extends RecruitWeatherWidget {
    public static final String TAG = "RecruitWeatherWidget4x2";

    public static final String ACTION_START_SERVICE_42 = "jp.co.solnevan.mtl.osharetenki.WIDGET_START_SERVICE_42";
    public static final String ACTION_ALL_TIME_UPDATE = "jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_TIME_UPDATE";
    public static final String ACTION_INDIVIDUAL_42 = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_42";
    public static final String ACTION_STOP_SERVICE_42 = "jp.co.solnevan.mtl.osharetenki.WIDGET_STOP_SERVICE_42";

    /**
     * Used both to build every RemoteViews here and as the layout id passed to the base class's
     * loading, error and update helpers.
     */
    public static final int LAYOUT_RESOURCE = R.layout.widget4x2;

    /**
     * A single GMT calendar is shared by every call to setTickAlarm; each call overwrites its time
     * with setTimeInMillis before reading it.
     */
    private static final Calendar mCalendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Static so the receivers outlive the separate provider instances that handle each broadcast,
     * and so this widget size keeps its own pair apart from other subclasses.
     */
    private static BroadcastReceiver mScreenOnReceiver;
    private static BroadcastReceiver mScreenOffReceiver;

    /**
     * These four accessors let the base class store and look up the screen on/off receivers in
     * this subclass's static fields.
     */
    @Override
    protected void setScreenOnReceiver(BroadcastReceiver receiver) {
        mScreenOnReceiver = receiver;
    }

    @Override
    protected BroadcastReceiver getScreenOnReceiver() {
        return mScreenOnReceiver;
    }

    @Override
    protected void setScreenOffReceiver(BroadcastReceiver receiver) {
        mScreenOffReceiver = receiver;
    }

    @Override
    protected BroadcastReceiver getScreenOffReceiver() {
        return mScreenOffReceiver;
    }

    @Override
    protected void onReceiveScreenOn(Context context) {
        super.onReceiveScreenOn(context);
    }

    @Override
    protected void onReceiveScreenOff(Context context) {
        super.onReceiveScreenOff(context);
    }

    @Override
    protected void unregisterBroadcastReceiver(Context context) {
        super.unregisterBroadcastReceiver(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Returns true when the caller must skip drawing. With the screen on it returns false. With
     * the screen off it only re-arms alarms, or calls stop when no widgets of this class remain.
     * Callers must pass an intent with a non-null action, which updateAppWidget checks first.
     */
    protected boolean setAlarmScreenOff(Context context, Intent intent) {
        if(isScreenOn(context)) {
            return false;
        }
        int[] appWidgetIds = getWidgetIds(context, this.getClass());
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            stop(context);
            return true;
        } else {
            String action = intent.getAction();
            // The minute tick re-arms only the tick alarm; any other action re-arms the base
            // class's periodic alarm for this class.
            if (action.equals(ACTION_ALL_TIME_UPDATE)) {
                cancelTickAlarm(context);
                setTickAlarm(context);
            } else {
                cancelAlarm(context, this.getClass());
                setAlarm(context, this.getClass());
            }
            return true;
        }
    }

    /**
     * Guards every read and write of mWidgetDataArray, which broadcast handling and main-thread
     * callbacks can both reach.
     */
    private static final Object mLock = new Object();

    /**
     * Keyed by app widget id. Entries come from Store on a cache miss or from the latest
     * applyResultWeatherData call, so the cache holds the most recently drawn data for each
     * widget.
     */
    private static final SparseArray<WidgetData> mWidgetDataArray = new SparseArray<WidgetData>();

    /**
     * Every path returns null, including a successful redraw, so callers get no ids back from this
     * override. The base updateAppWidget runs first and yields the ids; a null result there stops
     * all work.
     */
    @Override
    protected int[] updateAppWidget(final Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return null;
        }
        if (setAlarmScreenOff(context, intent)) {
            return null;
        }
        int[] appWidgetIds = super.updateAppWidget(context, intent);
        if (appWidgetIds == null) {
            return null;
        }
        String action = intent.getAction();
        // The minute tick redraws each widget from stored weather data without calling the API.
        // Loading is false, and resultCode is 0 when the widget's last state was set and 99
        // otherwise.
        if (ACTION_ALL_TIME_UPDATE.equals(action)) {
            for (int i = 0; i < appWidgetIds.length; ++i) {
                WidgetData widget;
                // A cache miss is filled from Store inside the lock, so two threads can't both
                // load and insert the same id. A widget that Store doesn't know stays uncached and
                // is skipped.
                synchronized (mLock) {
                    widget = mWidgetDataArray.get(appWidgetIds[i]);
                    if (widget == null) {
                        widget = Store.loadWidgetData(context, appWidgetIds[i]);
                        if (widget != null) {
                            mWidgetDataArray.put(appWidgetIds[i], widget);
                        }
                    }
                }
                if (widget != null) {
                    // The stored weather payload is parsed again rather than refetched; a widget
                    // with no stored payload gets null here, which applyResultWeatherData draws as
                    // an error view.
                    WeatherData weatherData = widget.getWeatherData() == null ? null
                            : JSONParser.getWeatherDataFromAPI(context, widget.getWeatherData());
                    applyResultWeatherData(context, widget, weatherData, false,
                            widget.isLastState() ? 0 : 99);
                }
            }
            // Requests a collection after every widget's bitmaps have been handed to RemoteViews.
            System.gc();
            cancelTickAlarm(context);
            setTickAlarm(context);
        } else if (ACTION_INDIVIDUAL_42.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                return null;
            }
            WidgetData widget = Store.loadWidgetData(context, appWidgetId);
            if (widget == null) {
                return null;
            }
            updateAndGetData(context, widget, true);

            cancelAlarm(context, this.getClass());
            setAlarm(context, this.getClass());
        }
        return null;
    }

    /**
     * Cached entries for deleted widgets are dropped before the base class handles the deletion,
     * so a later tick can't redraw a removed widget from stale cache.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            synchronized (mLock) {
                for (int appWidgetId : appWidgetIds) {
                    mWidgetDataArray.delete(appWidgetId);
                }
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Returns the views untouched when weatherData is null; otherwise the base layout is applied
     * first and the 4x2 parts are drawn over it. resultCode 3 marks the loading draw from
     * applyResultWeatherData.
     */
    public static RemoteViews setLayout(Context context, RemoteViews views, WidgetData widget,
            TargetWeatherData weatherData, Bitmap coordBitmap, int resultCode) {
        if (weatherData == null) {
            return views;
        }
        views = setBaseLayout(context, views, widget, weatherData, WidgetType.Widget42, resultCode);

        {
            // 言語が日本語の時だけ天気の表示をする
            if (CommonUtilities.isJapaneseLang(context)) {
                // 天気
                String weather_code = weatherData.weather_code;
                try {
                    // The bitmap is copied to ARGB_8888 and the decoded source recycled, so
                    // RemoteViews holds only the copy. A failed decode or out-of-memory error is
                    // swallowed, and the telop view is still made visible.
                    int resId = TelopToImage.convertMainTelopStr(weather_code);
                    Bitmap bitmap = CommonUtilities.createBitmap(context.getResources(),
                            resId);
                    Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    bitmap.recycle();
                    views.setImageViewBitmap(R.id.telop_str, copyBitmap);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                views.setInt(R.id.telop_str, "setVisibility", View.VISIBLE);
            } else {
                views.setInt(R.id.telop_str, "setVisibility", View.GONE);
            }
        }
        {
            // アラートの表示
            List<String> warn = weatherData.warn;
            // All three badges are hidden first, and then at most one is shown, by severity:
            // emergency warning, then warning, then advisory. With warn null, none is shown.
            views.setInt(R.id.emergency_warning_button, "setVisibility", View.GONE);
            views.setInt(R.id.warning_button, "setVisibility", View.GONE);
            views.setInt(R.id.advisory_button, "setVisibility", View.GONE);
            if (warn != null) {
                if (AlertCode.hasEmergencyWarning(warn)) {
                    views.setInt(R.id.emergency_warning_button, "setVisibility", View.VISIBLE);
                } else if (AlertCode.hasWarning(warn)) {
                    views.setInt(R.id.warning_button, "setVisibility", View.VISIBLE);
                } else if (AlertCode.hasAdvisory(warn)) {
                    views.setInt(R.id.advisory_button, "setVisibility", View.VISIBLE);
                }
            }
        }
        {
            // 気温、降水確率
            String high_tmp = weatherData.high;
            String low_tmp = weatherData.low;
            String rain_prob = weatherData.rainprob;
            final int LENGTH = 3;
            int[] high_tmp_idArray = { R.id.high_tmp_val1, R.id.high_tmp_val2,
                    R.id.high_tmp_val3, };
            int[] low_tmp_idArray = { R.id.low_tmp_val1, R.id.low_tmp_val2,
                    R.id.low_tmp_val3, };
            int[] rain_idArray = { R.id.rain_val1, R.id.rain_val2, R.id.rain_val3, };
            // Each value is turned into three digit drawable ids, one per slot in the matching id
            // array; the hyphen drawable passed to WidgetImageSetter goes with each group.
            int[] high_tmp_valueArray = NumberToImage.convertWidgetHighTmp(high_tmp, LENGTH,
                    WidgetType.Widget42);
            int[] low_tmp_valueArray = NumberToImage.convertWidgetLowTmp(low_tmp, LENGTH,
                    WidgetType.Widget42);
            int[] rain_valueArray = NumberToImage.convertWidgetRain(rain_prob, LENGTH,
                    WidgetType.Widget42);
            int res_high_tmp_matubai_typ = R.drawable.main_max_number_pink_hyphen;
            int res_low_tmp_matubai_typ = R.drawable.main_min_number_blue_hyphen;
            int res_rain_matubai_typ = R.drawable.humidity_number_navy_mid_hyphen;
            views = NumberToImage.WidgetImageSetter(views, high_tmp_valueArray, high_tmp_idArray,
                    res_high_tmp_matubai_typ, false);
            views = NumberToImage.WidgetImageSetter(views, low_tmp_valueArray, low_tmp_idArray,
                    res_low_tmp_matubai_typ, false);
            views = NumberToImage.WidgetImageSetter(views, rain_valueArray, rain_idArray,
                    res_rain_matubai_typ, false);
            {

                // The progress bar shows only for resultCode 3, the loading draw.
                views.setViewVisibility(R.id.loading_progressbar,
                        (resultCode == 3) ? View.VISIBLE : View.GONE);
                // Avatar cases in order: a fetched outfit bitmap wins; cloth of zero or less shows
                // the please-wait text; loading shows nothing; any other case shows the reload
                // button wired to ACTION_INDIVIDUAL_42. A loading draw with cloth 0 still shows
                // the please-wait text, since that check comes first.
                if (coordBitmap != null) {
                    // RemoteViews gets a copy; the passed bitmap isn't recycled here.
                    Bitmap copyBitmap = coordBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    views.setImageViewBitmap(R.id.avatar, copyBitmap);
                    views.setViewVisibility(R.id.avatar, View.VISIBLE);
                    views.setViewVisibility(R.id.reload_image_view, View.GONE);
                    views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
                } else if (weatherData.cloth <= 0) {
                    views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
                    views.setViewVisibility(R.id.avatar, View.INVISIBLE);
                    views.setViewVisibility(R.id.reload_image_view, View.GONE);
                    views.setViewVisibility(R.id.coord_please_wait_text_view, View.VISIBLE);
                } else if (resultCode == 3) {
                    views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
                    views.setViewVisibility(R.id.avatar, View.INVISIBLE);
                    views.setViewVisibility(R.id.reload_image_view, View.GONE);
                    views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
                } else {
                    views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
                    views.setViewVisibility(R.id.avatar, View.INVISIBLE);
                    views.setViewVisibility(R.id.reload_image_view, View.VISIBLE);
                    views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
                    setReloadOnClickPendingIntent(context, R.id.reload_image_view, views, widget, ACTION_INDIVIDUAL_42, LAYOUT_RESOURCE);
                }
            }

            {
                // The area and its name must be non-null. A name of 10 or more characters is drawn
                // at 8 (for example a 12-character name), and a shorter one at 9.
                String areaName = widget.getArea().getAreaName();
                float value = areaName.length() >= 10 ? 8.0f : 9.0f;
                views.setFloat(R.id.area_name, "setTextSize", value);
            }

            {
                boolean isCelsius = CommonUtilities.isCelsius(context);
                int res_high_unit = (isCelsius) ? R.drawable.widget_max_c : R.drawable.widget_max_f;
                int res_low_unit = (isCelsius) ? R.drawable.widget_min_c : R.drawable.widget_min_f;
                // The rain unit follows the data's region: a percentage image for Japan,
                // millimetres elsewhere.
                int res_rain_unit = weatherData.is_japan ? R.drawable.widget_percent_2x4 : R.drawable.widget_mm_2x4;
                views.setImageViewResource(R.id.high_tmp_unit, res_high_unit);
                views.setImageViewResource(R.id.low_tmp_unit, res_low_unit);
                views.setImageViewResource(R.id.rain_unit, res_rain_unit);
            }
        }
        return views;
    }

    /**
     * Japan data uses the Japan clock; other data derives today and tomorrow from the widget's
     * stored weather payload. convertTime must return at least four drawable ids in the order tens
     * of hours, ones of hours, tens of minutes, ones of minutes, to match idArray.
     */
    public static RemoteViews updateTime(Context context, RemoteViews views, WidgetData widget,
            TargetWeatherData weatherData) {
        JSONParser.TodayAndTomorrow time = null;
        if (weatherData.is_japan) {
            time = JSONParser.getJapanTodayAndTomorrow(context);
        } else {
            time = JSONParser.getWorldTodayAndTomorrow(context, widget.getWeatherData());
        }

        int[] idArray = { R.id.time_hour10, R.id.time_hour1, R.id.time_minite10,
                R.id.time_minite1 };
        int[] timeArray = NumberToImage.convertTime(time.nowHHmm);
        for (int i = 0; i < idArray.length; i++) {
            views.setImageViewResource(idArray[i], timeArray[i]);
        }

        return views;
    }

    /**
     * Draws right away from the stored payload, passing force_update as the loading flag so a
     * forced reload shows the loading state. Only a forced call then asks the base class for fresh
     * data, posted to the main looper after 50 ms.
     */
    @Override
    public void updateAndGetData(Context context, WidgetData widget, boolean force_update) {
        WeatherData weatherData = widget.getWeatherData() == null ? null
                : JSONParser.getWeatherDataFromAPI(context, widget.getWeatherData());
        applyResultWeatherData(context, widget, weatherData, force_update,
                widget.isLastState() ? 0 : 99);
        if (!force_update) {
            return;
        }
        final Context context2 = context;
        final WidgetData widget2 = widget;
        // 天気データを取得
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runWidgetWeatherDataAPI(context2, widget2, WidgetType.Widget42);
            }
        }, 50);
    }

    @Override
    protected void applyResultWeatherData(final Context context, final WidgetData widget,
            WeatherData weatherData, boolean loading, final int resultCode) {
        if (context == null || widget == null) {
            return;
        }
        // The widget passed in replaces any cached entry for its id, so the tick redraws use the
        // newest data.
        synchronized (mLock) {
            WidgetData old = mWidgetDataArray.get(widget.getWidgetId());
            mWidgetDataArray.put(widget.getWidgetId(), widget);
        }
        // A new RemoteViews is built on every call, so nothing from an earlier draw carries over
        // except what the helpers set again.
        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_RESOURCE);
        final TargetWeatherData weatherData2 = weatherData != null ? choiceTargetData(context,
                widget, weatherData) : null;
        // In the loading state, usable data is drawn with code 3 and no outfit image; otherwise
        // the generic loading views are shown. The Glide fetch is skipped either way.
        if (loading) {
            if (weatherData != null && weatherData2 != null) {
                updateWidget(context, views, widget, weatherData2, null,
                        3);
            } else {
                loadingViews(context, views, widget, LAYOUT_RESOURCE);
            }
            return;
        }
        // A missing payload and a payload from which choiceTargetData picks nothing both lead to
        // error views; the last argument tells errorViews which case applies.
        if (weatherData == null) {
            errorViews(context, views, widget, ACTION_INDIVIDUAL_42, LAYOUT_RESOURCE, false);
            return;
        }
        if (weatherData2 == null) {
            errorViews(context, views, widget, ACTION_INDIVIDUAL_42, LAYOUT_RESOURCE, true);
        } else {

            // The outfit image is fetched by file name from the coordinate folder. Drawing waits
            // for the Glide callback and is then posted to the main looper after 50 ms, and a null
            // bitmap still redraws, without the avatar.
            final String cloth_img = getCoordImageFileName(context, widget, weatherData);
            {
                GlideWrapper.getBitmap(context, CoordinatesManager.generateUrlCoordinateFolderImage(context,
                        cloth_img), cloth_img, new GlideWrapper.OnGetBitmapListener() {

                            @Override
                            public void onGetBitmap(Bitmap bitmap) {

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (bitmap != null) {
                                            updateWidget(context, views, widget, weatherData2, bitmap,
                                                    resultCode);
                                        } else {
                                            updateWidget(context, views, widget, weatherData2, null,
                                                    resultCode);
                                        }
                                    }

                                }, 50);

                            }

                        });
            }
        }

    }

    /**
     * Order matters: the clock and layout are written into the same views before updateViews
     * pushes them. The tick alarm is then re-armed, so each redraw resets the next minute update.
     */
    private static void updateWidget(Context context, RemoteViews views, WidgetData widget,
            TargetWeatherData weatherData, Bitmap coordBitmap,
            int resultCode) {
        views = updateTime(context, views, widget, weatherData);
        views = setLayout(context, views, widget, weatherData, coordBitmap, resultCode);
        updateViews(context, views, widget, ACTION_INDIVIDUAL_42, LAYOUT_RESOURCE, resultCode);
        cancelTickAlarm(context);
        setTickAlarm(context);
    }

    // サーバー時刻を基準に、次の分の開始直後に時刻更新のアラームを設定する
    private static void setTickAlarm(Context context) {
        Intent intent = new Intent(context, RecruitWeatherWidget4x2.class);
        intent.setAction(ACTION_ALL_TIME_UPDATE);
        // Must stay equal to cancelTickAlarm's request code, intent class and action, so both
        // resolve to the same PendingIntent. FLAG_IMMUTABLE is added only from API 23, where the
        // flag exists.
        int requestCode = -200;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        long serverTimeMillis = PreferenceUtils.getServerTime(context);

        // The target is one minute ahead with seconds set to 1 and milliseconds to 0. For example,
        // server time 10:15:30 becomes 10:16:01. When the second is 59, the target second is 2
        // instead, so 10:15:59 becomes 10:16:02.
        Calendar c = mCalendarGMT;
        c.setTimeInMillis(serverTimeMillis);
        int second = c.get(Calendar.SECOND);
        int nextMinute = 0;
        if (second >= 59) {
            nextMinute++;
        }
        c.add(Calendar.MINUTE, 1);
        c.set(Calendar.SECOND, 0 + 1 + nextMinute);
        c.set(Calendar.MILLISECOND, 0);
        long triggerAtMillis = c.getTimeInMillis();
        // Converts the target from server time to device time, keeping the same delay. With server
        // time 10:15:30 and target 10:16:01, the alarm fires 31 s after the device's current time,
        // whatever the device clock says.
        triggerAtMillis = triggerAtMillis - serverTimeMillis + System.currentTimeMillis();

        CommonUtilities.setAlarm(context, alarmManager, triggerAtMillis, pendingIntent);
    }

    /**
     * Rebuilds the same intent and request code as setTickAlarm, so the system matches the
     * existing PendingIntent and cancels that alarm.
     */
    private static void cancelTickAlarm(Context context) {
        Intent intent = new Intent(context, RecruitWeatherWidget4x2.class);
        intent.setAction(ACTION_ALL_TIME_UPDATE);
        int requestCode = -200;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * After the base class stops, the tick alarm is cancelled and the cache emptied, so a later
     * start reloads every widget from Store.
     */
    @Override
    public void stop(Context context) {
        super.stop(context);
        cancelTickAlarm(context);
        synchronized(mLock) {
            mWidgetDataArray.clear();
        }
    }

    /**
     * The same layout as LAYOUT_RESOURCE.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.widget4x2;
    }
}
