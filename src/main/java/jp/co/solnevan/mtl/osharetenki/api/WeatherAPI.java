/*
 * Wraps the app's server calls in static methods. Each request method builds a parameter map,
 * usually starting with the API key that getApiKey decrypts from a string resource, and adds a
 * locale when CommonUtilities yields a non-empty one. It then passes the cached endpoint, a
 * RequestPath constant and the map to OkClient. A built request is enqueued with the caller's
 * Callback; a null request is reported through onFailure(null, null) instead. The three log
 * methods serialize lists of Parcelable log records with Gson into a JSON POST body, while the URL
 * builders format links from the same cached host without sending anything.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.IdUtil;

public class WeatherAPI {

    /**
     * Host shared by every request method and URL builder; it stays null until a resource lookup
     * succeeds, after which it is reused for the life of the process.
     */
    private static String endpoint;

    /**
     * Reads R.string.api_host only while the cache is empty. If the lookup throws, the stack trace
     * is printed and null is returned without caching, so the next call tries the resource again.
     */
    private static String getEndpoint(Context context) {

        if (endpoint == null) {
            try {
                endpoint = context.getResources().getString(R.string.api_host);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return endpoint;
    }

    /**
     * Decrypts the api_key string resource through S3Manager.decryptKey with a second argument
     * taken from APIConstants.TBL_INDEXES[0][2]. An R2SystemException yields null, and the request
     * methods still put that null into their maps under the key parameter.
     */
    public static String getApiKey(Context context) {
        try {
            return S3Manager.decryptKey(context.getResources().getString(R.string.api_key), APIConstants.TBL_INDEXES[0][2]);
        } catch (R2SystemException e) {
            return null;
        }
    }

    /**
     * Sends only the API key; no locale is added here. The result arrives asynchronously through
     * the supplied Callback.
     */
    public static void runAWSKeysInfoAPI(Context context, Callback response) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));

        Request request = OkClient.newRequest(getEndpoint(context),
                RequestPath.AWS_KEYS_INFO, null, params, false);
        // When OkClient cannot build a request, the caller is still told through onFailure with
        // both arguments null, so callbacks must accept null call and exception values.
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Same parameters and failure handling as runAWSKeysInfoAPI; only the request path differs.
     */
    public static void runGetImageUrl(Context context, Callback response) {
        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));

        Request request = OkClient.newRequest(getEndpoint(context),
                RequestPath.POST_IMAGE_URL, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Sends the search text under "word". The "l" key is added only when the locale value is
     * non-empty, so an empty locale leaves the parameter out rather than sending a blank.
     */
    public static void getAreaDetailByWordAPI(Context context, Callback response, String word) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.WORD, word);

        final String locale = CommonUtilities.getLanguageParameterValue(context);
        if (!TextUtils.isEmpty(locale)) {
            params.put(Parameter.LOCALE, locale);
        }

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.GET_AREA_DETAIL_BY_WORD, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Same shape as the word search, with the code sent under "warea" to the wide-area search
     * path.
     */
    public static void getAreaDetailByWideAreaCodeAPI(Context context, Callback response, String wideAreaCode) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.WAREA_CODE, wideAreaCode);

        final String locale = CommonUtilities.getLanguageParameterValue(context);
        if (!TextUtils.isEmpty(locale)) {
            params.put(Parameter.LOCALE, locale);
        }

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.GET_AREA_DETAIL_BY_WIDEAREA_CODE, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Sends prefCode under "pref" to the search_by_pref path, with the same optional locale rule.
     */
    public static void getAreaDetailByCodeAPI(Context context, Callback response, String prefCode) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.PREF_CODE, prefCode);

        final String locale = CommonUtilities.getLanguageParameterValue(context);
        if (!TextUtils.isEmpty(locale)) {
            params.put(Parameter.LOCALE, locale);
        }

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.GET_AREA_DETAIL_BY_PREF_CODE, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Fixed result count that getGPSSearchAPI sends as the text "10".
     */
    private static final int GPS_SEARCH_COUNT = 10;

    public static void getGPSSearchAPI(Context context, Callback response, double lat, double lon) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        // Coordinates go out as Double.toString text, so 35.5 becomes "35.5", but a magnitude
        // below 0.001 such as 0.0001 becomes "1.0E-4".
        params.put(Parameter.LAT, Double.toString(lat));
        params.put(Parameter.LON, Double.toString(lon));
        params.put(Parameter.COUNT, Integer.toString(GPS_SEARCH_COUNT));

        final String locale = CommonUtilities.getLanguageParameterValue(context);
        if (!TextUtils.isEmpty(locale)) {
            params.put(Parameter.LOCALE, locale);
        }

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.GPS_SEARCH_API, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Query key names exactly as the server receives them; because the class is private, every key
     * this file sends comes from this table.
     */
    private static class Parameter {
        private static final String API_KEY = "key";
        private static final String DEVICE_TYPE = "d";
        private static final String LOCALE = "l";
        private static final String TIME_ZONE = "tz";
        private static final String GMT = "gmt";
        private static final String REG_ID = "reg_id";
        private static final String LAT = "lat";
        private static final String LON = "lon";
        private static final String COUNT = "count";
        private static final String CATEGORY_ID = "category";
        private static final String ARTICLE_ID = "atcl_id";
        private static final String FROM = "from";
        private static final String UUID = "uuid";
        private static final String LOGS = "logs";

        private static final String METS_CODE = "mc";
        private static final String WAREA_CODE = "warea";
        private static final String PREF_CODE = "pref";
        private static final String TIME = "t";
        private static final String DAY_OF_WEEK = "dw";
        private static final String RAIN_PERCENT = "rp";
        private static final String TEMP_F = "f";
        private static final String USER_ID = "user_id";
        private static final String WORD = "word";
        private static final String OS = "os";
    }

    public static final int ID_NONE = -1;

    /**
     * Registers an alarm with device type always "0" and the rain percent converted to a decimal
     * string, e.g. 30 becomes "30". The time and weekday strings are passed through unchanged.
     */
    public static void registerAlarmAPI(Context context, Callback response, String regId, String timeHHMM, String dayOfWeek, String metsCode,
                                        int rainPercent) {
        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.REG_ID, regId);
        params.put(Parameter.DEVICE_TYPE, String.valueOf(0));
        params.put(Parameter.DAY_OF_WEEK, dayOfWeek);
        params.put(Parameter.METS_CODE, metsCode);
        params.put(Parameter.TIME, timeHHMM);
        params.put(Parameter.RAIN_PERCENT, String.valueOf(rainPercent));

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.REGISTER_ALARM, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Sends the same reg_id, d and mc keys that registerAlarmAPI uses, without time, weekday or
     * rain values.
     */
    public static void unregisterAlarmAPI(Context context, Callback response, String regId, String metsCode) {
        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.REG_ID, regId);
        params.put(Parameter.DEVICE_TYPE, String.valueOf(0));
        params.put(Parameter.METS_CODE, metsCode);

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.UNREGISTER_ALARM, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Passes a null locale, so the other overload falls back to CommonUtilities for it.
     */
    public static void registerUserAPI(Context context, Callback response, String pldId) {
        registerUserAPI(context, response, pldId, null);
    }

    public static void registerUserAPI(Context context, Callback response, String pldId, String locale) {

        // A null context or an empty id stops before any parameter is built; the callback is
        // notified only when it is non-null.
        if (context == null || pldId.isEmpty()) {
            if (response != null) {
                response.onFailure(null, null);
            }
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.REG_ID, pldId);
        params.put(Parameter.DEVICE_TYPE, String.valueOf(0));
        // The stored temperature unit preference is sent as its string form under "f".
        params.put(Parameter.TEMP_F, String.valueOf(PreferenceUtils.getUnitTemp(context)));

        // Only null triggers the fallback; an explicitly empty locale skips it and then fails the
        // isEmpty check, so no "l" key is sent.
        if (locale == null) {
            locale = CommonUtilities.getLanguageParameterValue(context);
        }
        if (!TextUtils.isEmpty(locale)) {
            params.put(Parameter.LOCALE, locale);
        }

        final TimeZone tz = TimeZone.getDefault();
        params.put(Parameter.TIME_ZONE, tz.getID());
        // Raw offset in milliseconds divided by 1000 and by 3600 gives hours, e.g. 32400000 gives
        // 9.0 and 19800000 gives 5.5. The raw offset excludes daylight saving, so the value does
        // not change across DST.
        final float gmt = tz.getRawOffset() / 1000.0f / 3600.0f;
        params.put(Parameter.GMT, String.valueOf(gmt));

        final int userId = PreferenceUtils.getUserId(context);
        // Only a non-negative stored user id is sent; a negative value leaves user_id out of the
        // request.
        if (userId >= 0) {
            params.put(Parameter.USER_ID, String.valueOf(userId));
        }

        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.REGISTER_USER, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else if (response != null) {
            response.onFailure(null, null);
        }
    }

    public static final int OS_ANDROID = 1;

    /**
     * Requests a page of fashion channel articles; all six integers, including the caller-supplied
     * os code such as OS_ANDROID, are sent as decimal strings.
     */
    public static void callFashionChannelListAPI(Context context, int os, Callback response, int categoryId, int atclId, int from, int count) {

        final Map<String, String> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.OS, Integer.toString(os));
        params.put(Parameter.CATEGORY_ID, Integer.toString(categoryId));
        params.put(Parameter.ARTICLE_ID, Integer.toString(atclId));
        params.put(Parameter.FROM, Integer.toString(from));
        params.put(Parameter.COUNT, Integer.toString(count));
        Request request = OkClient.newRequest(getEndpoint(context),
            RequestPath.GET_FASHION_CHANNEL_LIST, null, params, false);
        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Builds the fortune link locally without a request. The pattern zero-pads year to four digits
     * and month and day to two, so year 7, month 5 and day 9 give d=00070509, and "&bn=" is
     * appended only when a birthday number exists.
     */
    public static String getDivinationDetailURL(Context context, int sign, int year, int month, int day) {
        final String urlFormat = getEndpoint(context) + "/fortune?sign=%d&d=%04d%02d%02d";

        String bdNumber = getBirthdayNumber(context);

        final String bdAppend = bdNumber != null ? String.format("&bn=%s", bdNumber): "";

        return String.format(urlFormat, sign, year, month, day) + bdAppend;
    }

    public static String getBirthdayNumber(Context context) {
        // Expects the stored value as three "/"-separated parts. The -1 split limit keeps trailing
        // empty parts, and each part goes through Integer.parseInt, so leading zeros are dropped
        // before the digits are joined.
        String birthday = PreferenceUtils.getString(context, "fortune_birthday", null);

        if (birthday != null) {
            String[] bd = birthday.split("/", -1);
            // Digits of year, month and day are concatenated, not added
            int bnInt = calcBirthdayNumber("" + Integer.parseInt(bd[0])
                    + Integer.parseInt(bd[1]) + Integer.parseInt(bd[2]));
            return String.valueOf(bnInt);
        } else {
            return null;
        }
    }

    /**
     * Sums the decimal digits and repeats on the sum until it has one digit or equals 11 or 22.
     * For "4815" the sum is 18 and then 9; for "3947" the sum is 23 and then 5; a sum of 29
     * becomes 11 and stops there. An empty string sums to 0, whose one-digit form returns at once.
     */
    protected static int calcBirthdayNumber(String birthdayStr) {
        int birthdayNumber = 0;
        for (int i = 0; i < birthdayStr.length(); i++) {
            birthdayNumber += Integer.parseInt(String.valueOf(birthdayStr.charAt(i)));
        }

        if (String.valueOf(birthdayNumber).length() == 1 || birthdayNumber == 11 || birthdayNumber == 22) {
            return birthdayNumber;
        } else {
            return calcBirthdayNumber(String.valueOf(birthdayNumber));
        }
    }

    /**
     * Formats the article id into the detail path under the cached host.
     */
    public static String getFashionChannelDetailURL(Context context, int articleId) {
        return String.format(getEndpoint(context) + "/article/detail/%d", articleId);
    }

    public static String getFashionChannelDetailURL(Context context, int articleId, String deviceTokenId) {
        // The device token is appended after "?from=" exactly as given, with no encoding applied.
        return String.format(getEndpoint(context) + "/article/detail/%d", articleId)
                + "?from=" + deviceTokenId;
    }

    public static void callFashionChannelArticleImpAPI(Context context, Callback response, ArrayList<LogImp> logImp) {
        // Uses an Object-valued map so the log list can sit beside the key and uuid. Gson turns
        // each record's field names into JSON keys, and by default skips static fields such as
        // CREATOR.
        final Map<String, Object> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.UUID, IdUtil.getUUID(context));
        params.put(Parameter.LOGS, logImp);

        final String json = new Gson().toJson(params);

        // All data travels in the body, so newPostRequest receives null for its parameter map.
        RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("text/json"), json);

        Request request = OkClient
            .newPostRequest(getEndpoint(context), RequestPath.POST_FASHION_CHANNEL_LOG_IMP, null, null, false, requestBody);

        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Same body layout as the impression call, with click records that also carry a type string.
     */
    public static void callFashionChannelArticleClickAPI(Context context, Callback response, ArrayList<LogClick> logClick) {
        final Map<String, Object> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.UUID, IdUtil.getUUID(context));
        params.put(Parameter.LOGS, logClick);

        final String json = new Gson().toJson(params);

        RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("text/json"), json);

        Request request = OkClient
            .newPostRequest(getEndpoint(context), RequestPath.POST_FASHION_CHANNEL_LOG_CLICK, null, null, false, requestBody);

        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Same body layout again, with category impression records that hold a category id instead of
     * an article id.
     */
    public static void callFashionChannelCategoryImpAPI(Context context, Callback response, ArrayList<LogCategoryImp> logCategoryImp) {
        final Map<String, Object> params = new HashMap<>();
        params.put(Parameter.API_KEY, getApiKey(context));
        params.put(Parameter.UUID, IdUtil.getUUID(context));
        params.put(Parameter.LOGS, logCategoryImp);

        final String json = new Gson().toJson(params);

        RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("text/json"), json);

        Request request = OkClient
            .newPostRequest(getEndpoint(context), RequestPath.POST_FASHION_CHANNEL_LOG_CATEGORY_IMP, null, null, false, requestBody);

        if (request != null) {
            OkClient.enqueueRequest(context, request, response);
        } else {
            response.onFailure(null, null);
        }
    }

    /**
     * Impression record whose snake_case field names become the JSON keys in the logs array.
     */
    public static class LogImp implements Parcelable {

        private int article_id;
        private String log_date;
        private int os;
        private int view_no;

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getLog_date() {
            return log_date;
        }

        public void setLog_date(String log_date) {
            this.log_date = log_date;
        }

        public int getOs() {
            return os;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public int getView_no() {
            return view_no;
        }

        public void setView_no(int view_no) {
            this.view_no = view_no;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order article_id, log_date, os, view_no must match the reads in the Parcel
            // constructor, or fields are restored into the wrong slots.
            dest.writeInt(this.article_id);
            dest.writeString(this.log_date);
            dest.writeInt(this.os);
            dest.writeInt(this.view_no);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR to rebuild records and arrays from a Parcel.
         */
        public static final Parcelable.Creator<LogImp> CREATOR = new Parcelable.Creator<LogImp>() {
            public LogImp createFromParcel(Parcel source) {
                return new LogImp(source);
            }

            public LogImp[] newArray(int size) {
                return new LogImp[size];
            }
        };

        private LogImp(Parcel in) {
            this.article_id = in.readInt();
            this.log_date = in.readString();
            this.os = in.readInt();
            this.view_no = in.readInt();
        }

        /**
         * Callers create an empty record and fill it through the setters before adding it to a log
         * list.
         */
        public LogImp() {
        }
    }

    /**
     * Click record; it differs from LogImp only by the type string, which is parceled between
     * log_date and os.
     */
    public static class LogClick implements Parcelable {
        private int article_id;
        private String log_date;
        private String type;
        private int os;
        private int view_no;

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getLog_date() {
            return log_date;
        }

        public void setLog_date(String log_date) {
            this.log_date = log_date;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getOs() {
            return os;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public int getView_no() {
            return view_no;
        }

        public void setView_no(int view_no) {
            this.view_no = view_no;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must stay identical to the reads in LogClick(Parcel), including the
            // position of type.
            dest.writeInt(this.article_id);
            dest.writeString(this.log_date);
            dest.writeString(this.type);
            dest.writeInt(this.os);
            dest.writeInt(this.view_no);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<LogClick> CREATOR = new Parcelable.Creator<LogClick>() {
            public LogClick createFromParcel(Parcel source) {
                return new LogClick(source);
            }

            public LogClick[] newArray(int size) {
                return new LogClick[size];
            }
        };

        private LogClick(Parcel in) {
            this.article_id = in.readInt();
            this.log_date = in.readString();
            this.type = in.readString();
            this.os = in.readInt();
            this.view_no = in.readInt();
        }

        public LogClick() {
        }
    }

    /**
     * Category impression record with three fields; it has no view number.
     */
    public static class LogCategoryImp implements Parcelable {
        private int category_id;
        private String log_date;
        private int os;

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getLog_date() {
            return log_date;
        }

        public void setLog_date(String log_date) {
            this.log_date = log_date;
        }

        public int getOs() {
            return os;
        }

        public void setOs(int os) {
            this.os = os;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same ordering rule as the other records: category_id, log_date, os, matched by
            // LogCategoryImp(Parcel).
            dest.writeInt(this.category_id);
            dest.writeString(this.log_date);
            dest.writeInt(this.os);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<LogCategoryImp> CREATOR = new Parcelable.Creator<LogCategoryImp>() {
            public LogCategoryImp createFromParcel(Parcel source) {
                return new LogCategoryImp(source);
            }

            public LogCategoryImp[] newArray(int size) {
                return new LogCategoryImp[size];
            }
        };

        private LogCategoryImp(Parcel in) {
            this.category_id = in.readInt();
            this.log_date = in.readString();
            this.os = in.readInt();
        }

        public LogCategoryImp() {
        }
    }

    /**
     * アクセスするエンドポイント等管理
     */
    private static class RequestPath {
        /**
         * Paths handed to OkClient with the endpoint; the api3 search paths end with a slash,
         * while the push and api paths do not.
         */
        private static final String GET_AREA_DETAIL_BY_PREF_CODE = "/api3/search_by_pref/";
        private static final String GET_AREA_DETAIL_BY_WORD = "/api3/search_by_word/";
        private static final String GET_AREA_DETAIL_BY_WIDEAREA_CODE = "/api3/search_by_wide_area/";
        private static final String GPS_SEARCH_API = "/api3/search_by_llcs/";
        private static final String REGISTER_ALARM = "/push/register_alarm";
        private static final String UNREGISTER_ALARM = "/push/unregister_alarm";
        private static final String REGISTER_USER = "/push/register";
        private static final String AWS_KEYS_INFO = "/api/get_keys";
        private static final String POST_IMAGE_URL = "/api/post_image_url";
        private static final String GET_FASHION_CHANNEL_LIST = "/api/article";
        private static final String POST_FASHION_CHANNEL_LOG_IMP = "/api/imp";
        private static final String POST_FASHION_CHANNEL_LOG_CLICK = "/api/click";
        private static final String POST_FASHION_CHANNEL_LOG_CATEGORY_IMP = "/api/categoryimp";
    }

    /**
     * APIタイプ
     */
    public static class ApiType {
        /**
         * Integer ids that getApiName turns into labels; the numbering skips 6, 7 and 15.
         */
        public static final int API_TYPE_NONE = -1;
        public static final int WEATHERDATA_API = 1;
        public static final int INFO_API = 2;
        public static final int VERSION_API = 3;
        public static final int TESTUSER_REGISTER_API = 4;
        public static final int USER_REGISTER_API = 5;
        public static final int POST_IMAGE_URL_API = 8;
        public static final int RECOMMENDATIONS_API = 9;
        public static final int AWS_KEYS_INFO_API = 10;
        public static final int UPDATES_API = 11;
        public static final int COORDINATES_API = 12;
        public static final int EXTRA_RECOMMEND_API = 13;
        public static final int POPUPS_API = 14;
        public static final int TIMELINE_API = 16;
        public static final int PAST_FASHION_API = 17;
        public static final int REGIONAL_NOTICES_API = 18;
        public static final int FASHION_CHANNEL_TOP = 19;
        public static final int POPUP_ADS_API = 20;
    }

    /**
     * Returns a display label for an API type. COORDINATES_API and TIMELINE_API share one label,
     * and FASHION_CHANNEL_TOP, API_TYPE_NONE and any unlisted value fall through to the default
     * "未設定".
     */
    public static String getApiName(int apiType) {
        switch (apiType) {
            case ApiType.COORDINATES_API:
            case ApiType.TIMELINE_API:
                return "コーディネート一覧";
            case ApiType.WEATHERDATA_API:
                return "天気情報";
            case ApiType.INFO_API:
                return "お知らせ";
            case ApiType.VERSION_API:
                return "バージョン";
            case ApiType.AWS_KEYS_INFO_API:
                return "AWSキー情報払い出し";
            case ApiType.TESTUSER_REGISTER_API:
                return "テストユーザー登録";
            case ApiType.USER_REGISTER_API:
                return "ユーザー登録";
            case ApiType.POST_IMAGE_URL_API:
                return "画像POSTURL";
            case ApiType.RECOMMENDATIONS_API:
                return "おすすめ一覧";
            case ApiType.PAST_FASHION_API:
                return "セレクトコーデ";
            case ApiType.EXTRA_RECOMMEND_API:
                return "コーデプレゼント一覧";
            case ApiType.POPUPS_API:
                return "ポップアップ一覧";
            case ApiType.POPUP_ADS_API:
                return "ポップアップ広告";
            case ApiType.REGIONAL_NOTICES_API:
                return "地域別お知らせ一覧";
            case ApiType.UPDATES_API:
                return "更新日付";
            default:
                return "未設定";
        }
    }
}
