/*
 * Turns an incoming push payload into a status-bar notification. Fields are read from the Bundle,
 * and nothing is posted unless a stored timer exists, has push_flg set and the payload carries
 * "message". When both "weather_code" and "metscode" are present, a custom RemoteViews layout is
 * filled with an illustration, date, time, area, temperatures, rain, alert icon and comment. That
 * notification is suppressed if the area differs from the timer's area. Otherwise a plain text
 * notification is posted and the timer's registered flag is cleared. Every post uses ID_NOTIFY, so
 * a new push replaces the one before it.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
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

public class GCMListenerService extends GcmListenerService
{
	// 天気コードと <drawable name="notify_tenki_icon_****"> のマップ
	private static final Map<String, Integer> NOTIFY_TENKI_ICON =
			new HashMap<String, Integer>() {
				// The anonymous HashMap subclass is Serializable, so it declares its own
				// serialVersionUID.
				private static final long serialVersionUID = 1L;

				{
					// Keys are compared with the raw "weather_code" string, and several codes
					// share one drawable, e.g. "114" reuses icon_004 like "104". A code not listed
					// here makes getWeatherNotifyIconId return -1.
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

	// <drawable name="notify_tenki_illust_****">の部分のマップ
	private static final Map<String, Integer> NOTIFY_TENKI_ILLUST =
			new HashMap<String, Integer>() {
				private static final long serialVersionUID = 1L;

				{
					// Read only below Lollipop; from Lollipop on, getWeatherNotifyIllustId takes
					// the id from NOTIFY_TENKI_ICON instead and the bitmap is tinted white.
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

	// ノーティフィケーションID
	private static final int ID_NOTIFY = 1;

	/**
	 * The payload fields are strings, and any of them may be null when the sender omits the key.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		// Only the weather branch sets this, so a plain text push is never blocked.
		boolean isBlockingNotify = false;

		String message = data.getString("message");
		String metscode = data.getString("metscode");
		String areaName = data.getString("area_name");
		String date = data.getString("date");
		String weatherCode = data.getString("weather_code");
		String high = data.getString("high");
		String highF = data.getString("high_f");
		String low = data.getString("low");
		String lowF = data.getString("low_f");
		String rain = data.getString("rainprob");
		String comment = data.getString("comment");
		JSONArray warnJson = null;
		// Any exception while reading or parsing "warn" leaves warnJson null, which later hides
		// the alert icon.
		try
		{
			warnJson = new JSONArray(data.getString("warn"));
		}
		catch (Exception e)
		{
		}

		TimerData timer = Store.loadTimer(this);
		// The timer is the gate: with no saved timer, push_flg false or no message, the method
		// returns without posting anything.
		if (timer != null && timer.push_flg && message != null)
		{
			long time = System.currentTimeMillis();

			// Info JSON takes priority for the body text; if parsing gives null, the raw message
			// is split instead.
			InfoData info = JSONParser.getInfoFromAPI(message);

			String title = getString(R.string.title_notification);
			String contentMessage;
			if (info != null)
			{
				contentMessage = info.body;
			}
			else
			{
				// The split happens after the first ')'. For "(A)text" the index is 2, so the
				// title becomes "(A)" and the body "text". Without ')' the default title is kept
				// and the whole message becomes the body.
				int index = message.indexOf(")");
				if (index >= 0)
				{
					title = message.substring(0, index + 1);
					contentMessage = message.substring(index + 1);
				}
				else
				{
					contentMessage = message;
				}
			}
			Intent notificationIntent = new Intent(
					"jp.co.solnevan.mtl.osharetenki.NOTIF_CLICK");

			// Area extras are added only when both metscode and area name arrived, so a click can
			// open that area.
			if (metscode != null && areaName != null)
			{
				AreaData areaData = new AreaData(metscode, areaName, null);
				notificationIntent.putExtra("area",
						areaData);
				notificationIntent.putExtra("select_area", true);
			}

			// A fixed request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
			// its extras, so a click always carries the latest push's area.
			PendingIntent intent = PendingIntent.getBroadcast(
					getApplicationContext(), -400, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext());
			// Because the ID is fixed, setOnlyAlertOnce keeps an update to a notification that is
			// still shown from sounding again. The vibrate pattern alternates off and on in
			// milliseconds: wait 100, buzz 100, wait 200, buzz 500.
			builder.setWhen(time).setContentTitle(title)
					.setContentText(contentMessage).setContentIntent(intent)
					.setAutoCancel(true).setOnlyAlertOnce(true)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
					.setVibrate(new long[]
					{ 100, 100, 200, 500 });
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);

			if (weatherCode != null && metscode != null)
			{
				// The timer is loaded again to compare areas. A missing timer or a metscode
				// different from the timer's area_code marks the weather notification as blocked,
				// though it is still built.
				TimerData data2 = Store.loadTimer(getApplicationContext());
				if (data2 == null)
				{
					isBlockingNotify = true;
				}
				else
				{
					if (!metscode.equals(data2.area_data.area_code))
					{
						isBlockingNotify = true;
					}
				}

				RemoteViews contentView = new RemoteViews(getPackageName(),
						R.layout.notify_weather);

				// Unit setting 0 selects Celsius (high, low); any other value selects Fahrenheit
				// (high_f, low_f).
				boolean isCelsius = false;
				if (PreferenceUtils.getUnitTemp(getApplicationContext()) == 0)
				{
					isCelsius = true;
				}

				// The result is an icon id on Lollipop and later, decoded to a white-tinted bitmap
				// below. Older versions get an illustration resource set directly, and only when
				// the code is known.
				int illust = getWeatherNotifyIllustId(weatherCode);
				// 画像アセット追加
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					Bitmap bitmap = getBitmapIcon(illust);

					if (bitmap != null)
					{
						contentView.setImageViewBitmap(R.id.weather, bitmap);
					}
				}
				else if (illust != -1)
				{
					contentView.setImageViewResource(R.id.weather, illust);
				}

				// createDate returns an empty string when the date is missing or not in the
				// expected form.
				contentView.setTextViewText(R.id.date, createDate(date));
				contentView.setTextViewText(R.id.time, createTimeStamp(time));
				contentView.setTextViewText(R.id.area, areaName);

				// For example, with Celsius and high "25" the text becomes "25°C".
				String highTemp = (isCelsius) ? high + "\u00B0C" : highF
						+ "\u00B0F";
				contentView.setTextViewText(R.id.high, highTemp);

				String lowTemp = (isCelsius) ? low + "\u00B0C" : lowF
						+ "\u00B0F";
				contentView.setTextViewText(R.id.low, lowTemp);

				String rainRate;
				// Japan areas show probability and others show an amount, so rain "30" becomes
				// "30%" or "30mm".
				if (CommonUtilities.isJapan(metscode))
				{
					rainRate = rain + "%";
				}
				else
				{
					rainRate = rain + "mm";
				}

				contentView.setTextViewText(R.id.rain, rainRate);

				if (warnJson == null)
				{
					contentView.setViewVisibility(R.id.alert, View.INVISIBLE);
				}
				else
				{
					// Entries that cannot be read as strings are skipped, so the alert icon
					// reflects only the readable codes.
					ArrayList<String> warn = new ArrayList<>();
					for (int i = 0; i < warnJson.length(); i++)
					{
						try
						{
							warn.add(warnJson.getString(i));
						}
						catch (JSONException e)
						{
							// JSONからのデータ取得失敗は無視する
						}
					}

					contentView.setViewVisibility(R.id.alert, View.VISIBLE);
					// The most severe category present wins: emergency warning, then warning, then
					// advisory.
					contentView.setImageViewResource(R.id.alert,
							getAlertIconId(warn));
				}

				if (!TextUtils.isEmpty(comment))
				{
					contentView.setViewVisibility(R.id.comment, View.VISIBLE);
					contentView.setTextViewText(R.id.comment, comment);
				}
				else
				{
					// Android 7 以上は INVISIBLE、それ未満は GONE を設定
					int visibility = View.GONE;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						visibility = View.INVISIBLE;
					}

					contentView.setViewVisibility(R.id.comment, visibility);
				}

				// This text is used only as the ticker, e.g. "25°C/15°C 30%"; the content text set
				// earlier stays the original message.
				contentMessage = highTemp + "/" + lowTemp + " " + rainRate;

				// On N and later the app-name text and the notification accent are both colored
				// notification_red, and the view is set as a custom content view. Older versions
				// get it as the whole content.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					contentView.setTextColor(
							R.id.app_name_text,
							ContextCompat.getColor(getApplicationContext(),
									R.color.notification_red));

					// アプリ名と通知の色を設定
					builder.setColor(ContextCompat.getColor(
							getApplicationContext(), R.color.notification_red));

					builder.setCustomContentView(contentView);
				}
				else
				{
					builder.setContent(contentView);
				}
				int iconId = getWeatherNotifyIconId(weatherCode);
				// An unknown weather code falls back to the version-specific information icon.
				builder.setSmallIcon(iconId != -1 ? iconId
						: Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notify_information_icon_lollipop
								: R.drawable.ic_launcher);
				builder.setTicker(contentMessage);
			}
			else
			{
				builder.setSmallIcon(
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notify_information_icon_lollipop
								: R.drawable.ic_launcher).setTicker(
						contentMessage);

				builder.setColor(ContextCompat.getColor(
						getApplicationContext(), R.color.notification_red));
				// Only a push without weather data clears the timer's registered flag in Store.
				Store.saveTimerRegistered(getApplicationContext(), false);
			}

			// A blocked weather push is dropped after being built; everything else replaces
			// whatever is shown under ID_NOTIFY.
			if (!isBlockingNotify)
			{
				NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notification.notify(ID_NOTIFY, builder.build());
			}
		}
	}

	private int getWeatherNotifyIllustId(String code)
	{
		// Unknown or null codes give -1 below Lollipop; on Lollipop and later the result of
		// getWeatherNotifyIconId, including its -1, is returned.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getWeatherNotifyIconId(code)
				: (!NOTIFY_TENKI_ILLUST.containsKey(code)) ? -1
						: NOTIFY_TENKI_ILLUST.get(code);
	}

	private Bitmap getBitmapIcon(int id)
	{
		Resources res = getApplicationContext().getResources();
		if (res == null)
		{
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A mutable decode is required because a Canvas cannot draw onto an immutable bitmap.
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
		if (bitmap == null)
		{
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		// SRC_ATOP paints white only over pixels that already have alpha, so the icon's shape
		// survives as a white silhouette.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		return bitmap;
	}

	private int getWeatherNotifyIconId(String code)
	{
		// The containsKey check avoids unboxing a null Integer for an unknown code.
		return (!NOTIFY_TENKI_ICON.containsKey(code)) ? -1
				: NOTIFY_TENKI_ICON.get(code);
	}

	private int getAlertIconId(ArrayList<String> alertCodes)
	{
		// When the list is null or matches no category, 0 is returned.
		int total = 0;
		if (alertCodes != null)
		{
			if (AlertCode.hasEmergencyWarning(alertCodes))
			{
				return R.drawable.btn_tokubetsu_normal;
			}
			else if (AlertCode.hasWarning(alertCodes))
			{
				return R.drawable.btn_keihou_normal;
			}
			else if (AlertCode.hasAdvisory(alertCodes))
			{
				return R.drawable.btn_chuihou_normal;
			}
		}
		return total;
	}

	/**
	 * 日付をフォーマットします。
	 *
	 * @param text
	 * @return
	 */
	private String createDate(String text)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		String format = "";
		try
		{
			// The first eight characters are read as year (4), month (2) and day (2). Month minus
			// one is needed because Calendar months start at zero. A null or short string throws,
			// and the catch returns "".
			int year = Integer.valueOf(text.substring(0, 4));
			int month = Integer.valueOf(text.substring(4, 6));
			int day = Integer.valueOf(text.substring(6, 8));
			cal.set(year, month - 1, day);

			// The MM/dd form is used when the language parameter equals the Japan or Japanese
			// locale string; otherwise the system's medium date format applies.
			if (!(Locale.JAPAN.toString()
					.equals(CommonUtilities
							.getLanguageParameterValue(getApplicationContext())) || Locale.JAPANESE
						.toString().equals(
								CommonUtilities
										.getLanguageParameterValue(getApplicationContext()))))
			{
				format = DateFormat.getMediumDateFormat(
						getApplicationContext()).format(cal.getTime());
			}
			else
			{
				format = japaneseDateFormat.format(cal.getTime());
			}
		}
		catch (Exception e)
		{
		}

		return format;
	}

	/**
	 * 時刻を設定する。
	 *
	 * @param timeInMillis
	 * @return
	 */
	private String createTimeStamp(long timeInMillis)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(timeInMillis);

		// DateFormat.getTimeFormat follows the device's 12/24-hour setting.
		return DateFormat.getTimeFormat(getApplicationContext()).format(
				cal.getTime());
	}

	/**
	 * Month/day pattern in the Japan locale, used only by createDate's Japanese path.
	 */
	private SimpleDateFormat japaneseDateFormat = new SimpleDateFormat("MM/dd",
			Locale.JAPAN);
}
