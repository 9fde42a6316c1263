/*
 * Builds and pushes the 2x2 weather widget. Besides the digit-image temperatures and rain figures,
 * it shows alert icons, a loading spinner and an outfit image fetched by URL. As in the smaller
 * widget, ACTION_INDIVIDUAL_22 leads updateAppWidget to updateAndGetData, which renders the stored
 * data and may schedule an API call. applyResultWeatherData takes one of three paths. While
 * loading with usable data, it calls updateWidget with no bitmap and state 3. When data is
 * missing, it shows the loading or error view. Otherwise it requests the outfit bitmap through
 * GlideWrapper, and the callback posts a 50 ms main-thread task that calls updateWidget.
 * updateWidget runs setLayout and then updateViews.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;

/**
 * 2x2 ウィジェットのクラス<br>
 *
 */
public class RecruitWeatherWidget2x2 extends RecruitWeatherWidget {
    public static final String TAG = "RecruitWeatherWidget2x2";
    public static final String ACTION_INDIVIDUAL_22 = "jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_22";
    public static final String ACTION_START_SERVICE_22 = "jp.co.solnevan.mtl.osharetenki.WIDGET_START_SERVICE_22";
    public static final String ACTION_STOP_SERVICE_22 = "jp.co.solnevan.mtl.osharetenki.WIDGET_STOP_SERVICE_22";
    public static final int LAYOUT_RESOURCE = R.layout.widget2x2;
    /**
     * These are static, so all instances of this provider share one screen-on and one screen-off
     * receiver, reached only through the overrides below.
     */
    private static BroadcastReceiver mScreenOnReceiver = null;
    private static BroadcastReceiver mScreenOffReceiver = null;

