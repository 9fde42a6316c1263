/*
 * Keeps one past-fashion row per wearId, plus one item row for each element of that row's JSON
 * data.contents array. insert writes both tables in a single transaction under the past-fashion
 * entity's lock, replacing the main row and then swapping that wearId's items for freshly parsed
 * ones. extract(int) always returns an object, falling back to a blank one whose updated is 0, and
 * resetUpdateAtAll sets updated to 0 on every row. Range reads of the items go through the item
 * entity and its own lock.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.PastFashionDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.PastFashionEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.PastFashionItemEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePastFashionDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastFashionDao {
    public static final String TAG = "PastFashionDao";

    private Context context;

    public PastFashionDao(Context context) {
        this.context = context;
    }

    // Insert.
    public void insert(PastFashionDto pastFashionDto) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PastFashionEntity pastFashionEntity = PastFashionEntity.getInstance();
        PastFashionItemEntity pastFashionItemEntity = PastFashionItemEntity.getInstance();
        synchronized (pastFashionEntity.getSync()) {
            try {
                database.beginTransaction();
                // Saves server time in updated of db.
                pastFashionDto.updated = PreferenceUtils.getServerTime(context);
                ContentValues contentValues = pastFashionEntity.getContentValues(pastFashionDto);
                database.insertWithOnConflict(pastFashionEntity.getName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                // A JSONException is caught here and the transaction is not committed, so the
                // past fashion row and the old items stay as they were.
                try {
                    // getJSONObject and getJSONArray throw JSONException when data or contents is
                    // missing or has the wrong type, which jumps to the catch below before any
                    // item is touched.
                    JSONObject jsonObject = new JSONObject(pastFashionDto.json);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray contents = data.getJSONArray("contents");

                    // Delete items of past fashion.
                    database.execSQL(pastFashionItemEntity.getSQLDeleteByWearId(pastFashionDto.wearId));

                    // Insert.
                    for (int i = 0; i < contents.length(); i++) {
                        // The ContentValues from the main row is reused, so it is cleared first to
                        // drop the main table's columns.
                        contentValues.clear();
                        pastFashionItemEntity.putContentValues(contentValues, pastFashionDto);
                        // The three overloads add the parent's fields, the index i and the
                        // element's JSON text, so each item row records its position in contents.
                        pastFashionItemEntity.putContentValues(contentValues, new Integer(i));
                        pastFashionItemEntity.putContentValues(contentValues, contents.get(i).toString());
                        database.insertWithOnConflict(pastFashionItemEntity.getName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Marks both tables for commit together; an SQLiteException from the delete or any
                // insert skips this, and finally rolls back the main row and the items as one.
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // Transaction end.
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }
    // Extract.
    public PastFashionDto extract(int wearId) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PastFashionEntity pastFashionEntity = PastFashionEntity.getInstance();
        PastFashionDto pastFashionDto = null;
        synchronized (pastFashionEntity.getSync()) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(pastFashionEntity.getSQLSelectByKey(wearId), null);
                pastFashionDto = pastFashionEntity.convert(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // Reached when the query failed or convert gave nothing. Callers never get null:
        // extract(7) with no stored row returns wearId 7 with updated 0.
        if (pastFashionDto == null) {
            pastFashionDto = new PastFashionDto();
            pastFashionDto.wearId = wearId;
            pastFashionDto.updated = 0L;
        }
        return pastFashionDto;
    }
    // Extract ApiResponsePastFashionDataContentsDto.
    public ArrayList<ApiResponsePastFashionDataContentsDto> extract(int wearId, int begin, int end) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PastFashionItemEntity pastFashionItemEntity = PastFashionItemEntity.getInstance();
        synchronized (pastFashionItemEntity.getSync()) {
            Cursor cursor = null;
            try {
                // The entity writes wearId, begin and end into the SQL text, and the meaning of
                // the range is defined there.
                cursor = database.rawQuery(pastFashionItemEntity.getSQLSelectByRangeWearId(wearId, begin, end), null);
                return pastFashionItemEntity.convert(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                // Unlike extract(int), a SQL error here returns null rather than a default, so
                // callers must check.
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    // updated resets to 0 all wearId.
    public void resetUpdateAtAll() {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PastFashionEntity pastFashionEntity = PastFashionEntity.getInstance();
        synchronized (pastFashionEntity.getSync()) {
            try {
                ContentValues contentValues = new ContentValues();
                // The Long overload puts 0 into the values. With a null where clause, update
                // writes it to every row and leaves the item table and any column not put here
                // unchanged.
                pastFashionEntity.putContentValues(contentValues, new Long(0L));
                database.update(pastFashionEntity.getName(), contentValues, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

}
