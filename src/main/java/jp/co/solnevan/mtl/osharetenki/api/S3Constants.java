/*
 * Composes S3 object keys and file names for the app's JSON and image files from fixed prefixes, a
 * per-language folder read from string resources, and file name patterns. It also turns signed S3
 * URLs for image folders into plain URLs. Bucket names are read from resources once and kept in
 * static fields. Most keys follow prefix plus language folder plus file name with no separator
 * added between them, and DtoCache uses the same strings as its map keys. A null context makes the
 * folder null, which concatenation writes as the text "null" inside the key.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import java.net.URL;
import java.util.Locale;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.RandomTimeLine;

public class S3Constants {
    public static final String FILE_EXT_PNG = ".png";
    private static final String FILE_EXT_JSON = ".json";

    public static final String S3_PREFIX_MEDIA_V1 = "media/v1/";
    public static final String S3_PREFIX_API_V2 = "api/v2/"; // JSON
    public static final String S3_PREFIX_API_V3 = "api/v3/"; // JSON
    public static final String S3_PREFIX_API_V5 = "api/v5/"; // JSON
    public static final String S3_PREFIX_API_V6 = "api/v6/"; // JSON
    public static final String S3_PREFIX_TIMELINE = "images/v6/timeline/"; // TimeLine画像
    public static final String S3_PREFIX_COORDINATES = "images/v4/coordinates/"; // Coordinates画像
    public static final String S3_PREFIX_POPUP_ADS = "images/v6/popup_ads/"; // PopupAds画像
    private static final String S3_PREFIX_WEATHER_JAPAN = "weather/"; // 日本の天気集計ファイル
    /**
     * Compared against getJapaneseWeatherSegment to decide whether Japanese weather keys drop the
     * language folder.
     */
    private static final String S3_PREFIX_WEATHER_JAPAN_0_6 = "weather0-6/"; // 日本の天気集計ファイル
    private static final String S3_PREFIX_WEATHER_WORLD = "world_weather/"; // 世界の天気集計ファイル

    // ファイル名
    private static final String FILE_NAME_UPDATES = "updates.json";
    private static final String FILE_NAME_BANNERS = "banners.json";
    private static final String FILE_NAME_CHANNEL_UPDATE = "last_generate_time.json";
    private static final String FILE_NAME_CHANNEL_TOP = "articles_android.json";

    private static final String FILE_NAME_COORDINATES = "coordinates.json";
    private static final String FILE_NAME_RECOMMENDATIONS = "android_recommendations.json";
    private static final String FILE_NAME_EXTRA_RECOMMEND = "android_extra_recommendations.json";
    private static final String FILE_NAME_POPUP_ADS = "popup_ads.json";
    private static final String FILE_NAME_POPUPS = "android_popups.json";
    private static final String FILE_NAME_REGIONAL_NOTICES = "android_notices.json";
    private static final String FILE_NAME_TIME_LINE_JA = "android_timeline_%d_%d%s.json";
    private static final String FILE_NAME_TIME_LINE = "android_timeline.json";
    private static final String FILE_NAME_PAST_FASHION = "android_past_fashion_%d.json";
    private static final String FILE_NAME_DIVINATIONS = "divinations_%d%02d.json";


    /**
     * Filled on first use and never re-read. The load methods are unsynchronized, so concurrent
     * first calls each store the same resource string.
     */
    private static String mUploadBucketName;
    private static String mDownloadBucketName;

    // NOTE: Return must be lowercase
    public static String getUploadBucketName(Context context) {
        String uploadBucketName = loadUploadBucketName(context);
        if (uploadBucketName == null) {
            return null;
        }

        // Locale.US keeps the lowercasing independent of the device locale, so a Turkish locale
        // can't turn "I" into a dotless i.
        return mUploadBucketName.toLowerCase(Locale.US);
    }

    // NOTE: Return must be lowercase
    public static String getDownloadBucketName(Context context) {
        String downloadBucketName = loadDownloadBucketName(context);
        if (downloadBucketName == null) {
            return null;
        }

        return mDownloadBucketName.toLowerCase(Locale.US);
    }

    private static String loadUploadBucketName(Context context) {
        if (mUploadBucketName != null) {
            return mUploadBucketName;
        }

        mUploadBucketName = context.getResources().getString(R.string.s3_upload_bucket_name);
        return mUploadBucketName;
    }

    private static String loadDownloadBucketName(Context context) {
        if (mDownloadBucketName != null) {
            return mDownloadBucketName;
        }

        mDownloadBucketName = context.getResources().getString(R.string.s3_download_bucket_name);
        return mDownloadBucketName;
    }

    //////////////////////////////////////////////////////////////////////
    private static String getS3LanguageFolder(Context context, boolean isJapaneseApi) {
        // Only Japanese requests can skip the folder, and only when the Japanese weather segment
        // is the 0-6 prefix. While getJapaneseWeatherSegment returns the "weather/" prefix, the
        // folder comes from the resource.
        if (isJapaneseApi) {
            // 日本語のJSONファイル配置
            if (S3_PREFIX_WEATHER_JAPAN_0_6.equals(getJapaneseWeatherSegment())) {
                return "";
            }
        }

        // Returning null here makes the key builders embed the text "null", for example
        // "api/v5/nullcoordinates.json".
        if (context == null
                || context.getResources() == null) {
            return null;
        }

        return context.getResources().getString(R.string.s3_language_folder);
    }

    private static String getS3LanguageFolder(Context context) {
        if (context == null
                || context.getResources() == null) {
            return null;
        }

        return context.getResources().getString(R.string.s3_language_folder);
    }

    public static String getKeyWeatherJson(Context context, String alias, boolean isJapaneseApi) {
        final String prefix = isJapaneseApi ? S3_PREFIX_API_V2 : S3_PREFIX_API_V3;
        // With alias "a", Japanese gives "api/v2/" + folder + "weather/a.json" and world gives
        // "api/v3/" + folder + "world_weather/a.json".
        return prefix + getS3LanguageFolder(context, isJapaneseApi) + (isJapaneseApi ? getJapaneseWeatherSegment() : S3_PREFIX_WEATHER_WORLD) + alias + FILE_EXT_JSON;
    }

    public static String getKeyCoordinatesJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_COORDINATES;
    }

    public static String getKeyAndroidRecommendationsJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_RECOMMENDATIONS;
    }

    public static String getKeyAndroidExtraRecommendJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_EXTRA_RECOMMEND;
    }

    public static String getKeyAndroidPopupAdsJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_POPUP_ADS;
    }

    public static String getKeyAndroidPopupsJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_POPUPS;
    }

    public static String getKeyAndroidRegionalNoticesJson(Context context) {
        return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_REGIONAL_NOTICES;
    }

    public static String getKeyAndroidTimeLineJson(Context context, int width, int height, boolean checkNegative) {
        // Width must be positive and height non-negative, otherwise the result is null.
        // checkNegative chooses a per-width and per-month file under api/v6/ when true, and a
        // single shared file under api/v5/ when false.
        if (width > 0 && height >= 0) {
            if (checkNegative) {
                int month = height;
                // Height is used as the month, and 2 maps to 1 so both share one file. For
                // example, width 3 and height 2 give "android_timeline_3_1" plus the
                // RandomTimeLine suffix plus ".json".
                if (2 == month) {
                    month = 1;
                }
                return S3_PREFIX_API_V6 + getS3LanguageFolder(context) + String.format(Locale.getDefault(), FILE_NAME_TIME_LINE_JA, width, month, RandomTimeLine.getInstance(context).getRandomSuffixOfTimeLine());
            } else {
                return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + FILE_NAME_TIME_LINE;
            }
        }

        return null;
    }

    public static String getTimeLineJsonFileName(Context context, int width, int height, boolean checkNegative) {
        // Unlike getKeyAndroidTimeLineJson this accepts width 0, so width 0 yields a file name
        // where the key builder returns null. No prefix or language folder is added.
        if (width >= 0 && height >= 0) {
            if (checkNegative) {
                int month = height;
                if (2 == month) {
                    month = 1;
                }
                return String.format(Locale.getDefault(), FILE_NAME_TIME_LINE_JA, width, month, RandomTimeLine.getInstance(context).getRandomSuffixOfTimeLine());
            } else {
                return FILE_NAME_TIME_LINE;
            }
        }

        return null;
    }

    public static String getKeyAndroidPastFashionJson(Context context, int month) {
        // Only months 1 to 9 produce a key; for example, 4 gives "android_past_fashion_4.json".
        if (1 <= month && 9 >= month) {
            return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + String.format(Locale.getDefault(), FILE_NAME_PAST_FASHION, month);
        }

        return null;
    }

    public static String getKeyAndroidDivinationJson(Context context, int year, int month) {
        // Year must be at least 2015 and month 1 to 12. "%02d" pads the month, so month 3 gives
        // the four-digit year followed by "03".
        if (2015 <= year && 1 <= month && 12 >= month) {
            return S3_PREFIX_API_V5 + getS3LanguageFolder(context) + String.format(Locale.getDefault(), FILE_NAME_DIVINATIONS, year, month);
        }

        return null;
    }

    public static String getKeyFashionChannelUpdateFile(Context context) {
        // The fashion channel files sit under the media/v1/ prefix instead of an api/ prefix.
        return S3_PREFIX_MEDIA_V1 + getS3LanguageFolder(context) + FILE_NAME_CHANNEL_UPDATE;
    }

    public static String getKeyFashionChannelTopJson(Context context) {
        return S3_PREFIX_MEDIA_V1 + getS3LanguageFolder(context) + FILE_NAME_CHANNEL_TOP;
    }

    public static String generateUrlTimelineFolderImage(Context context, String staticFile) {
        // A null signed URL from S3Manager makes this method return null.
        URL url = S3Manager.getSignedURL(context, S3_PREFIX_TIMELINE + staticFile);
        if (url != null) {
            // S3の署名付きURLはクエリを外してhttpにする
            String strAdsUrl = url.toString();
            if (strAdsUrl.startsWith("https://s3-ap-northeast-1.amazonaws.com")) {
                strAdsUrl = S3Manager.getURLWithoutQuery(strAdsUrl);
                strAdsUrl = strAdsUrl.replace("https://", "http://");
            }

            return strAdsUrl;
        }

        return null;
    }

    public static String generateUrlPopupAdsFolderImage(Context context, String staticFile) {
        URL url = S3Manager.getSignedURL(context, S3_PREFIX_POPUP_ADS + staticFile);
        if (url != null) {
            // S3の署名付きURLはクエリを外してhttpにする
            String strAdsUrl = url.toString();
            if (strAdsUrl.startsWith("https://s3-ap-northeast-1.amazonaws.com")) {
                strAdsUrl = S3Manager.getURLWithoutQuery(strAdsUrl);
                strAdsUrl = strAdsUrl.replace("https://", "http://");
            }

            return strAdsUrl;
        }

        return null;
    }

    public static String getKeyUpdates(Context context) {
        // Has no language folder, so every language gets the same key "api/v5/updates.json".
        return S3_PREFIX_API_V5 + FILE_NAME_UPDATES;
    }

    private static String getJapaneseWeatherSegment() {
        // The only source of the Japanese weather folder. Returning the 0-6 prefix instead would
        // also empty the language folder in getS3LanguageFolder.
        return S3_PREFIX_WEATHER_JAPAN;
    }
}