    /**
     * ウィジェットを更新
     * @param context コンテキスト
     * @param views RemoteViewsインスタンス
     * @param widget 表示するウィジェットデータ
     * @param weatherData ウィジェットに表示する天気情報データ
     * @param bitmap ウィジェットに表示する服画像のビットマップ
     */
    private static void updateWidget(Context context, RemoteViews views, WidgetData widget, TargetWeatherData weatherData, Bitmap bitmap, int loadSate) {
        // ウィジェットに天気情報をセット
        views = setLayout(context, views, widget, weatherData, bitmap, loadSate);

        // The same action string that updateAppWidget listens for is handed to updateViews,
        // together with the layout and the load state.
        String action = ACTION_INDIVIDUAL_22;
        updateViews(context, views, widget, action, LAYOUT_RESOURCE, loadSate);
    }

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
        // A null result from the parent means this widget must not be updated.
        int[] appWidgetIds = super.updateAppWidget(context, intent);
        if(appWidgetIds==null){
            return null;
        }
        // Only the 2x2 individual action reloads data. Other actions reach the final return, which
        // is null on every path.
        if (intent.getAction().equals(ACTION_INDIVIDUAL_22)) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing widget-id extra falls back to INVALID_APPWIDGET_ID and skips the reload.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                final WidgetData widget = Store.loadWidgetData(context, appWidgetId);
                if (widget == null) {
                    return null;
                }
                // 天気情報の読み込みを行う
                this.updateAndGetData(context, widget, true);
                // Alarm を一度サービスを停止して、再スタートさせる=====START=====
                final Class<?> widgetClass = this.getClass();
                // The alarm is cancelled before being set again, so the refresh schedule restarts
                // from this manual update.
                cancelAlarm(context, widgetClass);
                setAlarm(context, widgetClass);
                // Alarm を一度サービスを停止して、再スタートさせる=====END======
            }
        }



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
     * @param bitmap ウィジェットに表示する服画像のビットマップ
     * @param loadSate ロード状態
     * @return 設定したRemoteViewsオブジェクトを返却
     */
    public static RemoteViews setLayout(Context context, RemoteViews views, WidgetData widget, TargetWeatherData td, Bitmap bitmap, int loadSate) {
        // The action is only used for the reload icon's click intent further down.
        String action = ACTION_INDIVIDUAL_22;

        // Null target data leaves the views unchanged.
        if (td == null) {
            return views;
        }

        // 基本データの設定
        views = setBaseLayout(context, views, widget, td, WidgetType.Widget22, loadSate);

        // Warningアイコンの表示設定
        List<String> warn = td.warn;

        // Warning用ボタンを非表示にする！
        views.setInt(R.id.emergency_warning_button, "setVisibility", View.GONE);
        views.setInt(R.id.warning_button, "setVisibility", View.GONE);
        views.setInt(R.id.advisory_button, "setVisibility", View.GONE);

        // All three alert buttons were hidden just above. This chain shows at most one of them,
        // preferring emergency over warning over advisory. None appears when warn is null or
        // matches no level.
        if (warn != null) {
            if (AlertCode.hasEmergencyWarning(warn)) {
                // 非常に激しい気象表示
                views.setInt(R.id.emergency_warning_button, "setVisibility", View.VISIBLE);
            }
            else if (AlertCode.hasWarning(warn)) {
                // 激しい気象表示
                views.setInt(R.id.warning_button, "setVisibility", View.VISIBLE);
            }
            else if (AlertCode.hasAdvisory(warn)) {
                // 注意気象表示
                views.setInt(R.id.advisory_button, "setVisibility", View.VISIBLE);
            }
        }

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
        int[] highImages = NumberToImage.convertWidgetHighTmp(high, tmpHighId.length, WidgetType.Widget22);
        if (highImages != null) {
            for (int i=0; i<highImages.length; i++) {
                // A -2 in the high or low digits becomes -1 before drawing.
                if (highImages[i] == -2) {
                    // 空欄(-2)の桁は -1 に置き換える
                    highImages[i] = -1;
                }
            }
        }
        int[] lowImages = NumberToImage.convertWidgetLowTmp(low, tmpLowId.length, WidgetType.Widget22);
        if (lowImages != null) {
            for (int i=0; i<lowImages.length; i++) {
                if (lowImages[i] == -2) {
                    // 空欄(-2)の桁は -1 に置き換える
                    lowImages[i] = -1;
                }
            }
        }
        // Rain digits are passed to the setter without the -2 rewrite.
        int[] rainImages = NumberToImage.convertWidgetRain(rain, flushId.length, WidgetType.Widget22);

        // 各RemoteViewにImageセット
        views = NumberToImage.WidgetImageSetter(views, highImages, tmpHighId, R.drawable.main_max_number_pink_hyphen, false);
        views = NumberToImage.WidgetImageSetter(views, lowImages, tmpLowId, R.drawable.main_min_number_blue_hyphen, false);
        views = NumberToImage.WidgetImageSetter(views, rainImages, flushId, R.drawable.humidity_number_navy_mid_hyphen, false);

        // ロード画像表示
        if (loadSate == 3) {
            // State 3 is the value applyResultWeatherData passes while loading with usable data.
            // Any other state hides the spinner.
            views.setViewVisibility(R.id.loading_progressbar, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.loading_progressbar, View.GONE);
        }
        // 画像の表示設定
        if (bitmap != null) {
            // The bitmap is copied as an immutable ARGB_8888 bitmap, so the views hold their own
            // copy rather than the loader's object.
            views.setImageViewBitmap(R.id.avatar, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            views.setViewVisibility(R.id.avatar, View.VISIBLE);
            views.setViewVisibility(R.id.reload_image_view, View.GONE);
            views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
        } else if (td.cloth <= 0) {
            // With no bitmap and a cloth value of zero or less, the avatar is hidden and the
            // please-wait text is shown instead of the reload icon.
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
            views.setViewVisibility(R.id.avatar, View.INVISIBLE);
            views.setViewVisibility(R.id.reload_image_view, View.GONE);
            views.setViewVisibility(R.id.coord_please_wait_text_view, View.VISIBLE);
        } else if (loadSate == 3) {
            // With no bitmap while loading (state 3), the avatar and both prompts are hidden,
            // leaving only the spinner.
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
            views.setViewVisibility(R.id.avatar, View.INVISIBLE);
            views.setViewVisibility(R.id.reload_image_view, View.GONE);
            views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
        } else {
            // Any other case without a bitmap shows the reload icon and wires its click intent.
            // Example: bitmap null, cloth 5, state 0 ends here.
            views.setImageViewResource(R.id.avatar, R.drawable.widget_transparent_fashion);
            views.setViewVisibility(R.id.avatar, View.INVISIBLE);
            views.setViewVisibility(R.id.reload_image_view, View.VISIBLE);
            views.setViewVisibility(R.id.coord_please_wait_text_view, View.GONE);
            setReloadOnClickPendingIntent(context, R.id.reload_image_view, views, widget, action, LAYOUT_RESOURCE);
        }

        // The threshold here is 10: a 10-character name gets 8.0, and a 9-character name gets 9.0.
        float size = widget.getArea().getAreaName().length() >= 10 ? 8.0f : 9.0f;
        views.setFloat(R.id.area_name, "setTextSize", size);

        // 降水単位切り替え
        views.setImageViewResource(R.id.rain_unit, td.is_japan ? R.drawable.widget_percent_2x2 : R.drawable.widget_mm_2x2);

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
        // Stored weather data is converted through JSONParser, and a widget holding none gives
        // null.
        final WeatherData weatherData = widget.getWeatherData() == null ? null : JSONParser.getWeatherDataFromAPI(context, widget.getWeatherData());
        // The state is 0 when isLastState is true and 99 otherwise. It becomes the load state of
        // the final render.
        int state = widget.isLastState() ? 0 : 99;
        applyResultWeatherData(context, widget, weatherData, isLoad, state);
        // Without isLoad, only the immediate render from stored data happens.
        if (!isLoad) {
            return;
        }
        // The API request is posted to the main looper with a 50 ms delay, so it starts after the
        // render above.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        runWidgetWeatherDataAPI(context, widget, WidgetType.Widget22);
                    }
                }
                , 50);
    }

    @Override
    protected int getLayoutResourceId() {
        return LAYOUT_RESOURCE;
    }

    @Override
    protected void applyResultWeatherData(final Context context, final WidgetData widget, WeatherData weatherData, boolean isLoading, final int state) {
        // The action is used by the error views built below.
        String action = ACTION_INDIVIDUAL_22;

        if (context == null || widget == null) {
            return;
        }
        final RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutResourceId());
        // A target entry is chosen only when weather data exists; otherwise td stays null.
        final TargetWeatherData td = weatherData != null ? choiceTargetData(context, widget, weatherData) : null;
        // While loading with usable data, the full layout is drawn in state 3 instead of the
        // loading view, and no outfit image is requested on this path.
        if (isLoading) {
            if (weatherData == null || td == null) {
                // ローディング表示に変更
                loadingViews(context, views, widget, LAYOUT_RESOURCE);
            } else {
                updateWidget(context, views, widget, td, null, 3);
            }
        } else if(weatherData == null) {
            // 取得に失敗した場合
            errorViews(context, views, widget, action, LAYOUT_RESOURCE, false);
        } else if(td == null) {
            // 天気情報に該当する項目が無い場合
            errorViews(context, views, widget, action, LAYOUT_RESOURCE, true);
        } else {
            // The image file name is derived from the widget and its weather data, and the
            // download URL is built from that name.
            final String fileName = getCoordImageFileName(context, widget, weatherData);
            String url = CoordinatesManager.generateUrlCoordinateFolderImage(context, fileName);
            // The views, widget and target data are captured as finals and reused when the bitmap
            // callback arrives.
            GlideWrapper.getBitmap(context, url, fileName, new GlideWrapper.OnGetBitmapListener() {
                @Override
                public void onGetBitmap(final Bitmap bitmap) {
                    // The callback hands the update back to the main looper with a 50 ms delay
                    // before pushing the views.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // A null bitmap still reaches updateWidget. setLayout then
                                    // chooses the please-wait or reload branch, because this state
                                    // is 0 or 99, never 3.
                                    if (bitmap != null) {
                                        updateWidget(context, views, widget, td,
                                                bitmap, state);
                                    } else {
                                        updateWidget(context, views, widget, td,
                                                null, state);
                                    }
                                }
                            }
                    , 50);
                }
            });
        }
    }
}
