/*
 * Runs the shared logic behind the three home-screen weather widget sizes (2x1, 2x2 and 4x2
 * subclasses): incoming broadcasts go through onReceive to updateAppWidget, which first drops work
 * when no instances exist or the screen is off, then starts a key and coordinate refresh and, for
 * update actions, hands each stored WidgetData to the subclass's updateAndGetData. Subclasses
 * fetch weather through runWidgetWeatherDataAPI, whose callbacks pass the response through
 * resultWeatherData (parse, cache, persist) and then to applyResultWeatherData. Static helpers
 * build the RemoteViews for normal, loading, error and missing-settings states and wire their
 * click PendingIntents. setAlarm and cancelAlarm reschedule the next ACTION_ALL_UPDATE per size
 * class using a shared static GMT calendar, while screen on/off receivers are stored by each
 * subclass and registered at most once.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.api.AWSKeyLoader;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetAlarmReceiver;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetClickReceiver;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.table.DayOfWeekToImage;
import jp.co.solnevan.mtl.osharetenki.table.MonthToImage;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;
import jp.co.solnevan.mtl.osharetenki.task.CoordImageFileNamesGetOperation;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.WeatherUtils;
import jp.dm.extension.utils.DeployUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

/**
 * Abstract base for the size-specific providers; subclasses supply storage for the screen
 * receivers, the layout id, and the fetch and render steps.
 */
public abstract class RecruitWeatherWidget extends AppWidgetProvider {
    /**
     * 600,000 ms, or ten minutes; used both as the alarm delay in setAlarm and as the staleness
     * limit that forces a fetch in updateAppWidget.
     */
    public static final int UPDATE_SPAN = 10 * 60 * 1000;

    /**
     * Window for the 4x2 alarm's seconds field: setAlarm moves a second at or below MIN, or at or
     * above MAX, into the range.
     */
    public static final int ALARM_SECOND_MIN = 3;
    public static final int ALARM_SECOND_MAX = 57;
    public static final int ALARM_SECOND_SHIFT = 3;

    private static final String TAG = RecruitWeatherWidget.class.getSimpleName();

    /**
     * Boolean extra read in updateAppWidget with a default of true; false asks for a fetch only
     * when the cached data is stale or the last attempt did not succeed.
     */
    public static final String EXTRA_DATA_GET = "extra_data_get";

    /**
     * Action used by the refresh alarm, the coordinate-load listener and the screen-on path; it is
     * one of the three actions that run the full per-widget update loop.
     */
    public static final String ACTION_ALL_UPDATE = "jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE";
    /**
     * Handled like ACTION_ALL_UPDATE in updateAppWidget; initExplicitReceiver re-sends it as
     * explicit intents to each size class.
     */
    public static final String ACTION_READY_DOCOMO_PALLETEUI = "com.nttdocomo.android.paletteui.ACTION_READY";

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    /**
     * Callback pair for the outcome of one weather request, carrying the widget, its size type and
     * the raw JSON; onError also carries a status code.
     */
    public interface WidgetWeatherListener {
        void onResult(Context context, WidgetData widgetData, WidgetType wt, String json);

        void onError(Context context, WidgetData widgetData, WidgetType wt, String json, int statusCode);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DeployUtils.d(TAG, "onEnabled");
    }

    /**
     * Called once per stored widget from updateAppWidget; isRequested is true when a network fetch
     * should be made rather than redrawing from cached data.
     */
    protected abstract void updateAndGetData(Context context, WidgetData widgetData, boolean isRequested);

    /**
     * Called from both runWidgetWeatherDataAPI callbacks with Loading.FALSE; weatherData is null
     * when neither the response nor the cache could be parsed.
     */
    protected abstract void applyResultWeatherData(Context context, WidgetData widgetData, WeatherData weatherData, boolean isRequested, int statusCode);

    /**
     * The subclass holds each receiver; a null value means it is not registered, which
     * registerScreenOnReceiver and unregisterBroadcastReceiver rely on.
     */
    protected abstract BroadcastReceiver getScreenOnReceiver();

    protected abstract void setScreenOnReceiver(BroadcastReceiver broadcastReceiver);

    protected abstract BroadcastReceiver getScreenOffReceiver();

    protected abstract void setScreenOffReceiver(BroadcastReceiver broadcastReceiver);

    /**
     * Layout used when notFoundSettingsViews builds a fresh RemoteViews for a widget without
     * stored settings.
     */
    protected abstract int getLayoutResourceId();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Falls back to 100 when the system passes no ids; updateAppWidget does not read this
        // extra and instead looks up every id of this class itself.
        int id = (appWidgetIds != null && appWidgetIds.length > 0) ? appWidgetIds[0] : 100;
        Class<?> clazz = getClass();
        // The size-specific actions below are not among the three that updateAppWidget draws for,
        // so this call only runs the pre-checks, data conversion and key/coordinate load; the
        // returned ids are ignored here.
        String action = null;;
        if (getClass() == RecruitWeatherWidget2x1.class)
            action = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_21";
        else if (getClass() == RecruitWeatherWidget2x2.class)
            action = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_22";
        else if (getClass() == RecruitWeatherWidget4x2.class)
            action = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_42";

