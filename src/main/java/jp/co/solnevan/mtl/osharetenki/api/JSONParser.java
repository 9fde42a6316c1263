/*
 * Turns API JSON text into the app's data objects: a notice into InfoData and a forecast into
 * WeatherData. A forecast whose area code passes CommonUtilities.isJapan is read field by field
 * with org.json. Any other area code is re-read with Gson into world-weather DTOs. For those,
 * calcTodayAndTomorrowDate shifts the stored server time by the area's GMT offset and summer-time
 * rule, and each daily item is then sent to the today, tonight, tomorrow or weekly fields by
 * comparing dates. Every date calculation reuses the static GMT Calendar and formatters declared
 * near the end, so each call overwrites their state. Parse failures are reported to callers as a
 * null result rather than an exception.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.data.InfoData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDataWeatherAreaDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDataWeatherItemDayAndNightDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDataWeatherItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseWorldWeatherDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.dm.extension.utils.DeployUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Every member is static, so callers use the parser without creating an instance.
 */
public class JSONParser {
    /**
     * Log tag passed to every DeployUtils log call in this class.
     */
    public static final String TAG = "JSONParser";
    
    private static final boolean PRINT_ALL_JSON = false;
    /**
     * お知らせAPIのJSONをInfoDataにセットして返す
     * 
     * @param strJson APIのJSON
     * @return InfoData お知らせ情報
     */
    public static InfoData getInfoFromAPI(String strJson) {
        InfoData data = new InfoData();
        String jsonResult = strJson;
        JSONObject jsonObj;
        try {
            // The item is reached through data.item. A missing level or a missing or mistyped
            // field throws JSONException, which the catch below turns into null.
            jsonObj = new JSONObject(jsonResult);
            jsonObj = jsonObj.getJSONObject("data");
            jsonObj = jsonObj.getJSONObject("item");
            data.type = jsonObj.getInt("type");
            data.title = jsonObj.getString("title");
            data.body = jsonObj.getString("body");
            data.date = jsonObj.getString("date");
            // All four fields are read before this check, so a type -1 item still needs them
            // present; either way the caller gets null.
            if(data.type == -1) {
                // 見せるものがないタイプ
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * weatherAPIのJSONをGSONで取得しWeatherDataとして返す
     * 
     * @param strJson APIのJSON
     * @return WeatherData 天気情報
     */
    public static WeatherData getWeatherDataFromAPI(Context context, String strJson) {
        ApiResponseTenkiDto apiResponseTenkiDto;
        try {
            Gson gson = new Gson();
            // This first Gson pass is used only to validate the area code and choose the domestic
            // or world path; the domestic fields are read again below with org.json.
            apiResponseTenkiDto = gson.fromJson(strJson, ApiResponseTenkiDto.class);
            // A missing object anywhere along data.weather.area.code, or an empty code, ends
            // parsing with null before any WeatherData is built.
            if (apiResponseTenkiDto == null 
                    || apiResponseTenkiDto.data == null
                    || apiResponseTenkiDto.data.weather == null 
                    || apiResponseTenkiDto.data.weather.area == null 
                    || apiResponseTenkiDto.data.weather.area.code == null 
                    || apiResponseTenkiDto.data.weather.area.code.length() <= 0) {
                return null;
            } else if (!CommonUtilities.isJapan(apiResponseTenkiDto.data.weather.area.code)) {
                // The same raw string is parsed again against the world-weather DTO layout, and
                // that method's result is returned as is.
                return getWorldWeatherDataFromAPI(context, strJson);
            }
        } catch(Exception e) {
            // Catches Gson syntax errors as well as anything thrown while checking the area code.
            return null;
        }
        
        WeatherData data = new WeatherData();
        // The area code comes from the Gson DTO that was already validated above, not from the
        // org.json tree.
        data.setCode(apiResponseTenkiDto.data.weather.area.code);
        
        String jsonResult = strJson;
        JSONObject jsonObj;
        try {
            // From here org.json getters throw JSONException on any missing required key, and the
            // handlers at the end log the input and return null.
            jsonObj = new JSONObject(jsonResult);
            // リクエスト結果が正しくない場合、nullを返す。
            jsonObj = jsonObj.getJSONObject("data");
            jsonObj = jsonObj.getJSONObject("weather");
            jsonObj = jsonObj.getJSONObject("area");
            data.announced_date = jsonObj.getString("announced_date");
            // jsonObj was walked down to area, so the tree is rebuilt from the root before
            // descending into the item objects.
            jsonObj = new JSONObject(jsonResult);
            jsonObj = jsonObj.getJSONObject("data");
            data.area_name = apiResponseTenkiDto.data.weather.area.name;
            // 今日
            jsonObj = jsonObj.getJSONObject("weather");
            jsonObj = jsonObj.getJSONObject("item");
            // day, night and tomorrow must all be objects; if any is absent the whole forecast is
            // rejected.
            JSONObject jsonToday = jsonObj.getJSONObject("day");
            JSONObject jsonTonight = jsonObj.getJSONObject("night");
            JSONObject jsonTomorrow = jsonObj.getJSONObject("tomorrow");
            
            // base_date is taken from today's date and serves as the reference for sorting the
            // hourly items below.
            data.base_date = !jsonToday.getString("date").equals("date") ? jsonToday.getString("date")
                    : null;
            // date and dayofweek are read with getString, so a missing key aborts the parse, while
            // a value whose text is "null" is stored as null and caught by the final checks.
            data.today_date = !jsonToday.getString("date").equals("null") ? jsonToday
                    .getString("date") : null;
            data.today_day_of_week = !jsonToday.getString("dayofweek").equals("null") ? jsonToday
                    .getString("dayofweek") : null;
            data.today_weather_code = !jsonToday.isNull("weather_code") ? jsonToday
                    .getString("weather_code") : null;
            data.today_weather_name = !jsonToday.isNull("weather_name") ? jsonToday
                    .getString("weather_name") : null;
            data.today_weather_code_raw = !jsonToday.isNull("weather_code_raw") ? jsonToday
                    .getString("weather_code_raw") : null;
            // The unit preference picks between the plain fields and the Fahrenheit fields with
            // the _f suffix. It is checked again for each block, so all temperatures in one result
            // share the setting read at that moment.
            if (CommonUtilities.isCelsius(context)) {
                data.today_high = !jsonToday.getString("high").equals("null") ? jsonToday
                        .getString("high") : null;
                data.today_low = !jsonToday.isNull("low") ? jsonToday.getString("low") : null;
            } else {
                data.today_high = !jsonToday.getString("high_f").equals("null") ? jsonToday
                        .getString("high_f") : null;
                data.today_low = !jsonToday.isNull("low_f") ? jsonToday.getString("low_f")
                        : null;
            }
            data.today_rainprob = !jsonToday.isNull("rainprob") ? jsonToday.getString("rainprob")
                    : null;

            if (CommonUtilities.isCelsius(context)) {
                // Only today has synop values; tonight and tomorrow do not read them.
                data.today_synop_high = !jsonToday.isNull("synop_high") ? jsonToday
                        .getString("synop_high") : null;
                data.today_synop_low = !jsonToday.isNull("synop_low") ? jsonToday
                        .getString("synop_low") : null;
            } else {
                data.today_synop_high = !jsonToday.isNull("synop_high_f") ? jsonToday
                        .getString("synop_high_f") : null;
                data.today_synop_low = !jsonToday.isNull("synop_low_f") ? jsonToday
                        .getString("synop_low_f") : null;
            }

            // 値がない場合は既定値をセットする of today
            data.today_cloth = !jsonToday.isNull("cloth") ? jsonToday.getInt("cloth") : -1;
            // Like cloth above, a missing umbrella value becomes -1, while the three level fields
            // below fall back to 0. getInt throws on a non-numeric value, which fails the whole
            // parse.
            data.today_umbrella0_12 = !jsonToday.isNull("umbrella0_12") ? jsonToday
                    .getInt("umbrella0_12") : -1;
            data.today_umbrella12_18 = !jsonToday.isNull("umbrella12_18") ? jsonToday
                    .getInt("umbrella12_18") : -1;
            data.today_uv = !jsonToday.isNull("uv") ? jsonToday.getString("uv") : null;
            data.today_rough_skin_level = !jsonToday.isNull("rough_skin_level") ? jsonToday
                    .getInt("rough_skin_level") : 0;
            data.today_cold_level = !jsonToday.isNull("cold_level") ? jsonToday.getInt("cold_level")
                    : 0;
            data.today_pollen_level = !jsonToday.isNull("pollen_level") ? jsonToday
                    .getInt("pollen_level") : 0;
            data.today_comment = !jsonToday.isNull("comment") ? jsonToday.getString("comment")
                    : null;
            data.today_clothes_comment = !jsonToday.isNull("clothes_comment") ? jsonToday
                    .getString("clothes_comment") : null;
            // 今夜
            data.tonight_date = !jsonTonight.getString("date").equals("null") ? jsonTonight
                    .getString("date") : null;
            // Tonight mirrors today except that there are no synop fields and only one umbrella
            // value instead of two time ranges.
            data.tonight_day_of_week = !jsonTonight.getString("dayofweek").equals("null") ? jsonTonight
                    .getString("dayofweek") : null;
            data.tonight_weather_code = !jsonTonight.isNull("weather_code") ? jsonTonight
                    .getString("weather_code") : null;
            data.tonight_weather_name = !jsonTonight.isNull("weather_name") ? jsonTonight
                    .getString("weather_name") : null;
            data.tonight_weather_code_raw = !jsonTonight.isNull("weather_code_raw") ? jsonTonight
                    .getString("weather_code_raw") : null;
            if (CommonUtilities.isCelsius(context)) {
                data.tonight_high = !jsonTonight.isNull("high") ? jsonTonight.getString("high")
                        : null;
                data.tonight_low = !jsonTonight.isNull("low") ? jsonTonight.getString("low")
                        : null;
            } else {
                data.tonight_high = !jsonTonight.isNull("high_f") ? jsonTonight
                        .getString("high_f") : null;
                data.tonight_low = !jsonTonight.isNull("low_f") ? jsonTonight.getString("low_f")
                        : null;
            }
            data.tonight_rainprob = !jsonTonight.isNull("rainprob") ? jsonTonight
                    .getString("rainprob") : null;
            // 値がない場合は既定値をセットする Of Tonight
            data.tonight_cloth = !jsonTonight.isNull("cloth") ? jsonTonight.getInt("cloth") : -1;
            // Tonight's umbrella key is a single "umbrella", unlike today's two keys split at hour
            // 12.
            data.tonight_umbrella = !jsonTonight.isNull("umbrella") ? jsonTonight
                    .getInt("umbrella") : -1;
            data.tonight_uv = !jsonTonight.isNull("uv") ? jsonTonight.getString("uv") : null;
            data.tonight_rough_skin_level = !jsonTonight.isNull("rough_skin_level") ? jsonTonight
                    .getInt("rough_skin_level") : 0;
            data.tonight_cold_level = !jsonTonight.isNull("cold_level") ? jsonTonight
                    .getInt("cold_level") : 0;
            data.tonight_pollen_level = !jsonTonight.isNull("pollen_level") ? jsonTonight
                    .getInt("pollen_level") : 0;
            data.tonight_comment = !jsonTonight.isNull("comment") ? jsonTonight
                    .getString("comment") : null;
            data.tonight_clothes_comment = !jsonTonight.isNull("clothes_comment") ? jsonTonight
                    .getString("clothes_comment") : null;

            // 明日
            data.tomorrow_date = !jsonTomorrow.getString("date").equals("null") ? jsonTomorrow
                    .getString("date") : null;
            // Tomorrow follows the same layout as tonight, including the single umbrella key and
            // the defaults of -1 and 0.
            data.tomorrow_day_of_week = !jsonTomorrow.getString("dayofweek").equals("null") ? jsonTomorrow
                    .getString("dayofweek") : null;
            data.tomorrow_weather_code = !jsonTomorrow.isNull("weather_code") ? jsonTomorrow
                    .getString("weather_code") : null;
            data.tomorrow_weather_name = !jsonTomorrow.isNull("weather_name") ? jsonTomorrow
                    .getString("weather_name") : null;
            data.tomorrow_weather_code_raw = !jsonTomorrow.isNull("weather_code_raw") ? jsonTomorrow
                    .getString("weather_code_raw") : null;
            if (CommonUtilities.isCelsius(context)) {
                data.tomorrow_high = !jsonTomorrow.isNull("high") ? jsonTomorrow.getString("high")
                        : null;
                data.tomorrow_low = !jsonTomorrow.isNull("low") ? jsonTomorrow.getString("low")
                        : null;
            } else {
                data.tomorrow_high = !jsonTomorrow.isNull("high_f") ? jsonTomorrow
                        .getString("high_f") : null;
                data.tomorrow_low = !jsonTomorrow.isNull("low_f") ? jsonTomorrow
                        .getString("low_f") : null;
            }
            data.tomorrow_rainprob = !jsonTomorrow.isNull("rainprob") ? jsonTomorrow
                    .getString("rainprob") : null;
            // 値がない場合は既定値をセットする Of tomorrow
            data.tomorrow_cloth = !jsonTomorrow.isNull("cloth") ? jsonTomorrow.getInt("cloth")
                    : -1;
            // As for tonight, a missing umbrella becomes -1 and the levels below become 0.
            data.tomorrow_umbrella = !jsonTomorrow.isNull("umbrella") ? jsonTomorrow
                    .getInt("umbrella") : -1;
            data.tomorrow_uv = !jsonTomorrow.isNull("uv") ? jsonTomorrow.getString("uv") : null;
            data.tomorrow_rough_skin_level = !jsonTomorrow.isNull("rough_skin_level") ? jsonTomorrow
                    .getInt("rough_skin_level") : 0;
            data.tomorrow_cold_level = !jsonTomorrow.isNull("cold_level") ? jsonTomorrow
                    .getInt("cold_level") : 0;
            data.tomorrow_pollen_level = !jsonTomorrow.isNull("pollen_level") ? jsonTomorrow
                    .getInt("pollen_level") : 0;
            data.tomorrow_comment = !jsonTomorrow.isNull("comment") ? jsonTomorrow
                    .getString("comment") : null;
            data.tomorrow_clothes_comment = !jsonTomorrow.isNull("clothes_comment") ? jsonTomorrow
                    .getString("clothes_comment") : null;

            // 警報注意報部分
            if (!jsonToday.isNull("warn")) {
                // Warnings are read only for today and tonight. When the key is absent or null,
                // the field keeps whatever WeatherData starts with, and each array element is
                // copied as a string.
                JSONArray ja_Temp = jsonToday.getJSONArray("warn");
                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < ja_Temp.length(); i++) {
                    temp.add(ja_Temp.getString(i));
                }
                data.today_warn = temp;
            }
            // Same copy for tonight's warnings; tomorrow has no warning list.
            if (!jsonTonight.isNull("warn")) {
                JSONArray ja_Temp = jsonTonight.getJSONArray("warn");
                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < ja_Temp.length(); i++) {
                    temp.add(ja_Temp.getString(i));
                }
                data.tonight_warn = temp;
            }

            // 時間ごと
            JSONArray jsonHourlyItems;
            // Each hourly1 entry becomes a seven-string list in a fixed order: date, hour,
            // weather_code, weather_code_raw, temperature in the chosen unit, rain and dayofweek.
            // Readers of one_hour index by position, so this order must not change.
            jsonObj = new JSONObject(jsonResult);
            jsonObj = jsonObj.getJSONObject("data");
            JSONObject jsonHourly = jsonObj.getJSONObject("hourly1");
            jsonHourlyItems = jsonHourly.getJSONArray("item");
            // currentTomorrow records the first hourly date that differs from base_date.
            String currentTomorrow = null;
            String baseDateString = data.base_date;
            for (int i = 0, size = jsonHourlyItems.length(); i < size; i++) {
                JSONObject hourlyObj = jsonHourlyItems.getJSONObject(i);
                ArrayList<String> oneHour = new ArrayList<String>();
                // Entries without a date are skipped entirely and add nothing to one_hour.
                if (!hourlyObj.isNull("date")) {
                    String dateString = !hourlyObj.isNull("date") ? hourlyObj.getString("date")
                            : null;
                    if (baseDateString.equals(dateString)) {
                        // 今日
                    } else {
                        // For dates D (base), D+1 and D+2 in that order, D+1 is met first and
                        // becomes currentTomorrow; later dates never replace it.
                        if (currentTomorrow == null) {
                            currentTomorrow = dateString;
                        }
                    }
                    String hourString = !hourlyObj.isNull("hour") ? hourlyObj.getString("hour")
                            : null;
                    oneHour.add(dateString);
                    oneHour.add(hourString);
                    oneHour.add(!hourlyObj.isNull("weather_code") ? hourlyObj
                            .getString("weather_code") : null);
                    oneHour.add(!hourlyObj.isNull("weather_code_raw") ? hourlyObj
                            .getString("weather_code_raw") : null);
                    if (CommonUtilities.isCelsius(context)) {
                        oneHour.add(!hourlyObj.isNull("temperature") ? hourlyObj
                                .getString("temperature") : null);
                    } else {
                        oneHour.add(!hourlyObj.isNull("temperature_f") ? hourlyObj
                                .getString("temperature_f") : null);
                    }
                    oneHour.add(!hourlyObj.isNull("rain") ? hourlyObj.getString("rain") : null);
                    oneHour.add(!hourlyObj.isNull("dayofweek") ? hourlyObj.getString("dayofweek")
                            : null);
                    data.one_hour.add(oneHour);

                    // 天気DialogFragmentのための処理
                    if (baseDateString.compareTo(dateString) >= 0) {
                        data.humidity.put(dateString + "_" + hourString,
                                !hourlyObj.isNull("humidity") ? hourlyObj.getString("humidity")
                                        : null);
                        data.wind.put(dateString + "_" + hourString,
                                !hourlyObj.isNull("wind") ? hourlyObj.getString("wind") : null);
                        // humidity and wind are logged from the values stored above, so a missing
                        // key logs null.
                        DeployUtils.d(TAG, dateString + "_" + hourString + " humidity : " + data.humidity.get(dateString + "_" + hourString) + "wind : " + data.wind.get(dateString + "_" + hourString));
                    }
                    // The hour is matched as text, so "18" and "9" must appear exactly like that
                    // in the response. Today's 18 o'clock and tomorrow's 9 o'clock values are kept
                    // in their own fields. A null hour string throws here and ends in the general
                    // handler, which returns null.
                    if(baseDateString.equals(dateString)&&hourString.equals("18")) {
                        data.humidity_today_18 = hourlyObj.isNull("humidity") ? null : hourlyObj.getString("humidity");
                        data.wind_today_18 = hourlyObj.isNull("wind") ? null : hourlyObj.getString("wind");
                    }else if(currentTomorrow!=null&&currentTomorrow.equals(dateString)&&hourString.equals("9")) {
                        data.humidity_tomorrow_9 = hourlyObj.isNull("humidity") ? null : hourlyObj.getString("humidity");
                        data.wind_tomorrow_9 = hourlyObj.isNull("wind") ? null : hourlyObj.getString("wind");
                    }
                    
                }
            }
            // 一週間部分
            JSONArray jsonWeekItems;
            // Each week entry becomes a seven-string list: date, dayofweek, weather_code,
            // weather_code_raw, high, low and rainprob. Values read as "-9000" are stored as null,
            // the same as absent ones.
            jsonObj = new JSONObject(jsonResult);
            jsonObj = jsonObj.getJSONObject("data");
            JSONObject jsonWeek = jsonObj.getJSONObject("week");
            jsonWeekItems = jsonWeek.getJSONArray("item");
            for (int i = 0, size = jsonWeekItems.length(); i < size; i++) {
                JSONObject weeklyObj = jsonWeekItems.getJSONObject(i);
                ArrayList<String> weekly = new ArrayList<String>();
                
                weekly.add(!weeklyObj.isNull("date") ? weeklyObj.getString("date") : null);
                weekly.add(!weeklyObj.isNull("dayofweek") ? weeklyObj.getString("dayofweek") : null);
                weekly.add(!weeklyObj.isNull("weather_code") ? weeklyObj.getString("weather_code")
                        : null);
                weekly.add(!weeklyObj.isNull("weather_code_raw") ? weeklyObj
                        .getString("weather_code_raw") : null);
                if (CommonUtilities.isCelsius(context)) {
                    // isNull is evaluated first, so getString is only reached when the key holds a
                    // value; the text "-9000" is then filtered out.
                    weekly.add(!weeklyObj.isNull("high") && !weeklyObj.getString("high").equals("-9000") ? weeklyObj
                            .getString("high") : null);
                    weekly.add(!weeklyObj.isNull("low") && !weeklyObj.getString("low").equals("-9000") ? weeklyObj
                            .getString("low") : null);
                } else {
                    weekly.add(!weeklyObj.isNull("high_f") && !weeklyObj.getString("high_f").equals("-9000") ? weeklyObj
                            .getString("high_f") : null);
                    weekly.add(!weeklyObj.isNull("low_f") && !weeklyObj.getString("low_f").equals("-9000") ? weeklyObj
                            .getString("low_f") : null);
                }
                weekly.add(!weeklyObj.isNull("rainprob") && !weeklyObj.getString("rainprob").equals("-9000") ? weeklyObj
                        .getString("rainprob") : null);
                data.weekly.add(weekly);
            }

            // 必須の日付・曜日が欠けている場合はエラーとする
            if (data.today_date == null || data.today_date.length() < 8) {
                // These checks run after everything else is parsed, so a bad date discards the
                // whole result. A date shorter than 8 characters is rejected in the same way as
                // null, and each throw goes to the JSONException handler below.
                throw new JSONException("today_date null");
            }
            if (data.today_day_of_week == null) {
                throw new JSONException("today_day_of_week null");
            }
            if (data.tonight_date == null || data.tonight_date.length() < 8) {
                throw new JSONException("tonight_date null");
            }
            if (data.tonight_day_of_week == null) {
                throw new JSONException("tonight_day_of_week null");
            }
            if (data.tomorrow_date == null || data.tomorrow_date.length() < 8) {
                throw new JSONException("tomorrow_date null");
            }
            if (data.tomorrow_day_of_week == null) {
                throw new JSONException("tomorrow_day_of_week null");
            }
        } catch (JSONException e) {
            // The full input JSON is logged next to the error so the failing response can be
            // inspected.
            DeployUtils.e(TAG, "【getWearherData】json parse error : " + e.toString());
            DeployUtils.e(TAG, "Error" + jsonResult);
            return null;
        } catch (Exception e) {
            // Any other runtime exception from the steps above is handled the same way: it is
            // logged and null is returned.
            DeployUtils.e(TAG, "【getWearherData】exception : " + e.toString());
            DeployUtils.e(TAG, "Error" + jsonResult);
            return null;
        }
        
        return data;
    }

    /**
     * 国内情報の今日と明日を取得する
     * @param context
     * @return
     */
    public static TodayAndTomorrow getJapanTodayAndTomorrow(Context context) {
        ApiResponseWorldWeatherDataWeatherAreaDto area = new ApiResponseWorldWeatherDataWeatherAreaDto();
        // The domestic area is given a fixed offset of "9.0" hours and no summer-time fields, so
        // only the GMT shift is applied.
        area.gmt = "9.0";
        return getWorldTodayAndTomorrow(context, area);
    }

    /**
     * 国外情報の今日と明日を取得する。APIのJSONにあるエリア情報から計算する
     * @param context
     * @param strJson 国外情報のAPI JSON
     * @return 
     */
    public static TodayAndTomorrow getWorldTodayAndTomorrow(Context context, String strJson) {
        // A null context or JSON returns null without parsing.
        if(context == null || strJson == null) {
            return null;
        }
        ApiResponseWorldWeatherDataWeatherAreaDto area;
        try {
            // If data, weather or area is missing, the field chain throws; that is caught and
            // reported as null.
            area = new Gson().fromJson(strJson, ApiResponseWorldWeatherDto.class).data.weather.area;
        } catch(Exception e) {
            return null;
        }
        return getWorldTodayAndTomorrow(context, area);
    }
    
    /**
     * 国外情報の今日と明日を取得する
     * @param context
     * @param area 国外情報（ワールドウェザー）のエリア情報
     * @return
     */
    public static TodayAndTomorrow getWorldTodayAndTomorrow(Context context, ApiResponseWorldWeatherDataWeatherAreaDto area) {
        // Delegates to the shared date calculation, which also accepts a null area and returns
        // null for it.
        return calcTodayAndTomorrowDate(context, area);
    }
    
    /**
     * serverTimeからGMTと【サマータイムを考慮】した今日と明日を取得する
     * @param context
     * @param area ワールドウェザーのarea
     * @return 今日・明日が入ったTodayAndTomorrowオブジェクト
     */
    private static TodayAndTomorrow calcTodayAndTomorrowDate(Context context,
            ApiResponseWorldWeatherDataWeatherAreaDto area) {
        // Without a context the server time cannot be read; without an area there is no offset to
        // apply.
        if (context == null || area == null) {
            return null;
        }
        // The calendar is the shared static instance. setTimeInMillis resets it to the stored
        // server time, so state left by an earlier call does not carry over.
        Calendar cal = mCalendarGMT;
        long serverTime = PreferenceUtils.getServerTime(context);
        cal.setTimeInMillis(serverTime);

        // グリニッジ時間からの差分がある場合
        if (area.gmt != null && area.gmt.length() > 0) {
            // The offset is in hours and may be fractional. "9.0" adds 540 minutes, "5.5" adds 330
            // and "-3.5" subtracts 210. Non-numeric text throws NumberFormatException, which this
            // method does not catch. After the shift, the calendar's GMT fields read as the area's
            // local wall-clock time.
            float gmtFloat = Float.valueOf(area.gmt);
            // 差分を分単位で加算する
            if (gmtFloat != 0) {
                cal.add(Calendar.MINUTE, (int) (gmtFloat * 60f));
            }
        }

        // サマータイムを考慮
        mDateFormatGMTyMd.setTimeZone(TimeZone.getTimeZone("GMT"));
        // All three formatters are pinned to GMT before use so they print the shifted fields as
        // they are. In the device zone, the local time would be shifted a second time.
        mDateFormatGMTHHmm.setTimeZone(TimeZone.getTimeZone("GMT"));
        mDateFormatGMTyMdHms.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Summer time applies only when both the start and end strings have exactly 14 characters,
        // the length of the yyyyMMddHHmmss format, and an offset is given. The times are compared
        // as text in that same format.
        if(area.summer_time_start != null && area.summer_time_start.length() == LENGTH_SUMMER_TIME_START_END
                && area.summer_time_end != null && area.summer_time_end.length() == LENGTH_SUMMER_TIME_START_END
                && area.summer_time != null && area.summer_time.length() > 0) {
            // サマータイムが有効な期間
            if(mDateFormatGMTyMdHms.format(cal.getTime()).compareTo(area.summer_time_start) >= 0) {
                // Only the start is tested before shifting, and the end after. With a standard
                // time of 12:00, a start earlier than that and an end at 12:30, an offset of "1.0"
                // gives 13:00. Since that is at or past the end, the 60 minutes are taken back
                // off.
                float summerTime = Float.valueOf(area.summer_time);
                if(summerTime != 0) {
                    int minute = (int) (summerTime * 60f);
                    cal.add(Calendar.MINUTE, minute);
    
                    // サマータイム終了時間以降のチェック
                    if (mDateFormatGMTyMdHms.format(cal.getTime()).compareTo(
                            area.summer_time_end) >= 0) {
                        cal.add(Calendar.MINUTE, -minute);
                    }
                }
            }
        }

        // 今日と明日をセット
        TodayAndTomorrow tat = new TodayAndTomorrow();
        
        // This value is the shifted local time expressed as if it were GMT, not a true UTC
        // instant, so it must be read with GMT-based formatting.
        tat.currentTimeMillis = cal.getTimeInMillis();
        tat.today = mDateFormatGMTyMd.format(cal.getTime());
        // Because the calendar is in GMT and already shifted, this is the area's local hour, 0 to
        // 23.
        tat.hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        tat.nowHHmm = mDateFormatGMTHHmm.format(cal.getTime());

        // 翌日の日付を設定
        cal.add(Calendar.DATE, 1);
        // The shared calendar is moved forward one day only after every today field has been read
        // from it; the same zone-pinned format then gives tomorrow.
        tat.tomorrow = mDateFormatGMTyMd.format(cal.getTime());
        return tat;
    }
    
    /**
     * 国外情報APIからのJSONをGSON取得しWeatherDataに変換して返す
     * @param context
     * @param strJson
     * @return
     */
    private static WeatherData getWorldWeatherDataFromAPI(Context context, String strJson) {
        // World responses carry daily items only; each item's date decides which WeatherData
        // fields it fills.
        WeatherData weatherData = new WeatherData();
        try {
            ApiResponseWorldWeatherDto apiRes = new Gson().fromJson(strJson, ApiResponseWorldWeatherDto.class);
            // A missing data, weather or area object throws here, and the catch at the end returns
            // null.
            ApiResponseWorldWeatherDataWeatherAreaDto area = apiRes.data.weather.area;
            // エリアのGMTから求めた今日・明日を元に各データを振り分ける
            
            weatherData.setCode(area.code);
            weatherData.area_name = area.name;
            weatherData.update = apiRes.data.weather.updated;
            weatherData.announced_date = area.announced_date;
            // Today and tomorrow come from the area's own offset and summer time, so the split
            // follows the area's calendar rather than the device's.
            TodayAndTomorrow tat = calcTodayAndTomorrowDate(context, area);
            // Both dates must be non-empty because every item below is compared against them.
            if(tat == null || tat.today == null || tat.today.length() <= 0 || tat.tomorrow == null || tat.tomorrow.length() <= 0) {
                return null;
            }
            weatherData.base_date = tat.today;
            // Items are routed by text comparison of dates. Earlier than today: dropped. Equal to
            // today: fills both today and tonight. Equal to tomorrow: fills tomorrow. Anything
            // later: appended to weekly in array order. A null item date throws and makes the
            // whole result null.
            for(ApiResponseWorldWeatherDataWeatherItemDto item : apiRes.data.weather.item) {
                if (weatherData.base_date.compareTo(item.day_and_night.date) > 0) {
                    //過去データなので使わない
                } else if(weatherData.base_date.equals(item.day_and_night.date)) {
                    setWorldWeatherDataDay(context, weatherData, item.day_and_night);
                    setWorldWeatherDataNight(context, weatherData, item.day_and_night);
                } else if(tat.tomorrow.equals(item.day_and_night.date)) {
                    setWorldWeatherDataTomorrow(context, weatherData, item.day_and_night);
                } else {
                    setWorldWeatherDataWeek(context, weatherData, item.day_and_night);
                }
            }
        } catch(Exception e) {
            // Any failure inside the item setters, such as a bad precipitation value, also ends
            // here with null.
            return null;
        }
        
        
        return weatherData;
    }

    /**
     * Parses the value as a float, limits values of 1000 or more to 999 and truncates to an
     * integer string. "45.7" gives "45" and "1200" gives "999". Null or non-numeric text throws,
     * and the world parser's catch turns that into a null result.
     */
    private static String calcPrecipitation(String precipitation) {
        float pp = Float.valueOf(precipitation);
        if(pp < 1000) {
        } else {
            pp = 999;
        }
        return String.valueOf((int)pp);
    }
    
    /**
     * ワールドウェザー静的Apiのday(今日)のデータをWeatherDataに設定する
     * @param context
     * @param weatherData
     * @param dto
     */
    private static void setWorldWeatherDataDay(Context context,
            WeatherData weatherData,
            ApiResponseWorldWeatherDataWeatherItemDayAndNightDto dto) {
        // Fills the today fields from the day half. Fields the world data lacks are set to fixed
        // values: null for the raw code, uv, warnings and comment, and 0 for the three levels.
        ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto day = dto.day;
        weatherData.today_date = dto.date;
        weatherData.today_day_of_week = dto.dayofweek == null ? null : dto.dayofweek.toString();
        weatherData.today_weather_code = day.weather_code;
        weatherData.today_weather_name = day.weather_name;
        weatherData.today_weather_code_raw = null;
        if (CommonUtilities.isCelsius(context)) {
            weatherData.today_high = day.high == null ? null : day.high.toString();
            weatherData.today_low = day.low == null ? null : day.low.toString();
        } else {
            weatherData.today_high = day.high_f == null ? null : day.high_f.toString();
            weatherData.today_low = day.low_f == null ? null : day.low_f.toString();
        }
        // Today's rain probability is derived from the precipitation value through
        // calcPrecipitation.
        weatherData.today_rainprob = calcPrecipitation(day.precipitation);
        if (CommonUtilities.isCelsius(context)) {
            weatherData.today_synop_high = day.synop_high == null ? null : day.synop_high.toString();
            weatherData.today_synop_low = day.synop_low == null ? null : day.synop_low.toString();
        } else {
            weatherData.today_synop_high = day.synop_high_f == null ? null : day.synop_high_f.toString();
            weatherData.today_synop_low = day.synop_low_f == null ? null : day.synop_low_f.toString();
        }
        weatherData.today_cloth = day.cloth == null ? -1 : day.cloth;
        // umbrella6_12 is stored in the 0_12 slot. A missing umbrella value becomes 0 here, where
        // the domestic path uses -1.
        weatherData.today_umbrella0_12 = day.umbrella6_12 == null ? 0 : day.umbrella6_12;// 分かれてきたデータ
        weatherData.today_umbrella12_18 = day.umbrella12_18 == null ? 0 : day.umbrella12_18;// 分かれてきたデータ
        weatherData.today_uv = null;
        weatherData.today_rough_skin_level = 0;
        weatherData.today_cold_level = 0;
        weatherData.today_pollen_level = 0;
        weatherData.today_warn = null;
        weatherData.today_comment = null;
        weatherData.today_clothes_comment = day.clothes_comment;
        // 天気DialogFragmentのための処理
        for(int i = 0; i < 24; i++) {
            String key = weatherData.today_date + "_" + String.valueOf(i);
            weatherData.humidity.put(key, day.humidity);
            weatherData.wind.put(key, day.wind_velocity);
        }
    }
    
    /**
     * ワールドウェザー静的Apiのnight(今夜)のデータをWeatherDataに設定する
     * @param context
     * @param weatherData
     * @param dto
     */
    private static void setWorldWeatherDataNight(Context context,
            WeatherData weatherData,
            ApiResponseWorldWeatherDataWeatherItemDayAndNightDto dto) {
        // Fills the tonight fields from the night half of the same item that set today, with the
        // same fixed values for fields the world data lacks.
        ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto night = dto.night;
        weatherData.tonight_date = dto.date;
        weatherData.tonight_day_of_week = dto.dayofweek == null ? null : dto.dayofweek.toString();
        weatherData.tonight_weather_code = night.weather_code;
        weatherData.tonight_weather_name = night.weather_name;
        weatherData.tonight_weather_code_raw = null;
        if (CommonUtilities.isCelsius(context)) {
            weatherData.tonight_high = night.high == null ? null : night.high.toString();
            weatherData.tonight_low = night.low == null ? null : night.low.toString();
        } else {
            weatherData.tonight_high = night.high_f == null ? null : night.high_f.toString();
            weatherData.tonight_low = night.low_f == null ? null : night.low_f.toString();
        }
        weatherData.tonight_rainprob = calcPrecipitation(night.precipitation);
        weatherData.tonight_cloth = night.cloth == null ? -1 : night.cloth;
        // umbrella18_24 becomes tonight's single umbrella value, with 0 when it is missing.
        weatherData.tonight_umbrella = night.umbrella18_24 == null ? 0 : night.umbrella18_24;// 分かれてきたデータ
        weatherData.tonight_uv = null;
        weatherData.tonight_rough_skin_level = 0;
        weatherData.tonight_cold_level = 0;
        weatherData.tonight_pollen_level = 0;
        weatherData.tonight_warn = null;
        weatherData.tonight_comment = null;
        weatherData.tonight_clothes_comment = night.clothes_comment;
        // Night humidity and wind stand in for the 18 o'clock values that the domestic path takes
        // from the hourly list.
        weatherData.humidity_today_18 = night.humidity;
        weatherData.wind_today_18 = night.wind_velocity;
    }
    
    /**
     * ワールドウェザー静的Apiのtomorrow(明日)のデータをWeatherDataに設定する
     * @param context
     * @param weatherData
     * @param dto
     */
    private static void setWorldWeatherDataTomorrow(Context context,
            WeatherData weatherData,
            ApiResponseWorldWeatherDataWeatherItemDayAndNightDto dto) {
        // Tomorrow uses only the day half of its item; its night half is not read.
        ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto day = dto.day;
        weatherData.tomorrow_date = dto.date;
        weatherData.tomorrow_day_of_week = dto.dayofweek == null ? null : dto.dayofweek.toString();
        weatherData.tomorrow_weather_code = day.weather_code;
        weatherData.tomorrow_weather_name = day.weather_name;
        weatherData.tomorrow_weather_code_raw = null;
        if (CommonUtilities.isCelsius(context)) {
            weatherData.tomorrow_high = day.high == null ? null : day.high.toString();
            weatherData.tomorrow_low = day.low == null ? null : day.low.toString();
        } else {
            weatherData.tomorrow_high = day.high_f == null ? null : day.high_f.toString();
            weatherData.tomorrow_low = day.low_f == null ? null : day.low_f.toString();
        }
        weatherData.tomorrow_rainprob = calcPrecipitation(day.precipitation);
        weatherData.tomorrow_cloth = day.cloth == null ? -1 : day.cloth;
        // umbrella6_12 becomes tomorrow's single umbrella value, with 0 when it is missing.
        weatherData.tomorrow_umbrella = day.umbrella6_12 == null ? 0 : day.umbrella6_12;// 分かれてきたデータ
        weatherData.tomorrow_uv = null;
        weatherData.tomorrow_rough_skin_level = 0;
        weatherData.tomorrow_cold_level = 0;
        weatherData.tomorrow_pollen_level = 0;
        weatherData.tomorrow_comment = null;
        weatherData.tomorrow_clothes_comment = day.clothes_comment;
        // 天気DialogFragmentのための処理
        weatherData.humidity_tomorrow_9 = day.humidity;
        weatherData.wind_tomorrow_9 = day.wind_velocity;
    }
    
    /**
     * ワールドウェザー静的Apiの明後日以降のデータ(dayしか使わない)をWeatherDataに設定する
     * @param context
     * @param weatherData
     * @param dto
     */
    private static void setWorldWeatherDataWeek(Context context,
            WeatherData weatherData,
            ApiResponseWorldWeatherDataWeatherItemDayAndNightDto dto) {
        // Builds a row in the same seven-slot layout as the domestic week rows. The raw-code slot
        // is always null and the code is mapped through convertWeekWeatherCode.
        ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto day = dto.day;
        ArrayList<String> oneDay = new ArrayList<String>();
        oneDay.add(dto.date == null ? null : dto.date);                 
        oneDay.add(dto.dayofweek == null ? null : dto.dayofweek.toString());         
        oneDay.add(convertWeekWeatherCode(day.weather_code));          
        oneDay.add(null);       
        if (CommonUtilities.isCelsius(context)) {
            // The Integer fields are unboxed for the -9000 test only after the null test, so a
            // missing value gives null rather than throwing.
            oneDay.add(day.high == null || day.high == -9000 ? null : day.high.toString()); 
            oneDay.add(day.low == null || day.low == -9000 ? null : day.low.toString());  
        } else {
            oneDay.add(day.high_f == null || day.high_f == -9000 ? null : day.high_f.toString());
            oneDay.add(day.low_f == null || day.low_f == -9000 ? null : day.low_f.toString());
        }
        // Rain probability is derived the same way as for today, so a null precipitation throws
        // and empties the whole result.
        oneDay.add(calcPrecipitation(day.precipitation));
        weatherData.weekly.add(oneDay);
    }
    
    /**
     * エリア取得APIからのJSONの必要なフィールドが存在するかどうかを返す。
     * @param json エリア取得APIのJSON
     * @param areaCode エリアコード
     * @return 必要フィールドがあればtrue、なければfalse
     */
    public static boolean isAreaListItemsExist(String json, String areaCode) {
        // World area codes read the mid_area array, while Japan codes or a null code read item.
        // Any parse error leaves jsonItems null, and both null and an empty array return false.
        JSONArray jsonItems = null;
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            if(areaCode != null && !CommonUtilities.isJapan(areaCode)) {
                jsonItems = data.getJSONArray("mid_area");
            } else {
                jsonItems = data.getJSONArray("item");
            }
        } catch (Exception e) {
        }
        if(jsonItems == null || jsonItems.length() == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Dates are yyyyMMdd and nowHHmm is HHmm, all in the area's local time. hourOfDay runs from 0
     * to 23, and currentTimeMillis is the shifted value described in calcTodayAndTomorrowDate.
     */
    public static class TodayAndTomorrow {
        public String nowHHmm;
        public int hourOfDay;
        public long currentTimeMillis;
        public String today;
        public String tomorrow;
    }
    
    /**
     * LENGTH_SUMMER_TIME_START_END:サマータイムの開始時間、終了時間の文字列の長さ<br>
     * mCalendarGMT:GMT時間のカレンダー<br>
     * mDateFormatGMTHHmm:GMT時間の秒無しの時間<br>
     * mDateFormatGMTyMd:GMT時間の日付<br>
     * mDateFormatGMTyMdHms:GMT時間の年月日時分秒<br>
     */
    private static final int LENGTH_SUMMER_TIME_START_END = 14;
    /**
     * One calendar is shared by every date calculation in this class, and each call overwrites it.
     */
    private static final Calendar mCalendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    /**
     * The formatters are built without a zone; calcTodayAndTomorrowDate sets each one to GMT
     * before use.
     */
    private static final SimpleDateFormat mDateFormatGMTHHmm = new SimpleDateFormat("HHmm");
    private static final SimpleDateFormat mDateFormatGMTyMd = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat mDateFormatGMTyMdHms = new SimpleDateFormat("yyyyMMddHHmmss");
    // 週間天気用の天気コード変換表
    public static final HashMap<String, String> MAP_WEEK_WEEK_WEATHER_CODE = new HashMap<String, String>() {
        // The maps are anonymous HashMap subclasses filled in an instance initializer; the field
        // is declared because HashMap is Serializable.
        private static final long serialVersionUID = 1L;
        
        {
            // This table is checked first. Several keys share a target, for example "114" and
            // "104" both give "104".
            put("100", "100");
            put("102", "101");
            put("113", "102");
            put("103", "103");
            put("114", "104");
            put("104", "104");
            put("200", "200");
            put("201", "201");
            put("213", "202");
            put("203", "203");
            put("214", "204");
            put("204", "204");
            put("300", "300");
            put("301", "301");
            put("302", "302");
            put("304", "303");
            put("314", "303");
            put("400", "340");
            put("401", "401");
            put("402", "402");
            put("403", "403");
            put("413", "409");
        }
    };
    /**
     * This table is consulted only when the first has no entry. Its keys "100", "200", "300" and
     * "400" also appear in the first table with the same values, so the first table always decides
     * those codes.
     */
    public static final HashMap<String, String> MAP_DAY_WEEK_WEATHER_CODE = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        
        {
            put("100", "100");
            put("152", "110");
            put("153", "113");
            put("154", "115");
            put("163", "112");
            put("164", "115");
            put("251", "210");
            put("200", "200");
            put("253", "213");
            put("254", "215");
            put("263", "212");
            put("264", "215");
            put("351", "311");
            put("352", "313");
            put("300", "300");
            put("354", "314");
            put("364", "303");
            put("451", "361");
            put("452", "371");
            put("453", "414");
            put("400", "340");
            put("463", "409");
        }
    };
    
    /**
     * "113" gives "102" from the first table and "152" gives "110" from the second. A code in
     * neither table is returned unchanged, and null returns null because both lookups miss.
     */
    private static String convertWeekWeatherCode(String weatherCode) {
        String type = MAP_WEEK_WEEK_WEATHER_CODE.get(weatherCode);
        if(type != null) {
            return type;
        }
        type = MAP_DAY_WEEK_WEATHER_CODE.get(weatherCode);
        if(type != null) {
            return type;
        }
        return weatherCode;
    }

}
