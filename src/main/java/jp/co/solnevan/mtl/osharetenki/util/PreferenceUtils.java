package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.data.AreaCodeData;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;

/**
 * Static accessors over one private preferences file. All reads and writes go through the typed
 * helpers at the bottom, so a null context or a null or empty key does nothing on write and
 * returns the given default on read.
 */
public class PreferenceUtils {
	/* Preferences file name */
	private static final String PREFERENCES_FILE_NAME = "OsharetenkiPreferences";

	/**
	 * Held only in memory, so it is false again in every new process until setDifferenceGMT or
	 * setCorrectServerTime runs. The stored offset itself survives restarts.
	 */
	public static boolean isCorrectServerTime = false;

	// 1 hour
	private static final long UPDATES_TIME_1_HOUR = 1 * 60 * 60 * 1000;

	// 24 hour
	private static final long AREA_TIME_24_HOURS = 1 * 24 * 60 * 60 * 1000;

	/**
	 * Each lock covers only its own group of keys, and only for calls made through these methods.
	 * A direct putString on the same key elsewhere is not serialized against them.
	 */
	private static final Object mCoordinatesLock = new Object();
	private static final Object mLockStateCoordeLock = new Object();
	private static final Object mCategoryTypeRandomLock = new Object();
	private static final Object mDifferenceGMTLock = new Object();
	private static final Object mAwsKeysInfoLock = new Object();
	private static final Object mUpdatesLock = new Object();
	private static final Object mInstallClickHistoryLock = new Object();
	private static final Object mHasEverUsedWidgetLock = new Object();
	private static final Object mLastTimeLoadedFanLock = new Object();
	private static final Object mAchievedTimeLineScroll = new Object();
	private static final Object mDivinationHoroscopeSign = new Object();

	/**
	 * Save user id
	 *
	 * @param context
	 * @param userId
	 */
	public static void setUserId(Context context, int userId) {
		putInt(context, Key.USER_ID, userId);

		ReproUtils.setUserID(String.valueOf(userId));
	}

	/**
	 * Get saved user id
	 *
	 * @param context
	 * @return userId if it exists, -1 otherwise
	 */
	public static int getUserId(Context context) {
		// -1 is the "never saved" marker, so a stored -1 reads the same as no id.
		return getInt(context, Key.USER_ID, -1);
	}

	/**
	 * Is first time to get coordinates
	 * @param context
	 * @return true if it is first time
	 */
	public static boolean isGetCoordinates(Context context) {
		// True means coordinates must be fetched. That happens when the stored coordinates DB
		// version is not the current one, or when the category types table is empty. If the
		// version matches and no DAO instance is returned, the answer is false.
		synchronized (mCoordinatesLock) {
			if (!isCoordinatesDBNewVersion(context)) {
				return true;
			}

			CoordinatesDao coordinatesDao = CoordinatesDao.getInstance(context);
			if (coordinatesDao != null
					&& coordinatesDao
							.getRecordNum("t_category_types") <= 0) {
				// In the empty-table case the two saved counts are removed along with it, so no
				// old count is left behind.
				clearPreference(context, Key.CATEGORY_ID_NUM);
				clearPreference(context, Key.CATEGORY_TYPE_NUM);
				return true;
			}
			return false;
		}
	}

	public static void setLockStateCoordeJson(Context context, String result) {
		synchronized (mLockStateCoordeLock) {
			putString(context, Key.LOCK_STATE_COORDE_JSON, result);
		}
	}

	public static String getLockStateCoordeJson(Context context) {
		synchronized (mLockStateCoordeLock) {
			return getString(context, Key.LOCK_STATE_COORDE_JSON, null);
		}
	}

	public static void setCategoryTypeRandomJson(Context context, String result) {
		synchronized (mCategoryTypeRandomLock) {
			putString(context, Key.CATEGORY_TYPE_RANDOM_JSON, result);
		}
	}

	public static String getCategoryTypeRandomJson(Context context) {
		synchronized (mCategoryTypeRandomLock) {
			return getString(context, Key.CATEGORY_TYPE_RANDOM_JSON, null);
		}
	}