        // Any class other than the three known sizes gets no action and skips the call.
        if (action != null) {
            Intent intent = new Intent(context, clazz);
            intent.setAction(action);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            updateAppWidget(context, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast first goes through updateAppWidget and receiver registration, and only
        // then does super.onReceive dispatch it to onUpdate, onDeleted, onEnabled or onDisabled;
        // so a system update broadcast runs the drawing loop here and the individual action from
        // onUpdate afterwards.
        DeployUtils.d(TAG, "onReceive: " + intent.getAction() + " :: " + intent.toString());
        updateAppWidget(context, intent);
        registerBroadcastReceiver(context);
        super.onReceive(context, intent);
    }

    /**
     * Successful completion broadcasts ACTION_ALL_UPDATE to all three sizes with no extras, so
     * EXTRA_DATA_GET defaults to true and each widget fetches; loader errors are ignored.
     */
    private static JSONLoader.Listener createCoordinatesListener(final Context context) {
        return new JSONLoader.Listener() {
            @Override
            public void onComplete(boolean isComplete) {
                if (isComplete) {
                    sendBroadcast(context, ACTION_ALL_UPDATE, null);
                }
            }

            @Override
            public void onError(int index, final int id, String url, int errorCode) {
            }
        };
    }

    /**
     * Returns null to tell the caller to do nothing: on null input, when this class has no
     * instances (which also cancels the alarm and receivers), or when the screen is off.
     */
    protected int[] checkPreUpdateAppWidget(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return null;
        }
        final int[] appWidgetIds = getWidgetIds(context, getClass());
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            stop(context);
            return null;
        }

