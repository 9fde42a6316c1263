package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * プリファレンスユーティリティ
 *
 */
public class TempPreferenceUtils {

	private static final String TAG = TempPreferenceUtils.class.getSimpleName();
	
	/**
	 * プリファレンスファイル名
	 */
	private static final String TEMP_PREFERENCES_FILE_NAME = "TempOsharetenkiPreferences";
	
	/**
	 * Preferences Key定義
	 */
	public static final class Key {
		/**
		 * 位置情報から検索エリア名を取得した場合のレスポンスのJSONを格納するキー
		 */
		public static final String SEARCH_AREA_RESULT_JSON = "search_area_result_json";
		/**
		 * サーバーのデータを保存した日時(現在時刻)を格納するキー
		 */
		public static final String TIME_SAVE_SERVER_DATE = "time_save_server_date";
		/**
		 * ネットワークの状態変更日時(現在時刻)を格納するキー
		 */
		public static final String NETWORK_STATE_CHANGE_TIME = "network_state_change_time";
		/**
		 * ネットワーク状態の情報
		 */
		public static final String NETWORK_STATE_CONNECTED = "network_state_connected";
		/**
		 * 位置情報の精度向上するかの情報
		 */
		public static final String IMPROVE_LOCATION_ACCURACY = "improve_location_accuracy";
	}

	/**
	 * ネットワーク状態変更を同期するオブジェクト
	 */
	private static final Object mNetworkStateChangeLock = new Object();

	/**
	 * Preferencesファイルのインスタンス取得
	 * 
	 * @param context
	 * @return Preferencesファイルのインスタンス
	 */
	private static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences(
				TEMP_PREFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * プリファレンスのキーを指定して削除
	 * 
	 * @param context
	 * @param key
	 */
	public static void clearPreference(Context context, String key) {
		// Unlike the long and boolean accessors, this method does not check for a null context or
		// an empty key.
		SharedPreferences preferences = getAppPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
	
	/**
	 * 値を格納
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences preferences = getAppPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 値を取得
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString(Context context, String key, String defValue) {
		// Unlike the long and boolean accessors, this method does not check for a null context or
		// an empty key.
		SharedPreferences preferences = getAppPreferences(context);
		return preferences.getString(key, defValue);
	}
	
	/**
	 * 値を格納
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLong(Context context, String key, long value) {
		// A null context or an empty key silently skips the write.
		if (context != null && key != null && key.length() > 0) {
			SharedPreferences preferences = getAppPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	/**
	 * 値を取得
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getLong(Context context, String key, long defValue) {
		// A null context or an empty key returns defValue without reading the file.
		if (context != null && key != null && key.length() > 0) {
			SharedPreferences preferences = getAppPreferences(context);
			return preferences.getLong(key, defValue);
		}
		return defValue;
	}
	
	/**
	 * 値を格納
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		if (context != null && key != null && key.length() > 0) {
			SharedPreferences preferences = getAppPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * 値を取得
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		if (context != null && key != null && key.length() > 0) {
			SharedPreferences preferences = getAppPreferences(context);
			return preferences.getBoolean(key, defValue);
		}
		return defValue;
	}

	/**
	 * 位置情報から検索エリア名を取得した場合のレスポンスのJSON情報を記録する<br>
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 * @param json
	 */
	public static void setSearchAreaResultJson(Context context, String json) {
		putString(context, Key.SEARCH_AREA_RESULT_JSON, json);
	}

	/**
	 * 位置情報から検索エリア名を取得した場合のレスポンスのJSON情報を取得する<br>
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 * @return JSON形式の文字列
	 */
	public static String getSearchAreaResultJson(Context context) {
		// Returns null when nothing has been stored.
		return getString(context, Key.SEARCH_AREA_RESULT_JSON, null);
	}

	/**
	 * 位置情報から検索エリア名を取得した場合のレスポンスのJSON情報をクリアする<br>
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 */
	public static void clearSearchAreaResultJson(Context context) {
		clearPreference(context, Key.SEARCH_AREA_RESULT_JSON);
	}

	/**
	 * サーバーのデータを保存した日時を記録する<br>
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 */
	public static void setTimeSaveServerDate(Context context) {
		// Stored as epoch milliseconds. The getter returns 0 when nothing has been stored.
		putLong(context, Key.TIME_SAVE_SERVER_DATE, System.currentTimeMillis());
	}

	/**
	 * サーバーのデータを保存した日時を取得する<br>
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 * @return サーバーのデータを保存した日時
	 */
	public static long getTimeSaveServerDate(Context context) {
		return getLong(context, Key.TIME_SAVE_SERVER_DATE, 0);
	}

	/**
	 * ネットワーク状態の変更日時を記録する
	 * 
	 * @param context
	 */
	public static void setNetworkStateChangeTime(Context context) {
		// The lock serialises the time and connected-flag accessors against each other only. Each
		// call locks separately, so a reader can see a new time together with the old flag.
		synchronized (mNetworkStateChangeLock) {
			putLong(context, Key.NETWORK_STATE_CHANGE_TIME, System.currentTimeMillis());
		}
	}

	/**
	 * ネットワーク状態の変更日時を取得する
	 * 
	 * @param context
	 * @return ネットワーク状態の変更日時
	 */
	public static long getNetworkStateChangeTime(Context context) {
		synchronized (mNetworkStateChangeLock) {
			return getLong(context, Key.NETWORK_STATE_CHANGE_TIME, 0);
		}
	}

	/**
	 * ネットワークの接続状態を記録する
	 * 
	 * @param context
	 * @param connected ネットワークに接続されていればtrue
	 */
	public static void setNetworkStateConnected(Context context, boolean connected) {
		synchronized (mNetworkStateChangeLock) {
			putBoolean(context, Key.NETWORK_STATE_CONNECTED, connected);
		}
	}

	/**
	 * ネットワークの接続状態を取得する
	 * 
	 * @param context
	 * @return ネットワークに接続されていれば true
	 */
	public static boolean isNetworkStateConnected(Context context) {
		synchronized (mNetworkStateChangeLock) {
			// Returns false when the state has never been recorded, or when the context is null.
			return getBoolean(context, Key.NETWORK_STATE_CONNECTED, false);
		}
	}

	/**
	 * 位置情報の精度向上の有無を記録する<br>
	 * 
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 * @param isImprove
	 */
	public static void setImproveLocationAccuracy(Context context, boolean isImprove) {
		putBoolean(context, Key.IMPROVE_LOCATION_ACCURACY, isImprove);
	}

	/**
	 * 位置情報の精度向上の有無を取得する<br>
	 * 
	 * ※同期の効果は求めていない
	 * 
	 * @param context
	 * @return 精度向上する場合はtrue
	 */
	public static boolean isImproveLocationAccuracy(Context context) {
		return getBoolean(context, Key.IMPROVE_LOCATION_ACCURACY, false);
	}
}
