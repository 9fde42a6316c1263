/*
 * Builds the subject line and body text for sharing one forecast period (today, tonight or
 * tomorrow) of a weather response. The first constructor reads the period index and raw response
 * JSON from preferences, parses the weather values through JSONParser and the area through Gson,
 * and the second takes both objects directly. Both end in initialize, which turns the chosen
 * period into an Information snapshot once. getMessage and getSubject only format that snapshot
 * and share the same title from addTitleToStringBuffer.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.table.TelopToUnicode;

import com.google.gson.Gson;

public class ShareMessageCreator {
	private static final String TAG = ShareMessageCreator.class.getSimpleName();

	private Context context;
	private AreaData areaData;
	private Information info;

	public ShareMessageCreator(Context context, Resources resources) {
		// With nothing saved, the period falls back to 0 (today) and the JSON to null. A null JSON
		// gives a null AreaData below, so both getters return an empty string.
		int when = PreferenceUtils.getInt(context, "share_when", 0);
		String weatherJson = PreferenceUtils.getString(context, "share_weather_json", null);
		WeatherData weatherData = JSONParser.getWeatherDataFromAPI(context, weatherJson);
		//jsonからAreaDataを取得するメソッド
		AreaData areaData = getAreaDataFromJson(weatherJson);
		initialize(context, resources, areaData, weatherData, when);
	}

	public ShareMessageCreator(Context context, Resources resources, AreaData areaData,
			WeatherData weatherData, int when) {
		initialize(context, resources, areaData, weatherData, when);
	}
	
	/**
	 * jsonからareadataを取得するメソッド。
	 * 
	 * @param json
	 * @return areaData
	 */
	private AreaData getAreaDataFromJson(String json) {
		
		AreaData areaData = null;
		// Gson returns null for null or empty input, so these checks also cover a missing
		// preference. An AreaData is built only when the area name is present, and the whole JSON
		// is passed along with code and name.
		ApiResponseTenkiDto dto = new Gson().fromJson(json, ApiResponseTenkiDto.class);
		if (dto != null && dto.data != null && dto.data.weather != null
				&& dto.data.weather.area != null && dto.data.weather.area.name != null) {
			areaData = new AreaData(dto.data.weather.area.code, dto.data.weather.area.name, json);
		}
		
		return areaData;
	}
	
	private void initialize(Context context, Resources resources, AreaData areaData,
			WeatherData weatherData, int when) {
		this.context = context;
		this.areaData = areaData;

		// info is cleared first, so a null weatherData or areaData leaves getMessage and getSubject
		// returning an empty string.
		info = null;
		if (weatherData == null || areaData == null) {
			return;
		}

		info = createInformation(context, weatherData, resources, when);
	}

	/**
	 * 共有するメッセージを取得
	 * 
	 * @return
	 */
	public String getMessage() {
		// Telop stays empty, as Information starts it, when no switch case ran (a period other
		// than 0, 1 or 2) or when resolving the telop string threw.
		if (info == null || info.telop == null || info.telop.isEmpty()) {
			//天気データが無い場合は空文字列を返す
			return "";
		}

		StringBuffer buf = new StringBuffer();

		//タイトル
		addTitleToStringBuffer(areaData, info, buf);

		//共有メッセージ
		Context appContext = context.getApplicationContext();
		// Japanese output separates telop, temperatures and rain with spaces, and other languages
		// with ", ". For example, a non-Japanese area in Celsius gives "Sunny, 25℃/18℃, 3mm".
		boolean isJapaneseLang = CommonUtilities.isJapaneseLang(appContext);
		buf.append("\n").append(info.telop);
		buf.append(isJapaneseLang ? " " : ", ");
		String degreeStr;
		if (CommonUtilities.isCelsius(appContext)) {
			degreeStr = "℃";
		} else {
			degreeStr = "℉";
		}
		buf.append(info.high_tmp).append(degreeStr);
		buf.append("/");
		buf.append(info.low_tmp).append(degreeStr);
		buf.append(isJapaneseLang ? " " : ", ");
		// Rain gets % for area codes CommonUtilities.isJapan accepts and mm for others. The number
		// is used as given.
		String rainStr = CommonUtilities.isJapan(areaData.area_code) ? "%" : "mm";
		buf.append(info.rain).append(rainStr);

		//本文
		if (info.comment01 != null && info.comment01.length() > 0) {
			buf.append("\n").append(info.comment01);
		}

		//改行
		if (info.comment01 == null || info.comment01.length() <= 0) {
			buf.append("\n");
		}

		//本文
		if (info.comment02 != null && info.comment02.length() > 0) {
			buf.append(info.comment02);
		}

		//サービスのダウンロード先
		buf.append("\n").append(context.getString(R.string.label_share_send_download_here));
		buf.append("https://r.osharetenki.jp/r?referrer=ss");

		return buf.toString();
	}

	/**
	 * 件名を取得
	 * 
	 * @return
	 */
	public String getSubject() {
		if (info == null || info.telop == null || info.telop.isEmpty()) {
			//天気データが無い場合は空文字列を返す
			return "";
		}

		StringBuffer buf = new StringBuffer();
		addTitleToStringBuffer(areaData, info, buf);
		// The subject is the title, a space, then the fixed label.
		buf.append(" ").append(context.getString(R.string.label_share_by_osharetenki));
		return buf.toString();
	}

	/**
	 * タイトルを StringBuffer に追加
	 * 
	 * @param buf
	 */
	private void addTitleToStringBuffer(AreaData areaData, Information info, StringBuffer buf) {
		// The title is monthDay, the weekday in parentheses, the period label, then the area name
		// in parentheses. A date or weekday that could not be resolved leaves its part empty, e.g.
		// "() <period> (<area>)".
		buf.append(info.monthDay);
		buf.append("(").append(info.dayOfTheWeek).append(") ");
		buf.append(info.whenStr).append(" ");
		buf.append("(").append(areaData.getAreaName()).append(")");
	}

	/**
	 * 内部情報
	 */
	private static class Information {
		/**
		 * Fields start as empty strings, so any that a skipped or failed switch case never reaches
		 * stay empty rather than null. Null high, low and rain are replaced afterwards.
		 */
		String whenStr = "";
		String telop = "";
		String rain = "";
		String high_tmp = "";
		String low_tmp = "";
		String comment01 = "";
		String comment02 = "";
		String dayOfTheWeek = "";
		String monthDay = "";
	}


	/**
	 * 情報生成
	 * 
	 * @param context
	 * @param data
	 * @param resources
	 * @param when 共有するのが今日、今夜、明日のなにか
	 * @return
	 */
	private static Information createInformation(
			Context context, WeatherData data
			, Resources resources
			, int when) {

		// Period 0 reads the today_* fields, 1 the tonight_* fields and 2 the tomorrow_* fields.
		// In the date string the first four characters are the year, the next two the month and
		// the rest the day.
		Information info = new Information();

		String dateStr_year = "";
		String dateStr_month = "";
		String dateStr_day = "";
		try {
			switch (when) {
			case 0:
				//今日
				info.whenStr = context.getString(R.string.label_share_send_today);
				info.telop = context.getString(TelopToUnicode.convertTelop(data.today_weather_code));
				info.high_tmp = data.today_high;
				info.low_tmp = data.today_low;
				info.rain = data.today_rainprob;
				dateStr_year = data.today_date.substring(0, 4);
				dateStr_month = data.today_date.substring(4, 6);
				dateStr_day = data.today_date.substring(6);
				info.comment01 = data.today_comment != null ? data.today_comment : "";
				info.comment02 = data.today_clothes_comment != null ? data.today_clothes_comment : "";
				break;

			case 1:
				//今夜
				info.whenStr = context.getString(R.string.label_share_send_tonight);
				info.telop = context.getString(TelopToUnicode.convertTelop(data.tonight_weather_code));
				info.high_tmp = data.tonight_high;
				info.low_tmp = data.tonight_low;
				info.rain = data.tonight_rainprob;
				dateStr_year = data.tonight_date.substring(0, 4);
				dateStr_month = data.tonight_date.substring(4, 6);
				dateStr_day = data.tonight_date.substring(6);
				info.comment01 = data.tonight_comment != null ? data.tonight_comment : "";
				info.comment02 = data.tonight_clothes_comment != null ? data.tonight_clothes_comment : "";
				break;

			case 2:
				//明日
				info.whenStr = context.getString(R.string.label_share_send_tomorrow);
				info.telop = context.getString(TelopToUnicode.convertTelop(data.tomorrow_weather_code));
				info.high_tmp = data.tomorrow_high;
				info.low_tmp = data.tomorrow_low;
				info.rain = data.tomorrow_rainprob;
				dateStr_year = data.tomorrow_date.substring(0, 4);
				dateStr_month = data.tomorrow_date.substring(4, 6);
				dateStr_day = data.tomorrow_date.substring(6);
				info.comment01 = data.tomorrow_comment != null ? data.tomorrow_comment : "";
				info.comment02 = data.tomorrow_clothes_comment != null ? data.tomorrow_clothes_comment : "";
				break;
			}
		}
		catch (Exception e) {
			Log.d(TAG, String.format("テロップ画像が存在しない [when]：%s", when));
		}

		// 現在の月日・曜日を表示
		int dayOfTheWeek = Integer.parseInt(data.today_day_of_week);
		if (when == 2) {
			//明日
			dayOfTheWeek += 1;
			dayOfTheWeek %= 7;
		}
		String[] stringArray = resources.getStringArray(R.array.day_of_the_week);
		if (dayOfTheWeek >= 0 && dayOfTheWeek < stringArray.length) {
			info.dayOfTheWeek = stringArray[dayOfTheWeek];
		}

		if (info.high_tmp == null) {
			info.high_tmp = "--";
		}
		if (info.low_tmp == null) {
			info.low_tmp = "--";
		}
		if (info.rain == null) {
			info.rain = "--";
		}
		
		// When both comments are empty, the please-wait label fills comment01 so the body still
		// has text.
		if ((info.comment01 == null || info.comment01.length() <= 0)
				&& (info.comment02 == null || info.comment02.length() <= 0)) {
			info.comment01 = context.getString(R.string.label_main_please_wait);
		}
		
		// Calendar months are zero-based, so a month part of "07" becomes 6. Japanese output uses
		// "M/d" (e.g. 7/5) and other languages "MMM. d" (e.g. Jul. 5).
		if (dateStr_year.length() > 0 && dateStr_month.length() > 0 && dateStr_day.length() > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(
					Integer.valueOf(dateStr_year),
					Integer.valueOf(dateStr_month) - 1,
					Integer.valueOf(dateStr_day));
			SimpleDateFormat df;
			if (CommonUtilities.isJapaneseLang(context.getApplicationContext())) {
				df = mDateFormatMd;
			} else {
				df = mDateFormatMMMd;
			}
			info.monthDay = df.format(calendar.getTime());
		}

		return info;
	}

	private static final SimpleDateFormat mDateFormatMd = new SimpleDateFormat("M/d");
	/**
	 * This formatter is fixed to English, so the month abbreviation ignores the device locale.
	 */
	private static final SimpleDateFormat mDateFormatMMMd = new SimpleDateFormat("MMM. d", Locale.ENGLISH);
}
