/*
 * Reads and writes the fashion channel table, whose SQL, columns and cursor conversion all come
 * from the FashionChannelEntity singleton. Every method gets the database from DbOpenHelper, holds
 * the entity's sync object for the whole call, runs one statement, and prints any SQLiteException
 * instead of throwing it. insert replaces a clashing row inside a transaction, the two extract
 * overloads turn query results into the top or article response objects, and resetAll empties the
 * table.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.FashionChannelDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.FashionChannelEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelArticlesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelTopDto;

public class FashionChannelDao {
    public static final String TAG = "FashionChannelDao";

    private Context context;

    public FashionChannelDao(Context context) {
        this.context = context;
    }

    // Insert.
    public void insert(FashionChannelDto fashionChannelDto) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        FashionChannelEntity fashionChannelEntity = FashionChannelEntity.getInstance();
        // All four methods lock this same object, so no two of them run at once, whether they read
        // or write.
        synchronized (fashionChannelEntity.getSync()) {
            try {
                database.beginTransaction();
                ContentValues contentValues = fashionChannelEntity.getContentValues(fashionChannelDto);
                // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and
                // then inserts the new one, so saving the same key twice leaves one row with the
                // latest values.
                database.insertWithOnConflict(fashionChannelEntity.getName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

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

    // Extract Top.
    public ApiResponseFashionChannelTopDto extract() {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        FashionChannelEntity fashionChannelEntity = FashionChannelEntity.getInstance();
        synchronized (fashionChannelEntity.getSync()) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(fashionChannelEntity.getSQLSelectTop(), null);
                // finally closes the cursor right after this call, so the conversion must read
                // every row it needs before returning.
                return fashionChannelEntity.convertForTop(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                // On a SQL error callers get null, not an empty response, and must check for it.
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    // Extract Article.
    public ApiResponseFashionChannelArticlesDto extract(int articleId, int page) {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        FashionChannelEntity fashionChannelEntity = FashionChannelEntity.getInstance();
        synchronized (fashionChannelEntity.getSync()) {
            Cursor cursor = null;
            try {
                // The entity writes articleId and page into the SQL text; no bind arguments are
                // passed.
                cursor = database.rawQuery(fashionChannelEntity.getSQLSelectByKey(articleId, page), null);
                return fashionChannelEntity.convertForArticle(cursor);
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
     * A null where clause makes delete remove every row; this runs without a transaction, so a
     * failure is only printed.
     */
    public void resetAll() {
        SQLiteDatabase database = DbOpenHelper.getDatabase(context);
        FashionChannelEntity fashionChannelEntity = FashionChannelEntity.getInstance();
        synchronized (fashionChannelEntity.getSync()) {
            try {
                database.delete(fashionChannelEntity.getName(), null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

}
