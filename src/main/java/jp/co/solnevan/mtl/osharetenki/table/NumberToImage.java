/*
 * Turns numeric strings (dates, times, temperatures, temperature differences, precipitation and
 * humidity) into arrays of drawable ids, one per character, and applies such arrays to rows of
 * digit views. Each convert method pads, clamps or prefixes its string to a fixed width through
 * paddingNumberString. It then maps every character to an entry of a ten-entry digit table, to a
 * sign glyph, or to one of the negative markers RESOURCE_NONE and RESOURCE_SPACE.
 * NumberImageSetter (ImageViews) and WidgetImageSetter (RemoteViews) consume those arrays from the
 * last slot to the first, turning markers into hidden views. The detail-screen getters instead
 * resolve one character at a time to a bitmap obtained through ResBitmapCache.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.util.ResBitmapCache;

/**
 * Holds only static members. Every digit table is indexed by a single digit value 0 through 9 via
 * Integer.parseInt of one character, so any character that reaches a table lookup, after the
 * method's own space and sign checks, must be '0'–'9' or the parse throws NumberFormatException.
 */
public class NumberToImage {
	
	// 特殊リソース値
	public static final int RESOURCE_NONE = -1;
	/**
	 * Markers stored in converted arrays in place of drawable ids: RESOURCE_NONE (-1) asks the
	 * setters to hide a slot, and RESOURCE_SPACE (-2) asks for an INVISIBLE slot that still takes
	 * its layout space. Being negative, they are told apart from the positive app drawable ids
	 * that sit beside them in the same array.
	 */
	public static final int RESOURCE_SPACE = -2;
	
	//空欄の定義
	public static final int HIGH_TMP_EMPTY = R.drawable.main_max_number_pink_hyphen;
	public static final int HIGH_TMP_DIFF_EMPTY = R.drawable.main_max_dif_number_pink_small_hyphen;
	public static final int LOW_TMP_EMPTY = R.drawable.main_min_number_blue_hyphen;
	public static final int LOW_TMP_DIFF_EMPTY = R.drawable.main_min_dif_number_blue_small_hyphen;
	public static final int RAIN_EMPTY = R.drawable.humidity_number_navy_mid_hyphen;
	public static final int DETAIL_DATE_EMPTY = R.drawable.detail_time_number_navy_ss_hyphen;
	/**
	 * DETAIL_TIME_EMPTY is the only one of these hyphen constants read inside this class;
	 * getDetailTimeBitmap passes it as the glyph for '-'. It shares its drawable with
	 * DETAIL_DATE_EMPTY and DETAIL_DATE_MINUS.
	 */
	public static final int DETAIL_TIME_EMPTY = R.drawable.detail_time_number_navy_ss_hyphen;
	public static final int DETAIL_WEEKLY_HIGH_TMP_EMPTY = R.drawable.detail_week_max_number_pink_hyphen;
	public static final int DETAIL_WEEKLY_LOW_TMP_EMPTY = R.drawable.detail_week_min_number_blue_hyphen;
	
	/* マイナス・プラスの定義 */
	private static final int HIGH_TMP_MINUS = R.drawable.main_max_minus_minus_pink;
	/**
	 * Sign glyphs for the main-screen converters: each temperature and difference converter reads
	 * its own constant, and the PLUS entries are reached only through the '+' that the difference
	 * converters add themselves.
	 */
	private static final int LOW_TMP_MINUS = R.drawable.main_min_minus_blue_small_minus;
	private static final int HIGH_TMP_DIFF_MINUS = R.drawable.main_max_dif_pink_small_minus;
	private static final int LOW_TMP_DIFF_MINUS = R.drawable.main_min_dif_blue_small_minus;
	private static final int HIGH_TMP_DIFF_PLUS = R.drawable.main_max_dif_pink_small_plus;
	private static final int LOW_TMP_DIFF_PLUS = R.drawable.main_min_dif_blue_small_plus;
	/**
	 * One minus glyph per widget size and per high/low value; convertWidgetHighTmp and
	 * convertWidgetLowTmp choose among these by WidgetType when they meet '-'.
	 */
	private static final int WIDGET_HIGH_TMP_MINUS22 = R.drawable.widget_max_2x2_hyphen;
	private static final int WIDGET_LOW_TMP_MINUS22 = R.drawable.widget_min_2x2_hyphen;
	private static final int WIDGET_HIGH_TMP_MINUS21 = R.drawable.widget_max_2x1_hyphen;
	private static final int WIDGET_LOW_TMP_MINUS21 = R.drawable.widget_min_2x1_hyphen;
	private static final int WIDGET_HIGH_TMP_MINUS42 = R.drawable.widget_max_4x2_hyphen;
	private static final int WIDGET_LOW_TMP_MINUS42 = R.drawable.widget_min_4x2_hyphen;
	/**
	 * Hyphen glyphs passed as hyphenResource by the detail-screen bitmap getters, so a '-'
	 * character there resolves to one of these rather than to a digit-table entry.
	 */
	private static final int DETAIL_DATE_MINUS = R.drawable.detail_time_number_navy_ss_hyphen;
	private static final int DETAIL_TMP_MINUS = R.drawable.detail_temp_number_navy_small_hyphen;
	private static final int DETAIL_WEEKLY_HIGH_TMP_MINUS = R.drawable.detail_week_max_number_pink_hyphen;
	private static final int DETAIL_WEEKLY_LOW_TMP_MINUS = R.drawable.detail_week_min_number_blue_hyphen;


