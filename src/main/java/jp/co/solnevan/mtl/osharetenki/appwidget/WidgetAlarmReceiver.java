/*
 * Turns system and app broadcasts into widget-wide refresh broadcasts. Every broadcast clears a
 * campaign timestamp preference and clears the corrected-server-time flag. It then usually sends
 * "WIDGET_ALL_UPDATE" with an "extra_data_get" flag that says whether fresh data should be
 * fetched. Connectivity and screen-on events are throttled by a network-change time kept in
 * TempPreferenceUtils, and they send their update after a delay on a static Handler. The setAlarm
 * helpers schedule later ACTION_ALL_SCREEN_ON broadcasts back to this receiver. Those broadcasts
 * re-enter the throttled connectivity path.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;
import jp.dm.extension.utils.DeployUtils;

/**
 * ウィジェットの定期更新設定のレシーバ.
 * 
 */
public class WidgetAlarmReceiver extends BroadcastReceiver {

	/** ログ用タグ. */
	private static final String TAG = "WidgetAlarmReceiver";
	/** ウィジェット画面ON. */
	public static final String ACTION_ALL_SCREEN_ON = "jp.co.solnevan.mtl.osharetenki.WIDGET_SCREEN_ON";
	/**
	 * ネットワーク接続時に得られるイベントは頻繁なので間隔を設ける<br>
	 * ミリ秒で指定
	 */
	private static final long TIME_STATE_CHANGE_INTERVAL = 300000;
	/**
	 * ネットワーク接続時に得られるイベントは頻繁なので間隔を設ける<br>
	 * ミリ秒で指定
	 */
	private static final long TIME_STATE_CHANGE_INTERVAL_SHORT = 15000;
	/** サーバ日付を保存してからの経過を判定するインターバル */
	private static final long TIME_SAVE_SERVER_DATE_INTERVAL = 300000;
	/** ネットワーク接続後少し（5秒）待ってからウィジェットを更新する */
	private static final int DELAY_TIME = 5000;
	/** ウィジェット更新時にデータ取得を行うかどうか */
	private boolean isDataGet = true;
	/** initExplicitReceiver()で登録したレシーバ */
	private static BroadcastReceiver sReceiver;
	/**
	 * Static, so every receiver instance posts its delayed updates through one Handler.
	 */
	private static final Handler mHandler = new Handler();

