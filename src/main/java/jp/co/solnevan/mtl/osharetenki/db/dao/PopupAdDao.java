/*
 * Stores popup ad rows identified by the pair ad_id and start, all under the lock of the
 * PopupAdEntity singleton's sync object. insertAll adds a batch without touching rows that already
 * exist, update overwrites the stored row for a dto's pair, extract reads one row back by that
 * pair, and restAll empties the table. Every method prints and swallows SQLiteException, and
 * extract returns null in that case.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupAdDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.PopupAdEntity;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

public class PopupAdDao {
    public static final String TAG = "PopupAdDao";

    private Context context;

    public PopupAdDao(Context context) {
        this.context = context;
    }

    // Insert条件付き
    public void insertAll(List<PopupAdDto> popupAdDtoList) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PopupAdEntity popupAdEntity = PopupAdEntity.getInstance();
        synchronized (popupAdEntity.getSync()) {
            try {
                database.beginTransaction();

                // The batch is one transaction: an empty list commits nothing, and an
                // SQLiteException on any row rolls back the whole batch. A null list throws
                // NullPointerException, which is not caught here.
                for (PopupAdDto popupAdDto : popupAdDtoList) {
                    ContentValues contentValues = popupAdEntity.getContentValues(popupAdDto);
                    // CONFLICT_IGNORE skips a row that clashes on a unique key and keeps the
                    // stored one, so values written earlier by update survive. Given 3 dtos of
                    // which 1 is already stored, only 2 rows are added.
                    database.insertWithOnConflict(popupAdEntity.getName(), null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                }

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

    /**
     * Deletes every row inside a transaction; if the delete fails, nothing is committed and the
     * table stays as it was.
     */
    public void restAll(){
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PopupAdEntity popupAdEntity = PopupAdEntity.getInstance();
        synchronized (popupAdEntity.getSync()) {
            try {
                database.beginTransaction();
                database.delete(popupAdEntity.getName(), null, null);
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


    public PopupAdDto extract(String adId,String start) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PopupAdEntity popupAdEntity = PopupAdEntity.getInstance();
        synchronized (popupAdEntity.getSync()) {
            Cursor cursor = null;
            try {
                // The entity writes adId and start into the SQL text rather than passing them as
                // bind arguments.
                cursor = database.rawQuery(popupAdEntity.getSQLSelectByKey(adId, start), null);
                // The conversion must finish here, since finally closes the cursor as soon as this
                // returns.
                return popupAdEntity.convert(cursor);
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

    // DBの中身を更新
    public void update(PopupAdDto popupAdDto) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        PopupAdEntity popupAdEntity = PopupAdEntity.getInstance();
        synchronized (popupAdEntity.getSync()) {
            try {
                // Every column the entity maps from the dto is written, so the matched row takes
                // all of the dto's values, not only the ones that changed.
                ContentValues contentValues = popupAdEntity.getContentValues(popupAdDto);
                // The where clause matches ad_id and start from the dto, the same pair extract
                // uses. This runs outside a transaction, and errors are caught and logged.
                database.update(
                        popupAdEntity.getName(),
                        contentValues,
                        DbUtils.Search.generate("ad_id", popupAdDto.ad_id, 1)
                                + " AND " + DbUtils.Search.generate("start", popupAdDto.start, 1),
                        null);

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }
}