	/**
	 * A missing (0) or negative time counts as expired. Math.abs makes a saved time in the future,
	 * for example after the clock was set back, count by its distance as well. Example: saved at
	 * 1,000,000 and now 87,400,000 gives a gap of 86,400,000, which equals 24 hours and is
	 * expired.
	 */
	private static boolean isExpired(long lastUpdateTime, long textTime) {
		return lastUpdateTime <= 0
				|| Math.abs(System.currentTimeMillis() - lastUpdateTime) >= textTime;
	}

	/**
	 * Save pref area api
	 * @param context
	 * @param dirName
	 * @param result
	 */
	public static void setResponsePrefAreaJson(Context context, String dirName,
			String result) {
		// Each key is the prefix plus dirName, so every directory has its own JSON and timestamp.
		// A null dirName becomes the text "null". The JSON is committed before its timestamp, each
		// in a separate commit.
		putString(context, Key.RESPONSE_PREF_AREA_JSON + dirName, result);
		putLong(context, Key.LAST_TIME_RESPONSE_PREF_AREA + dirName,
				System.currentTimeMillis());
	}

	/**
	 * Get saved pref area api response
	 * @param context
	 * @param dirName
	 * @return result or null if data is expired
	 */
	public static String getResponsePrefAreaJson(Context context, String dirName) {
		// A missing timestamp reads as 0, which isExpired treats as expired. JSON without a
		// timestamp is therefore never returned.
		long oldTime = getLong(context, Key.LAST_TIME_RESPONSE_PREF_AREA + dirName, 0);
		if (isExpired(oldTime, AREA_TIME_24_HOURS)) {
			return null;
		}
		return getString(context, Key.RESPONSE_PREF_AREA_JSON + dirName, null);
	}

	public static void clearAllResponsePrefAreaJson(Context context) {
		// Only the suffixes listed in TABLE_PREF_AREA_CODES are removed. Entries saved under any
		// other dirName stay.
		for (String table : AreaCodeData.TABLE_PREF_AREA_CODES) {
			clearPreference(context, Key.RESPONSE_PREF_AREA_JSON + table);
			clearPreference(context, Key.LAST_TIME_RESPONSE_PREF_AREA + table);
		}
	}

	/**
	 * Save wide area api
	 * @param context
	 * @param dirName
	 * @param result
	 */
	public static void setResponseWideAreaJson(Context context, String dirName,
			String result) {
		putString(context, Key.RESPONSE_WIDE_AREA_JSON + dirName, result);
		putLong(context, Key.LAST_TIME_RESPONSE_WIDE_AREA + dirName,
				System.currentTimeMillis());
	}

	/**
	 * Get saved wide area api response
	 * @param context
	 * @param dirName
	 * @return result or null if data is expired
	 */
	public static String getResponseWideAreaJson(Context context, String dirName) {
		long oldTime = getLong(context, Key.LAST_TIME_RESPONSE_WIDE_AREA + dirName, 0);
		if (isExpired(oldTime, AREA_TIME_24_HOURS)) {
			return null;
		}
		return getString(context, Key.RESPONSE_WIDE_AREA_JSON + dirName, null);
	}

	public static void clearAllResponseWideAreaJson(Context context) {
		// Only the suffixes listed in TABLE_WIDE_AREA_CODES are removed.
		for (String table : AreaCodeData.TABLE_WIDE_AREA_CODES) {
			clearPreference(context, Key.RESPONSE_WIDE_AREA_JSON + table);
			clearPreference(context, Key.LAST_TIME_RESPONSE_WIDE_AREA + table);
		}
	}

	/**
	 * Stores server time minus local time, and getServerTime adds it back. Example: server
	 * 1,000,500 at local 1,000,000 stores 500, and at local 2,000,000 getServerTime returns
	 * 2,000,500. The flag is set before the offset is written and outside the lock.
	 */
	public static void setDifferenceGMT(Context context, long GMTPureMillis) {
		isCorrectServerTime = true;

		synchronized (mDifferenceGMTLock) {
			putLong(context, Key.GMT_DIFFERENCE, GMTPureMillis - System.currentTimeMillis());
		}
	}

