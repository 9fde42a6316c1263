/*
 * Records and queries unlock rows through the database from DbOpenHelper, with each method holding
 * the lock object UnlockEntity supplies, so callers that share that lock touch the table one at a
 * time. UnlockEntity turns DTOs into ContentValues, builds the SELECT and COUNT text and converts
 * cursors back. The DAO only opens the database, runs the statement and closes the cursor.
 * Timestamps come from the server time read through PreferenceUtils, not the device clock. SQLite
 * errors are printed and swallowed, so queries then return null or zero instead of throwing.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.UnlockDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.UnlockEntity;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class UnlockDao {

    public final static String TAG = "UnlockDao";

    private Context context;

    public UnlockDao(Context context) {
        this.context = context;
    }

    public void insert(String key, Integer wearId) {
        // Records an unlock that has not been shown yet, leaving displayedAt unassigned in the
        // DTO.
        insert(key, wearId, false);
    }

    public void insert(String key, Integer wearId, boolean displayed) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            try {
                UnlockDto dto = new UnlockDto();
                dto.categoryType = key;
                dto.wearId = wearId;
                // Both timestamps reuse this single server-time read, so a row inserted as already
                // displayed has displayedAt equal to unlockedAt.
                dto.unlockedAt = PreferenceUtils.getServerTime(context);
                if(displayed) {
                    dto.displayedAt = dto.unlockedAt;
                }
                ContentValues values = entity.getContentValues(dto);
                // With CONFLICT_IGNORE, a row that would break a table constraint is skipped and
                // the existing row keeps its values, with no exception raised.
                db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateDisplayed(String key) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            try {
                UnlockDto dto = new UnlockDto();
                // Only displayedAt is assigned, so the columns written depend on how UnlockEntity
                // maps the unset fields.
                dto.displayedAt = PreferenceUtils.getServerTime(context);
                ContentValues values = entity.getContentValues(dto);
                // The WHERE text is built by DbUtils.Search.generate, so no selection arguments
                // are passed; CONFLICT_IGNORE skips a row whose update would break a constraint.
                db.updateWithOnConflict(entity.getName(), values, DbUtils.Search.generate("key", key, 1), null, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the query fails, so callers must treat the result as three-state rather
     * than unboxing it directly.
     */
    public Boolean isUnlocked(String categoryType, Integer wearId) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            Cursor cursor = null;
            try {
                String sql = entity.getSQLSelect(categoryType, wearId);
                cursor = db.rawQuery(sql, null);
                return entity.convertUnlocked(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The null check covers rawQuery failing before the cursor was assigned; finally
                // closes it whether conversion returned or threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    public Boolean isDisplayed(String key) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            Cursor cursor = null;
            try {
                String sql = entity.getSQLSelectByKey(key);
                cursor = db.rawQuery(sql, null);
                return entity.convertDisplayed(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * A query with no first row and a failed query both give 0, so an error looks the same as an
     * empty table.
     */
    public int countUnlocked() {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            Cursor cursor = null;
            try {
                String sql = entity.getSQLCount();
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                } else {
                    return 0;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns whatever UnlockEntity.convert builds, or null on a SQLite error, so callers need a
     * null check.
     */
    public ArrayList<UnlockDto> extract() {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        UnlockEntity entity = UnlockEntity.getInstance();
        synchronized (entity.getSync()) {
            Cursor cursor = null;
            try {
                String sql = entity.getSQLSelectAll();
                cursor = db.rawQuery(sql, null);
                return entity.convert(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
