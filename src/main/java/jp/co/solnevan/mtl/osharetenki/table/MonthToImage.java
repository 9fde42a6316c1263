/*
 * Maps a zero-based month index, 0 for January through 11 for December, to the English month
 * drawable for the main screen or for one of three widget sizes. Both methods index the arrays
 * directly, with no range check, so an out-of-range index throws.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;

/**
 * 00_Month画像IDコンバーター
 *
 */
public class MonthToImage {


	/** 03_月 */
	private static final int[] MONTH = {
		R.drawable.main_month_01_en,
		R.drawable.main_month_02_en,
		R.drawable.main_month_03_en,
		R.drawable.main_month_04_en,
		R.drawable.main_month_05_en,
		R.drawable.main_month_06_en,
		R.drawable.main_month_07_en,
		R.drawable.main_month_08_en,
		R.drawable.main_month_09_en,
		R.drawable.main_month_10_en,
		R.drawable.main_month_11_en,
		R.drawable.main_month_12_en
	};

	/** 00_ウィジェット */
	private static final int[] WIDGET_MONTH_4x2 = {
		R.drawable.widget_month_01_2x4_en,
		R.drawable.widget_month_02_2x4_en,
		R.drawable.widget_month_03_2x4_en,
		R.drawable.widget_month_04_2x4_en,
		R.drawable.widget_month_05_2x4_en,
		R.drawable.widget_month_06_2x4_en,
		R.drawable.widget_month_07_2x4_en,
		R.drawable.widget_month_08_2x4_en,
		R.drawable.widget_month_09_2x4_en,
		R.drawable.widget_month_10_2x4_en,
		R.drawable.widget_month_11_2x4_en,
		R.drawable.widget_month_12_2x4_en
	};

	/** 00_ウィジェット */
	private static final int[] WIDGET_MONTH_2x2 = {
		R.drawable.widget_month_01_2x2_en,
		R.drawable.widget_month_02_2x2_en,
		R.drawable.widget_month_03_2x2_en,
		R.drawable.widget_month_04_2x2_en,
		R.drawable.widget_month_05_2x2_en,
		R.drawable.widget_month_06_2x2_en,
		R.drawable.widget_month_07_2x2_en,
		R.drawable.widget_month_08_2x2_en,
		R.drawable.widget_month_09_2x2_en,
		R.drawable.widget_month_10_2x2_en,
		R.drawable.widget_month_11_2x2_en,
		R.drawable.widget_month_12_2x2_en
	};

	/** 00_ウィジェット21 */
	private static final int[] WIDGET_MONTH_2x1 = {
		R.drawable.widget_month_01_1x2_en,
		R.drawable.widget_month_02_1x2_en,
		R.drawable.widget_month_03_1x2_en,
		R.drawable.widget_month_04_1x2_en,
		R.drawable.widget_month_05_1x2_en,
		R.drawable.widget_month_06_1x2_en,
		R.drawable.widget_month_07_1x2_en,
		R.drawable.widget_month_08_1x2_en,
		R.drawable.widget_month_09_1x2_en,
		R.drawable.widget_month_10_1x2_en,
		R.drawable.widget_month_11_1x2_en,
		R.drawable.widget_month_12_1x2_en
	};

	/**
	 * @param intMonth intMonth
	 * @param type type
	 * @return int
	 */
	public static int convertWidgetDayOfWeek(int intMonth, RecruitWeatherWidget.WidgetType type) {

		// Example: intMonth 3 with Widget22 returns WIDGET_MONTH_2x2[3], the April image. resId
		// stays -1 only when the type matches none of the cases. Values outside 0 to 11 throw
		// ArrayIndexOutOfBoundsException.
		int resId = -1;
		switch (type) {
		case Widget21:
			resId = WIDGET_MONTH_2x1[intMonth];
			break;
		case Widget22:
			resId = WIDGET_MONTH_2x2[intMonth];
			break;
		case Widget42:
			resId = WIDGET_MONTH_4x2[intMonth];
			break;
		}
		return resId;
	}

	/**
	 * @param intMonth intMonth
	 * @return int
	 */
	public static int convertMonth(int intMonth) {
		// Zero-based: December is index 11, and passing 12 throws ArrayIndexOutOfBoundsException.
		return MONTH[intMonth];
	}
}
