/*
 * Sends Google Analytics hits through trackers held by the application object. Every tracking
 * method resolves a Context with getContext, so the context stored by setContext wins over the
 * argument. A method proceeds only when that context is the RecruitWeatherApplication: it fetches
 * APP_TRACKER (or ERROR_TRACKER for error events), checks its required strings, builds one hit and
 * sends it, and otherwise returns silently. The higher-level methods gather stored area, timer and
 * unlock data into numbered custom dimensions and turn push settings into events. If setContext
 * was given the application, any context argument works; if it was given another context, nothing
 * is sent.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherApplication;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

import calvizo.core.util.StringUtil;

/**
 * GoogleAnalyticsアクセス共通クラス.
 *
 */
public class GoogleTrackerAccesser {

    public static final String TAG = GoogleTrackerAccesser.class.getSimpleName();

    /**
     * Shared by every method; once non-null it replaces each context argument.
     */
    public static Context mContext;

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private GoogleTrackerAccesser() {
    }

    // ----------------------------------------------------------
    // getter / setter

    public static void setContext(Context context) {
        // Passing null makes later calls fall back to their own context argument.
        mContext = context;
    }

    /**
     * Contextを設定されたリソースから取得する
     * @param context 何かしらのContext
     * @return 設定済みのContext、未設定の場合は引数のContext
     */
    private static Context getContext(Context context) {
        // With mContext set to the application, an Activity passed here is ignored and the
        // application is returned; with mContext null, the Activity itself is returned and the
        // instanceof checks below then skip sending.
        return (mContext != null) ? mContext : context;
    }


    // ----------------------------------------------------------
    // public methods