	public static long getDifferenceGMT(Context context) {
		synchronized (mDifferenceGMTLock) {
			// 0 until an offset has been saved, so getServerTime then equals local time.
			return getLong(context, Key.GMT_DIFFERENCE, 0);
		}
	}

	public static boolean isCorrectServerTime() {
		return isCorrectServerTime;
	}

	public static void setCorrectServerTime(boolean isCorrect) {
		isCorrectServerTime = isCorrect;
	}

	public static long getServerTime(Context context) {
		return System.currentTimeMillis() + getDifferenceGMT(context);
	}

	/**
	 * Save current language value
	 * @param context
	 */
	public static void setOldLanguageValue(Context context) {
		putString(context, Key.OLD_LANGUAGE_VALUE,
				CommonUtilities.getLanguageParameterValue(context));
	}

	/**
	 * Get old language value
	 * @param context
	 * @return
	 */
	private static String getOldLanguageValue(Context context) {
		return getString(context, Key.OLD_LANGUAGE_VALUE, null);
	}

	/**
	 * Check language changes
	 * @param context
	 * @return true if language changes otherwise false
	 */
	public static boolean isLanguageChange(Context context) {
		String currentLangValue = CommonUtilities.getLanguageParameterValue(context);
		String oldLangValue = getOldLanguageValue(context);
		// With nothing saved yet, the current value is recorded and no change is reported. When a
		// change is found, the saved value is left as it is; only setOldLanguageValue updates it.
		if (oldLangValue == null) {
			setOldLanguageValue(context);
			return false;
		}
		return !currentLangValue.equals(oldLangValue);
	}

	/**
	 * Save force refresh flag for json
	 * @param context
	 * @param isForced
	 */
	public static void setNeedForcedRefreshAllJson(Context context, boolean isForced) {
		putBoolean(context, Key.NEED_FORCED_REFRESH_ALL_JSON, isForced);
	}

	/**
	 * Check whether we need to get Json forcefully
	 * @param context
	 * @return true if we need to get Json forcefully otherwise false
	 */
	public static boolean isNeedForcedRefreshAllJson(Context context) {
		return getBoolean(context, Key.NEED_FORCED_REFRESH_ALL_JSON, false);
	}

	public static void setCoordinatesDBOldVersion(Context context, int newVersion) {
		putInt(context, Key.COORDINATES_DB_OLD_VERSION, newVersion);
	}

	public static int getCoordinatesDBOldVersion(Context context) {
		return getInt(context, Key.COORDINATES_DB_OLD_VERSION, -1);
	}

	public static boolean isCoordinatesDBNewVersion(Context context) {
		// Only a stored value of exactly 5 counts as current. The default -1 and any other number,
		// higher ones included, do not.
		return 5 == getCoordinatesDBOldVersion(context);
	}

	/**
	 * Save user temperature unit
	 * @param context
	 * @param unit
	 */
	public static void setUnitTemp(Context context, int unit) {
		putInt(context, Key.UNIT_TEMPERATURE, unit);
	}

	/**
	 * Get temperature unit
	 * @param context
	 * @return default unit if it does not exist, otherwise return saved unit.
	 */
	public static int getUnitTemp(Context context) {
		// -1 also means "not saved", so a saved -1 is replaced as well. The default comes from the
		// default_unit_temp string resource, which must parse as an int. It is stored so that
		// later reads skip the resource.
		int unit = getInt(context, Key.UNIT_TEMPERATURE, -1);
		if (unit == -1) {
			unit = Integer.valueOf(context.getString(R.string.default_unit_temp));
			setUnitTemp(context, unit);
		}
		return unit;
	}

	/**
	 * Save language info
	 * @param context
	 * @param language
	 */
	public static void setLanguageParameterValue(Context context, String language) {
		if (context == null) {
			return;
		}
		putString(context, Key.LANGUAGE_PARAMETER_VALUE, language);
	}