	/**
	 * widget用時間の数字定義
	 */
	private static final int[] WIDGET_TIME_RESOURSE = {R.drawable.widget_time_number_000,
														R.drawable.widget_time_number_001,
														R.drawable.widget_time_number_002, 
														R.drawable.widget_time_number_003,
														R.drawable.widget_time_number_004, 
														R.drawable.widget_time_number_005,
														R.drawable.widget_time_number_006, 
														R.drawable.widget_time_number_007,
														R.drawable.widget_time_number_008, 
														R.drawable.widget_time_number_009 };
	/**
	 * widget日付の数字定義
	 */
	private static final int[] WIDGET_DATE_RESOURCE42 = {R.drawable.widget_date_4x2_000,
														R.drawable.widget_date_4x2_001,
														R.drawable.widget_date_4x2_002, 
														R.drawable.widget_date_4x2_003,
														R.drawable.widget_date_4x2_004, 
														R.drawable.widget_date_4x2_005,
														R.drawable.widget_date_4x2_006, 
														R.drawable.widget_date_4x2_007,
														R.drawable.widget_date_4x2_008, 
														R.drawable.widget_date_4x2_009 };

	/**
	 * widget最高気温の数字定義
	 */
	private static final int[] WIDGET_HIGH_TMP_RESOURCE42 = {R.drawable.widget_max_4x2_000,
			R.drawable.widget_max_4x2_001,
			R.drawable.widget_max_4x2_002, 
			R.drawable.widget_max_4x2_003,
			R.drawable.widget_max_4x2_004, 
			R.drawable.widget_max_4x2_005,
			R.drawable.widget_max_4x2_006, 
			R.drawable.widget_max_4x2_007,
			R.drawable.widget_max_4x2_008, 
			R.drawable.widget_max_4x2_009 };
	/**
	 * widget最低気温の数字定義
	 */
	private static final int[] WIDGET_LOW_TMP_RESOURCE42 = {R.drawable.widget_min_4x2_000,
			R.drawable.widget_min_4x2_001,
			R.drawable.widget_min_4x2_002, 
			R.drawable.widget_min_4x2_003,
			R.drawable.widget_min_4x2_004, 
			R.drawable.widget_min_4x2_005,
			R.drawable.widget_min_4x2_006, 
			R.drawable.widget_min_4x2_007,
			R.drawable.widget_min_4x2_008, 
			R.drawable.widget_min_4x2_009 };

	/**
	 * widget降水確率の数字定義
	 */
	private static final int[] WIDGET_RAIN_RESOURCE42 = {R.drawable.widget_rain_4x2_000,
			R.drawable.widget_rain_4x2_001,
			R.drawable.widget_rain_4x2_002, 
			R.drawable.widget_rain_4x2_003,
			R.drawable.widget_rain_4x2_004, 
			R.drawable.widget_rain_4x2_005,
			R.drawable.widget_rain_4x2_006, 
			R.drawable.widget_rain_4x2_007,
			R.drawable.widget_rain_4x2_008, 
			R.drawable.widget_rain_4x2_009 };
	
	/**
	 * widget日付の数字定義(2×2)
	 */
	private static final int[] WIDGET_DATE_RESOURCE22 = {R.drawable.widget_date_2x2_000,
														R.drawable.widget_date_2x2_001,
														R.drawable.widget_date_2x2_002, 
														R.drawable.widget_date_2x2_003,
														R.drawable.widget_date_2x2_004, 
														R.drawable.widget_date_2x2_005,
														R.drawable.widget_date_2x2_006, 
														R.drawable.widget_date_2x2_007,
														R.drawable.widget_date_2x2_008, 
														R.drawable.widget_date_2x2_009 };

	/**
	 * widget最高気温の数字定義(2×2)
	 */
	private static final int[] WIDGET_HIGH_TMP_RESOURCE22 = {R.drawable.widget_max_2x2_000,
			R.drawable.widget_max_2x2_001,
			R.drawable.widget_max_2x2_002, 
			R.drawable.widget_max_2x2_003,
			R.drawable.widget_max_2x2_004, 
			R.drawable.widget_max_2x2_005,
			R.drawable.widget_max_2x2_006, 
			R.drawable.widget_max_2x2_007,
			R.drawable.widget_max_2x2_008, 
			R.drawable.widget_max_2x2_009 };
	/**
	 * widget最低気温の数字定義(2×2)
	 */
	private static final int[] WIDGET_LOW_TMP_RESOURCE22 = {R.drawable.widget_min_2x2_000,
			R.drawable.widget_min_2x2_001,
			R.drawable.widget_min_2x2_002, 
			R.drawable.widget_min_2x2_003,
			R.drawable.widget_min_2x2_004, 
			R.drawable.widget_min_2x2_005,
			R.drawable.widget_min_2x2_006, 
			R.drawable.widget_min_2x2_007,
			R.drawable.widget_min_2x2_008, 
			R.drawable.widget_min_2x2_009 };

	/**
	 * widget降水確率の数字定義(2×2)
	 */
	private static final int[] WIDGET_RAIN_RESOURCE22 = {R.drawable.widget_rain_2x2_000,
			R.drawable.widget_rain_2x2_001,
			R.drawable.widget_rain_2x2_002, 
			R.drawable.widget_rain_2x2_003,
			R.drawable.widget_rain_2x2_004, 
			R.drawable.widget_rain_2x2_005,
			R.drawable.widget_rain_2x2_006, 
			R.drawable.widget_rain_2x2_007,
			R.drawable.widget_rain_2x2_008, 
			R.drawable.widget_rain_2x2_009 };
	
	/**
	 * widget日付の数字定義(2×1)
	 */
	private static final int[] WIDGET_DATE_RESOURCE21 = {R.drawable.widget_date_2x1_000,
														R.drawable.widget_date_2x1_001,
														R.drawable.widget_date_2x1_002, 
														R.drawable.widget_date_2x1_003,
														R.drawable.widget_date_2x1_004, 
														R.drawable.widget_date_2x1_005,
														R.drawable.widget_date_2x1_006, 
														R.drawable.widget_date_2x1_007,
														R.drawable.widget_date_2x1_008, 
														R.drawable.widget_date_2x1_009 };

