/*
 * Handles taps on the weather widgets: reads the widget id and a click type from the intent and
 * routes the tap. It first resolves the widget's provider class through RecruitWeatherWidget; if
 * none is found, it shows a toast asking the user to delete the widget. The main and reload types
 * also need saved WidgetData, and when it is missing the user is sent to the configuration screen
 * instead. The main type opens the weather screen for the widget's area. The reload type rebuilds
 * the widget's RemoteViews and sends an individual-update broadcast to the provider class chosen
 * by the action string. The config type and any unknown type open the configuration activity that
 * matches the widget's size.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget.WidgetType;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget2x1;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget2x2;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget4x2;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;

/**
 * ウィジェットからのイベントレシーバ.
 * 
 */
public class WidgetClickReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICK_MAIN = "jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_MAIN";
    public static final String ACTION_CLICK_CONFIG = "jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_CONFIG";
    public static final String ACTION_CLICK_LOADING = "jp.co.solnevan.mtl.osharetenki.WIDGET_CLICK_LOADING";
	/** 起動種別: メイン画面起動 */
	public static final int BROADCAST_TYPE_MAIN = 1;
	/** 起動種別: ウィジェット設定画面起動 */
	public static final int BROADCAST_TYPE_CONFIG = 2;
	/** 起動種別: ウィジェット再読み込み */
	public static final int BROADCAST_TYPE_RELOAD = 3;
	/** インテントパラメータ起動種別 */
	public static final String INTENT_PARAM_CLICK_BROADCAST_TYPE = "broadcast_type";
	/**
	 * Extras read only on the reload path: the layout resource id for the RemoteViews, and the
	 * action string that picks the provider class.
	 */
	public static final String INTENT_PARAM_CLICK_RELOAD = "click_reload";
	public static final String INTENT_PARAM_CLICK_RELOAD_LAYOUT = "click_reload_LAYOUT";
	public static final String INTENT_PARAM_CLICK_RELOAD_ACTION = "click_reload_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras default to 0. A type of 0 matches no case, so it reaches the default
		// branch and opens the configuration screen.
		int appWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		int type = intent.getIntExtra(INTENT_PARAM_CLICK_BROADCAST_TYPE, 0);
		Class<?> clazz = RecruitWeatherWidget
				.getWidgetClass(context, appWidgetId);
		if (clazz == null) {
			// ウィジェットが見つからないので削除を促す
			Toast.makeText(context, R.string.toast_widget_settings_please_delete_widget_text,
					Toast.LENGTH_LONG).show();
			return;
		}
		WidgetType widgetType = WidgetClickReceiver.getWidgetType(clazz);
		WidgetData wdata = null;
		// Data is loaded only for the types that use it, so the config type works for a widget
		// that was never set up.
		if(type == BROADCAST_TYPE_MAIN || type == BROADCAST_TYPE_RELOAD) {
			wdata = Store.loadWidgetData(context, appWidgetId);
			if(wdata == null) {
				// 設定されていないので設定画面へ
				startConfigureActivity(context, appWidgetId, widgetType);
				return;
			}
		}
		switch(type) {
			case BROADCAST_TYPE_MAIN:
		        Intent runIntentActivity = new Intent(context, RecruitWeatherActivity.class);
		        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
		        // CLEAR_TASK replaces whatever task the activity already had.
		        runIntentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        // wdata is non-null here, because the main type returned earlier when no data was
		        // stored.
		        runIntentActivity.putExtra("area", wdata.getArea());
		        runIntentActivity.putExtra("select_area", true);
		        runIntentActivity.putExtra("normal_start", true);
		        // 2x1ウィジェットの場合はcoodinateIdを渡さない
		        if (widgetType != RecruitWeatherWidget.WidgetType.Widget21) {
		            runIntentActivity.putExtra("avatar", (short) wdata.getCoodinateId());
		        }
		        runIntentActivity.putExtra("terminate", true);
                context.startActivity(runIntentActivity);
				break;
			case BROADCAST_TYPE_CONFIG:
				startConfigureActivity(context, appWidgetId, widgetType);
				break;
			case BROADCAST_TYPE_RELOAD:
				// The layout id defaults to -1 when the extra is absent, and is used as-is for the
				// RemoteViews.
				int layoutId = intent.getIntExtra(INTENT_PARAM_CLICK_RELOAD_LAYOUT, -1);
                String action =  intent.getStringExtra(INTENT_PARAM_CLICK_RELOAD_ACTION);
                Class<?> applicationId = null;
                // Each "WIDGET_INDIVIDUAL_*" action maps to one provider class. The same action is
                // set on the outgoing intent below.
                if (action.equals("jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_21")) {
                    applicationId = RecruitWeatherWidget2x1.class;
                } else if (action.equals("jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_22")) {
                    applicationId = RecruitWeatherWidget2x2.class;
                } else if (action.equals("jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_42")) {
                    applicationId = RecruitWeatherWidget4x2.class;
                }
                RemoteViews widget = new RemoteViews(context.getPackageName(), layoutId);
                // The RemoteViews built here are passed to loadingViews together with the saved
                // data and the layout id.
                RecruitWeatherWidget.loadingViews(context, widget, wdata, layoutId);

                Intent individualIntent = new Intent(context, applicationId);
                individualIntent.setAction(action);
                // The widget id comes from the saved WidgetData, not from the id read from the
                // incoming intent.
                individualIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wdata.getWidgetId());

                context.sendBroadcast(individualIntent);

                break;
			default:
				startConfigureActivity(context, appWidgetId, widgetType);
		}
	}
	/**
	 * 設定画面を呼び出す
	 * @param context
	 * @param appWidgetId
	 * @param widgetType
	 */
	public static void startConfigureActivity(Context context,int appWidgetId, WidgetType widgetType) {
		 Intent runIntentActivity = new Intent(
				 context,
				 getWidgetConfigureClass(widgetType));
		 runIntentActivity.setFlags(
		            Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 runIntentActivity.putExtra(
		            AppWidgetManager.EXTRA_APPWIDGET_ID,
		            appWidgetId);
		 // WidgetType is an enum, so it travels as a Serializable extra.
		 runIntentActivity.putExtra("widget_type", widgetType);
		 runIntentActivity.putExtra("terminate", true);
		 runIntentActivity.putExtra("normal_start", true);
		 context.startActivity(runIntentActivity);
	}

	/**
	 * ウィジェット設定画面のAndroidManifest登録クラスを取得します.
	 * 
	 * @param type
	 *            ウィジェットタイプ
	 * @return Class
	 */
	public static Class<?> getWidgetConfigureClass(WidgetType type) {
		// Widget42 and every other type fall to the default, so they get the 4x2 configuration
		// activity.
		switch (type) {
			case Widget21:
				return WidgetConfigureActivity2x1.class;
			case Widget22:
				return WidgetConfigureActivity2x2.class;
			default:
				return WidgetConfigureActivity4x2.class;
		}
	}
	/**
	 * AppWidgetProviderクラスのタイプを取得します.
	 * 
	 * @param providerClass
	 *            AppWidgetProviderクラス
	 * @return ウィジェットタイプ
	 */
	public static WidgetType getWidgetType(Class<?> providerClass) {
		// Class objects are compared by identity. Any class other than the 2x1 and 2x2 providers,
		// including unrelated ones, is treated as Widget42.
		if (providerClass == RecruitWeatherWidget2x1.class) {
			return WidgetType.Widget21;
		} else if (providerClass == RecruitWeatherWidget2x2.class) {
			return WidgetType.Widget22;
		} else {
			return WidgetType.Widget42;
		}
	}
}
