/*
 * Decides whether weather data or a widget needs refreshing by comparing yyyyMMddHHmmss timestamps
 * taken from the store, a server JSON response or the widget, and by checking how long ago data
 * was last loaded.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.dm.extension.utils.DeployUtils;

import com.google.gson.Gson;

public class WeatherUtils {

	public static final String TAG = WeatherUtils.class.getSimpleName();

	public static final SimpleDateFormat mUpdateDatePattern = new SimpleDateFormat("yyyyMMddHHmmss");


	/**
	 *	現在の天気データを更新する必要があるかどうか調べます
	 *	@param context コンテキスト
	 */
	public static boolean checkWeatherUpdate(Context context, String json) {
		String pref_updated = Store.loadWeatherUpdated(context);

		String server_updated = null;
		if(json != null && json.length() > 0) {
			Gson gson = new Gson();
			ApiResponseTenkiDto dto = gson.fromJson(json, ApiResponseTenkiDto.class);
			// The server timestamp is read only when the response, its data and its weather are
			// all non-null; otherwise it stays null.
			if(dto != null && dto.data != null && dto.data.weather != null) server_updated = dto.data.weather.updated;
		}

		Date cur_date = null;
		Date server_date = null;

		try {
			// The server value is parsed first, so if it is null or malformed the exception skips
			// the next line and cur_date stays null even when the stored value is valid.
			server_date = mUpdateDatePattern.parse(server_updated);
			cur_date = mUpdateDatePattern.parse(pref_updated);

		} catch(ParseException | NullPointerException e) { DeployUtils.d(TAG, "pref_updated is null"); }

		// With no usable stored date, an update is needed only if the server date parsed.
		if(cur_date == null) {
			if(server_date != null) return true;
		} else {
			// cur_date is only set after server_date parsed, so server_date is non-null here; a
			// stored date earlier than the server date means the cache is stale.
			if(cur_date.compareTo(server_date) < 0) return true;
			else DeployUtils.d(TAG, "use cache");
		}

		return false;
	}

	/**
	 *	ウィジェット(現在の天気データ)を更新する必要があるかどうかを調べます
	 *	@param context コンテキスト
	 *  @param serverUpdated サーバUpdated
	 *  @param lastUpdated Widget側でのUpdated時間
	 */
	public static boolean checkWidgetWeaterUpdated(
		Context context,
		String serverUpdated,
		String lastUpdated) {

	    // 双方が null なら更新は不要です
	    if(lastUpdated == null && serverUpdated == null) return false;
	    // Widgetのメタデータが異常なので更新してください
	    if(lastUpdated == null || lastUpdated.length() != 14) return true;
	    // サーバの時間が異常なので更新しません
	    if(serverUpdated == null || serverUpdated.length() < 14) return false;

	    // 前回のwidgetへの更新日時とサーバでの更新日時を比較
	    int comp = lastUpdated.compareTo(serverUpdated);
	    // Both strings are fixed-width digit timestamps, so string order matches time order; an
	    // older widget value means it needs updating.
	    return comp < 0 ? true : false;
	}

	/**
	 *	widgetへの天気更新処理を行うかどうかを調べます.
	 *	最新データを取得してから30分以上経過していれば更新は行いません.
	 *	@param context
	 *  @return true 更新処理を行う
	 */
	public static boolean checkWeatherLoadTime(Context context) {
		long load_time = Store.loadWeatherDataLoadTime(context);

		// A load time of 0 means none has been stored, which gives false.
		if(load_time != 0) {
			long now = System.currentTimeMillis();
			DeployUtils.d(TAG, "diff = " + (now - load_time));
			// 1800000 ms is 30 minutes; data loaded 10 minutes ago gives true, 31 minutes ago
			// gives false.
			if((now - load_time) <= 1800000) return true;
		}

		return false;
	}

	/**
	 * Declared as an inner, non-static class, so creating one needs an enclosing WeatherUtils
	 * instance.
	 */
	public class WeatherDataException extends Exception {
		private static final long serialVersionUID = 1L;

		public WeatherDataException(String msg) {
			super(msg);
		}
	}

	public class WeatherDataNoDateException extends Exception {
		private static final long serialVersionUID = 1L;

		public WeatherDataNoDateException(String msg) {
			super(msg);
		}
	}
}
