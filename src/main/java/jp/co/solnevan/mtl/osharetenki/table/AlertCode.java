/*
 * Maps weather alert codes to string resources for three severities: emergency warnings, warnings
 * and advisories. Each severity has its own static map from a two-digit code string to a label
 * resource, filled once in a static initializer. Some labels appear in several maps; heavy rain,
 * for example, is under "33", "03" and "10". The has* methods tell whether any code in a list
 * belongs to a severity, and the get* methods return the label for a single code.
 * TextViewBackResId holds fixed background resource IDs for the three levels.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.collections.DefaultedMap;
import jp.co.solnevan.mtl.osharetenki.R;

/**
 * 警報コード
 *
 */
public class AlertCode {
	public static final class TextViewBackResId {
		/** 非常警報(緊急) */
		public static final int EMERGENCY_WARNING = 2131231918;
		/** 警報(警戒) */
		public static final int WARNING = 2131231318;
		/** 注意報(注意) */
		public static final int ADVISORY = 2131231001;
	}

	/** 非常警報文言Map */
	private final static Map<String, Integer> mEmergencyWarningStringResIdMap;
	static {
		// Keys are matched as exact strings, so "32" is found but "032" is not. The map is a
		// DefaultedMap built with -1, and the put calls run in the anonymous subclass's instance
		// initializer.
		mEmergencyWarningStringResIdMap = new DefaultedMap<String, Integer>(-1) {
			{
				put("32", R.string.label_main_warning_alarm_snow_storm);		// 暴風雪警報(暴風雪)
				put("33", R.string.label_main_warning_alarm_heavy_rain);		// 大雨警報(大雨)
				put("35", R.string.label_main_warning_alarm_storm); 			// 暴風警報(暴風)
				put("36", R.string.label_main_warning_alarm_heavy_snow);		// 大雪警報(大雪)
				put("37", R.string.label_main_warning_alarm_high_waves);		// 波浪警報(波浪)
				put("38", R.string.label_main_warning_alarm_storm_surge);		// 高潮警報(高潮)
			}
		};
	}
	/** 警報文言Map */
	private final static Map<String, Integer> mWarningStringResIdMap;
	static {
		// Each emergency code above is its warning code plus 30 and has the same label, for
		// example "32" and "02". Flood "04" has no emergency counterpart.
		mWarningStringResIdMap = new DefaultedMap<String, Integer>(-1) {
			{
				put("02", R.string.label_main_warning_alarm_snow_storm);		// 暴風雪警報(暴風雪)
				put("03", R.string.label_main_warning_alarm_heavy_rain);		// 大雨警報(大雨)
				put("04", R.string.label_main_warning_alarm_flood);				// 洪水警報(洪水)
				put("05", R.string.label_main_warning_alarm_storm);				// 暴風警報(暴風)
				put("06", R.string.label_main_warning_alarm_heavy_snow);		// 大雪警報(大雪)
				put("07", R.string.label_main_warning_alarm_high_waves);		// 波浪警報(波浪)
				put("08", R.string.label_main_warning_alarm_storm_surge);		// 高潮警報(高潮)
			}
		};
	}

	/** 注意報文言Map */
	private final static Map<String, Integer> mAdvisoryStringResIdMap;
	static {
		// Advisory codes run from "10" to "27" with "11" absent. "27" takes the generic other
		// label.
		mAdvisoryStringResIdMap = new DefaultedMap<String, Integer>(-1) {
			{
				put("10", R.string.label_main_warning_alarm_heavy_rain);		// 大雨注意報(大雨)
				put("12", R.string.label_main_warning_alarm_heavy_snow);		// 大雪注意報(大雪)
				put("13", R.string.label_main_warning_alarm_gale_and_snow);		// 風雪注意報(風雪)
				put("14", R.string.label_main_warning_alarm_thunderstorm);		// 雷注意報(雷)
				put("15", R.string.label_main_warning_alarm_gale);				// 強風注意報(強風)
				put("16", R.string.label_main_warning_alarm_high_waves);		// 波浪注意報(波浪)
				put("17", R.string.label_main_warning_alarm_snow_melting);		// 融雪注意報(融雪)
				put("18", R.string.label_main_warning_alarm_flood);				// 洪水注意報(洪水)
				put("19", R.string.label_main_warning_alarm_storm_surge);		// 高潮注意報(高潮)
				put("20", R.string.label_main_warning_alarm_dense_fog);			// 濃霧注意報(濃霧)
				put("21", R.string.label_main_warning_alarm_dry_air);			// 乾燥注意報(乾燥)
				put("22", R.string.label_main_warning_alarm_avalanche);			// なだれ注意報(なだれ)
				put("23", R.string.label_main_warning_alarm_low_temp);			// 低温注意報(低温)
				put("24", R.string.label_main_warning_alarm_frost);				// 霜注意報(霜)
				put("25", R.string.label_main_warning_alarm_ice_accretion);		// 着氷注意報(着氷)
				put("26", R.string.label_main_warning_alarm_snow_accretion);	// 着雪注意報(着雪)
				put("27", R.string.label_main_warning_alarm_other);				// その他の注意報(その他)
			}
		};
	}

	/**
	 * 非常警報判定処理
	 * @param allAlertCodeList allAlertCodeList
	 * @return true 存在する
	 */
	public static boolean hasEmergencyWarning(List<String> allAlertCodeList) {

		// Severities are tested independently, so one list can satisfy several has* methods.
		return containsAny(mEmergencyWarningStringResIdMap, allAlertCodeList);
	}
	/**
	 * 警報判定処理
	 * @param allAlertCodeList allAlertCodeList
	 * @return true 存在する
	 */
	public static boolean hasWarning(List<String> allAlertCodeList) {

		return containsAny(mWarningStringResIdMap, allAlertCodeList);
	}
	/**
	 * 注意報判定処理
	 * @param allAlertCodeList allAlertCodeList
	 * @return true 存在する
	 */
	public static boolean hasAdvisory(List<String> allAlertCodeList) {

		return containsAny(mAdvisoryStringResIdMap, allAlertCodeList);
	}

	/**
	 * 非常警報文言取得
	 * @param alertCode alertCode
	 * @return resId resId
	 */
	public static int getEmergencyWarningStringResId(String alertCode) {
		// Looks up a single code in the emergency map, so "33" gives the heavy-rain label. The
		// warning code "03" is not a key of this map.
		return mEmergencyWarningStringResIdMap.get(alertCode);
	}
	/**
	 * 警報文言取得
	 * @param alertCode alertCode
	 * @return resId resId
	 */
	public static int getWarningStringResId(String alertCode) {

		return mWarningStringResIdMap.get(alertCode);
	}
	/**
	 * 注意報文言取得
	 * @param alertCode alertCode
	 * @return resId resId
	 */
	public static int getAdvisoryStringResId(String alertCode) {

		return mAdvisoryStringResIdMap.get(alertCode);
	}

	/**
	 * Stops at the first code that is a key of tableMap, and an empty list returns false. Values
	 * are never read, so only membership matters. Example: ["10","03"] against the warning map
	 * skips "10" and returns true on "03".
	 */
	private static <K, V> boolean containsAny(Map<K, V> tableMap, List<K> alertCodeList) {
		for (K alertCode : alertCodeList) {
			if (tableMap.containsKey(alertCode)) {
				return true;
			}
		}
		return false;
	}
}
