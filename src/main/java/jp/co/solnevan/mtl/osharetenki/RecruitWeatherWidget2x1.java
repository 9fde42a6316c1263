/*
 * Builds and pushes the 2x1 home-screen weather widget, which shows the area name, the rain unit,
 * and the high, low and rain figures drawn as digit images. Most lifecycle callbacks only pass
 * through to the parent class. On the ACTION_INDIVIDUAL_21 broadcast, updateAppWidget loads the
 * stored WidgetData, calls updateAndGetData and then restarts the alarm. updateAndGetData first
 * renders from the data already on the widget; when loading, it then schedules
 * runWidgetWeatherDataAPI on the main looper. applyResultWeatherData picks the loading, error or
 * full layout from whether the weather data and its chosen entry exist.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;

/**
 * 2x1 ウィジェットコンポーネントクラス<br>
 *
 */
public class RecruitWeatherWidget2x1 extends RecruitWeatherWidget {

    /** エリア名の文字数しきい値 */
    public static final int AREA_NAME_MAX_LT_V14 = 9;
    /**
     * In setLayout, an area name of this many characters or more gets 6.0 text size instead of
     * 8.0.
     */
    public static final int AREA_NAME_MAX_V14 = 8;

    public static final String TAG = "RecruitWeatherWidget2x1";
    public static final String ACTION_INDIVIDUAL_21 = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_21";
    public static final String ACTION_START_SERVICE_21 = "jp.co.solnevan.mtl.osharetenki.WIDGET_START_SERVICE_21";
    public static final String ACTION_STOP_SERVICE_21 = "jp.co.solnevan.mtl.osharetenki.WIDGET_STOP_SERVICE_21";
    public static final int LAYOUT_RESOURCE = R.layout.widget2x1;
    /**
     * These fields are private and static, so one receiver of each kind is shared by every
     * instance of this provider. The parent reaches them only through the getter and setter
     * overrides below.
     */
    private static BroadcastReceiver mScreenOnReceiver = null;
    private static BroadcastReceiver mScreenOffReceiver = null;

    @Override
    protected void setScreenOnReceiver(BroadcastReceiver receiver) {
        this.mScreenOnReceiver = receiver;
    }

    @Override
    protected BroadcastReceiver getScreenOnReceiver() {
        return this.mScreenOnReceiver;
    }


    @Override
    protected void setScreenOffReceiver(BroadcastReceiver receiver) {
        this.mScreenOffReceiver = receiver;
    }

    @Override
    protected BroadcastReceiver getScreenOffReceiver() {
        return this.mScreenOffReceiver;
    }

    /**
     * App Widgetの最初のGadgetがHomeに追加された時に呼ばれる。<br>
     *
     * @param context
     * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * App Widget の更新時に呼ばれる。<br>
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * App Widgetの検知をOverrideするためにsuperを追加しただけ
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * ウィジェット可否の確認 (親クラスに実装)及び、天気情報を読み込ませる。<br>
     *
     * @param context
     * @param intent
     *
     */
    @Override
    protected int[] updateAppWidget(final Context context, Intent intent) {
        // The parent decides whether this widget may be updated; a null result ends processing
        // here.
        int[] appWidgetIds = super.updateAppWidget(context, intent);
        if (appWidgetIds == null) {
            return null;
        }
        // Only the 2x1 individual-refresh action triggers a reload. Any other action falls through
        // to the final return.
        if (intent.getAction().equals(ACTION_INDIVIDUAL_21)) {
            // If the extra is missing, the id falls back to INVALID_APPWIDGET_ID and the refresh
            // is skipped.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                final WidgetData widget = Store.loadWidgetData(context, appWidgetId);
                if (widget == null) {
                    return null;
                }

                // 天気情報の読み込みを行う
                this.updateAndGetData(context, widget, true);
                // Alarm を一度サービスを停止して、再スタートさせる=====START=====
                final Class<?> widgetClass = this.getClass();

                // The alarm is cancelled and then set again, so a manual refresh restarts the
                // periodic schedule from this point.
                cancelAlarm(context, widgetClass);
                setAlarm(context, widgetClass);
                // Alarm を一度サービスを停止して、再スタートさせる=====END======
            }
        }

