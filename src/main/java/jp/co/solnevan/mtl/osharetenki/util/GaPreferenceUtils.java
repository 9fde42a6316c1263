/*
 * Keeps, in its own preferences file, a trimmed copy of each timeline JSON with a per-item flag
 * recording whether that item has been displayed today, plus a JSON list of package names already
 * seen by isFirstTimeDisplay. setTimeLineJson stores a timeline only when the MD5 hash of its JSON
 * differs from the stored one, stamping it with today's date. setTimeLineDisplayed then marks one
 * item as displayed and reports whether this was the first time. checkDateAndUpdate resets every
 * flag when the stored date is not today, so each flag counts once per calendar day. A static map
 * caches parsed timelines by key so repeated calls skip re-reading preferences.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.api.S3Constants;
import jp.co.solnevan.mtl.osharetenki.db.dto.TimeLineDto;
import jp.co.solnevan.mtl.osharetenki.dto.LockStateCoordeDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.LockStateCoordeDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionItemsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GaPreferenceUtils {
    /** LOG TAG */
    private static final String TAG = GaPreferenceUtils.class.getSimpleName();

    private static final String GA_PREFERENCES_FILE_NAME = "GaOsharetenkiPreferences";

    /**
     * Parsed timelines keyed by the same name used as the preference key; a null entry counts as a
     * miss, so the stored JSON is read again on the next call.
     */
    private static final Map<String, ApiResponseTimeLineDto> mMapTimeLineDtp = new HashMap<>();

    public static final class Keys {
        public static final String GA_RECEIVED_NOTIFICATION = "ga_received_notification";

        public static final String GA_LOCK_STATE_COORDE_JSON = "ga_lock_state_coorde_json";
    }


    /**
     * Returns 0 when the item at newsNo is marked displayed for the first time today, 1 when it
     * already was, and -1 for bad input, no stored timeline, an index past the end or a
     * serialization failure.
     */
    public static int setTimeLineDisplayed(Context context, final int wearId, final int umbrella, final int newsNo) {
        if (context == null) {
            return -1;
        }
        // wearId must be positive, while umbrella and newsNo may be zero.
        if ((wearId <= 0) || (umbrella < 0) || (newsNo < 0)) {
            return -1;
        }

        boolean isJapanese = CommonUtilities.isJapaneseLang(context);
        String gaKey = S3Constants.getTimeLineJsonFileName(context, wearId, umbrella, isJapanese);
        if (gaKey == null) {
            return -1;
        }

        ApiResponseTimeLineDto dto = mMapTimeLineDtp.get(gaKey);
        if (null == dto) {
            // On a cache miss the stored JSON is parsed and the result, even null, is cached.
            String cachedJsonString = getJson(context, gaKey, null);
            dto = getTimeLineDtoFromJson(cachedJsonString);
            mMapTimeLineDtp.put(gaKey, dto);
        }
        if ((dto == null) || (dto.data == null) || (dto.data.contents == null)
                || (dto.data.contents.size() <= 0) || (newsNo >= dto.data.contents.size())) {
            return -1;
        }

        // Runs before the flag check so a flag set on an earlier day is cleared first; e.g. an
        // item flagged yesterday is reset to 0 here and the call returns 0 instead of 1.
        checkDateAndUpdate(context, gaKey, dto);

        // A missing flag counts as not yet displayed.
        if ((dto.data.contents.get(newsNo).ga_displayed == null)
                || (dto.data.contents.get(newsNo).ga_displayed == 0)) {
            // The cached object is changed in place, so the cache and the stored JSON agree after
            // putString.
            dto.data.contents.get(newsNo).ga_displayed = 1;
            String jsonString = createJsonAsNormal(dto);
            if ((jsonString == null) || (jsonString.length() <= 0)) {
                return -1;
            }

            putString(context, gaKey, jsonString);
            return 0;
        } else {
            return 1;
        }
    }

    private static void checkDateAndUpdate(Context context, String gaKey, ApiResponseTimeLineDto dto) {
        if ((context == null) || (gaKey == null) || (dto == null) || (dto.data == null)
                || (dto.data.contents == null) || (dto.data.contents.size() <= 0)) {
            return;
        }

        String newNowDateString = getNowDateString();
        // Dates are compared as yyyyMMdd strings, so the reset happens on the first call of each
        // new local day.
        if (dto.ga_date.equals(newNowDateString)) {
            // already check.
            return;
        }

        for (ApiResponseTimeLineDataContentsDto content : dto.data.contents) {
            content.ga_displayed = 0;
        }
        dto.ga_date = newNowDateString;
        String timeLineDtoString = createJsonAsNormal(dto);
        if ((timeLineDtoString != null) && (timeLineDtoString.length() > 0)) {
            putString(context, gaKey, timeLineDtoString);
            // When called from setTimeLineDisplayed this re-caches the object already held under
            // the key.
            mMapTimeLineDtp.put(gaKey, dto);
        }
    }

    /**
     * An unchanged timeline, judged by MD5 of the raw JSON, keeps its stored display flags and
     * only gets the daily reset.
     */
    public static void setTimeLineJson(Context context, TimeLineDto timeLineDto) {
        if ((context == null) || (timeLineDto == null)
                || (timeLineDto.json == null) || (timeLineDto.json.length() <= 0)) {
            return;
        }

        // Parsed first so JSON lacking data or contents is rejected before anything is stored.
        ApiResponseTimeLineDto newTimeLineDto = getTimeLineDtoFromJson(timeLineDto.json);
        if (newTimeLineDto == null) {
            return;
        }

        String gaKey = S3Constants.getTimeLineJsonFileName(context,
                timeLineDto.wearId, timeLineDto.umbrella, timeLineDto.isJapanese);
        if (gaKey == null) {
            return;
        }

        String newJsonHashMD5 = getHashMD5(timeLineDto.json);

        String cachedJsonString = getJson(context, gaKey, null);
        ApiResponseTimeLineDto cachedTimeLineDto = getTimeLineDtoFromJson(cachedJsonString);
        if ((cachedTimeLineDto != null) && (cachedTimeLineDto.ga_json_hash.equals(newJsonHashMD5))) {
            checkDateAndUpdate(context, gaKey, cachedTimeLineDto);
            return;
        }
        // Date and hash are set on the new object before trimming so both are written with it.
        newTimeLineDto.ga_date = getNowDateString();
        newTimeLineDto.ga_json_hash = newJsonHashMD5;

        // Trimming changes newTimeLineDto itself, so the object cached below is the trimmed one;
        // an empty contents list makes trimming return null, and then nothing is stored.
        String newTimeLineDtoString = createJsonAsNormal(removeNeedNotDataFromTimeLineDto(newTimeLineDto));
        if ((newTimeLineDtoString != null) && (newTimeLineDtoString.length() > 0)) {
            putString(context, gaKey, newTimeLineDtoString);
            mMapTimeLineDtp.put(gaKey, newTimeLineDto);
        }
    }


    /**
     * TimeLineDtoから不必要なデータをnullとしJSONReadDataUtilsでコーデ評価しない時に
     * デフォルトデータが入らない様にしておく。
     * @param inTimeLineDto api通信から取得したデータ
     * @return 不要なデータを消したデータ
     */
    private static ApiResponseTimeLineDto removeNeedNotDataFromTimeLineDto(ApiResponseTimeLineDto inTimeLineDto) {
        if ((inTimeLineDto == null) || (inTimeLineDto.data == null)
                || (inTimeLineDto.data.contents == null) || (inTimeLineDto.data.contents.size() <= 0)) {
            return null;
        }

        inTimeLineDto.data.result = null;
        inTimeLineDto.data.error = null;

        for (ApiResponseTimeLineDataContentsDto content : inTimeLineDto.data.contents) {
            if (null == content) {
                continue;
            }
            // Only fashion entries are trimmed; display flags and other content types stay whole.
            if (content.type.equals("fashion") && (content.fashion != null)) {
                for (ApiResponseTimeLineDataContentsFashionDto fashion : content.fashion) {
                    // Fashion entries without items keep their provider and comment.
                    if (fashion.fashion_items.size() <= 0) {
                        continue;
                    }
                    fashion.provider = null;
                    fashion.comment = null;
                    for (ApiResponseTimeLineDataContentsFashionItemsDto fashionItem : fashion.fashion_items) {
                        if (null == fashionItem) {
                            continue;
                        }
                        fashionItem.brand_name = null;
                        fashionItem.brand_image_url = null;
                        fashionItem.item_kind = null;
                        fashionItem.name = null;
                        fashionItem.desc = null;
                        fashionItem.regular_price = null;
                        fashionItem.sale_price = null;
                        fashionItem.discount_rate = null;
                        fashionItem.image_url = null;
                        fashionItem.thumb_image_url = null;
                        fashionItem.link_url = null;
                    }
                }
            }
        }

        return inTimeLineDto;
    }

    private static ApiResponseTimeLineDto getTimeLineDtoFromJson(String json) {
        if ((json == null) || (json.length() <= 0)) {
            return null;
        }

        ApiResponseTimeLineDto dto;
        try {
            Gson gson = new Gson();
            dto = gson.fromJson(json, ApiResponseTimeLineDto.class);
            // JSON that parses but lacks data or contents is treated like unreadable JSON.
            if ((dto == null) || (dto.data == null) || (dto.data.contents == null)) {
                return null;
            }
        } catch (Exception e) {
            // Parse errors are swallowed and reported as null.
            return null;
        }
        return dto;
    }

    private static String createJsonAsNormal(Object object) {
        if (object == null) {
            return null;
        }

        // HTML escaping is off so characters such as < and = are written as they are rather than
        // as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(object);
    }

    private static String getHashMD5(String in){
        if (null == in) {
            return null;
        }

        // ハッシュアルゴリズム
        final String ALGORITHM = "MD5";

        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            //  そんな暗号化アルゴリズムないよ
            return null;
        }
        algorithm.reset();
        algorithm.update(in.getBytes());
        byte messageDigest[] = algorithm.digest();

        StringBuffer hexString = new StringBuffer();
        for (byte aMessageDigest : messageDigest) {
            // Each byte is written as two lowercase hex digits, high nibble first; e.g. byte 0x3c
            // gives "3" then "c", so the 16-byte digest becomes 32 characters.
            hexString.append(Integer.toHexString((aMessageDigest >> 4) & 0x0f));
            hexString.append(Integer.toHexString(aMessageDigest & 0x0f));
        }
        return hexString.toString();
    }

    public static String getNowDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Uses the default time zone, so the day changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(calendar.getTime());
    }


    /**
     * Returns true and records the package the first time a given name is seen, and false on later
     * calls or for a null or empty name.
     */
    public static boolean isFirstTimeDisplay(Context context, final String packageName) {
        if ((null == packageName) || (packageName.length() <= 0)) {
            return false;
        }

        LockStateCoordeDto dto;
        String jsonString = GaPreferenceUtils.getJson(context, Keys.GA_LOCK_STATE_COORDE_JSON, null);
        if (null == jsonString) {
            dto = new LockStateCoordeDto();
            dto.data = new ArrayList<>();
        } else {
            try {
                Gson gson = new Gson();
                dto = gson.fromJson(jsonString, LockStateCoordeDto.class);
            } catch (Exception ignored) {
                dto = null;
            }
            // Unreadable or incomplete stored JSON is replaced by an empty list, so the package is
            // then treated as first seen.
            if ((dto == null) || (dto.data == null) || (dto.data.size() < 0)) {
                dto = new LockStateCoordeDto();
                dto.data = new ArrayList<>();
            } else {
                for (LockStateCoordeDataDto appName : dto.data) {
                    if (packageName.equals(appName.package_name)) {
                        // already shown
                        return false;
                    }
                }
            }
        }

        LockStateCoordeDataDto newAppData = new LockStateCoordeDataDto(packageName);
        // The name is appended and the whole list rewritten, so the stored list grows by one entry
        // per new package.
        dto.data.add(newAppData);
        String newDtoString = createJsonAsNormal(dto);
        GaPreferenceUtils.putString(context, Keys.GA_LOCK_STATE_COORDE_JSON, newDtoString);

        return true;
    }

    /**
     * Thin alias over getString used for the JSON entries.
     */
    public static String getJson(Context context, String jsonName, String defaultJson) {
        return GaPreferenceUtils.getString(context, jsonName, defaultJson);
    }

    /**
     * SharedPreferenceを取得する
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(GA_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void clearPreference(final Context context, String key) {
        SharedPreferences.Editor e = getAppPreferences(context).edit();

        e.remove(key);
        // commit writes synchronously, as do the other writers here.
        e.commit();
    }

    /**
     * プリファレンスに String を保存
     *
     * @param key   設定のキー
     * @param value 設定値
     */
    static public void putString(final Context context, final String key, final String value) {
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * プリファレンスから String を取得
     *
     * @param key          取得対象のキー
     * @param defaultValue デフォルト値
     * @return 取得設定値
     */
    public static String getString(final Context context, final String key, final String defaultValue) {
        return getAppPreferences(context).getString(key, defaultValue);
    }

    /**
     * プリファレンスに long を保存
     *
     * @param key   設定のキー
     * @param value 設定値
     */
    public static void putLong(final Context context, final String key, final long value) {
        // Unlike putString, a null context or empty key is ignored here rather than used.
        if ((context == null) || (key == null) || (key.length() <= 0)) return;

        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * プリファレンスから long を取得
     *
     * @param key          取得対象のキー
     * @param defaultValue デフォルト値
     * @return 取得設定値
     */
    public static long getLong(final Context context, final String key, final long defaultValue) {
        // Returns defaultValue for a null context or empty key without reading preferences.
        if ((context == null) || (key == null) || (key.length() <= 0)) return defaultValue;
        return getAppPreferences(context).getLong(key, defaultValue);
    }
}
