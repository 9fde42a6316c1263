/*
 * Caches per-month fortune data in the DivinationContentsEntity table under that entity's lock.
 * insert unpacks the JSON payload into one row per day and constellation, replacing the month's
 * previous rows in one transaction. Reads look up a single row either by a time (today or today
 * plus 24 hours) or by month and day, and turn the stored JSON string back into a DTO with Gson.
 * deleteExceptingDesignatedMonth drops every month not listed, and hasDivinationData reports
 * whether any row exists for a month.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Arrays;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.DivinationDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.DivinationContentsEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseDivinationDataDivinationConstellationDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public class DivinationDao {

    private Context context;

    public DivinationDao(Context context) {
        this.context = context;
    }

    public void insert(DivinationDto divinationDto) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        DivinationContentsEntity e = DivinationContentsEntity.getInstance();
        synchronized (e.getSync()) {
            try {
                db.beginTransaction();
                // 古いデータを削除する
                db.execSQL(e.getSQLDeleteByMonth(divinationDto.month));
                JSONObject rootObj;
                try {
                    rootObj = new JSONObject(divinationDto.json);
                    JSONObject dataObj = rootObj.getJSONObject("data");
                    // Expected shape: data.divinations is an array of objects each holding an int
                    // "day" and a "constellations" array, and each constellation object becomes
                    // one row.
                    JSONArray divinationsAry = dataObj.getJSONArray("divinations");
                    for (int i = 0; i < divinationsAry.length(); i++) {
                        JSONObject divineObj = divinationsAry.getJSONObject(i);
                        JSONArray constellationsAry = divineObj.getJSONArray("constellations");
                        for (int j = 0; j < constellationsAry.length(); j++) {
                            JSONObject constellationObj = constellationsAry.getJSONObject(j);
                            ContentValues values = e.getContentValues(divinationDto, divineObj.getInt("day"), constellationObj);
                            // CONFLICT_REPLACE makes a row with an existing key overwrite the old
                            // one instead of failing.
                            db.insertWithOnConflict(
                                    e.getName(),
                                    null,
                                    values,
                                    SQLiteDatabase.CONFLICT_REPLACE
                            );
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Returning here skips setTransactionSuccessful, so the finally block rolls
                    // back the month delete and the rows inserted so far, leaving the earlier data
                    // in place.
                    return;
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException exCatch) {
                exCatch.printStackTrace();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 指定した星座の今日の占いデータを取得する。
     */
    public ApiResponseDivinationDataDivinationConstellationDto extractToday(String constellationKey) {
        long dateTime = PreferenceUtils.getServerTime(context);
        return extract(dateTime, constellationKey);
    }

    /**
     * 指定した星座の明日の占いデータを取得する。
     */
    public ApiResponseDivinationDataDivinationConstellationDto extractTomorrow(String constellationKey) {
        // 24 * 60 * 60 * 1000 = 86,400,000, which fits in int before widening to long; tomorrow is
        // taken as exactly 24 hours after the server time.
        long dayInMilli = 24 * 60 * 60 * 1000;
        long dateTimeInMilli = PreferenceUtils.getServerTime(context) + dayInMilli;
        return extract(dateTimeInMilli, constellationKey);
    }

    private ApiResponseDivinationDataDivinationConstellationDto extract(long dateTime, String constellationKey) {
        Cursor cursor = null;
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        ApiResponseDivinationDataDivinationConstellationDto dto = null;
        DivinationContentsEntity e = DivinationContentsEntity.getInstance();
        synchronized (e.getSync()) {
            try {
                String sql = e.getSQLSelectByTimeAndKey(dateTime, constellationKey);
                cursor = db.rawQuery(sql, null);
                // Gson returns null for a null JSON string, so a missing row yields a null DTO;
                // only SQLiteException is caught, so a Gson parse error reaches the caller.
                String json = e.convert(cursor);
                Gson gson = new Gson();
                dto = gson.fromJson(json, ApiResponseDivinationDataDivinationConstellationDto.class);
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return dto;
    }

    public ApiResponseDivinationDataDivinationConstellationDto extract(Integer month, Integer day, String constellationKey) {
        Cursor cursor = null;
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        ApiResponseDivinationDataDivinationConstellationDto dto = null;
        DivinationContentsEntity e = DivinationContentsEntity.getInstance();
        synchronized (e.getSync()) {
            try {
                // Month and day are passed as strings; a null Integer becomes the text "null"
                // through String.valueOf.
                String sql = e.getSQLSelectByDateAndKey(String.valueOf(month), String.valueOf(day), constellationKey);
                cursor = db.rawQuery(sql, null);
                String json = e.convert(cursor);
                Gson gson = new Gson();
                dto = gson.fromJson(json, ApiResponseDivinationDataDivinationConstellationDto.class);
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return dto;
    }

    public void deleteExceptingDesignatedMonth(Integer[] monthArray) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        DivinationContentsEntity e = DivinationContentsEntity.getInstance();
        // contains(i) autoboxes i and compares by equals. For example, {3, 4} deletes months 1, 2
        // and 5 to 12, ten delete statements in one transaction, so either all of them commit or
        // none do.
        List<Integer> monthArrayObj = Arrays.asList(monthArray);
        synchronized (e.getSync()) {
            try {
                db.beginTransaction();
                for (int i = 1; i <= 12; i++) {
                    if (!monthArrayObj.contains(i)) {
                        String sql = e.getSQLDeleteByMonth(i);
                        // 古いデータを削除する
                        db.execSQL(sql);
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException exCatch) {
                exCatch.printStackTrace();
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    public boolean hasDivinationData(int month) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        DivinationContentsEntity e = DivinationContentsEntity.getInstance();
        boolean hasData = false;
        synchronized (e.getSync()) {
            Cursor cursor = null;
            try {
                // The count query's first column is read; no row, a zero count or an
                // SQLiteException all give false.
                cursor = db.rawQuery(e.getSQLCountByMonth(month), null);
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        hasData = true;
                    }
                }
            } catch (SQLiteException exCatch) {
                exCatch.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return hasData;
    }

}