	/**
	 * Get language info
	 * @param context
	 * @return language if it exists, otherwise japanese
	 */
	public static String getLanguageParameterValue(Context context) {
		// A null context or missing Resources returns null rather than the Japanese default.
		if (context == null) {
			return null;
		}

		Resources resources = context.getResources();
		if (resources == null) {
			return null;
		}

		String value = getString(context, Key.LANGUAGE_PARAMETER_VALUE, null);
		// A missing or empty value falls back to the Japanese locale label, which is then saved.
		if (value == null || value.length() <= 0) {
			value = resources.getString(R.string.label_app_settings_locale_japanese);
			setLanguageParameterValue(context, value);
		}

		return value;
	}

	/**
	 * Save AWS keys info json
	 * @param context
	 * @param result
	 */
	public static void setAwsKeysInfoJson(Context context, String result) {
		synchronized (mAwsKeysInfoLock) {
			putString(context, Key.AWS_KEYS_INFO_JSON, result);
		}
	}

	/**
	 * Get AWS KEY json response
	 * @param context
	 * @return
	 */
	public static String getAwsKeysInfoJson(Context context) {
		// A null context returns before the lock is taken.
		if (context == null) {
			return null;
		}

		synchronized (mAwsKeysInfoLock) {
			return getString(context, Key.AWS_KEYS_INFO_JSON, null);
		}
	}

	/**
	 * Clear saved AWS KEY json response
	 * @param context
	 */
	public static void clearAwsKeysInfoJson(Context context) {
		synchronized (mAwsKeysInfoLock) {
			clearPreference(context, Key.AWS_KEYS_INFO_JSON);
		}
	}

