/*
 * Serializable snapshot of one area's forecast. Today, tomorrow and tonight each get values kept
 * as strings and levels kept as ints. Hourly and weekly forecasts sit in one_hour and weekly as
 * rows of strings, read by position with the INDEX_ONE_HOUR_* and INDEX_WEEKLY_* constants. Both
 * sets run from 0 to 6, so a row must hold seven entries before INDEX_WEEKLY_RAIN or
 * INDEX_ONE_HOUR_DAY_OF_WEEK can be read. Humidity and wind are string-to-string maps. Only the
 * area code is private, behind getCode and setCode; every other field is public and set directly,
 * with no checks.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天気情報の管理
 */
public class WeatherData implements Serializable {
	/**
	 * Adding or removing fields while keeping this value lets older stored instances still
	 * deserialize: missing fields are left at their defaults and unknown ones are skipped.
	 * Changing the value makes those older instances unreadable.
	 */
	private static final long serialVersionUID = -892660715041497800L;

	//週間天気のindex
	/** 日付 */
	public static final int INDEX_WEEKLY_DATE = 0;
	/** 曜日 */
	public static final int INDEX_WEEKLY_DAY_OF_WEEK = 1;
	/** 天気コード */
	public static final int INDEX_WEEKLY_WEATHER_CODE = 2;
	/** 天気グラフィックコード */
	public static final int INDEX_WEEKLY_WEATHER_CODE_RAW = 3;
	/** 気温（高） */
	public static final int INDEX_WEEKLY_TMP_HIGH = 4;
	/** 気温（低） */
	public static final int INDEX_WEEKLY_TMP_LOW = 5;
	/** 降水確率 */
	public static final int INDEX_WEEKLY_RAIN = 6;

	//1時間天気のindex
	/** 日付 */
	public static final int INDEX_ONE_HOUR_DATE = 0;
	/** 時間 */
	public static final int INDEX_ONE_HOUR_HOUR = 1;
	/** 天気コード */
	public static final int INDEX_ONE_HOUR_WEATHER_CODE = 2;
	/** 天気グラフィックコード */
	public static final int INDEX_ONE_HOUR_WEATHER_CODE_RAW = 3;
	/** 気温 */
	public static final int INDEX_ONE_HOUR_TMP = 4;
	/** 降水量*/
	public static final int INDEX_ONE_HOUR_RAIN = 5;
	/** 曜日 */
	public static final int INDEX_ONE_HOUR_DAY_OF_WEEK = 6;

	/** 地方コード */
	private String area_code;
	/** 地方名 */
	public String area_name;
	/** 天気の更新日 */
	public String update;
	/** 天気の取得日 */
	public String base_date;
	/** 今日の天気確定日付 */
	public String today_date;
	/** 今日の曜日 */
	public String today_day_of_week;
	/** 今日の天気アイコンコード */
	public String today_weather_code;
	/** 今日の天気アイコングラフィックコード */
	public String today_weather_code_raw;
	/** 今日の天気名 */
	public String today_weather_name;
	/** 今日の降水確率 */
	public String today_rainprob;
	/** 今日の気温(高) */
	public String today_high;
	/** 今日の気温(低) */
	public String today_low;
	/** 今日のなっとく紫外線 */
	public String today_uv;

	/** 今日の注意報、警報 */
	public List<String> today_warn;

	/** 今日のコメント */
	public String today_comment;
	/** 今日の洋服レベル */
	public int today_cloth;
	/** 今日の傘レベル(0-12) */
	public int today_umbrella0_12;
	/** 今日の傘レベル(12-18) */
	public int today_umbrella12_18;
	/** 今日の花粉レベル */
	public int today_pollen_level;
	/** 今日の体感温度レベル */
	public int today_cold_level;
	/** 今日の肌荒れレベル */
	public int today_rough_skin_level;

	/** 今日の服コメント */
	public String today_clothes_comment;
	/** 今日の天気コメント */
	public String today_synop_high;
	/** 今日の天気コメント */
	public String today_synop_low;

	/** 明日の天気確定日付 */
	public String tomorrow_date;
	/** 明日の曜日 */
	public String tomorrow_day_of_week;
	/** 明日の天気アイコンコード */
	public String tomorrow_weather_code;
	/** 明日の天気アイコングラフィックコード */
	public String tomorrow_weather_code_raw;
	/** 明日の天気名 */
	public String tomorrow_weather_name;
	/** 明日の降水確率 */
	public String tomorrow_rainprob;
	/** 明日の気温(高) */
	public String tomorrow_high;
	/** 明日の気温(低) */
	public String tomorrow_low;
	/** 明日のなっとく紫外線 */
	public String tomorrow_uv;

	/** 明日の洋服レベル */
	public int tomorrow_cloth;
	/** 明日の傘レベル */
	public int tomorrow_umbrella;
	/** 明日の花粉レベル */
	public int tomorrow_pollen_level;
	/** 明日の体感温度レベル */
	public int tomorrow_cold_level;
	/** 明日の肌荒れレベル */
	public int tomorrow_rough_skin_level;

	/** 明日の服コメント */
	public String tomorrow_clothes_comment;

	/** 夜の天気確定日付 */
	public String tonight_date;
	/** 夜の曜日 */
	public String tonight_day_of_week;
	/** 夜の天気アイコンコード */
	public String tonight_weather_code;
	/** 夜の天気アイコングラフィックコード */
	public String tonight_weather_code_raw;
	/** 夜の天気名 */
	public String tonight_weather_name;
	/** 夜の降水確率 */
	public String tonight_rainprob;
	/** 夜の気温(高) */
	public String tonight_high;
	/** 夜の気温(低) */
	public String tonight_low;
	/** 夜のなっとく紫外線 */
	public String tonight_uv;

	/** 夜の注意報、警報 */
	public List<String> tonight_warn;

	/** 夜の洋服レベル */
	public int tonight_cloth;
	/** 夜の傘レベル */
	public int tonight_umbrella;
	/** 夜の花粉レベル */
	public int tonight_pollen_level;
	/** 夜の体感温度レベル */
	public int tonight_cold_level;
	/** 夜の肌荒れレベル */
	public int tonight_rough_skin_level;

	/** 夜の服コメント */
	public String tonight_clothes_comment;

	/** 1時間天気リスト */
	public List<List<String>> one_hour = new ArrayList<List<String>>();
	/** 週間天気リスト */
	public List<List<String>> weekly = new ArrayList<List<String>>();
	/** 湿度 */
	public Map<String, String> humidity = new HashMap<String, String>();
	/** 風向き */
	public Map<String, String> wind = new HashMap<String, String>();
	/** 明日のコメント */
	public String tomorrow_comment;
	/** 夜のコメント */
	public String tonight_comment;
	/** アラート発表日時 */
	public String announced_date;

	/**
	 * These four single values sit apart from the humidity and wind maps. Nothing in this class
	 * fills them or keeps them in step with the maps, so whoever sets the maps must also set these
	 * if both are read.
	 */
	public String humidity_tomorrow_9;
	public String wind_tomorrow_9;
	public String humidity_today_18;
	public String wind_today_18;

    /**
     * 地方コードを取得する。
     * @return 地方コード
     */
    public String getCode(){
     // Returns null until setCode is called, since no constructor assigns the area code.
     return this.area_code;   
    }
    /**
     *　地方コードを設定する。
     * @param code　地方コード
     */
    public void setCode(String code){
	// Stores the given reference as is; null or an empty string is accepted without a check.
	this.area_code = code;	
    }
}
