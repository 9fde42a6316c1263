/*
 * Turns incoming push intents into one status-bar notification, working on the IntentService
 * worker thread. onHandleIntent reads a message plus optional weather extras, and acts only when a
 * stored timer exists with push_flg set. A plain message gives a title/body notification. When a
 * weather code and an area code both arrive, a custom RemoteViews layout is filled through the
 * date, time, illustration, icon and alert helpers and the two code-to-drawable maps. The field
 * isBlockingNotify is reset for each intent and set when the stored area no longer matches, which
 * stops the post.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.InfoData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * IntentService delivers intents to onHandleIntent one at a time on a single background thread, so
 * the instance fields below are not touched concurrently.
 */
public class GCMIntentService extends IntentService {

	/** 天気コード → 通知アイコン */
	private static final Map<String, Integer> NOTIFY_TENKI_ICON = new HashMap<String, Integer>() {
		// The anonymous HashMap subclass is Serializable, so it declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;

		{
			// Keys are the exact strings sent in the weather_code extra, and several codes share
			// one drawable: 104 and 114 both give icon 004.
			put("100", R.drawable.notify_tenki_icon_001);
			put("102", R.drawable.notify_tenki_icon_002);
			put("103", R.drawable.notify_tenki_icon_003);
			put("104", R.drawable.notify_tenki_icon_004);
			put("113", R.drawable.notify_tenki_icon_005);
			put("114", R.drawable.notify_tenki_icon_004);
			put("152", R.drawable.notify_tenki_icon_006);
			put("153", R.drawable.notify_tenki_icon_007);
			put("154", R.drawable.notify_tenki_icon_008);
			put("163", R.drawable.notify_tenki_icon_009);
			put("164", R.drawable.notify_tenki_icon_008);
			put("200", R.drawable.notify_tenki_icon_010);
			put("201", R.drawable.notify_tenki_icon_011);
			put("203", R.drawable.notify_tenki_icon_012);
			put("204", R.drawable.notify_tenki_icon_013);
			put("213", R.drawable.notify_tenki_icon_014);
			put("214", R.drawable.notify_tenki_icon_013);
			put("251", R.drawable.notify_tenki_icon_015);
			put("253", R.drawable.notify_tenki_icon_016);
			put("254", R.drawable.notify_tenki_icon_017);
			put("263", R.drawable.notify_tenki_icon_018);
			put("264", R.drawable.notify_tenki_icon_017);
			put("300", R.drawable.notify_tenki_icon_019);
			put("301", R.drawable.notify_tenki_icon_020);
			put("302", R.drawable.notify_tenki_icon_021);
			put("304", R.drawable.notify_tenki_icon_022);
			put("314", R.drawable.notify_tenki_icon_022);
			put("351", R.drawable.notify_tenki_icon_023);
			put("352", R.drawable.notify_tenki_icon_024);
			put("354", R.drawable.notify_tenki_icon_025);
			put("364", R.drawable.notify_tenki_icon_025);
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

	/** 天気コード → 通知イラスト */
	private static final Map<String, Integer> NOTIFY_TENKI_ILLUST = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;

		{
			// This table is read only below Lollipop; from Lollipop on, the illustration comes
			// from TelopToImage instead.
			put("100", R.drawable.notify_tenki_illust_001);
			put("102", R.drawable.notify_tenki_illust_002);
			put("103", R.drawable.notify_tenki_illust_003);
			put("104", R.drawable.notify_tenki_illust_004);
			put("113", R.drawable.notify_tenki_illust_005);
			put("114", R.drawable.notify_tenki_illust_004);
			put("152", R.drawable.notify_tenki_illust_006);
			put("153", R.drawable.notify_tenki_illust_007);
			put("154", R.drawable.notify_tenki_illust_008);
			put("163", R.drawable.notify_tenki_illust_009);
			put("164", R.drawable.notify_tenki_illust_008);
			put("200", R.drawable.notify_tenki_illust_010);
			put("201", R.drawable.notify_tenki_illust_011);
			put("203", R.drawable.notify_tenki_illust_012);
			put("204", R.drawable.notify_tenki_illust_013);
			put("213", R.drawable.notify_tenki_illust_014);
			put("214", R.drawable.notify_tenki_illust_013);
			put("251", R.drawable.notify_tenki_illust_015);
			put("253", R.drawable.notify_tenki_illust_016);
			put("254", R.drawable.notify_tenki_illust_017);
			put("263", R.drawable.notify_tenki_illust_018);
			put("264", R.drawable.notify_tenki_illust_017);
			put("300", R.drawable.notify_tenki_illust_019);
			put("301", R.drawable.notify_tenki_illust_020);
			put("302", R.drawable.notify_tenki_illust_021);
			put("304", R.drawable.notify_tenki_illust_022);
			put("314", R.drawable.notify_tenki_illust_022);
			put("351", R.drawable.notify_tenki_illust_023);
			put("352", R.drawable.notify_tenki_illust_024);
			put("354", R.drawable.notify_tenki_illust_025);
			put("364", R.drawable.notify_tenki_illust_025);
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

	/** 通知ID */
	private static final int ID_NOTIFY = 1;

	/** 登録中の場所と違えば、通知を処理しない */
	private boolean isBlockingNotify = false;

	/** 日本語のときの日付フォーマット */
	private SimpleDateFormat japanseDateFormat = new SimpleDateFormat("MM/dd",Locale.JAPAN);

	public GCMIntentService() {
		// The name passed to super is used by IntentService for its worker thread.
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The service instance can handle several intents in a row, so a block set by an earlier
		// intent must be cleared before this one is judged.
		isBlockingNotify = false;
		String message = intent.getStringExtra("message");
		String metscode = intent.getStringExtra("metscode");
		String areaName = intent.getStringExtra("area_name");

		String date = intent.getStringExtra("date");
		String weatherCode = intent.getStringExtra("weather_code");
		String high = intent.getStringExtra("high");
		String highF = intent.getStringExtra("high_f");
		String low = intent.getStringExtra("low");
		String lowF = intent.getStringExtra("low_f");
		String rain = intent.getStringExtra("rainprob");

		String comment = intent.getStringExtra("comment");
		JSONArray warnJson = null;
		try {
			// Any exception, including a missing or malformed warn extra, leaves warnJson null,
			// which later hides the alert view.
			warnJson = new JSONArray(intent.getStringExtra("warn"));
		} catch (Exception e) {}

		TimerData target = Store.loadTimer(this);
		// Without a message, a stored timer or its push flag the intent is dropped silently.
		if (message != null && target != null && target.push_flg) {

			// API21以上でNotificationAPIか、それ以前か、で分岐
			int icon = R.drawable.ic_launcher;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				icon = R.drawable.notify_information_icon_lollipop;
			}

			long when = System.currentTimeMillis();
			// If the message does not parse as info data, it is split by hand below.
			InfoData infoData = JSONParser.getInfoFromAPI(message);

			String title = getString(R.string.title_notification);
			String contentMessage;
			if (infoData != null) {
				contentMessage = infoData.body;
			} else {
				// Text up to and including the first ')' becomes the title: "Alert(Tokyo) rain"
				// gives the title "Alert(Tokyo)" and the body " rain". Without ')', the resource
				// title is kept and the whole message is the body.
				int titleIndex = message.indexOf(")");
				if (titleIndex >= 0) {
					title = message.substring(0, titleIndex + 1);
					contentMessage = message.substring(titleIndex + 1);
				} else {
					contentMessage = message;
				}
			}

			/* Notificationの設定 */
			Intent notifyIntent = new Intent("jp.co.solnevan.mtl.osharetenki.NOTIF_CLICK");

			// 場所の指定があれば、通知を開いたときにその場所を選択する
			if(metscode != null && areaName != null) {
				AreaData areaData = new AreaData(metscode, areaName, null);
				notifyIntent.putExtra("area", areaData);
				notifyIntent.putExtra("select_area", true);
			}

			// A fixed request code with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for
			// this action and replaces its extras, so a tap uses the area from the latest
			// notification.
			PendingIntent pIntent = PendingIntent.getBroadcast(
					getApplicationContext(),
					-400,
					notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setWhen(when)
				.setContentTitle(title)
				.setContentText(contentMessage)
				.setContentIntent(pIntent)
				.setAutoCancel(true)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setOnlyAlertOnce(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				// 振動パターンはミリ秒で指定する
				.setVibrate(new long[] {100L, 100L, 200L, 500L});

			// The weather layout needs both the weather code and the area code; otherwise the
			// plain title/body notification is used.
			if (weatherCode != null && metscode != null) {
				// 通知時点の場所情報が異なれば、通知情報は表示しない
				TimerData newTarget = Store.loadTimer(getApplicationContext());
				if (newTarget == null) {
					isBlockingNotify = true;
				} else if (!metscode.equals(newTarget.area_data.area_code)) {
					isBlockingNotify = true;
				}

				// 通知レイアウト
				RemoteViews views;
				// Lollipop and later get the white layout variant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// API21以上の通知対応
					views = new RemoteViews(getPackageName(), R.layout.notify_weather_white);
				} else {
					views = new RemoteViews(getPackageName(), R.layout.notify_weather);
				}

				// 気温単位
				boolean isCelsius = (PreferenceUtils.getUnitTemp(getApplicationContext()) == 0);

				// 天気イラストIDを取得
				int weatherIllustId = getWeatherNotifyIllustId(weatherCode);

				// An unknown code gives -1, which is no resource: the layout's image stays.
				if (weatherIllustId != -1) {
					// The unit preference value 0 means Celsius; any other value selects the
					// Fahrenheit extras.
					views.setImageViewResource(R.id.weather, weatherIllustId);
				}
				// createDate returns an empty string when the date extra cannot be parsed.
				views.setTextViewText(R.id.date, createDate(date));
				// The time shown is when the push was handled, not a forecast time.
				views.setTextViewText(R.id.time, createTimeStamp(when));

				views.setTextViewText(R.id.area, areaName);
				String highValue;
				// With high "25" this gives "25°C"; with Fahrenheit selected, highF "77" gives
				// "77°F".
				if (isCelsius) {
					highValue = high + "°C";
				} else {
					highValue = highF + "°F";
				}
				views.setTextViewText(R.id.high, highValue);
				String lowValue;
				if (isCelsius) {
					lowValue = low+ "°C";
				} else {
					lowValue = lowF + "°F";
				}
				views.setTextViewText(R.id.low, lowValue);
				String rainValue;
				// Japanese area codes show rain as a percentage ("30%"), and all others as an
				// amount ("30mm").
				if (CommonUtilities.isJapan(metscode)) {
					rainValue = rain + "%";
				} else {
					rainValue = rain + "mm";
				}
				views.setTextViewText(R.id.rain, rainValue);

				// 警報・注意報
				if (warnJson == null) {
					// INVISIBLE keeps the alert's space in the layout, unlike GONE, which is used
					// for the comment.
					views.setViewVisibility(R.id.alert, View.INVISIBLE);
				} else {
					ArrayList<String> warnList = new ArrayList<String>();
					// Entries that cannot be read as strings are skipped; the others are kept in
					// order.
					for (int i = 0; i < warnJson.length(); i++) {
						try {
							warnList.add(warnJson.getString(i));
						} catch (JSONException e) {
						}
					}
					views.setViewVisibility(R.id.alert, View.VISIBLE);
					// getAlertIconId returns 0 when no warning category matches.
					views.setImageViewResource(R.id.alert, getAlertIconId(warnList));
				}

				if (comment == null || comment.length() == 0) {
					views.setViewVisibility(R.id.comment, View.GONE);
				} else {
					views.setViewVisibility(R.id.comment, View.VISIBLE);
					views.setTextViewText(R.id.comment, comment);
				}

				// This summary, such as "25°C/18°C 30%", only reaches the ticker; the content text
				// was already set from the message.
				contentMessage = highValue + "/" + lowValue + " " + rainValue;

				// 通知アイコンを取得
				int weatherIconId = getWeatherNotifyIconId(weatherCode);
				// Codes missing from the icon table fall back to the generic small icon.
				builder.setContent(views)
					.setSmallIcon(weatherIconId != -1 ? weatherIconId : icon)
					.setTicker(contentMessage);
			} else {
				builder.setSmallIcon(icon)
					.setTicker(contentMessage);
			}

			// 登録中の場所と違えば通知しない
			if (!isBlockingNotify) {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Every post uses the same id, so each new notification replaces the one before.
				manager.notify(ID_NOTIFY, builder.build());
			}
		}
	}

	/**
	 * Returns -1 for an unknown code below Lollipop. From Lollipop on, whatever TelopToImage gives
	 * for the code is returned as it is.
	 */
	private int getWeatherNotifyIllustId(String code) {
		// 通知イラストを取得 (5.0以上か未満かで分岐)
		int id = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			id = TelopToImage.convertMainTelopEn(null, code);
		} else {
			// The key is checked first because get returns null for a missing code, and unboxing
			// that into int would throw.
			if (! NOTIFY_TENKI_ILLUST.containsKey(code)) {
				return id;
			}
			id = NOTIFY_TENKI_ILLUST.get(code);
		}
		return id;
	}

	/**
	 * Like the illustration lookup, this returns -1 for a code not in the table, so callers can
	 * fall back.
	 */
	private int getWeatherNotifyIconId(String code) {
		// 通知アイコンを取得
		if (! NOTIFY_TENKI_ICON.containsKey(code)) {
			return -1;
		}
		return NOTIFY_TENKI_ICON.get(code);
	}

	/**
	 * Checks run from most to least severe and the first match wins: emergency, then warning, then
	 * advisory. A null list or no match gives 0.
	 */
	private int getAlertIconId(ArrayList<String> warnList) {
		if (warnList != null) {
			if (AlertCode.hasEmergencyWarning(warnList)) {
				return R.drawable.btn_tokubetsu_normal;
			} else if (AlertCode.hasWarning(warnList)) {
				return R.drawable.btn_keihou_normal;
			} else if (AlertCode.hasAdvisory(warnList)) {
				return R.drawable.btn_chuihou_normal;
			}
		}
		return 0;
	}

	/**
	 * Reads the first eight characters as a four-digit year, a two-digit month and a two-digit
	 * day. The month is reduced by one because Calendar months start at zero. A null or short
	 * value throws, and the catch returns "".
	 */
	private String createDate(String value) {
		String date = "";
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		try {
			cal.set(Integer.valueOf(value.substring(0, 4)),
					Integer.valueOf(value.substring(4, 6))-1,
					Integer.valueOf(value.substring(6, 8)));

			// ロケール依存
			if (Locale.JAPAN.toString().equals(CommonUtilities.getLanguageParameterValue(getApplicationContext())) ||
					Locale.JAPANESE.toString().equals(CommonUtilities.getLanguageParameterValue(getApplicationContext()))) {

				// The language parameter is compared with "ja_JP" and "ja" (Locale.JAPAN and
				// Locale.JAPANESE); either match gives MM/dd.
				date = japanseDateFormat.format(cal.getTime());
			} else {
				// Other languages get the device's medium date format.
				date = DateFormat.getMediumDateFormat(getApplicationContext()).format(cal.getTime());
			}
		} catch (Exception e) {}
		return date;
	}

	private String createTimeStamp(long when) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(when);
		// android.text.format.DateFormat follows the user's 12/24-hour setting.
		String timeStamp = DateFormat.getTimeFormat(getApplicationContext()).format(cal.getTime());
		return timeStamp;
	}

	private boolean isUnlockMessage(String message) {
		// True only when the string both starts with "unlock[" and ends with "]".
		return message != null && message.startsWith("unlock[") && message.endsWith("]");
	}

	private String[] getUnlockKeys(String message) {
		// Removes every "unlock[" and every "]", then splits on commas: "unlock[a,b]" gives
		// {"a","b"}, and "unlock[]" leaves an empty string, so null is returned.
		String str = message.replace("unlock[", "").replace("]", "");
		if (str != null && str.length() > 0) {
			return str.split(",");
		}
		return null;
	}
}