    /**
     * GoogleAnalyticsのセッションを開始する
     */
    public static void startGASession(Context context) {
        Context applicationContext = getContext(context);
        // Any other context, including null, leaves the session unstarted without error.
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // setNewSession marks this screen-view hit as the start of a new Analytics session.
            if (t != null) {
                // Send a screen view.
                t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
            }
        }
    }

    /**
     * GoogleAnalyticsのセッションを終了する
     */
    public static void stopGASession(Context context) {
        Context applicationContext = getContext(context);
        try {
            // Hits the library has queued locally are pushed now; a SecurityException from the
            // library is swallowed, so callers never see it.
            GoogleAnalytics.getInstance(applicationContext).dispatchLocalHits();
        } catch (SecurityException e) {
        }
    }

    /**
     * GoogleAnalytics buffered hits
     * @param context
     */
    public static void dispatch(Context context) {
        Context applicationContext = getContext(context);
        try {
            // Same call as stopGASession; kept as a separate entry point for flushing without
            // ending anything.
            GoogleAnalytics.getInstance(applicationContext).dispatchLocalHits();
        } catch (SecurityException e) {
        }
    }

    /**
     * GoogleAnalyticsのトラッキングを実施する
     *
     * @param screenName 画面名
     */
    public static void trackPageGA(final Context context, String screenName) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // A null or empty screen name sends nothing; the name set on the tracker also stays in
            // place for later hits sent through it.
            if ((t != null) && (StringUtil.isNotEmpty(screenName))) {
                // Set screen name.
                // Where path is a String representing the screen name.
                t.setScreenName(screenName);

                // Send a screen view.
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * GoogleAnalyticsのイベントトラッキングを実施する
     *
     * @param category    イベントのカテゴリ名
     * @param action      イベントのアクション名
     * @param label       イベントのラベル名	(null可)
     * @param obj         イベントの値 (null可)
     */
    public static void trackEventGA(Context context, String category, String action, String label, Long obj) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // Category and action are required; if either is null or empty, no event is sent.
            if ((t != null) && (StringUtil.isNotEmpty(category)) && (StringUtil.isNotEmpty(action))) {

                // Build and send an Event.
                HitBuilders.EventBuilder builder =
                        new HitBuilders.EventBuilder().setCategory(category).setAction(action);

                // A null label is left off the hit, while an empty string is still set.
                if (label != null) {
                    builder.setLabel(label);
                }

                // The value is optional; an absent value leaves the event without one.
                if (obj != null) {
                    builder.setValue(obj);
                }

                t.send(builder.build());
            }
        }
    }

    /**
     * GoogleAnalyticsのイベントトラッキングを実施する
     * エラーのみが発生するようなGoogleAnalyticsAccount
     *
     * @param category    イベントのカテゴリ名
     * @param action      イベントのアクション名
     * @param label       イベントのラベル名	(null可)
     */
    public static void trackErrorEventGA(Context context, String category, String action, String label, Long obj) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.ERROR_TRACKER);

            // Same checks as trackEventGA, but the hit goes to ERROR_TRACKER, so these events are
            // kept apart from normal app events.
            if ((t != null) && (StringUtil.isNotEmpty(category)) && (StringUtil.isNotEmpty(action))) {

                // Build and send an Event.
                HitBuilders.EventBuilder builder =
                        new HitBuilders.EventBuilder().setCategory(category).setAction(action);

                if (label != null) {
                    builder.setLabel(label);
                }

                if (obj != null) {
                    builder.setValue(obj);
                }

                t.send(builder.build());
            }
        }
    }

    /**
     * GoogleAnalyticsのカスタムディメンション計測を実施する
     *
     * @param dimensionsIndex  カスタムディメンションの番号
     * @param value カスタムディメンションの値
     */
    public static void trackCustomDimensions(Context context, int dimensionsIndex, String value) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // An empty value sends nothing; otherwise the dimension travels on a screen-view hit,
            // with the index chosen by the caller (1 to 9 in this class).
            if ((t != null) && StringUtil.isNotEmpty(value)) {

                // Build and send an Event.
                t.send(new HitBuilders.AppViewBuilder().setCustomDimension(dimensionsIndex, value).build());

            }
        }
    }

    /**
     *
     * GoogleAnalyticsのパフォーマンス計測を実施する
     *
     * @param category    イベントのカテゴリ名
     * @param value       アクションにかかった時間
     * @param variable    イベントの変数
     * @param label       イベントのラベル
     */
    public static void trackUserTiming(Context context, String category, long value, String variable, String label) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // Only category is checked; variable and label are passed to the builder as given,
            // even when null.
            if ((t != null) && StringUtil.isNotEmpty(category) && (Long.valueOf(value) != null)) {
                // Build and send an Event.
                t.send(new HitBuilders.TimingBuilder()
                        .setCategory(category)
                        .setValue(value)
                        .setVariable(variable)
                        .setLabel(label)
                        .build());
            }
        }
    }

    /**
     * Crash情報を送信
     * @param context
     * @param description
     * @param isFatal
     */
    public static void trackCrash(Context context, String description, boolean isFatal) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            // Without a description no exception hit is sent; isFatal is passed through unchanged.
            if ((t != null) && StringUtil.isNotEmpty(description)) {
                // Build and send an Event.
                t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(isFatal)
                    .build());
            }
        }
    }

    /**
     * SNS送信
     * @param context
     * @param network
     * @param action
     * @param target
     */
    public static void trackSocial(Context context, String network, String action, String target) {
        Context applicationContext = getContext(context);
        if (applicationContext instanceof RecruitWeatherApplication) {
            RecruitWeatherApplication application = (RecruitWeatherApplication) applicationContext;
            //Get tracker.
            Tracker t = application.getTracker(RecruitWeatherApplication.TrackerName.APP_TRACKER);

            if ((t != null) && StringUtil.isNotEmpty(network) && StringUtil.isNotEmpty(action)) {
                HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder().setNetwork(network).setAction(action);

                // Network and action are required, and the target is added only when non-empty.
                if (StringUtil.isNotEmpty(target)) {
                    builder.setTarget(target);
                }

                t.send(builder.build());
            }
        }
    }

    /**
     * 通知プッシュ登録、再設定のトラッキング処理
     *
     * @param context    Context インスタンス
     * @param usePush    true:通知を利用する状態 false:通知を停止する
     * @param areaName   エリア名. usePush=trueの場合のみ設定される
     * @param daysOfWeek 曜日文字列(ex. 月火水) usePush=trueの場合のみ設定される
     * @param timing     送信タイミング.
     *                ONE_HOUR_BEFORE,TWO_HOUR_BEFORE等
     */
    public static void trackPageGAPushFirstRegister(Context context, boolean usePush, String areaName, String daysOfWeek, String timing, int hour, int minute) {
        // The type string becomes the event category suffix, so this flow reports under
        // "push_regist".
        trackPageGAPush(getContext(context), "regist", usePush, areaName, daysOfWeek, timing, hour, minute);
    }
    public static void trackPageGAPushSave(Context context, boolean usePush, String areaName, String daysOfWeek, String timing, int hour, int minute) {
        // The settings flow reports under "push_config".
        trackPageGAPush(getContext(context), "config", usePush, areaName, daysOfWeek, timing, hour, minute);
    }

    /**
     * 通知プッシュ登録、再設定のトラッキング処理
     *
     * @param context    Context インスタンス
     * @param type       設定画面表示経路."regist":初期登録フロー "config":設定フロー
     * @param usePush    true:通知を利用する状態 false:通知を停止する
     * @param areaName   エリア名. usePush=trueの場合のみ設定される
     * @param daysOfWeek 曜日文字列(ex. 月火水) usePush=trueの場合のみ設定される
     * @param timing     送信タイミング.
     *                ONE_HOUR_BEFORE,TWO_HOUR_BEFORE等
     */
    private static void trackPageGAPush(Context context, String type, boolean usePush, String areaName, String daysOfWeek, String timing, int hour, int minute) {
        Context applicationContext = getContext(context);

        // 通知を利用する場合のみエリアと時刻を記録する
        if (usePush) {
            // With usePush false no event is sent at all; with it true, two events are sent, one
            // labelled with the area name.
            trackEventGA(applicationContext, "push_" + type, "area", areaName, null);
            // Hour and minute are each zero-padded to two digits and joined, so hour 7 and minute
            // 5 give the label "0705".
            trackEventGA(applicationContext, "push_" + type, "timing", String.format("%02d", hour) + String.format("%02d", minute), null);
        }
    }

    public static void sendMainAnalytics(Context context) {
        Context applicationContext = getContext(context);

        // If no area list is stored or it is empty, an empty AreaData is used, and its area_name
        // is whatever AreaData's constructor leaves there.
        AreaData areaData = new AreaData();
        // Only the first stored area is reported.
        List<AreaData> area_list = Store.loadAreaList(applicationContext);
        if (area_list != null && area_list.size() > 0) {
            areaData = area_list.get(0);
        }

        TimerData timerData = Store.loadTimer(applicationContext);

        // A minute of 0 skips the first-launch block in the overload, so this path sends only the
        // setting dimensions.
        sendMainAnalytics(areaData, timerData, 0, applicationContext);
    }

    public static void sendMainAnalytics(AreaData areaData, TimerData timerData, int minute, Context context) {
        Context applicationContext = getContext(context);
        // Any exception, for example from a null timerData, silently stops the remaining
        // dimensions; hits already sent before the failure stay sent.
        try {
            //CustomDimensions
            GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 1, areaData.area_name);
            // 起床時間
            GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 2,
                    String.valueOf(timerData.hour) + ":" + String.valueOf(timerData.minute));
            // 曜日(全曜日ON)
            GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 3,
                    CommonUtilities.makeDayOfWeekStr(applicationContext, 127));
            // 通知条件
            GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 4,
                    CommonUtilities.makeConditionStr(applicationContext, 0));

            // ロック解除数
            UnlockDao unlockDao = new UnlockDao(applicationContext);
            // The unlock count is read from the database on each call and sent as dimension 6.
            int count = unlockDao.countUnlocked();
            GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 6, String.valueOf(count));

            // A non-zero minute marks a first launch: the current time goes to dimension 7, and
            // the push registration events are sent with the hour fixed at 7.
            if (minute != 0) {
                // 初回起動日時取得
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH counts from zero, so 1 is added; fields are not zero-padded, so
                // 9:05 on day 3 of month 4 gives "..._M4_D3_H9_I5".
                String date = String.format(Locale.getDefault(), "Y%d_M%d_D%d_H%d_I%d",  cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                GoogleTrackerAccesser.trackCustomDimensions(applicationContext, 7, date);


                //Event
                GoogleTrackerAccesser.trackPageGAPushFirstRegister(
                        applicationContext, true,
                        areaData.area_name,
                        CommonUtilities.makeDayOfWeekStr(applicationContext, 127),
                        CommonUtilities.makeConditionStr(applicationContext, 0), 7, minute);
            }
        } catch (Exception e) {
        }
    }

    public static void sendSettingAreaAnalytics(Context context, List<AreaData> data) {
        // When ListUtils.isEmpty reports the list empty, no dimension is sent.
        if (!ListUtils.isEmpty(data)) {
            StringBuilder sb = new StringBuilder();
            for (AreaData d : data) {
                // Each area code is followed by a comma, including the last one.
                sb.append(d.area_code + ",");
            }
            String str = sb.toString();
            // The final comma is cut off, so codes "13" and "14" build "13,14," and send "13,14"
            // as dimension 9.
            GoogleTrackerAccesser.trackCustomDimensions(context, 9, str.substring(0, str.length() - 1));
        }
    }

}
