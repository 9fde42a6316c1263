/*
 * Keeps parsed API response DTOs in a process-wide map so each one is read from the local database
 * once and then served from memory until it is dropped. Every getter builds its key through
 * S3Constants and returns a hit directly. On a miss it loads the object through RawJsonDao and
 * stores it only if non-null. Every remover deletes that key, so the next getter call goes back to
 * the database. All map access runs under one static lock, but the miss check and the later store
 * are separate locked steps.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.osharetenki.db.dao.RawJsonDao;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDto;

public class DtoCache {
    /**
     * Single lock taken by get, put and remove, so the non-thread-safe LinkedHashMap is never
     * touched by two threads at once.
     */
    private static final Object syncObject = new Object();
    /**
     * Keyed by the S3 key string of each JSON file, with values of different DTO types. Entries
     * are never evicted by size and stay until the matching remove call.
     */
    private static LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    private static Object get(String key) {
        synchronized (syncObject) {
            // A null key is treated as a miss and returns null.
            if (map != null && key != null) {
                return map.get(key);
            }
        }
        return null;
    }

    private static void put(String key, Object object) {
        synchronized (syncObject) {
            // Null objects are never stored, so a miss can't be cached as a value.
            if (map != null && key != null && object != null) {
                map.put(key, object);
            }
        }
    }

    private static void remove(String key) {
        synchronized (syncObject) {
            if (map != null && key != null) {
                map.remove(key);
            }
        }
    }

    // Recommendation
    public static ApiResponseRecommendationsDto getRecommendationsDto(Context context) {
        // The key is "api/v5/" plus the language folder plus "android_recommendations.json". It is
        // never null because string concatenation writes a null folder as "null".
        String key = S3Constants.getKeyAndroidRecommendationsJson(context);
        // The cast holds because in this class each key string is stored only by the getter for
        // that one file.
        ApiResponseRecommendationsDto dto = (ApiResponseRecommendationsDto) get(key);
        if (dto != null) {
            return dto;
        }
        // データベースから取得
        dto = new RawJsonDao(context).getRecommendations();
        // キャッシュに乗せる
        if (dto != null) {
            // A null result is not cached, so while the database has no data every call queries it
            // again.
            put(key, dto);
        }
        return dto;
    }

    /**
     * After this call the next getRecommendationsDto reads the database again and caches what it
     * finds.
     */
    public static void removeRecommendationDto(Context context) {
        String key = S3Constants.getKeyAndroidRecommendationsJson(context);
        remove(key);
    }

    // Extra Recommendation
    public static ApiResponseRecommendationsDto getExtraRecommendDto(Context context) {
        // Uses the same DTO type as recommendations but a different key, so the two entries never
        // overwrite each other.
        String key = S3Constants.getKeyAndroidExtraRecommendJson(context);
        ApiResponseRecommendationsDto dto = (ApiResponseRecommendationsDto) get(key);
        if (dto != null) {
            return dto;
        }
        // データベースから取得
        dto = new RawJsonDao(context).getExtraRecommendations();
        // キャッシュに乗せる
        if (dto != null) {
            put(key, dto);
        }
        return dto;
    }

    public static void removeExtraRecommendDto(Context context) {
        String key = S3Constants.getKeyAndroidExtraRecommendJson(context);
        remove(key);
    }

    // Regional Notices
    public static ApiResponseRegionalNoticesDto getRegionalNoticesDto(Context context) {
        String key = S3Constants.getKeyAndroidRegionalNoticesJson(context);
        ApiResponseRegionalNoticesDto dto = (ApiResponseRegionalNoticesDto) get(key);
        if (dto != null) {
            return dto;
        }
        // データベースから取得
        dto = new RawJsonDao(context).getRegionalNotices();
        // キャッシュに乗せる
        if (dto != null) {
            put(key, dto);
        }
        return dto;
    }

    public static void removeRegionalNoticesDto(Context context) {
        String key = S3Constants.getKeyAndroidRegionalNoticesJson(context);
        remove(key);
    }

    // Pop up ads
    public static ApiResponsePopupAdsDto getPopupAdsDto(Context context) {
        String key = S3Constants.getKeyAndroidPopupAdsJson(context);
        ApiResponsePopupAdsDto dto = (ApiResponsePopupAdsDto) get(key);
        if (dto != null) {
            return dto;
        }
        // データベースから取得
        dto = new RawJsonDao(context).getPopupAds();
        // キャッシュに乗せる
        if (dto != null) {
            put(key, dto);
        }
        return dto;
    }

    public static void removePopupAdsDto(Context context) {
        String key = S3Constants.getKeyAndroidPopupAdsJson(context);
        remove(key);
    }

    // Pop up
    public static ApiResponsePopupsDto getPopupsDto(Context context) {
        String key = S3Constants.getKeyAndroidPopupsJson(context);
        ApiResponsePopupsDto dto = (ApiResponsePopupsDto) get(key);
        if (dto != null) {
            return dto;
        }
        // データベースから取得
        dto = new RawJsonDao(context).getPopups();
        // キャッシュに乗せる
        if (dto != null) {
            put(key, dto);
        }
        return dto;
    }

    public static void removePopupsDto(Context context) {
        String key = S3Constants.getKeyAndroidPopupsJson(context);
        remove(key);
    }
}
