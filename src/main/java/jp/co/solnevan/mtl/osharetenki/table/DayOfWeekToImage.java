/*
 * Turns a day-of-week index, 0 for Sunday through 6 for Saturday as the array order shows, into a
 * drawable for the weekly list, the detail view or one of three widget sizes. The int converters
 * index the arrays directly. The String-based methods parse and range-check a one-character value,
 * then load the Bitmap through ResBitmapCache under a key made of a style prefix plus that digit.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.util.ResBitmapCache;

/**
 * 曜日画像IDコンバーター
 *
 */
public class DayOfWeekToImage {

	/** 00_Weekly共通 */
	private static final int[] DAY_OF_WEEK = {
		R.drawable.detail_day_week_sun,
		R.drawable.detail_day_week_mon,
		R.drawable.detail_day_week_tue,
		R.drawable.detail_day_week_wed,
		R.drawable.detail_day_week_thu,
		R.drawable.detail_day_week_fri,
		R.drawable.detail_day_week_sat
	};


	/** 共通00_Detail */
	private static final int[] DAY_OF_WEEK_DETAIL = {
		R.drawable.main_day_navy_sun,
		R.drawable.main_day_navy_mon,
		R.drawable.main_day_navy_tue,
		R.drawable.main_day_navy_wed,
		R.drawable.main_day_navy_thu,
		R.drawable.main_day_navy_fri,
		R.drawable.main_day_navy_sat
	};

	/** 00_ウィジェット */
	private static final int[] WIDGET_DAY_OF_WEEK42 = {
		R.drawable.widget_day_4x2_sun,
		R.drawable.widget_day_4x2_mon,
		R.drawable.widget_day_4x2_tue,
		R.drawable.widget_day_4x2_wed,
		R.drawable.widget_day_4x2_thu,
		R.drawable.widget_day_4x2_fri,
		R.drawable.widget_day_4x2_sat
	};

	/** 00_ウィジェット */
	private static final int[] WIDGET_DAY_OF_WEEK22 = {
		R.drawable.widget_day_2x2_sun,
		R.drawable.widget_day_2x2_mon,
		R.drawable.widget_day_2x2_tue,
		R.drawable.widget_day_2x2_wed,
		R.drawable.widget_day_2x2_thu,
		R.drawable.widget_day_2x2_fri,
		R.drawable.widget_day_2x2_sat
	};

	/** 00_ウィジェット21 */
	private static final int[] WIDGET_DAY_OF_WEEK21 = {
		R.drawable.widget_day_2x1_sun,
		R.drawable.widget_day_2x1_mon,
		R.drawable.widget_day_2x1_tue,
		R.drawable.widget_day_2x1_wed,
		R.drawable.widget_day_2x1_thu,
		R.drawable.widget_day_2x1_fri,
		R.drawable.widget_day_2x1_sat
	};

	/**
	 * @param intDateOfWeek intDateOfWeek
	 * @param type type
	 * @return int
	 */
	public static int convertWidgetDayOfWeek(int intDateOfWeek, RecruitWeatherWidget.WidgetType type) {

		// intDateOfWeek must be 0 to 6, because the arrays are indexed without a bounds check.
		// resId stays -1 only for a WidgetType that none of the three cases handles.
		int resId = -1;
		switch (type) {
		case Widget22:
			resId = WIDGET_DAY_OF_WEEK22[intDateOfWeek];
			break;
		case Widget21:
			resId = WIDGET_DAY_OF_WEEK21[intDateOfWeek];
			break;
		case Widget42:
			resId = WIDGET_DAY_OF_WEEK42[intDateOfWeek];
			break;
		}
		return resId;
	}

	/**
	 * @param intDateOfWeek intDateOfWeek
	 * @return int
	 */
	public static int convertDayOfWeekDetail(int intDateOfWeek) {

		// Same 0 to 6 precondition as above; any other value throws
		// ArrayIndexOutOfBoundsException.
		return DAY_OF_WEEK_DETAIL[intDateOfWeek];
	}

	/**
	 * 曜日画像生成
	 * @param context context
	 * @param dateOfWeekMonday 00
	 * @return Bitmap bitmap
	 */
	public static Bitmap getWeeklyDayOfWeekBitmap(Context context, String dateOfWeekMonday) {

		// Each array has its own cache-key prefix, so the weekly and detail bitmaps for the same
		// day never share a cache entry.
		return convertDayOfWeekToBitmap(context, DAY_OF_WEEK, dateOfWeekMonday, "MAIN_DETAIL_DAY_OF_WEEK_");
	}

	/**
	 * 曜日画像生成
	 * @param context context
	 * @param dateOfWeekMonday 00
	 * @return Bitmap bitmap
	 */
	public static Bitmap getDayOfWeekToBitmap(Context context, String dateOfWeekMonday) {

		return convertDayOfWeekToBitmap(context, DAY_OF_WEEK_DETAIL, dateOfWeekMonday, "MAIN_DETAIL_DAY_OF_WEEK_DETAIL_");
	}

	/**
	 * 曜日画像生成処理共通.
	 * @param context context
	 * @param dayOfWeeks dayOfWeeks
	 * @param dateOfWeekMonday 00
	 * @param dayOfWeekCacheKey dayOfWeekCacheKey
	 * @return Bitmap bitmap
	 */
	public static Bitmap convertDayOfWeekToBitmap(
			Context context, int[] dayOfWeeks, String dateOfWeekMonday, String dayOfWeekCacheKey) {
		// Only one character can pass: null or anything longer gives null, so "01" is rejected
		// while "1" is accepted. An empty string passes here but fails parsing below.
		if (dateOfWeekMonday == null || dateOfWeekMonday.length() > 1) {
			return null;
		}

		int intDayOfWeek = -1; // 0:日 ～ 6:土
		try {
			// A non-digit such as "x" throws NumberFormatException, which returns null.
			intDayOfWeek = Integer.parseInt(dateOfWeekMonday);

		} catch (NumberFormatException e) {
			return null;
		}

		// With seven entries, "7" to "9" parse but are out of range and return null.
		if (intDayOfWeek < 0 || intDayOfWeek >= dayOfWeeks.length) {
			return null;
		}


		// Example: getWeeklyDayOfWeekBitmap with "1" loads DAY_OF_WEEK[1], the Monday image, under
		// the key "MAIN_DETAIL_DAY_OF_WEEK_1".
		final String memoryCacheKey = dayOfWeekCacheKey + dateOfWeekMonday;
		return ResBitmapCache.getInstance(context).getResBitmap(
				context,
				dayOfWeeks[intDayOfWeek],
				memoryCacheKey);
	}
}