	/**
	 * widget最高気温の数字定義(2×1)
	 */
	private static final int[] WIDGET_HIGH_TMP_RESOURCE21 = {R.drawable.widget_max_2x1_000,
			R.drawable.widget_max_2x1_001,
			R.drawable.widget_max_2x1_002, 
			R.drawable.widget_max_2x1_003,
			R.drawable.widget_max_2x1_004, 
			R.drawable.widget_max_2x1_005,
			R.drawable.widget_max_2x1_006, 
			R.drawable.widget_max_2x1_007,
			R.drawable.widget_max_2x1_008, 
			R.drawable.widget_max_2x1_009 };
	/**
	 * widget最低気温の数字定義(2×1)
	 */
	private static final int[] WIDGET_LOW_TMP_RESOURCE21 = {R.drawable.widget_min_2x1_000,
			R.drawable.widget_min_2x1_001,
			R.drawable.widget_min_2x1_002, 
			R.drawable.widget_min_2x1_003,
			R.drawable.widget_min_2x1_004, 
			R.drawable.widget_min_2x1_005,
			R.drawable.widget_min_2x1_006, 
			R.drawable.widget_min_2x1_007,
			R.drawable.widget_min_2x1_008, 
			R.drawable.widget_min_2x1_009 };

	/**
	 * widget降水確率の数字定義(2×1)
	 */
	private static final int[] WIDGET_RAIN_RESOURCE21 = {R.drawable.widget_rain_2x1_000,
			R.drawable.widget_rain_2x1_001,
			R.drawable.widget_rain_2x1_002, 
			R.drawable.widget_rain_2x1_003,
			R.drawable.widget_rain_2x1_004, 
			R.drawable.widget_rain_2x1_005,
			R.drawable.widget_rain_2x1_006, 
			R.drawable.widget_rain_2x1_007,
			R.drawable.widget_rain_2x1_008, 
			R.drawable.widget_rain_2x1_009 };
	
	/**
	 * メイン画面日付数字定義
	 */
	private static final int[] MAIN_DATE_RESOURSE = {R.drawable.main_date_number_navy_0,
													R.drawable.main_date_number_navy_1,
													R.drawable.main_date_number_navy_2, 
													R.drawable.main_date_number_navy_3,
													R.drawable.main_date_number_navy_4, 
													R.drawable.main_date_number_navy_5,
													R.drawable.main_date_number_navy_6, 
													R.drawable.main_date_number_navy_7,
													R.drawable.main_date_number_navy_8, 
													R.drawable.main_date_number_navy_9 };

	/**
	 * 最高気温数字定義
	 */
	private static final int[] HIGH_TMP_RESOURSE = {R.drawable.main_max_number_pink_000,
													R.drawable.main_max_number_pink_001,
													R.drawable.main_max_number_pink_002, 
													R.drawable.main_max_number_pink_003,
													R.drawable.main_max_number_pink_004, 
													R.drawable.main_max_number_pink_005,
													R.drawable.main_max_number_pink_006, 
													R.drawable.main_max_number_pink_007,
													R.drawable.main_max_number_pink_008, 
													R.drawable.main_max_number_pink_009 };

	/**
	 * 最低気温数字定義
	 */
	private static final int[] LOW_TMP_RESOURSE = {R.drawable.main_min_number_blue_000,
													R.drawable.main_min_number_blue_001,
													R.drawable.main_min_number_blue_002, 
													R.drawable.main_min_number_blue_003,
													R.drawable.main_min_number_blue_004, 
													R.drawable.main_min_number_blue_005,
													R.drawable.main_min_number_blue_006, 
													R.drawable.main_min_number_blue_007,
													R.drawable.main_min_number_blue_008, 
													R.drawable.main_min_number_blue_009 };

	/**
	 * 降水確率数字定義
	 */
	private static final int[] RAIN_RESOURSE = {R.drawable.main_rain_number_navy_big_000,
												R.drawable.main_rain_number_navy_big_001,
												R.drawable.main_rain_number_navy_big_002, 
												R.drawable.main_rain_number_navy_big_003,
												R.drawable.main_rain_number_navy_big_004, 
												R.drawable.main_rain_number_navy_big_005,
												R.drawable.main_rain_number_navy_big_006, 
												R.drawable.main_rain_number_navy_big_007,
												R.drawable.main_rain_number_navy_big_008, 
												R.drawable.main_rain_number_navy_big_009 };

	/**
	 * 湿度数字定義
	 */
	private static final int[] HUMIDITY_RESOURSE = {R.drawable.humidity_number_navy_mid_000,
													R.drawable.humidity_number_navy_mid_001,
													R.drawable.humidity_number_navy_mid_002, 
													R.drawable.humidity_number_navy_mid_003,
													R.drawable.humidity_number_navy_mid_004,
													R.drawable.humidity_number_navy_mid_005,
													R.drawable.humidity_number_navy_mid_006,
													R.drawable.humidity_number_navy_mid_007,
													R.drawable.humidity_number_navy_mid_008, 
													R.drawable.humidity_number_navy_mid_009 };
	
	/**
	 * 詳細画面時間数字定義
	 */
	private static final int[] DETAIL_TIME_RESOURSE = {R.drawable.detail_time_number_navy_ss_000,
														R.drawable.detail_time_number_navy_ss_001,
														R.drawable.detail_time_number_navy_ss_002,
														R.drawable.detail_time_number_navy_ss_003,
														R.drawable.detail_time_number_navy_ss_004, 
														R.drawable.detail_time_number_navy_ss_005,
														R.drawable.detail_time_number_navy_ss_006,
														R.drawable.detail_time_number_navy_ss_007,
														R.drawable.detail_time_number_navy_ss_008, 
														R.drawable.detail_time_number_navy_ss_009 };