	/** レシーバを明示的に登録する */
	public static void initExplicitReceiver(Context context) {
		// Registering twice would deliver each broadcast twice. The static reference makes repeat
		// calls do nothing.
		if (sReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction(ACTION_ALL_SCREEN_ON);
		intentFilter.addAction("android.intent.action.USER_PRESENT");
		intentFilter.addAction("android.intent.action.DATE_CHANGED");
		intentFilter.addAction("android.intent.action.MY_PACKAGE_REPLACED");
		sReceiver  = new WidgetAlarmReceiver();
		context.registerReceiver(sReceiver, intentFilter);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		isDataGet = true;
		DeployUtils.d(TAG, "WidgetAlarmReceiver onReceive");
		// These two resets run before any early return, so every received action clears them,
		// including throttled or disconnected ones.
		PreferenceUtils.clearPreference(context, "last_time_updates_campaigns");
		PreferenceUtils.setCorrectServerTime(false);
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) || ACTION_ALL_SCREEN_ON.equals(action)) {
			// ネットワーク変化のイベントなので接続中かどうかを保存しておく
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active = connMgr.getActiveNetworkInfo(); // NULLチェック
			// With no active network, the stored state becomes disconnected and no update is sent.
			if (active == null) {
				TempPreferenceUtils.setNetworkStateConnected(context, false);
				return;
			}
			TempPreferenceUtils.setNetworkStateConnected(context, active.isConnected());
			if (!active.isConnected()) {
				// ネットワーク接続切断時は更新処理は行わない
				return;
			}
			// 必要かどうかはイベントの発生間隔で判断
			long time = TempPreferenceUtils.getNetworkStateChangeTime(context);
			// abs() keeps the check working if the clock moved backwards. For example, a last
			// accepted event 120000 ms ago is under 300000 and is skipped, while one 360000 ms ago
			// proceeds. The stored time is only refreshed after passing, so the five-minute window
			// counts from the last accepted event.
			if (Math.abs(System.currentTimeMillis() - time) < TIME_STATE_CHANGE_INTERVAL) {
				return;
			}
			// 接続イベント時刻を保存しておく
			TempPreferenceUtils.setNetworkStateChangeTime(context);
			// After DELAY_TIME (5000 ms) an update is sent with extra_data_get false. The return
			// below stops the shared broadcast at the end of the method from also firing.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent newIntent = new Intent(
							"jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE");
					newIntent.putExtra("extra_data_get", false);
					RecruitWeatherWidget.sendBroadcast(context,
							"jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE",
							newIntent.getExtras());
				}
			}, DELAY_TIME);
			return;
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// タイムゾーン変更時は保存済みのネットワーク接続状態で取得するかどうかを決定する
			isDataGet = TempPreferenceUtils.isNetworkStateConnected(context);
		} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			// The update is skipped only if both of these hold: the server date was saved within
			// the last 300000 ms, and a network event was accepted within the last 15000 ms.
			// Otherwise it falls through to the stored-state decision.
			long time = TempPreferenceUtils.getTimeSaveServerDate(context);
			if (Math.abs(System.currentTimeMillis() - time) < TIME_SAVE_SERVER_DATE_INTERVAL) {
				long timeChange = TempPreferenceUtils.getNetworkStateChangeTime(context);
				if (Math.abs(System.currentTimeMillis() - timeChange) < TIME_STATE_CHANGE_INTERVAL_SHORT) {
					// 直前にネットワーク接続イベントを処理済みなので更新しない
					return;
				}
			}
			// 時刻変更時は保存済みのネットワーク接続状態で取得するかどうかを決定する
			isDataGet = TempPreferenceUtils.isNetworkStateConnected(context);
		} else if ("android.intent.action.USER_PRESENT".equals(action)) {
			// ユーザプレゼントの場合
			isDataGet = false;
			// A refresh without fetching is sent now, and two ACTION_ALL_SCREEN_ON alarms are also
			// scheduled for later.
			setAlarmActionUserPresent(context);
		}
		// isDataGet is an instance field that is reset to true at the start of each broadcast.
		// Actions not matched above use that value.
		Intent newIntent = new Intent("jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE");
		newIntent.putExtra("extra_data_get", isDataGet);
		RecruitWeatherWidget.sendBroadcast(context,
				"jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE", newIntent.getExtras());
	}

	public static void setAlarmActionUserPresent(Context context) {
		// Each pair uses its own request codes, so alarms from different groups keep separate
		// PendingIntents. Calling the same group again replaces its two alarms through
		// FLAG_UPDATE_CURRENT.
		setAlarm(context, 10, -499);
		setAlarm(context, 50, -498);
	}

	public static void setAlarmScreenOn2x1(Context context) {
		setAlarm(context, 20, -497);
		setAlarm(context, 60, -496);
	}

	public static void setAlarmScreenOn2x2(Context context) {
		setAlarm(context, 30, -495);
		setAlarm(context, 70, -494);
	}

	public static void setAlarmScreenOn4x2(Context context) {
		setAlarm(context, 40, -493);
		setAlarm(context, 80, -492);
	}

	/**
	 * アラームをセットする
	 * 
	 * @param context
	 * @param delaySec
	 *            指定秒後に実行
	 * @param requestCode
	 *            リクエストID
	 */
	public static void setAlarm(Context context, int delaySec, int requestCode) {
		// Below Android 7.0 no alarm is scheduled at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// 7.0未満は何もしない
			return;
		}
		long current = System.currentTimeMillis();
		Intent intent = new Intent(context, WidgetAlarmReceiver.class);
		intent.setAction(ACTION_ALL_SCREEN_ON);
		int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		// The request code tells the PendingIntents apart. The intents themselves all target this
		// receiver with the same action.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, flag | PendingIntent.FLAG_UPDATE_CURRENT);
		// AlarmManagerのインスタンスを取得
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// アラームをセットする
		CommonUtilities.setAlarm(context, am, current + delaySec * 1000,
				alarmIntent);
	}
}