        // Every path returns null, including after a successful refresh, so callers never get
        // widget ids from this override.
        return null;
    }

    /**
     * 該当する widgetId が不要になると呼ばれる関数。<br>
     *
     * @param context
     * @param appWidgetIds
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 最後の Widget が削除された時に呼ばれる関数。<br>
     *
     * @param context コンテキスト
     * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void stop(Context context) {
        super.stop(context);
    }

    /**
     * ウィジェットData設定
     * @param context コンテキスト
     * @param views RemoteViewsインスタンス
     * @param widget 表示するウィジェットデータ
     * @param td ウィジェットに表示する天気情報データ
     * @param loadState ロード状態
     * @return 設定したRemoteViewsオブジェクトを返却
     */
    public static RemoteViews setLayout(Context context, RemoteViews views, WidgetData widget, TargetWeatherData td, int loadState) {
        // With no target data, the views are returned exactly as passed in.
        if (td == null) {
            return views;
        }

        // 基本データの設定
        views = setBaseLayout(context, views, widget, td, WidgetType.Widget21, loadState);

        String high = td.high;
        String low = td.low;
        String rain = td.rainprob;

        // 最低/最高/降水の数値をTableから取得
        // 最高
        int[] tmpHighId = { R.id.high_tmp_val1,
                R.id.high_tmp_val2,
                R.id.high_tmp_val3};
        // 最低
        int[] tmpLowId = { R.id.low_tmp_val1,
                R.id.low_tmp_val2,
                R.id.low_tmp_val3};
        // 降水
        int[] flushId = { R.id.rain_val1,
                R.id.rain_val2,
                R.id.rain_val3};
        int[] highImages = NumberToImage.convertWidgetHighTmp(high, tmpHighId.length, WidgetType.Widget21);
        if (highImages != null) {
            for (int i=0; i<highImages.length; i++) {
                // High and low digit arrays have each -2 entry rewritten to -1 before
                // WidgetImageSetter sees them. The rain array from convertWidgetRain gets no such
                // rewrite, so any -2 in it reaches the setter unchanged.
                if (highImages[i] == -2) {
                    // 空欄(-2)の桁は -1 に置き換える
                    highImages[i] = -1;
                }
            }
        }
        int[] lowImages = NumberToImage.convertWidgetLowTmp(low, tmpLowId.length, WidgetType.Widget21);
        if (lowImages != null) {
            for (int i=0; i<lowImages.length; i++) {
                if (lowImages[i] == -2) {
                    // 空欄(-2)の桁は -1 に置き換える
                    lowImages[i] = -1;
                }
            }
        }
        int[] rainImages = NumberToImage.convertWidgetRain(rain, flushId.length, WidgetType.Widget21);

        // 各RemoteViewにImageセット
        views = NumberToImage.WidgetImageSetter(views, highImages, tmpHighId, R.drawable.main_max_number_pink_hyphen, false);
        views = NumberToImage.WidgetImageSetter(views, lowImages, tmpLowId, R.drawable.main_min_number_blue_hyphen, false);
        // Each series is drawn into its own three ImageViews, and each series passes its own
        // hyphen drawable to WidgetImageSetter.
        views = NumberToImage.WidgetImageSetter(views, rainImages, flushId, R.drawable.humidity_number_navy_mid_hyphen, false);

        // Example: an 8-character area name gets 6.0, and a 7-character name gets 8.0.
        float size = widget.getArea().getAreaName().length() >= AREA_NAME_MAX_V14 ? 6.0f : 8.0f;
        views.setFloat(R.id.area_name, "setTextSize", size);

        // 降水単位切り替え
        views.setImageViewResource(R.id.rain_unit, td.is_japan ? R.drawable.widget_percent_1x2 : R.drawable.widget_mm_1x2);

        return views;
    }

    /**
     * ウィジェットに表示されている都市名に対応する天気情報を取得
     * @param context コンテキスト
     * @param widget Widgetの設定
     * @param isLoad true：ローディング画面を表示する false：しない
     */
    @Override
    public void updateAndGetData(final Context context, final WidgetData widget, boolean isLoad) {
        // Weather data stored on the widget is converted through JSONParser. A widget holding none
        // yields null, which leads applyResultWeatherData to the loading or error view.
        final WeatherData weatherData = widget.getWeatherData() == null ? null : JSONParser.getWeatherDataFromAPI(context, widget.getWeatherData());
        // The state is 0 when isLastState is true and 99 otherwise. It is passed on as the load
        // state for setLayout and updateViews.
        int state = widget.isLastState() ? 0 : 99;
        // The widget is rendered at once from what is already stored, before any new request is
        // made.
        applyResultWeatherData(context, widget, weatherData, isLoad, state);
        // Without isLoad, only this immediate render happens and no API call is scheduled.
        if (!isLoad) {
            return;
        }

        // The API request runs on the main thread at least 50 ms later, after the render above has
        // been pushed.
        new Handler(Looper.getMainLooper()).postDelayed(
            new Runnable() {

                @Override
                public void run() {
                    runWidgetWeatherDataAPI(context, widget, WidgetType.Widget21);
                }
            }
        , 50);
    }

    @Override
    protected int getLayoutResourceId() {
        return LAYOUT_RESOURCE;
    }

    @Override
    protected void applyResultWeatherData(Context context, WidgetData widget, WeatherData weatherData, boolean isLoading, int state) {
        // Without a context or a widget there is nothing to build or push.
        if (context == null || widget == null) {
            return;
        }
        String action = ACTION_INDIVIDUAL_21;
        // A fresh RemoteViews is built for each call, so nothing carries over from an earlier
        // render.
        final RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutResourceId());
        TargetWeatherData td = null;
        if (weatherData != null) {
            // choiceTargetData picks the entry to display. It returns null when no entry fits,
            // which the branches below treat as a separate error.
            td = choiceTargetData(context, widget, weatherData);
        }
        // The branch order matters: while loading, missing data shows the loading view rather than
        // an error. The last errorViews flag is false when there is no data at all and true when
        // data exists but no entry fits. Example: with isLoading false, data present and td null,
        // the result is errorViews(..., true).
        if (isLoading && (weatherData == null || td == null)) {
            // ローディング表示に変更
            loadingViews(context, views, widget, LAYOUT_RESOURCE);
        } else if(weatherData == null) {
            // 取得に失敗した場合
            errorViews(context, views, widget, action, LAYOUT_RESOURCE, false);
        } else if(td == null) {
            // 天気情報に該当する項目が無い場合
            errorViews(context, views, widget, action, LAYOUT_RESOURCE, true);
        } else {
            // ウィジェットに天気情報をセット
            RemoteViews view = setLayout(context, views, widget, td, state);
            // The filled layout is pushed with the 2x1 individual action and the same load state
            // that setLayout used.
            updateViews(context, view, widget, action, LAYOUT_RESOURCE, state);
        }
    }
}