	/**
	 * 詳細画面気温数字定義
	 */
	private static final int[] DETAIL_TMP_RESOURSE = {R.drawable.detail_temp_number_navy_small_000,
														R.drawable.detail_temp_number_navy_small_001,
														R.drawable.detail_temp_number_navy_small_002, 
														R.drawable.detail_temp_number_navy_small_003,
														R.drawable.detail_temp_number_navy_small_004, 
														R.drawable.detail_temp_number_navy_small_005,
														R.drawable.detail_temp_number_navy_small_006, 
														R.drawable.detail_temp_number_navy_small_007,
														R.drawable.detail_temp_number_navy_small_008, 
														R.drawable.detail_temp_number_navy_small_009 };

	/**
	 * 詳細画面日付数字定義
	 */
	private static final int[] DETAIL_DATE_RESOURSE = {R.drawable.detail_time_number_navy_ss_000,
														R.drawable.detail_time_number_navy_ss_001,
														R.drawable.detail_time_number_navy_ss_002, 
														R.drawable.detail_time_number_navy_ss_003,
														R.drawable.detail_time_number_navy_ss_004, 
														R.drawable.detail_time_number_navy_ss_005,
														R.drawable.detail_time_number_navy_ss_006, 
														R.drawable.detail_time_number_navy_ss_007,
														R.drawable.detail_time_number_navy_ss_008, 
														R.drawable.detail_time_number_navy_ss_009 };

	/**
	 * 詳細画面週間予報最高気温数字定義
	 */
	private static final int[] DETAIL_WEEKLY_HIGH_TMP_RESOURSE = {R.drawable.detail_week_max_number_pink_000,
															R.drawable.detail_week_max_number_pink_001,
															R.drawable.detail_week_max_number_pink_002, 
															R.drawable.detail_week_max_number_pink_003,
															R.drawable.detail_week_max_number_pink_004, 
															R.drawable.detail_week_max_number_pink_005,
															R.drawable.detail_week_max_number_pink_006, 
															R.drawable.detail_week_max_number_pink_007,
															R.drawable.detail_week_max_number_pink_008, 
															R.drawable.detail_week_max_number_pink_009 };
	/**
	 * 詳細画面週間予報最低気温数字定義
	 */
	private static final int[] DETAIL_WEEKLY_LOW_TMP_RESOURSE = {R.drawable.detail_week_min_number_blue_000,
															R.drawable.detail_week_min_number_blue_001,
															R.drawable.detail_week_min_number_blue_002, 
															R.drawable.detail_week_min_number_blue_003,
															R.drawable.detail_week_min_number_blue_004, 
															R.drawable.detail_week_min_number_blue_005,
															R.drawable.detail_week_min_number_blue_006, 
															R.drawable.detail_week_min_number_blue_007,
															R.drawable.detail_week_min_number_blue_008, 
															R.drawable.detail_week_min_number_blue_009 };
	
	
	/**
	 * Null input returns null. The setters treat a null array as "show hiddenDefaultResource in
	 * the last two slots and hide the rest".
	 */
	public static int[] convertWidgetDate(String dateStr, RecruitWeatherWidget.WidgetType type) {
		if (dateStr == null) {
			return null;
		}
		// 4桁未満は0でパーディング
		dateStr = paddingNumberString(dateStr, 4, '0');
		final int strLength = dateStr.length();
		final int[] imageRes = new int[4];
		for(int i = 0; i < strLength; i++) {
			String numStr = dateStr.substring(i, i + 1);
			// Only positions 0 and 2 are tested, so a zero leading either two-digit pair is hidden
			// while a zero in position 1 or 3 always shows. For example, "1205" gives [date1,
			// date2, NONE, date5], and "1010" shows all four glyphs.
			if((i == 0 || i == 2) && numStr.equals("0")) {
				imageRes[i] = RESOURCE_NONE;
				continue;
			}
			// The glyph table is chosen per character by widget size, so the same string yields
			// different ids for 4x2, 2x2 and 2x1 layouts.
			switch (type) {
			case Widget42:
				imageRes[i] = WIDGET_DATE_RESOURCE42[Integer.parseInt(numStr)];
				break;
			case Widget22:
				imageRes[i] = WIDGET_DATE_RESOURCE22[Integer.parseInt(numStr)];
				break;
			case Widget21:
				imageRes[i] = WIDGET_DATE_RESOURCE21[Integer.parseInt(numStr)];
				break;
			default:
				break;
			}
		}
		return imageRes;
	}
	