        // With the screen off, the alarm is only rescheduled ten minutes ahead and nothing is
        // drawn, so alarm-driven updates skip work until the screen comes back on.
        final boolean isWakeup = isScreenOn(context);
        if (!isWakeup) {
            RecruitWeatherWidget.cancelAlarm(context, getClass());
            RecruitWeatherWidget.setAlarm(context, getClass());
            return null;
        }
        return appWidgetIds;
    }

    protected int[] updateAppWidget(final Context context, Intent intent) {
        final int[] appWidgetIds = checkPreUpdateAppWidget(context, intent);
        if (appWidgetIds == null) {
            return null;
        }

        // Both stored-state conversions run, in this order, on every broadcast that passes the
        // pre-checks.
        LockStateCoordeManager.convertToV240(context);
        LockStateCoordeManager.convertToV420(context);

        // AWSキー取得後にコーディネート情報を更新
        AWSKeyLoader.addOnLoadListener(new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isLoaded) {
                // The listener removes itself first, so each registration handles a single load
                // result.
                AWSKeyLoader.removeOnLoadListener(this);
                if (isLoaded) {
                    JSONLoader loader = new JSONLoader(context);
                    loader.setCoordinateListener(createCoordinatesListener(context));
                    // When the coordinate load completes, the listener above broadcasts
                    // ACTION_ALL_UPDATE, which re-enters this method for every size.
                    loader.updateAll(false, true);
                }
            }
        });
        // The listener is registered before this call so the load result cannot arrive before
        // anyone is listening; each accepted broadcast adds one more one-shot listener.
        AWSKeyLoader.callAWSKeysInfoAPI(context);

        // Non-null here because checkPreUpdateAppWidget already rejected intents without an
        // action.
        final String action = intent.getAction();
        if (action.equals(RecruitWeatherWidget.ACTION_ALL_UPDATE)
                || action.equals(RecruitWeatherWidget.ACTION_READY_DOCOMO_PALLETEUI)
                || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            for (int i = 0; i < appWidgetIds.length; i++) {
                WidgetData widgetData = Store.loadWidgetData(context, appWidgetIds[i]);
                if (widgetData != null) {
                    final long currentTime = System.currentTimeMillis();

                    // Worked case for a screen-on intent carrying false: last success at 12:00:00,
                    // now 12:11:00 gives 660,000 ms, above 600,000, so a fetch is forced; the
                    // absolute value also forces one when the clock has moved backwards by more
                    // than ten minutes.
                    boolean isRequested = intent.getBooleanExtra(RecruitWeatherWidget.EXTRA_DATA_GET, true);
                    if (!isRequested) {
                        if (Math.abs(currentTime - widgetData.getTimeLastSuccessful()) > RecruitWeatherWidget.UPDATE_SPAN) {
                            isRequested = true;
                        }
                        // A widget whose last attempt ended without fresh, parsed data is always
                        // refetched, however recent its success time.
                        if (!widgetData.isLastState()) {
                            isRequested = true;
                        }
                    }
                    updateAndGetData(context, widgetData, isRequested);
                } else {
                    // No stored settings for this id, so the widget shows the settings prompt
                    // instead of weather.
                    notFoundSettingsViews(context, appWidgetIds[i], getLayoutResourceId());
                }
            }//for
            // Rescheduled once after the loop, cancelling first so only one pending refresh exists
            // for this size class.
            cancelAlarm(context, getClass());
            setAlarm(context, getClass());

            //メモリチェック
            if (!CommonUtilities.memCheck()) {
                System.gc();
                Toast.makeText(context, "【" + context.getString(R.string.app_name) + "】" + context.getString(R.string.popup_out_of_memory_error_text), Toast.LENGTH_LONG).show();
            }
            // Update actions return null after drawing; any other action returns the ids that
            // passed the pre-checks.
            return null;
        }
        return appWidgetIds;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DeployUtils.d(TAG, "onDeleted");
        // Stored data for each removed id is deleted before the base class handles the callback.
        for (int i = 0; i < appWidgetIds.length; i++) {
            DeployUtils.d(TAG, "delete target id = " + appWidgetIds[i]);
            Store.deleteWidgetData(context, appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Sums the instances of all three sizes; getWidgetIds returns an empty array on failure, so
     * each term is at least zero.
     */
    public static int getWidgestNumber(Context context) {
        return (RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x1.class).length)
                + (RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x2.class).length)
                + (RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget4x2.class).length)
                ;
    }

    /**
     * Counts surviving instances of every size except deleteId, and deletes every listed widget
     * file not claimed by a survivor. Example: files starting with Widget_5 and Widget_7, survivor
     * 5, deleteId 7: checkFileList removes the Widget_5 names from the list, so only the Widget_7
     * files are deleted and 1 is returned.
     */
    public static int getWidgetNumAndDelete(Context context, int deleteId) {
        int num = 0;
        //未使用ファイル対策
        List<String> fileList = Store.loadWidgetList(context);
        int widgetIds2x1[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x1.class);
        for (int wId : widgetIds2x1) {
            if (wId != deleteId) {
                checkFileList(fileList, wId);
                num++;
            }
        }
        int widgetIds2x2[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x2.class);
        for (int wId : widgetIds2x2) {
            if (wId != deleteId) {
                checkFileList(fileList, wId);
                num++;
            }
        }
        int widgetIds4x2[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget4x2.class);
        for (int wId : widgetIds4x2) {
            if (wId != deleteId) {
                checkFileList(fileList, wId);
                num++;
            }
        }

        // Whatever is left in the list belongs to no surviving widget, including files of the id
        // being deleted.
        if (fileList != null) {
            for (String fName : fileList) {
                Store.deleteObjectFile(context, fName);
            }
        }
        return num;
    }

    /**
     * Returns the size class that owns targetId, checking 2x1, then 2x2, then 4x2, or null when no
     * size has it.
     */
    public static Class<?> getWidgetClass(Context context, int targetId) {
        int widgetIds2x1[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x1.class);
        for (int wId : widgetIds2x1) {
            if (wId == targetId)
                return RecruitWeatherWidget2x1.class;
        }
        int widgetIds2x2[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget2x2.class);
        for (int wId : widgetIds2x2) {
            if (wId == targetId)
                return RecruitWeatherWidget2x2.class;
        }
        int widgetIds4x2[] = RecruitWeatherWidget.getWidgetIds(context, RecruitWeatherWidget4x2.class);
        for (int wId : widgetIds4x2) {
            if (wId == targetId)
                return RecruitWeatherWidget4x2.class;
        }
        return null;
    }

    /**
     * Mutates the caller's list in place through the iterator, removing every name that starts
     * with this id's prefix, so those files are kept.
     */
    private static void checkFileList(List<String> fileList, int wId) {
        if (fileList != null && fileList.size() > 0) {
            for (Iterator<String> iterator = fileList.iterator(); iterator.hasNext(); ) {
                String fName = iterator.next();
                String startMark = "Widget_" + wId;
                if (fName.startsWith(startMark)) {
                    // 残すWidgetIdのファイルはリストから削除
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this size is removed: receivers and the alarm for this
        // class are stopped.
        unregisterBroadcastReceiver(context);
        cancelAlarm(context, getClass());
        DeployUtils.d(TAG, "onDisabled");

        // 最後の1つのときはWidget使用ファイル一覧を利用して対象ファイルを削除
        if ((getWidgestNumber(context)) == 0) {
            DeployUtils.d(TAG, "this is a last widget. clear widget data");
            List<String> fileList = Store.loadWidgetList(context);
            if (fileList != null) {
                for (String fName : fileList) {
                    Store.deleteObjectFile(context, fName);
                }
            }
        }
        super.onDisabled(context);
    }

    /**
     * Sends one explicit broadcast to each of the three size classes, copying the same extras onto
     * each intent.
     */
    public static void sendBroadcast(Context context, String action, Bundle extra) {
        final Class<?>[] clazzs = {RecruitWeatherWidget2x1.class, RecruitWeatherWidget2x2.class, RecruitWeatherWidget4x2.class};
        for (int i = 0; i < clazzs.length; i++) {
            Class<?> clazz = clazzs[i];
            Intent intent = new Intent(context, clazz);
            intent.setAction(action);
            if (extra != null) {
                intent.putExtras(extra);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Builds the same PendingIntent that cancelAlarm builds (this class as target,
     * ACTION_ALL_UPDATE, request code -200), so each size has its own alarm and a later call
     * replaces it.
     */
    public static void setAlarm(Context context, Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_ALL_UPDATE);
        final int ID_WIDGET_ALARM = -200;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent sender = PendingIntent.getBroadcast(context, ID_WIDGET_ALARM, intent, flag);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long alarmTime;

        // Offset考慮
        final long currentTime = PreferenceUtils.getServerTime(context);
        mCalendarGMT.setTimeInMillis(currentTime);
        final String timezone = "9.0";
        final float f = Float.valueOf(timezone).floatValue();
        final int minOffset = (int) (f * 60);
        mCalendarGMT.add(Calendar.MINUTE, minOffset);

        // 10分後設定
        long targetTime = currentTime + UPDATE_SPAN;
        targetTime = (targetTime / 1000) * 1000;
        // Hour and minute come from the shifted current time, not from targetTime, so a call at
        // 23:42 falls through to the plain ten-minute branch.
        final int h = mCalendarGMT.get(Calendar.HOUR_OF_DAY);
        final int m = mCalendarGMT.get(Calendar.MINUTE);
        // 23:50〜23:59の間は目覚ましセット回避
        if ((h == 23 && (m >= 50 && m <= 59))) {
            // Example at 23:55:20 wall time: the calendar moves to 00:00:00 next day (00:00:03 for
            // 4x2), the offset is removed again, and the delay is 4 min 40 s.
            final int s = mCalendarGMT.get(Calendar.SECOND);
            mCalendarGMT.add(Calendar.DATE, 1);
            mCalendarGMT.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarGMT.set(Calendar.MINUTE, 0);
            if (clazz == RecruitWeatherWidget4x2.class) {
                mCalendarGMT.set(Calendar.SECOND, ALARM_SECOND_MIN);
            } else {
                // Only a current second of 59 gives 00:00:01; any other second gives 00:00:00.
                mCalendarGMT.set(Calendar.SECOND, (s < 59) ? 0 : 1);
            }
            mCalendarGMT.add(Calendar.MINUTE, -minOffset);
            final long now = System.currentTimeMillis();
            // The delay measured on the server clock is added to the device clock, so a device
            // clock that differs from server time still gets the intended interval.
            alarmTime = now + (mCalendarGMT.getTimeInMillis() - currentTime);
            // 0:00〜0:05の間はスキップ
        } else if (h == 0 && (m >= 0 && m <= 5)) {
            mCalendarGMT.set(Calendar.HOUR_OF_DAY, 0);
            // Example at 00:02:10 wall time: the alarm moves to 00:07 of the same day, about five
            // minutes later, with a random second.
            mCalendarGMT.set(Calendar.MINUTE, 7);
            // 3〜56でランダムセット
            final int second = 3 + (new Random(currentTime)).nextInt(54);
            mCalendarGMT.set(Calendar.SECOND, second);
            mCalendarGMT.add(Calendar.MINUTE, -minOffset);
            final long now = System.currentTimeMillis();
            alarmTime = now + (mCalendarGMT.getTimeInMillis() - currentTime);
        } else {
            if (clazz == RecruitWeatherWidget4x2.class) {
                // Only the seconds field is adjusted, and the 540-minute offset does not change
                // seconds, so reading it here from unshifted targetTime works.
                mCalendarGMT.setTimeInMillis(targetTime);
                // 0秒やxx秒のオーバーした分秒を足す
                int s = mCalendarGMT.get(Calendar.SECOND);
                // Seconds 0 to 3 are pushed up by 3, e.g. 2 becomes 5 and 3 becomes 6.
                if (s <= RecruitWeatherWidget.ALARM_SECOND_MIN) {
                    s += RecruitWeatherWidget.ALARM_SECOND_MIN;
                    mCalendarGMT.set(Calendar.SECOND, s);
                }
                // Seconds 57 to 59 roll into the next minute, e.g. 58 becomes 58 − 57 + 3 = 4 one
                // minute later.
                if (s >= RecruitWeatherWidget.ALARM_SECOND_MAX) {
                    mCalendarGMT.add(Calendar.MINUTE, 1);
                    s = s - RecruitWeatherWidget.ALARM_SECOND_MAX + ALARM_SECOND_MIN;
                    mCalendarGMT.set(Calendar.SECOND, s);
                }
                final long now = System.currentTimeMillis();
                alarmTime = now + (mCalendarGMT.getTimeInMillis() - currentTime);
            } else {
                final long now = System.currentTimeMillis();
                // Sizes other than 4x2 wait exactly the truncated ten minutes.
                alarmTime = now + (targetTime - currentTime);
            }
        }
        CommonUtilities.setAlarm(context, alarmManager, alarmTime, sender);
    }

    /**
     * The intent must match setAlarm's in target class, action and request code, otherwise the
     * lookup yields a different PendingIntent and the pending alarm stays set.
     */
    public static void cancelAlarm(Context context, Class<?> clazz) {
        final Intent intent = new Intent(context, clazz);
        intent.setAction(ACTION_ALL_UPDATE);
        final int ID_WIDGET_ALARM = -200;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent sender = PendingIntent.getBroadcast(context, ID_WIDGET_ALARM, intent, flag);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (sender != null && alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }

    /**
     * Starts from an empty array and keeps it when the manager is unavailable or the lookup
     * throws, so callers can read length directly.
     */
    public static int[] getWidgetIds(Context context, Class<?> clazz) {
        int[] widgetIds = new int[0];
        final AppWidgetManager awm = AppWidgetManager.getInstance(context);
        final ComponentName appWidget = new ComponentName(context, clazz);
        if (awm != null) {
            try {
                widgetIds = awm.getAppWidgetIds(appWidget);
            } catch (Exception e) {
            }
        }
        return widgetIds;
    }

    /**
     * Parses the response, keeps the area name in step with the API, picks fresh or cached JSON,
     * and persists the widget. lastState is cleared first and set again only when a new updated
     * stamp exists and parsing succeeds, so a failed request served from cache still forces a
     * refetch later.
     */
    public static WeatherData resultWeatherData(Context context, WidgetData widgetData, WidgetType widgetType, String ansJson) {
        ApiResponseTenkiDto resultJson = null;
        widgetData.setLastState(false);

        // 必ずエラーチェックを行う
        String json = null;
        String updated = null;
        String widgetUpdated = widgetData.getWeatherUpdated();
        // Null or empty input skips parsing; malformed JSON makes Gson throw, and nothing here
        // catches it.
        if (ansJson != null && ansJson.length() > 0) {
            final Gson gson = new Gson();
            resultJson = gson.fromJson(ansJson, ApiResponseTenkiDto.class);
        }
        // APIのエリア名が保存済みのものと異なる場合はロケーションnameを更新する
        if (resultJson != null && resultJson.data != null && resultJson.data.weather != null) {
            updated = resultJson.data.weather.updated;
            if(resultJson.data.weather.area.name != null
                    && widgetData.getArea().area_name != null
                    && widgetData.getArea().area_code != null) {
                // The stored name is replaced and saved only when the API name differs and both
                // the stored name and code are present.
                if(!resultJson.data.weather.area.name.equals(widgetData.getArea().area_name)) {
                    widgetData.getArea().area_name = resultJson.data.weather.area.name;
                    Store.saveWidgetData(context, widgetData.getWidgetId(), widgetData);
                }
            }
        } else {
            // A response without data.weather is treated as no response, so only the cached JSON
            // can be used below.
            ansJson = null;
        }
        // When the stamps show newer data, the response JSON and its stamp replace the cached
        // copy; otherwise the cached JSON is parsed again.
        boolean isUpdate = WeatherUtils.checkWidgetWeaterUpdated(context, updated, widgetUpdated);
        if (isUpdate) {
            FirebaseAnalyticsAccessor.sendScreenView("ウィジェット", "widget");

            json = ansJson;
            widgetData.setWeatherData(json);
            widgetData.setWeatherUpdated(updated);
        } else {
            json = widgetData.getWeatherData();
        }
        WeatherData weatherData = null;
        if (json != null) {
            weatherData = JSONParser.getWeatherDataFromAPI(context, json);
            if (updated != null && weatherData != null) {
                widgetData.setLastState(true);
                widgetData.setTimeLastSuccessful(System.currentTimeMillis());
            }
        }
        // Saved on every path, so the cleared or set lastState and any new cache are always
        // persisted.
        Store.saveWidgetData(context, widgetData.getWidgetId(), widgetData);
        return weatherData;
    }

    /**
     * Single calendar shared by every setAlarm call; each call resets it with setTimeInMillis
     * before use.
     */
    private static final Calendar mCalendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Returns false and unregisters when this size has no instances; otherwise makes sure both
     * screen receivers are registered.
     */
    protected boolean registerBroadcastReceiver(Context context) {
        int widgetIds[] = getWidgetIds(context, getClass());
        if (widgetIds.length == 0) {
            unregisterBroadcastReceiver(context);
            return false;
        }
        registerScreenOnReceiver(context);
        registerScreenOffReceiver(context);
        return true;
    }

    protected void registerScreenOnReceiver(Context context) {
        // The null check keeps each receiver registered at most once; it is registered on the
        // application context so it outlives this provider call.
        if (getScreenOnReceiver() == null) {
            setScreenOnReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveScreenOn(context);
                }
            });
            context.getApplicationContext().registerReceiver(getScreenOnReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    /**
     * Ignored while the keyguard restricts input; otherwise calls updateAppWidget directly with
     * EXTRA_DATA_GET false, so widgets redraw from cache unless stale or previously failed.
     */
    protected void onReceiveScreenOn(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            Intent intent = new Intent(ACTION_ALL_UPDATE);
            intent.putExtra(EXTRA_DATA_GET, false);

            updateAppWidget(context, intent);

            // After the update, a size-specific screen-on alarm is set through
            // WidgetAlarmReceiver.
            if (getClass() == RecruitWeatherWidget2x1.class)
                WidgetAlarmReceiver.setAlarmScreenOn2x1(context);
            else if (getClass() == RecruitWeatherWidget2x2.class)
                WidgetAlarmReceiver.setAlarmScreenOn2x2(context);
            else if (getClass() == RecruitWeatherWidget4x2.class)
                WidgetAlarmReceiver.setAlarmScreenOn4x2(context);
        }
    }

    protected void registerScreenOffReceiver(Context context) {
        if (getScreenOffReceiver() == null) {
            setScreenOffReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveScreenOff(context);
                }
            });
            context.getApplicationContext().registerReceiver(getScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    /**
     * Does nothing here; subclasses may override it to react to the screen turning off.
     */
    protected void onReceiveScreenOff(Context context) {
    }

    /**
     * Returns null for null input, when no slice of the data matches today, or when its cloth
     * value is zero or below.
     */
    protected String getCoordImageFileName(Context context, WidgetData widgetData, WeatherData weatherData) {
        if (context == null || weatherData == null || widgetData == null) {
            return null;
        }
        TargetWeatherData tTWD = choiceTargetData(context, widgetData, weatherData);
        if (tTWD == null || tTWD.cloth <= 0) {
            return null;
        }
        CoordImageInfoDto dto = CoordImageFileNamesGetOperation.getCoordImageFileNameDtoList(context, tTWD.umbrella, tTWD.cloth, widgetData.getArea().getAreaCode());
        if(dto != null && dto.coord_image_file_names != null) {
            // The widget's coordinate id indexes the returned list: with four entries, id 3 gives
            // the fourth name and id 4 gives null.
            if (dto.coord_image_file_names.size() > widgetData.getCoodinateId()) {
                return dto.coord_image_file_names.get(widgetData.getCoodinateId()).cloth_file_name;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Error, loading and loaded markers as boxed Integer or boolean constants.
     */
    protected static final class ErrorState {
        public static final Integer UNABLE_COMMUNICATE = Integer.valueOf(0);
        public static final Integer DIFFERENT_TIME = Integer.valueOf(1);
        public static final Integer NOT_READ_SETTINGS_FILE = Integer.valueOf(2);
    }

    protected static final class Loading {
        public static final boolean TRUE = true;
        public static final boolean FALSE = false;
    }

    protected static final class Loaded {
        public static final Integer TRUE = Integer.valueOf(1);
        public static final Integer FALSE = Integer.valueOf(0);
    }

    /**
     * One day-or-night slice of WeatherData chosen by choiceTargetData; it is an inner class, so
     * instances belong to a provider object.
     */
    protected class TargetWeatherData {
        public int dispMode; // 0:今日, 1:今日(夜), 2:明日
        public String date;
        public String day_of_week;
        public String weather_code;
        public List<String> warn;
        public String high;
        public String low;
        public String rainprob;
        public int cloth;
        public int umbrella;
        public boolean is_japan;
    }

    /**
     * Size type used to pick images, backgrounds and analytics labels.
     */
    public enum WidgetType {
        Widget42,
        Widget22,
        Widget21,
    }

    /**
     * Process-wide guard: once set, initExplicitReceiver returns without registering again.
     */
    private static BroadcastReceiver sReceiver;

    /**
     * Registers at most one forwarding receiver per process. The palette-UI ready broadcast is
     * re-sent as an explicit intent to each widget size with the same action.
     */
    public static void initExplicitReceiver(Context context) {
        if (sReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecruitWeatherWidget.ACTION_READY_DOCOMO_PALLETEUI);
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "intent:" + intent);
                // The action is forwarded unchanged and without extras, so each size runs the full
                // update loop with EXTRA_DATA_GET defaulting to true.
                RecruitWeatherWidget.sendBroadcast(context, intent.getAction(), null);
            }
        };
        context.registerReceiver(sReceiver, filter);
    }

    /**
     * Fills the date, background, weather icon, area name and button visibility of views from twd
     * and returns it; a null twd returns views untouched.
     */
    public static RemoteViews setBaseLayout(Context context, RemoteViews views, WidgetData data,
                                            TargetWeatherData twd, WidgetType wtype, int status) {
        if (twd == null) {
            return views;
        }
        // 日付
        String date = twd.date.substring(4);
        int ret = Integer.parseInt(twd.day_of_week);
        ret = DayOfWeekToImage.convertWidgetDayOfWeek(ret, wtype);
        if (date != null) {
            int[] n = NumberToImage.convertWidgetDate(date, wtype);
            if (CommonUtilities.isJapaneseLang(context)) {
                // 月の日本語はWidgetにはなし
                views.setInt(R.id.main_date_month, "setVisibility", View.GONE);
                views.setInt(R.id.main_date_slash, "setVisibility", View.VISIBLE);

                // n[0] and n[1] are the month digits and n[2] and n[3] the day digits from
                // convertWidgetDate.
                int[] n2 = new int[] {
                        n[0], n[1]
                };
                int[] r1 = new int[] {
                        R.id.main_date_month_val10, R.id.main_date_month_val1
                };
                views = NumberToImage.WidgetImageSetter(views, n2, r1, R.drawable.humidity_number_navy_mid_hyphen, true);
            } else {
                // 今月
                views.setInt(R.id.main_date_month, "setVisibility", View.VISIBLE);
                views.setInt(R.id.main_date_month_val10, "setVisibility", View.GONE);
                views.setInt(R.id.main_date_month_val1, "setVisibility", View.GONE);
                views.setInt(R.id.main_date_slash, "setVisibility", View.GONE);
                // Month minus 1 gives a 0-based index for the month image, e.g. "03" gives 2.
                int mi = Integer.parseInt(date.substring(0, 2)) - 1;
                int img = MonthToImage.convertWidgetDayOfWeek(mi, wtype);
                views.setImageViewResource(R.id.main_date_month, img);
            }
            int[] r2 = new int[] {
                    R.id.main_date_day_val10, R.id.main_date_day_val1
            };
            int[] n3 = new int[] {
                    n[2], n[3]
            };

            views = NumberToImage.WidgetImageSetter(views, n3, r2, R.drawable.humidity_number_navy_mid_hyphen, true);
            views.setImageViewResource(R.id.main_date_day_of_week, ret);
        } else {
            // Hides the date but keeps its space.
            views.setInt(R.id.date_area, "setVisibility", View.INVISIBLE);
        }

        // 背景画像
        int imgResId = 0;
        switch (wtype) { // set background layer
            case Widget21:
                imgResId = R.drawable.widget_bg_1x2;
                break;
            case Widget22:
                imgResId = R.drawable.widget_bg_2x2;
                break;
            // Widget42 and any other type use the widest background.
            default:
                imgResId = R.drawable.widget_bg_2x4;
                break;
        }
        views.setImageViewResource(R.id.widget_back_imageview, imgResId);
        views.setInt(R.id.widget_back_imageview, "setVisibility", View.VISIBLE);

        // 天気画像のリソースID取得
        int dispMode = twd.dispMode;
        int imgResId2 = 0;
        // Night display first tries the night icon; a result of 0 means no night image, and the
        // day icon below is used instead.
        if (dispMode == 1) {
            // 夜に適用
            if (wtype == WidgetType.Widget42) {
                imgResId2 = TelopToImage.convertMainTelopNight(context, twd.weather_code);
            } else {
                imgResId2 = TelopToImage.convertWidgetTelopNight(twd.weather_code);
            }
        }
        if (imgResId2 == 0) { // nightに該当無の場合day
            // The 4x2 size uses the main-screen icon set, which takes a context; the smaller sizes
            // use the widget set.
            if (wtype == WidgetType.Widget42) {
                imgResId2 = TelopToImage.convertMainTelop(context, twd.weather_code);
            } else {
                imgResId2 = TelopToImage.convertWidgetTelop(twd.weather_code);
            }
        }
        views.setImageViewResource(R.id.telop_img_view, imgResId2);

        // 地域名
        views.setTextViewText(R.id.area_name, data.getArea().getAreaName());

        views.setInt(R.id.main, "setVisibility", View.VISIBLE);
        views.setInt(R.id.load_message, "setVisibility", View.GONE);

        // Statuses 0 and 3 show the settings button and hide reload; every other status hides
        // settings and shows reload, leaving reload_message as it was.
        if (status == 0) {
            views.setInt(R.id.settings, "setVisibility", View.VISIBLE);
            views.setInt(R.id.reload_message, "setVisibility", View.GONE);
            views.setInt(R.id.reload, "setVisibility", View.GONE);
        } else {
            if (status == 3) {
                views.setInt(R.id.settings, "setVisibility", View.VISIBLE);
                views.setInt(R.id.reload_message, "setVisibility", View.GONE);
                views.setInt(R.id.reload, "setVisibility", View.GONE);
            } else {
                views.setInt(R.id.settings, "setVisibility", View.GONE);
                views.setInt(R.id.load_message, "setVisibility", View.GONE);
                views.setInt(R.id.reload, "setVisibility", View.VISIBLE);
            }
        }
        return views;
    }

    /**
     * Wires the main-area click and either the settings or reload button, then pushes views to the
     * widget; status must match what setBaseLayout used so the visible button is the one wired.
     */
    public static void updateViews(Context context, RemoteViews views,
                                   WidgetData data, String ACTION, int LAYOUT, int status) {
        int ID = data.getWidgetId();

        //前面クリックによる天気表示
        Intent intentClick = new Intent(context, WidgetClickReceiver.class);
        intentClick.setAction("jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_MAIN");
        intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        intentClick.putExtra("broadcast_type", 1);
        // The widget id is the request code, so every widget gets its own PendingIntent; the
        // action differs from the settings and reload intents, so those stay distinct under the
        // same code.
        PendingIntent pendingClickM = PendingIntent.getBroadcast(context, ID, intentClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.cover_textview, pendingClickM);

        //再読み込みまたは設定画面表示
        if (status == 0 || status == 3) {
            // Status 0 and 3 wire the settings button; every other status wires reload.
            setSettingsOnClickPendingIntent(context, views, ID);
        } else {
            setReloadOnClickPendingIntent(context, R.id.reload, views, data, ACTION, LAYOUT);
        }

        AppWidgetManager.getInstance(context).updateAppWidget(ID, views);
    }

    /**
     * Hides weather content and buttons and shows the loading text; the avatar is reset except on
     * the 2x1 layout.
     */
    public static void loadingViews(Context context, RemoteViews views, WidgetData data, int LAYOUT) {
        int ID = data.getWidgetId();

        if (LAYOUT != R.layout.widget2x1) {
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
        }

        views.setInt(R.id.widget_back_imageview, "setVisibility", View.GONE);
        views.setInt(R.id.main, "setVisibility", View.GONE);
        views.setInt(R.id.reload_image_view, "setVisibility", View.GONE);
        views.setInt(R.id.settings, "setVisibility", View.GONE);
        views.setInt(R.id.load_message, "setVisibility", View.VISIBLE);
        views.setTextViewText(R.id.load_message, context.getString(R.string.label_widget_loading));
        views.setInt(R.id.reload_message, "setVisibility", View.GONE);
        views.setInt(R.id.reload, "setVisibility", View.GONE);

        AppWidgetManager.getInstance(context).updateAppWidget(ID, views);
    }

    /**
     * Builds a fresh RemoteViews from the layout, shows the settings button with a
     * cannot-read-settings message, and wires only the settings click.
     */
    public static void notFoundSettingsViews(Context context, int ID, int LAYOUT) {
        RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT);

        if (LAYOUT != R.layout.widget2x1) {
            // 2x1にはavatarViewがない
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
        }

        views.setInt(R.id.widget_back_imageview, "setVisibility", View.GONE);
        views.setInt(R.id.main, "setVisibility", View.GONE);
        views.setInt(R.id.reload_image_view, "setVisibility", View.GONE);
        views.setInt(R.id.settings, "setVisibility", View.VISIBLE);
        views.setInt(R.id.load_message, "setVisibility", View.VISIBLE);
        views.setTextViewText(R.id.load_message, context.getString(R.string.label_widget_could_not_read_settings_file));
        views.setInt(R.id.reload_message, "setVisibility", View.GONE);
        views.setInt(R.id.reload, "setVisibility", View.GONE);

        setSettingsOnClickPendingIntent(context, views, ID);

        AppWidgetManager.getInstance(context).updateAppWidget(ID, views);
    }

    /**
     * Shows the reload button with a message chosen by isNoCurrentWeatherData: no current data or
     * a communication failure.
     */
    public static void errorViews(Context context, RemoteViews views, WidgetData data,
                                  String ACTION, int LAYOUT, boolean isNoCurrentWeatherData) {
        int ID = data.getWidgetId();

        if (LAYOUT != R.layout.widget2x1) {
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
        }

        views.setInt(R.id.widget_back_imageview, "setVisibility", View.GONE);
        views.setInt(R.id.main, "setVisibility", View.GONE);
        views.setInt(R.id.reload_image_view, "setVisibility", View.GONE);
        views.setInt(R.id.settings, "setVisibility", View.GONE);
        views.setInt(R.id.load_message, "setVisibility", View.GONE);
        views.setInt(R.id.reload_message, "setVisibility", View.VISIBLE);
        views.setInt(R.id.reload, "setVisibility", View.VISIBLE);
        if (isNoCurrentWeatherData) {
            views.setTextViewText(R.id.reload_message, context.getString(R.string.label_widget_no_current_data));
        } else {
            views.setTextViewText(R.id.reload_message, context.getString(R.string.label_widget_was_unable_to_communicate));
        }

        setReloadOnClickPendingIntent(context, R.id.reload, views, data, ACTION, LAYOUT);

        AppWidgetManager.getInstance(context).updateAppWidget(ID, views);
    }

    /**
     * Click on settings sends broadcast_type 2 to WidgetClickReceiver with the widget id as
     * request code.
     */
    private static RemoteViews setSettingsOnClickPendingIntent(Context context, RemoteViews remoteViews, int ID) {
        Intent intent = new Intent(context, WidgetClickReceiver.class);
        intent.setAction("jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_CONFIG");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        intent.putExtra("broadcast_type", 2);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.settings, pendingIntent);
        return remoteViews;
    }

    /**
     * Reload click sends broadcast_type 3 and carries ACTION and LAYOUT so the receiver can redraw
     * with the same action and layout.
     */
    public static RemoteViews setReloadOnClickPendingIntent(Context context, int viewId, RemoteViews remoteViews, WidgetData data, String ACTION, int LAYOUT) {
        Intent intent = new Intent(context, WidgetClickReceiver.class);
        intent.setAction("jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_LOADING");
        intent.putExtra("broadcast_type", 3);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.getWidgetId());
        intent.putExtra("click_reload_ACTION", ACTION);
        intent.putExtra("click_reload_LAYOUT", LAYOUT);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, data.getWidgetId(), intent, flag);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
        return remoteViews;
    }

    /**
     * Runs the request asynchronously through S3Manager for the widget's area code; both callbacks
     * end in resultWeatherData then applyResultWeatherData.
     */
    protected void runWidgetWeatherDataAPI(final Context context, final WidgetData widgetData, final WidgetType wt) {
        S3Manager.runWeatherDataAPI(context, new Callback() {
            String json;
            int statusCode;
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    statusCode = 0;
                    // A successful response gives status 0 and its body text; string() reads and
                    // closes the body.
                    json = response.body().string();
                } else {
                    // A non-success response gives status 99 and a null json, so resultWeatherData
                    // falls back to the cached data.
                    statusCode = 99;
                    response.close();
                }
                WeatherData weatherData = resultWeatherData(context, widgetData, wt, json);
                applyResultWeatherData(context, widgetData, weatherData, Loading.FALSE, statusCode);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure takes its status from S3Manager and also falls back to cached
                // data.
                statusCode = S3Manager.getFailureReason(context);
                WeatherData weatherData = resultWeatherData(context, widgetData, wt, null);
                applyResultWeatherData(context, widgetData, weatherData, Loading.FALSE, statusCode);
            }
        }, widgetData.getArea().area_code);
    }

    /**
     * Uses PowerManager.isScreenOn, so the result reflects screen state, not whether the keyguard
     * is shown.
     */
    public static final boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Returns the size label for analytics; every enum value is covered, so a non-null type never
     * yields null.
     */
    public static String getSizeNameGA(WidgetType wt) {
        String size = null;
        switch (wt) {
            case Widget21:
                size = "2x1";
                break;
            case Widget22:
                size = "2x2";
                break;
            case Widget42:
                size = "4x2";
                break;
        }
        return size;
    }

    /**
     * Maps coordinate ids 0 to 3 to labels; any other id returns null.
     */
    public static String getGACoordinate(int coord_id) {
        String coordinate = null;
        switch (coord_id) {
            case 0:
                coordinate = "feminine";
                break;

            case 1:
                coordinate = "natural";
                break;

            case 2:
                coordinate = "office";
                break;

            case 3:
                coordinate = "mode";
                break;
        }
        return coordinate;
    }

    /**
     * Picks the slice to show by comparing the current date for the region with the data's dates:
     * today before 18:00 gives day data, today from 18:00 gives night data, and a current date
     * equal to the data's tomorrow (data from the previous day) gives tomorrow data; anything else
     * returns null.
     */
    public TargetWeatherData choiceTargetData(Context context, WidgetData wd, WeatherData wcd) {
        boolean is_japan = CommonUtilities.isJapan(wcd.getCode());
        final JSONParser.TodayAndTomorrow todayAndTomorrow;

        // 日本とそれ以外で今日・明日の判定を切り替える
        if (is_japan) {
            // Japan uses the current date from context only; other regions derive it from the
            // stored weather JSON.
            todayAndTomorrow = JSONParser.getJapanTodayAndTomorrow(context);
        } else {
            todayAndTomorrow = JSONParser.getWorldTodayAndTomorrow(context, wd.getWeatherData());
        }

        // 表示データの種別を作成(今日 or 今夜 or 明日?)
        TargetWeatherData tTWD = new TargetWeatherData();
        tTWD.is_japan = is_japan;
        if (todayAndTomorrow.today.equals(wcd.today_date)) {
            tTWD.date = wcd.today_date;
            tTWD.day_of_week = wcd.today_day_of_week;
            if (todayAndTomorrow.hourOfDay >= 0 && todayAndTomorrow.hourOfDay < 18) {
                // 今日(昼)データ
                tTWD.dispMode = 0;
                tTWD.weather_code = wcd.today_weather_code;
                tTWD.warn = wcd.today_warn;
                tTWD.high = wcd.today_high;
                tTWD.low = wcd.today_low;
                tTWD.rainprob = wcd.today_rainprob;
                tTWD.cloth = wcd.today_cloth;
                // The umbrella value follows the hour: 9 uses the 0–12 slot and 14 uses the 12–18
                // slot.
                tTWD.umbrella = (todayAndTomorrow.hourOfDay >= 0 && todayAndTomorrow.hourOfDay < 12) ? wcd.today_umbrella0_12 : wcd.today_umbrella12_18;
            } else {
                // 今日(夜)データ
                tTWD.dispMode = 1;
                tTWD.weather_code = wcd.tonight_weather_code;
                tTWD.warn = wcd.tonight_warn;
                tTWD.high = wcd.tonight_high;
                tTWD.low = wcd.tonight_low;
                tTWD.rainprob = wcd.tonight_rainprob;
                tTWD.cloth = wcd.tonight_cloth;
                tTWD.umbrella = wcd.tonight_umbrella;
            }
        } else if (todayAndTomorrow.today.equals(wcd.tomorrow_date)) {
            // 明日データ
            tTWD.dispMode = 2;
            tTWD.date = wcd.tomorrow_date;
            tTWD.day_of_week = wcd.tomorrow_day_of_week;
            tTWD.weather_code = wcd.tomorrow_weather_code;
            tTWD.warn = null; // 明日は警報対象外
            tTWD.high = wcd.tomorrow_high;
            tTWD.low = wcd.tomorrow_low;
            tTWD.rainprob = wcd.tomorrow_rainprob;
            tTWD.cloth = wcd.tomorrow_cloth;
            tTWD.umbrella = wcd.tomorrow_umbrella;
        } else {
            // 何も出来ない
            DeployUtils.d(TAG, "表示できる天気データなし");
            return null;
        }
        return tTWD;
    }

    /**
     * Cancels this size's alarm and drops its screen receivers; called when this class has no
     * instances.
     */
    protected void stop(Context context) {
        cancelAlarm(context, getClass());
        unregisterBroadcastReceiver(context);
    }

    /**
     * Each receiver is unregistered only if held, then cleared, so registerScreenOnReceiver and
     * registerScreenOffReceiver can register it again.
     */
    protected void unregisterBroadcastReceiver(Context context) {
        if (null != getScreenOnReceiver()) {
            context.unregisterReceiver(getScreenOnReceiver());
            setScreenOnReceiver(null);
        }
        if (null != getScreenOffReceiver()) {
            context.unregisterReceiver(getScreenOffReceiver());
            setScreenOffReceiver(null);
        }
    }
}
