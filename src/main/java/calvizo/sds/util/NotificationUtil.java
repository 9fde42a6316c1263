/*
 * Asks a notification server, at most once an hour, about service stops, updates and notices, and
 * hands the result to a listener. check reads the last success time from SharedPreferences "sds",
 * builds a query URL, then downloads and parses the JSON on a new thread. The result is posted to
 * the main looper: on success the time is stored and then DefaultNotificationListener.onNotify
 * runs; on failure the after-listener runs. sContext is shared by init, clearCheckTimeStamp and
 * check, and clearCheckTimeStamp does nothing until init or check has set it.
 */
package calvizo.sds.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.notification.DefaultNotificationListener;

/**
 * お知らせサーバーにサービス停止・強制/推奨アップデート・お知らせを問い合わせ、結果をリスナーに渡す.<br>
 * 確認は CHECK_INTERVAL に一度まで(時刻は prefs "sds" に保存、clearCheckTimeStamp で消える)。
 */
public final class NotificationUtil {

	/** 通知処理が済んだ(または何も無かった)後に呼ばれる */
	public interface OnCallAfterNotificationListener {
		/**
		 * check calls this only when the request or parsing failed. A successful result goes to
		 * onNotify.
		 */
		void onCallAfterNotification();
	}

	/** バージョン通知. versionUpCd: 1 推奨アップデート、2 強制アップデート、9 サービス停止 */
	public static class AppVersionInfo {
		public String version;
		/**
		 * Kept as the server's string. DefaultNotificationListener compares it with "2" and "9",
		 * and a missing field gives "".
		 */
		public String versionUpCd;
		public String message;
	}

	/** お知らせ. 番号と任意のプロパティ */
	public static class AppNotificationInfo {
		/**
		 * 0 when the entry has no numeric "number".
		 */
		public int number;
		/**
		 * Filled in check from the entry's "properties" object, every value as a string.
		 */
		final Map<String, String> mProperties = new HashMap<String, String>();

		public String getProperty(final String key) {
			// null for a key the server did not send.
			return mProperties.get(key);
		}
	}

	private static final String PREFS_NAME = "sds";
	private static final String PREFS_CHECK_TIME = "check_time";
	/**
	 * One hour: 60 × 60 × 1000 = 3,600,000 ms.
	 */
	private static final long CHECK_INTERVAL = 60 * 60 * 1000L;

	/**
	 * The application context lives as long as the process, so this static field does not keep an
	 * activity in memory.
	 */
	private static Context sContext;

	private NotificationUtil() {
	}

	public static void init(final Context context) {
		sContext = context.getApplicationContext();
	}

	/** 次の check で必ず問い合わせるようにする */
	public static void clearCheckTimeStamp() {
		// Before init there is no context, and the stored time is left as it is.
		if (sContext != null) {
			sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREFS_CHECK_TIME).apply();
		}
	}

	/**
	 * 問い合わせを始める. 結果はUIスレッドで listener.onNotify に渡し、問い合わせに失敗した時は afterListener を呼ぶ。
	 *
	 * @return 問い合わせを始めた場合 true(後でどちらかが呼ばれる)。前回の確認から間がない場合 false
	 */
	public static boolean check(final Activity activity, final DefaultNotificationListener listener,
			final OnCallAfterNotificationListener afterListener) {
		// Each check sets sContext, so clearCheckTimeStamp works from then on.
		init(activity);
		final SharedPreferences pref = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first check always runs. With abs, a stored time less
		// than an hour in the future also counts as recent. Example: stored 10:00 and now 10:30
		// gives 30 min < 60 min, so false.
		if (Math.abs(System.currentTimeMillis() - pref.getLong(PREFS_CHECK_TIME, 0)) < CHECK_INTERVAL) {
			return false;
		}
		// An empty version is sent when the package info cannot be read.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w("r2sds", "no version name", e);
		}
		// Adds app_id, version, os=android and the language, e.g. "ja", to the resource URL.
		// appendQueryParameter encodes each value.
		final String url = Uri.parse(activity.getString(jp.co.solnevan.mtl.osharetenki.R.string.sds_notification_url))
				.buildUpon().appendQueryParameter("app_id", activity.getPackageName())
				.appendQueryParameter("version", version).appendQueryParameter("os", "android")
				.appendQueryParameter("lang", Locale.getDefault().getLanguage()).build().toString();
		// Created here so that the background thread can post its result to the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppVersionInfo> versions = new ArrayList<AppVersionInfo>();
				final List<AppNotificationInfo> notifications = new ArrayList<AppNotificationInfo>();
				// Set only after both arrays parse. Any exception (network, non-200, bad JSON)
				// leaves it false, and the partly filled lists are never delivered.
				boolean ok = false;
				try {
					final JSONObject json = new JSONObject(get(url));
					// A missing "versions" or "notifications" array gives an empty list, not a
					// failure.
					final JSONArray va = json.optJSONArray("versions");
					for (int i = 0; va != null && i < va.length(); i++) {
						final JSONObject o = va.getJSONObject(i);
						final AppVersionInfo info = new AppVersionInfo();
						info.version = o.optString("version");
						info.versionUpCd = o.optString("version_up_cd");
						info.message = o.optString("message");
						versions.add(info);
					}
					final JSONArray na = json.optJSONArray("notifications");
					for (int i = 0; na != null && i < na.length(); i++) {
						final JSONObject o = na.getJSONObject(i);
						final AppNotificationInfo info = new AppNotificationInfo();
						info.number = o.optInt("number");
						final JSONObject p = o.optJSONObject("properties");
						// Without "properties" the iterator is null and the loop is skipped.
						for (Iterator<String> it = p == null ? null : p.keys(); it != null && it.hasNext();) {
							final String key = it.next();
							info.mProperties.put(key, p.optString(key));
						}
						notifications.add(info);
					}
					ok = true;
				} catch (Exception e) {
					if (ConfigUtil.isDebug()) {
						Log.w("r2sds", "notification check failed: " + url, e);
					}
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On a finishing activity neither listener runs and no time is stored, so
						// the next check queries again.
						if (activity.isFinishing()) {
							return;
						}
						// The time is stored only on success, so after a failure the next check
						// asks the server at once.
						if (success) {
							// 先に時刻を保存する(onNotify内の clearCheckTimeStamp を上書きしないため)
							pref.edit().putLong(PREFS_CHECK_TIME, System.currentTimeMillis()).apply();
							listener.onNotify(versions, notifications);
						} else if (afterListener != null) {
							afterListener.onCallAfterNotification();
						}
					}
				});
			}
		}).start();
		return true;
	}

	private static String get(final String url) throws Exception {
		final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Each timeout is 15 s, so a dead server fails the check after at most 15 s to connect
			// and 15 s per read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 becomes an IOException, which check treats as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			final ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				final byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			// The body is read in full and then decoded as UTF-8.
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and on error, so the connection is released either way.
			conn.disconnect();
		}
	}
}