	/**
	 * 計測日の変換
	 * 
	 * @param dateStr
	 * @return
	 */
	public static int[] convertMainDate(String dateStr) {
		// Same four-character, zero-padded scheme as convertWidgetDate, but with a single
		// main-screen glyph table; null input again returns null for the setters' default
		// handling.
		if (dateStr == null) {
			return null;
		}
		// 4桁未満は0でパーディング
		dateStr = paddingNumberString(dateStr, 4, '0');
		final int strLength = dateStr.length();
		final int[] imageRes = new int[4];
		for(int i = 0; i < strLength; i++) {
			String numStr = dateStr.substring(i, i + 1);
			// A hidden leading zero becomes RESOURCE_NONE, which NumberImageSetter always turns
			// into GONE, so the following digit closes up instead of leaving a gap. For example,
			// "0903" gives [NONE, main9, NONE, main3].
			if((i == 0 || i == 2) && numStr.equals("0")) {
				imageRes[i] = RESOURCE_NONE;
				continue;
			}
			imageRes[i] = MAIN_DATE_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 時間の変換
	 * 
	 * @param timeStr
	 * @return
	 */
	public static int[] convertTime(String timeStr) {
		if (timeStr == null) {
			return null;
		}
		// This converter does not pad: it reads the string as given, one character per slot of a
		// four-slot array, and hides only a '0' in position 0. For example, "0930" gives [NONE,
		// time9, time3, time0], using the widget time glyphs.
		final int strLength = timeStr.length();
		final int[] imageRes = new int[4];
		for(int i = 0; i < strLength; i++) {
			String numStr = timeStr.substring(i, i + 1);
			if (i == 0 && numStr.equals("0")) {
				imageRes[i] = RESOURCE_NONE;
				continue;
			}
			imageRes[i] = WIDGET_TIME_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 最高気温の変換
	 * 
	 * @param highTMPStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertWidgetHighTmp(String highTMPStr, int digit, RecruitWeatherWidget.WidgetType type) {
		if (highTMPStr == null) {
			return null;
		}
		// digit sets both the padded width and the length of the returned array.
		// paddingNumberString left-pads with spaces or cuts a longer value to its first digit
		// characters, so the loop always runs exactly digit times.
		final int hightmpStrLength = digit;
		// 桁数に満たない分を空白でパディング
		highTMPStr = paddingNumberString(highTMPStr, hightmpStrLength, ' ');
		final int strLength = highTMPStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = highTMPStr.substring(i, i + 1);
			// Padding spaces become RESOURCE_SPACE, which keeps the empty slots' widths so the
			// number stays right-aligned. For example, with digit 3, "-5" becomes " -5" and yields
			// [SPACE, minus for the size, max5].
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			// The '-' test must come before the table lookup, because Integer.parseInt("-")
			// throws.
			if (numStr.equals("-")) {
				switch (type) {
				case Widget42:
					imageRes[i] = WIDGET_HIGH_TMP_MINUS42;
					break;
				case Widget22:
					imageRes[i] = WIDGET_HIGH_TMP_MINUS22;
					break;
				case Widget21:
					imageRes[i] = WIDGET_HIGH_TMP_MINUS21;
					break;
				default:
					break;
				}
				continue;
			}
			switch (type) {
			case Widget42:
				imageRes[i] = WIDGET_HIGH_TMP_RESOURCE42[Integer.parseInt(numStr)];
				break;
			case Widget22:
				imageRes[i] = WIDGET_HIGH_TMP_RESOURCE22[Integer.parseInt(numStr)];
				break;
			case Widget21:
				imageRes[i] = WIDGET_HIGH_TMP_RESOURCE21[Integer.parseInt(numStr)];
				break;
			default:
				break;
			}
		}
		return imageRes;
	}
	
	/**
	 * 最高気温の変換
	 * 
	 * @param highTMPStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertHighTmp(String highTMPStr, int digit) {
		if (highTMPStr == null) {
			return null;
		}
		// Main-screen counterpart of convertWidgetHighTmp with one glyph table. With digit 2, "8"
		// gives [SPACE, high8], while "-12" is cut to "-1" and gives [HIGH_TMP_MINUS, high1].
		final int hightmpStrLength = digit;
		// 桁数に満たない分を空白でパディング
		highTMPStr = paddingNumberString(highTMPStr, hightmpStrLength, ' ');
		final int strLength = highTMPStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = highTMPStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			if (numStr.equals("-")) {
				imageRes[i] = HIGH_TMP_MINUS;
				continue;
			}
			imageRes[i] = HIGH_TMP_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 最高気温差の変換
	 * 
	 * @param tempgapStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertHighTmpDiff(String tempgapStr, int digit) {
		if (tempgapStr == null) {
			return null;
		}
		// A '+' is added to every value that neither starts with '-' nor equals exactly "0", so
		// zero shows unsigned. The sign is added before padding and counts toward digit. With
		// digit 3: "3" → "+3" → " +3" → [SPACE, PLUS, high3]; "0" → "  0"; "-2" → " -2". An empty
		// string makes substring(0, 1) throw.
		if(!tempgapStr.substring(0, 1).equals("-") && !tempgapStr.equals("0")) {
			// 数字の前に+を付加(マイナスと0以外全て)
			tempgapStr = "+" + tempgapStr;
		}
		int tempgapStrLength = digit;
		// 桁数に満たない分を空白でパディング
		tempgapStr = paddingNumberString(tempgapStr, tempgapStrLength, ' ');
		tempgapStrLength = tempgapStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < tempgapStrLength; i++) {
			String numStr = tempgapStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			if (numStr.equals("+")) {
				imageRes[i] = HIGH_TMP_DIFF_PLUS;
				continue;
			}
			if (numStr.equals("-")) {
				imageRes[i] = HIGH_TMP_DIFF_MINUS;
				continue;
			}
			// Digits come from HIGH_TMP_RESOURSE, the same table convertHighTmp uses; only the
			// sign glyphs are specific to differences.
			imageRes[i] = HIGH_TMP_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 最低気温の変換
	 * 
	 * @param lowTMPStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertWidgetLowTmp(String lowTMPStr, int digit, RecruitWeatherWidget.WidgetType type) {
		if (lowTMPStr == null) {
			return null;
		}
		// Mirrors convertWidgetHighTmp with the low-temperature tables and minus glyphs. Width,
		// truncation and marker rules are identical; for example, with digit 3, "-5" gives [SPACE,
		// low minus for the size, min5].
		final int lowTMPStrLength = digit;
		// 桁数に満たない分を空白でパディング
		lowTMPStr = paddingNumberString(lowTMPStr, lowTMPStrLength, ' ');
		final int strLength = lowTMPStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = lowTMPStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			if (numStr.equals("-")) {
				switch (type) {
				case Widget42:
					imageRes[i] = WIDGET_LOW_TMP_MINUS42;
					break;
				case Widget22:
					imageRes[i] = WIDGET_LOW_TMP_MINUS22;
					break;
				case Widget21:
					imageRes[i] = WIDGET_LOW_TMP_MINUS21;
					break;
				default:
					break;
				}
				continue;
			}
			switch (type) {
			case Widget42:
				imageRes[i] = WIDGET_LOW_TMP_RESOURCE42[Integer.parseInt(numStr)];
				break;
			case Widget22:
				imageRes[i] = WIDGET_LOW_TMP_RESOURCE22[Integer.parseInt(numStr)];
				break;
			case Widget21:
				imageRes[i] = WIDGET_LOW_TMP_RESOURCE21[Integer.parseInt(numStr)];
				break;
			default:
				break;
			}
		}
		return imageRes;
	}
	
	/**
	 * 最低気温の変換
	 * 
	 * @param lowTMPStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertLowTmp(String lowTMPStr, int digit) {
		if (lowTMPStr == null) {
			return null;
		}
		// Mirrors convertHighTmp with LOW_TMP_RESOURSE and LOW_TMP_MINUS. With digit 3, "-10"
		// gives [LOW_TMP_MINUS, low1, low0].
		final int lowTMPStrLength = digit;
		// 桁数に満たない分を空白でパディング
		lowTMPStr = paddingNumberString(lowTMPStr, lowTMPStrLength, ' ');
		final int strLength = lowTMPStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = lowTMPStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			if (numStr.equals("-")) {
				imageRes[i] = LOW_TMP_MINUS;
				continue;
			}
			imageRes[i] = LOW_TMP_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 最低気温差の変換
	 * 
	 * @param tempgapStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertLowTmpDiff(String tempgapStr, int digit) {
		if (tempgapStr == null) {
			return null;
		}
		// Same sign rule as convertHighTmpDiff: '+' for anything not starting with '-' and not
		// "0", added before padding. With digit 3, "12" becomes "+12" and fills all three slots.
		if(!tempgapStr.substring(0, 1).equals("-") && !tempgapStr.equals("0")) {
			// 数字の前に+を付加(マイナスと0以外全て)
			tempgapStr = "+" + tempgapStr;
		}
		int tempgapStrLength = digit;
		// 桁数に満たない分を空白でパディング
		tempgapStr = paddingNumberString(tempgapStr, tempgapStrLength, ' ');
		tempgapStrLength = tempgapStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < tempgapStrLength; i++) {
			String numStr = tempgapStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			if (numStr.equals("+")) {
				imageRes[i] = LOW_TMP_DIFF_PLUS;
				continue;
			}
			if (numStr.equals("-")) {
				imageRes[i] = LOW_TMP_DIFF_MINUS;
				continue;
			}
			// Difference digits reuse LOW_TMP_RESOURSE; only the plus and minus glyphs differ from
			// convertLowTmp.
			imageRes[i] = LOW_TMP_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 降水確率の変換
	 * 
	 * @param precipitationStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertWidgetRain(String precipitationStr, int digit, RecruitWeatherWidget.WidgetType type) {
		if (precipitationStr == null) {
			return null;
		}
		// 桁数に満たない分を空白でパディング
		precipitationStr = paddingNumberString(precipitationStr, digit, ' ');
		final int strLength = precipitationStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = precipitationStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			switch (type) {
			case Widget42:
				imageRes[i] = WIDGET_RAIN_RESOURCE42[Integer.parseInt(numStr)];
				break;
			case Widget22:
				imageRes[i] = WIDGET_RAIN_RESOURCE22[Integer.parseInt(numStr)];
				break;
			case Widget21:
				imageRes[i] = WIDGET_RAIN_RESOURCE21[Integer.parseInt(numStr)];
				break;
			default:
				break;
			}
		}
		return imageRes;
	}
	/**
	 * 降水確率の変換
	 * 
	 * @param precipitationStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertRain(String precipitationStr, int digit) {
		if (precipitationStr == null) {
			return null;
		}
		// Any value longer than three characters is replaced by "999" before padding, so "1000"
		// displays as 999. If digit is below 3, paddingNumberString then cuts the clamped value
		// further to its leading characters.
		if (precipitationStr.length() > 3) {
			precipitationStr = "999";
		}
		// 桁数に満たない分を空白でパディング
		precipitationStr = paddingNumberString(precipitationStr, digit, ' ');
		final int strLength = precipitationStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = precipitationStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			imageRes[i] = RAIN_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 湿度の変換
	 * 
	 * @param humidityStr
	 * @param digit 出力桁数
	 * @return
	 */
	public static int[] convertHumidity(String humidityStr, int digit) {
		if (humidityStr == null) {
			return null;
		}
		// 桁数に満たない分を空白でパディング
		humidityStr = paddingNumberString(humidityStr, digit, ' ');
		final int strLength = humidityStr.length();
		final int[] imageRes = new int[digit];
		for(int i = 0; i < strLength; i++) {
			String numStr = humidityStr.substring(i, i + 1);
			if (numStr.equals(" ")) {
				imageRes[i] = RESOURCE_SPACE;
				continue;
			}
			imageRes[i] = HUMIDITY_RESOURSE[Integer.parseInt(numStr)];
		}
		return imageRes;
	}

	/**
	 * 数値文字列の桁数の足りない分をpaddingする
	 * 
	 * @param numStr
	 * @param digit 出力桁数
	 * @param padding paddingする文字
	 * @return paddingした文字列
	 */
	 public static String paddingNumberString(String numStr, int digit, char padding) {
	        // Null is treated as an empty string, so the result is digit copies of padding rather
	        // than null.
	        if (numStr == null) {
	            numStr = "";
	        }

	        final int paddingLength = digit - numStr.length();
	        if (paddingLength == 0) {
	            return numStr;
	        }
	        // A string longer than digit keeps its first digit characters; the trailing characters
	        // are dropped. For example, ("12345", 4, ' ') gives "1234".
	        if (paddingLength < 0) {
	            return numStr.substring(0, digit);
	        }

	        // Padding goes on the left, which right-aligns the value. For example, ("7", 3, ' ')
	        // gives "  7" and ("705", 4, '0') gives "0705".
	        StringBuffer paddingBuffer = new StringBuffer();
	        for (int j = 0; j < paddingLength; j++) {
	            paddingBuffer.append(padding);
	        }
	        paddingBuffer.append(numStr);

	        return paddingBuffer.toString();
	    }

	/**
	 * N桁分のImageView(ImageView配列)へ数字をセット
	 * 4桁分のViewに対して「13」を表示するようなケースでは特殊リソース値を使う
	 * [1 2 -1 -1 ]ではなく[ -2 -2 1 2]とする
	 * @param views 各数値を表示するImageViewの配列
	 * @param resources 数字リソースの配列
	 * @param hiddenDefaultResource resourcesがnullの場合に下2桁へ表示するリソース
	 * @param isHiddenInvisible
	 */
	
	public static void NumberImageSetter(final ImageView[] views, final int[] resources,
			final int hiddenDefaultResource, final boolean isHiddenInvisible) {
		// Views come from the array, and with no Resources the drawables are set by id. The
		// boolean is passed as isHiddenGone of the full method, so true makes the hidden slots
		// GONE when resources is null.
		NumberImageSetter(null, null, null, null, views, resources, hiddenDefaultResource, isHiddenInvisible);
	}

	public static void NumberImageSetter(final View parent, final int[] viewIds, final int[] resources,
			final int hiddenDefaultResource, final boolean isHiddenGone) {
		// Looks up each slot's ImageView by id under parent and sets images by resource id.
		NumberImageSetter(parent, null, null, viewIds, null, resources, hiddenDefaultResource, isHiddenGone);
	}
	public static void NumberImageSetter(final View parent, Resources res, BitmapFactory.Options options, final int[] viewIds, final int[] resources,
			final int hiddenDefaultResource, final boolean isHiddenGone) {
		// Supplying res makes the full method decode each drawable with
		// BitmapFactory.decodeResource using options, instead of calling setImageResource.
		NumberImageSetter(parent, res, options, viewIds, null, resources, hiddenDefaultResource, isHiddenGone);
	}
	/**
	 * N桁分のImageView(ImageView配列)へ数字をセット
	 * 4桁分のViewに対して「13」を表示するようなケースでは特殊リソース値を使う
	 * [1 2 -1 -1 ]ではなく[ -2 -2 1 2]とする
	 * 
	 * @param parent
	 * @param viewIds 各数値を表示するViewのid配列
	 * @param resources 数字リソースの配列(値が-1の時はgone、-2の時はinvisible)
	 * @param hiddenDefaultResource resourcesがnullの場合に下2桁へ表示するリソース
	 */
	private static void NumberImageSetter(final View parent, Resources res, BitmapFactory.Options options, final int[] viewIds,
			final ImageView[] viewList, final int[] resources,
			final int hiddenDefaultResource, final boolean isHiddenGone) {
		// The row length comes from viewList when it is given, otherwise from viewIds, so at least
		// one of them must be non-null. resources, when present, is indexed by the same slot
		// number.
		final int length = viewList != null ? viewList.length : viewIds.length;
		// Walks from the last slot to the first, matching the right-aligned arrays the converters
		// produce.
		for (int i = length -1; i >= 0; i--) {
			ImageView view;
			// A null parent or a failed findViewById raises NullPointerException, which ends the
			// loop. Because the walk runs backwards, the slots at lower indices are then left
			// unchanged.
			try {
				view = viewList != null ? viewList[i] : (ImageView)parent.findViewById(viewIds[i]);
				if (resources == null) {
					// With no resources, the last two slots (i >= length - 2) show
					// hiddenDefaultResource and the rest hide. For a four-view row, slots 2 and 3
					// show the default and slots 0 and 1 are GONE or INVISIBLE according to
					// isHiddenGone.
					if (i >= ((length - 1) - 1)) {
						if (res != null) {
							// Decodes a new Bitmap on every call; no cache is used on this path.
							view.setImageBitmap(BitmapFactory.decodeResource(res, hiddenDefaultResource, options));
						} else {
							view.setImageResource(hiddenDefaultResource);
						}
						view.setVisibility(View.VISIBLE);
					} else if(isHiddenGone) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
				} else {
					// With resources present, RESOURCE_NONE is always GONE here whatever
					// isHiddenGone says, and RESOURCE_SPACE is always INVISIBLE.
					if (resources[i] == RESOURCE_NONE) {
						view.setVisibility(View.GONE);
					} else if (resources[i] == RESOURCE_SPACE) {
						view.setVisibility(View.INVISIBLE);
					} else {
						if (res != null) {
							view.setImageBitmap(BitmapFactory.decodeResource(res, resources[i], options));
						} else {
							view.setImageResource(resources[i]);
						}
						// Visibility is set after the image, so a slot that was hidden earlier by
						// a marker becomes visible again when it receives a real digit.
						view.setVisibility(View.VISIBLE);
					}
				}
			} catch (NullPointerException e) {
				// Viewが取得できない場合は処理を打ち切る
				break;
			}
		}
	}
	
	/**
	 * N桁分のリモートViewへ数字をセット
	 * 4桁分のViewに対して「13」を表示するようなケースでは特殊リソース値を使う
	 * [1 2 -1 -1 ]ではなく[ -2 -2 1 2]とする
	 * @param views
	 * @param resources
	 * @param viewIds
	 * @param hiddenDefaultResource
	 * @param isHiddenGone
	 * @return
	 */
	public static RemoteViews WidgetImageSetter(final RemoteViews views,
						final int[] resources,
						final int[] viewIds,
						final int hiddenDefaultResource, final boolean isHiddenGone) {
		// viewIds alone sets the row length, so resources, when non-null, must have at least as
		// many entries.
		final int length = viewIds.length;
		for (int i = length - 1; i >= 0; i--) {
			final int viewId = viewIds[i];
			if (resources == null) {
				// Same null rule as NumberImageSetter: the last two slots show
				// hiddenDefaultResource, and the earlier ones are hidden according to
				// isHiddenGone.
				if (i >= ((length - 1) - 1)) {
					views.setImageViewResource(viewId, hiddenDefaultResource);
					// RemoteViews holds no view references, so visibility is recorded as a
					// setVisibility call through setInt and applied when the remote layout is
					// updated.
					views.setInt(viewId, "setVisibility", View.VISIBLE);
				} else if (isHiddenGone) {
					views.setInt(viewId,"setVisibility", View.GONE);
				} else {
					views.setInt(viewId,"setVisibility", View.INVISIBLE);
				}
			} else {
				if (resources[i] == RESOURCE_NONE) {
					// Unlike NumberImageSetter, RESOURCE_NONE here honours isHiddenGone and falls
					// back to INVISIBLE when it is false.
					if (isHiddenGone) {
						views.setInt(viewId,"setVisibility", View.GONE);
					} else {
						views.setInt(viewId,"setVisibility", View.INVISIBLE);
					}
				} else if (resources[i] == RESOURCE_SPACE) {
					views.setInt(viewId,"setVisibility", View.INVISIBLE);
				} else {
					views.setImageViewResource(viewId, resources[i]);
					views.setInt(viewId,"setVisibility", View.VISIBLE);
				}
			}
		}
		// Returns the RemoteViews that was passed in, with all the actions recorded on it.
		return views;
	}
	
	/**
	 * 詳細画面で使用する時間数字ビットマップ取得
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getDetailTimeBitmap(Context context, char number) {
		// Each getter pairs one digit table with its hyphen glyph and its own key prefix. For
		// example, '7' here requests "MAIN_DETAIL_TIME_7" from the bitmap cache.
		return convertSingleDigitToBitmap(context, DETAIL_TIME_RESOURSE,
				DETAIL_TIME_EMPTY, number, "MAIN_DETAIL_TIME_");
	}
	
	/**
	 * 詳細画面で使用する気温数字ビットマップ取得
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getDetailTmpBitmap(Context context, char number) {
		// A '-' maps to DETAIL_TMP_MINUS; digits come from the detail temperature table under the
		// "MAIN_DETAIL_TMP_" prefix.
		return convertSingleDigitToBitmap(context, DETAIL_TMP_RESOURSE,
				DETAIL_TMP_MINUS, number, "MAIN_DETAIL_TMP_");
	}
	
	/**
	 * 詳細画面で使用する日付数字ビットマップ取得
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getDetailDateBitmap(Context context, char number) {
		// Uses the same drawables as getDetailTimeBitmap but a different prefix, so the two are
		// requested under separate keys.
		return convertSingleDigitToBitmap(context, DETAIL_DATE_RESOURSE,
				DETAIL_DATE_MINUS, number, "MAIN_DETAIL_DATE_");
	}
	
	/**
	 * 詳細画面で使用する週間予報最高気温数字ビットマップ取得
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getDetailWeeklyHighTmpBitmap(Context context, char number) {
		// A '-' maps to the weekly high hyphen glyph, keyed under "MAIN_DETAIL_WEEKLY_HIGH_TMP_".
		return convertSingleDigitToBitmap(context, DETAIL_WEEKLY_HIGH_TMP_RESOURSE,
				DETAIL_WEEKLY_HIGH_TMP_MINUS, number, "MAIN_DETAIL_WEEKLY_HIGH_TMP_");
	}
	
	/**
	 * 詳細画面で使用する週間予報最低気温数字ビットマップ取得
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getDetailWeeklyLowTmpBitmap(Context context, char number) {
		// A '-' maps to the weekly low hyphen glyph, keyed under "MAIN_DETAIL_WEEKLY_LOW_TMP_".
		return convertSingleDigitToBitmap(context, DETAIL_WEEKLY_LOW_TMP_RESOURSE,
				DETAIL_WEEKLY_LOW_TMP_MINUS, number, "MAIN_DETAIL_WEEKLY_LOW_TMP_");
	}
	
	/**
	 * ドローアブルリソースからビットマップ取得→キャッシュ化
	 * @param context
	 * @param resources ドローアブルリソースの配列
	 * @param hyphenResource ハイフンドローアブル
	 * @param number 取得する数値文字
	 * @param keyHeader キャッシュキーのヘッダ
	 * @return ビットマップ
	 */
	public static Bitmap convertSingleDigitToBitmap(Context context,int[] resources, int hyphenResource, char number, String keyHeader) {
		// -1 means no glyph. Any character other than '0'–'9' or '-', such as a space or '+',
		// keeps this value, and the method returns null.
		int resId = -1;
		if (number >= '0' && number <= '9') {
			// Subtracting '0' turns the character into its table index; for example, '4' (code 52)
			// minus '0' (code 48) gives 4.
			resId = resources[number - '0'];
		} else if (number == '-') {
			resId = hyphenResource;
		}
		if (resId >= 0) {
			// The key joins prefix and character. For example, "MAIN_DETAIL_TMP_" with '-' gives
			// "MAIN_DETAIL_TMP_-", so each prefix-and-character pair has its own entry in
			// ResBitmapCache.
			String resourceKey = keyHeader + number;
			return ResBitmapCache.getInstance(context).getResBitmap(context, resId, resourceKey);
		}
		return null;
	}
}