	/**
	 * Check whether it is necessary to get updates campaigns information
	 * @param context
	 * @param isEnabledApp
	 * @return true if it is necessary, otherwise false.
	 */
	public static boolean isGetUpdates(Context context, boolean isEnabledApp) {
		// The checks run in this order: no cached JSON, then outside the Japan time zone with
		// isEnabledApp set, then no timestamp. Any of these means fetch now. Otherwise a fetch is
		// due only once at least one hour lies between now and the saved time, in either
		// direction. For example, a gap of 3,599,999 ms returns false and 3,600,000 returns true.
		synchronized (mUpdatesLock) {
			String updateJson = getString(context, Key.UPDATES_CAMPAIGNS_JSON,
					null);
			if (updateJson == null) {
				return true;
			}

			if (!CommonUtilities.isJapanTimeZone() && isEnabledApp) {
				return true;
			}

			long oldTime = getLong(context, Key.LAST_TIME_UPDATES_CAMPAIGNS, 0);
			if (oldTime <= 0) {
				return true;
			}

			if (Math.abs(System.currentTimeMillis() - oldTime) < UPDATES_TIME_1_HOUR) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Save Updates campaigns Json
	 * @param context
	 * @param result
	 */
	public static void setUpdatesJson(Context context, String result) {
		// The JSON and its timestamp are written under the lock isGetUpdates reads with, so that
		// check never runs between the two writes.
		synchronized (mUpdatesLock) {
			putString(context, Key.UPDATES_CAMPAIGNS_JSON, result);
			putLong(context, Key.LAST_TIME_UPDATES_CAMPAIGNS,
					System.currentTimeMillis());
		}
	}

	/**
	 * Get saved Updates campaigns Json
	 * @param context
	 * @return Json
	 */
	public static String getUpdatesJson(Context context) {
		synchronized (mUpdatesLock) {
			return getString(context, Key.UPDATES_CAMPAIGNS_JSON, null);
		}
	}

	/**
	 * Clear saved Updates campaigns Json
	 * @param context
	 */
	public static void clearUpdatesJson(Context context) {
		synchronized (mUpdatesLock) {
			// Both keys are removed under the same lock, so isGetUpdates never sees one removed
			// without the other.
			clearPreference(context, Key.UPDATES_CAMPAIGNS_JSON);
			clearPreference(context, Key.LAST_TIME_UPDATES_CAMPAIGNS);
		}
	}

	/**
	 * Save Inst Click history json
	 * @param context
	 * @param result
	 */
	public static void setInstallClickHistoryJson(Context context, String result) {
		synchronized (mInstallClickHistoryLock) {
			putString(context, Key.INSTALL_CLICK_HISTORY_JSON, result);
		}
	}

	/**
	 * Get saved Inst Click history json
	 * @param context
	 * @return result
	 */
	public static String getInstallClickHistoryJson(Context context) {
		synchronized (mInstallClickHistoryLock) {
			return getString(context, Key.INSTALL_CLICK_HISTORY_JSON, null);
		}
	}

	public static void setHasEverUsedWidget(Context context, boolean hasEverUsedWidget) {
		synchronized (mHasEverUsedWidgetLock) {
			// Sticky flag: once true it stays true, because the new value is ORed with the saved
			// one. Reading and writing under the lock stops a concurrent false from overwriting a
			// true.
			boolean saved = getBoolean(context, Key.HAS_EVER_USED_WIDGET, false);

			putBoolean(context, Key.HAS_EVER_USED_WIDGET, saved || hasEverUsedWidget);
		}
	}

	public static boolean getHasEverUsedWidget(Context context) {
		synchronized (mHasEverUsedWidgetLock) {
			return getBoolean(context, Key.HAS_EVER_USED_WIDGET, false);
		}
	}

	public static void setLastTimeLoadedFan(Context context, long lastTime) {
		synchronized (mLastTimeLoadedFanLock) {
			putLong(context, Key.LAST_TIME_LOADED_FAN, lastTime);
		}
	}

	public static long getLastTimeLoadedFan(Context context) {
		synchronized (mLastTimeLoadedFanLock) {
			return getLong(context, Key.LAST_TIME_LOADED_FAN, 0);
		}
	}

	public static void setAchievedTimeLineScroll(Context context, Boolean achived) {
		synchronized (mAchievedTimeLineScroll) {
			putBoolean(context, Key.ACHIEVED_TIME_LINE_SCROLL, achived);
		}
	}

	public static boolean getAchievedTimeLineScroll(Context context) {
		synchronized (mAchievedTimeLineScroll) {
			return getBoolean(context, Key.ACHIEVED_TIME_LINE_SCROLL, false);
		}
	}

	public static void setDivinationHoroscopeSign(Context context, String sign) {
		synchronized (mDivinationHoroscopeSign) {
			putString(context, Key.DIVINATION_HOROSCOPE_SIGN, sign);
		}
	}

	public static String getDivinationHoroscopeSign(Context context) {
		synchronized (mDivinationHoroscopeSign) {
			return getString(context, Key.DIVINATION_HOROSCOPE_SIGN, null);
		}
	}

	public static void setRequestAccountsPermissionsFirstTime(Context context, Boolean value) {
		// Stored under the FIRST_TIME key and read back by the matching AfterFirstTime getter,
		// where an unset value reads as false.
		putBoolean(context, Key.REQUEST_ACCOUNTS_PERMISSIONS_FIRST_TIME, value);
	}

	public static boolean isRequestAccountsPermissionsAfterFirstTime(Context context) {
		return getBoolean(context, Key.REQUEST_ACCOUNTS_PERMISSIONS_FIRST_TIME, false);
	}

	public static void setRequestLocationPermissionsFirstTime(Context context, Boolean value) {
		putBoolean(context, Key.REQUEST_LOCATION_PERMISSIONS_FIRST_TIME, value);
	}

	public static boolean isRequestLocationPermissionsAfterFirstTime(Context context) {
		return getBoolean(context, Key.REQUEST_LOCATION_PERMISSIONS_FIRST_TIME, false);
	}

	public static void setRequestStoragePermissionsFirstTime(Context context, Boolean value) {
		putBoolean(context, Key.REQUEST_STORAGE_PERMISSIONS_FIRST_TIME, value);
	}

	public static boolean isRequestStoragePermissionsAfterFirstTime(Context context) {
		return getBoolean(context, Key.REQUEST_STORAGE_PERMISSIONS_FIRST_TIME, false);
	}

	public static void setArticleImpLogData(Context context, String value) {
		putString(context, Key.ARTICLE_IMP_LOG_DATA, value);
	}

	public static String getArticleImpLogData(Context context) {
		return getString(context, Key.ARTICLE_IMP_LOG_DATA, null);
	}

	public static void setArticleClickLogData(Context context, String value) {
		putString(context, Key.ARTICLE_CLICK_LOG_DATA, value);
	}

	public static String getArticleClickLogData(Context context) {
		return getString(context, Key.ARTICLE_CLICK_LOG_DATA, null);
	}

	public static void setCategoryImpLogData(Context context, String value) {
		putString(context, Key.CATEGORY_IMP_LOG_DATA, value);
	}

	public static String getCategoryImpLogData(Context context) {
		return getString(context, Key.CATEGORY_IMP_LOG_DATA, null);
	}

	/**
	 * Get App preferences
	 * @param context
	 * @return
	 */
	private static SharedPreferences getAppPreferences(Context context) {
		// Null only for a null context. The public helpers return before reaching this.
		if (context == null) {
			return null;
		}

		return context.getSharedPreferences(PREFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Remove saved preference
	 * @param context
	 * @param key
	 */
	public static void clearPreference(Context context, String key) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		// commit writes synchronously on the calling thread before returning. Each helper commits
		// one key, so the multi-key updates in this class are separate commits, not one atomic
		// change.
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Save a String value into the preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String key, String value) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Retrieve a String value from the preferences.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 *            return if value is not saved before.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		if (key == null || key.length() <= 0) {
			return defaultValue;
		}

		return getAppPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Save a Long value into the preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLong(Context context, String key, long value) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Retrieve a Long value from the preferences.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 *            return if value is not saved before.
	 */
	public static long getLong(Context context, String key, long defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		if (key == null || key.length() <= 0) {
			return defaultValue;
		}

		return getAppPreferences(context).getLong(key, defaultValue);
	}

	/**
	 * Save a Int value into the preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String key, int value) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Retrieve a Int value from the preferences.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 *            return if value is not saved before.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		if (key == null || key.length() <= 0) {
			return defaultValue;
		}

		return getAppPreferences(context).getInt(key, defaultValue);
	}

	/**
	 * Save a Boolean value into the preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Retrieve a boolean value from the preferences.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 *            return if value is not saved before.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		if (key == null || key.length() <= 0) {
			return defaultValue;
		}

		return getAppPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Save a Float value into the preferences
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putFloat(Context context, String key, float value) {
		if (context == null) {
			return;
		}

		if (key == null || key.length() <= 0) {
			return;
		}

		SharedPreferences preferences = getAppPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Retrieve a Float value from the preferences.
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 *            return if value is not saved before.
	 */
	public static float getFloat(Context context, String key, float defaultValue) {
		if (context == null) {
			return defaultValue;
		}

		if (key == null || key.length() <= 0) {
			return defaultValue;
		}

		return getAppPreferences(context).getFloat(key, defaultValue);
	}

	/*
	 * Key of preference
	 */
	public static final class Key {
		/**
		 * These strings are the names in the saved file. Changing one leaves data stored under the
		 * old name unread.
		 */
		public static final String CATEGORY_ID_NUM = "category_id_num";
		public static final String COORDINATES_DB_OLD_VERSION = "coordinates_db_old_version";
		public static final String CATEGORY_TYPE_NUM = "category_type_num";
		public static final String ADD_COORD_NUM_LOCKS = "add_coord_num_locks";
		public static final String USER_ID = "user_id";
		public static final String FIRST_GUIDE = "first_guide";
		public static final String TUTORIAL = "tutorial";
		public static final String UNIT_TEMPERATURE = "unit_temperature";
		/**
		 * These four are prefixes. The area cache keys append a dirName to them.
		 */
		public static final String LAST_TIME_RESPONSE_PREF_AREA = "last_time_response_pref_area";
		public static final String RESPONSE_PREF_AREA_JSON = "response_pref_area_json";
		public static final String LAST_TIME_RESPONSE_WIDE_AREA = "last_time_response_wide_area";
		public static final String RESPONSE_WIDE_AREA_JSON = "response_wide_area_json";
		public static final String GMT_DIFFERENCE = "gmt_difference";
		public static final String MAIN_CHARA_INDEX = "chara_index";
		public static final String MAIN_OTHER_INFO_PAGE = "other_info_page";
		public static final String CATEGORY_TYPE_RANDOM_JSON = "category_type_random_json";
		public static final String LOCK_STATE_COORDE_JSON = "lock_state_coorde_json";
		public static final String ASPECT_AREA = "aspect_ratio";
		public static final String LANGUAGE_PARAMETER_VALUE = "language_parameter_value";
		public static final String SHARE_FIRST_TWITTER_FACEBOOK = "share_first_twitter_facebook_";
		public static final String AWS_KEYS_INFO_JSON = "aws_keys_info_json";
		public static final String MAIN_CURRENT_CHARA_INDEX = "main_current_chara_index";
		public static final String MAIN_CURRENT_DAY_SELECT = "main_current_day_select";
		public static final String MAIN_CURRENT_DETAIL_SELECT = "main_current_detail_select";
		public static final String UPDATES_CAMPAIGNS_JSON = "updates_campaigns_json";
		public static final String LAST_TIME_UPDATES_CAMPAIGNS = "last_time_updates_campaigns";
		public static final String INSTALL_CLICK_HISTORY_JSON = "install_click_history_json";
		public static final String OLD_LANGUAGE_VALUE = "old_language_value";
		public static final String HAS_EVER_USED_WIDGET = "has_ever used_widget";
		public static final String LAST_TIME_LOADED_FAN = "last_time_loaded_fan";
		public static final String ACHIEVED_TIME_LINE_SCROLL = "achieved_time_line_scroll";
		public static final String DIVINATION_HOROSCOPE_SIGN = "divination_horoscope_sign";
		public static final String DISPLAY_DENSITY = "display_density";
		public static final String BUILD_MODEL = "build_model";
		public static final String RANDOM_TIMELINE_PATTERN = "random_timeline_pattern";
		public static final String RANDOM_TIMELINE_TIME = "random_timeline_time";
		public static final String SHARE_WEATHER_JSON = "share_weather_json";
		public static final String SHARE_AREA_NAME_CURRENT_STATUS = "share_area_name_current_status";
		public static final String SHARE_COORDE_IMAGE_FILE_NAME = "share_coorde_image_file_name";
		public static final String CATEGORY_IMP_LOG_DATA = "category_imp_log_data";
		public static final String ARTICLE_IMP_LOG_DATA = "article_imp_log_data";
		public static final String ARTICLE_CLICK_LOG_DATA = "article_click_log_data";
		public static final String EVALUATE_RECOMMENDATION = "evaluate_recommendation";
		public static final String FORTUNE_BIRTHDAY = "fortune_birthday";
		public static final String FORTUNE_ENABLED = "fortune_enabled";
		public static final String RECOMMENDATIONS_APPS_STATE_JSON = "recommendations_apps_state_json";
		public static final String NEW_EXTRA_RECOMMENDATIONS_NUM = "new_extra_recommendation_num";
		public static final String NEED_FORCED_REFRESH_ALL_JSON = "need_forced_refresh_all_json";
		public static final String FIRST_TOAST_NOTIF_SET = "first_toast_notif_set";
		public static final String MAIN_DAY_SELECT = "day_select";
		public static final String MAIN_DAY_NOTICE_3days = "day_3days";
		public static final String SHARE_WHEN = "share_when";
		public static final String REQUEST_ACCOUNTS_PERMISSIONS_FIRST_TIME = "request_accounts_permissions_first_time";
		public static final String REQUEST_LOCATION_PERMISSIONS_FIRST_TIME = "request_location_permissions_first_time";
		public static final String REQUEST_STORAGE_PERMISSIONS_FIRST_TIME = "request_storage_permissions_first_time";
		public static final String PAST_FASHION_START_WEAR_ID = "past_fashion_start_wear_id";
		public static final String FIRST_SWIPE_GUIDE = "first_swipe_guide";
		public static final String GCM_ERROR_ID = "gcm_error_id";
	}
}
