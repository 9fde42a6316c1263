/*
 * Describes the FashionChannel table, which stores fashion channel data as JSON blobs keyed by
 * category ID and page number, and gives BaseEntity the SQL text and row mapping it needs. One
 * instance is created lazily under syncInstance, and getSync hands out this table's own syncEntity
 * lock. Writes go through getContentValues, which turns a FashionChannelDto's JSON string into a
 * byte array for raw_json. Reads run getSQLSelectByKey or getSQLSelectTop, then pass the cursor to
 * convertForTop or convertForArticle, which parse the blob back with Gson. The top screen is
 * stored in this same table under the reserved key pair CATEGORY_ID_TOP and PAGE_TOP.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.dto.FashionChannelDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelArticlesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelTopDto;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * ファッションチャンネルのテーブル
 *
 */
public class FashionChannelEntity extends BaseEntity {

    public static final String TAG = FashionChannelEntity.class.getSimpleName();
    /**
     * Used in every SQL statement here and passed to BaseEntity as the base name for the
     * temporary-table SQL.
     */
    public static final String TABLE_NAME = "FashionChannel";

    // カラムの定義
    public static final String CATEGORY_ID = "category_id";
    /**
     * Together with CATEGORY_ID this forms the composite primary key, so each (category, page)
     * pair has at most one row.
     */
    public static final String PAGE = "page";
    public static final String RAW_JSON = "raw_json";
    /**
     * Holds a long timestamp, set either from the DTO in getContentValues or from a Long in
     * putContentValues.
     */
    public static final String UPDATED = "update_at";

    /** TOPのkeyになるカテゴリID */
    public static final int CATEGORY_ID_TOP = -9999;
    /** TOPのkeyになるページ番号 */
    public static final int PAGE_TOP = 0;

    /** インスタンス */
    private static FashionChannelEntity instance;

    /** インスタンスのsynchronized用オブジェクト */
    private static final Object syncInstance = new Object();

    /** DB同期用オブジェクト */
    static final Object syncEntity = new Object();

    /**
     * 唯一の FashionChannelEntity のインスタンスを取得します.
     * @return FashionChannelEntity
     */
    public static FashionChannelEntity getInstance() {
        // Holding syncInstance during the null check makes concurrent first calls build only one
        // instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new FashionChannelEntity();
            }
            return instance;
        }
    }

    /**
     * コンストラクタ
     */
    private FashionChannelEntity() {
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSync()
     */
    @Override
    public Object getSync() {
        // Returns this table's own lock, unlike PastFashionItemEntity, which borrows
        // PastFashionEntity's lock.
        return syncEntity;
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLSaveToTemporary()
     */
    @Override
    public final String getSQLSaveToTemporary() {
        return super.getSQLSaveToTemporary(TABLE_NAME);
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLRestoreFromTemporary(int, int)
     */
    @Override
    public final String getSQLRestoreFromTemporary(final int oldTableNo, int dbVersion) {
        // oldTableNo and dbVersion are ignored, so the restore SQL is the same for every earlier
        // schema.
        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLDropTemporary()
     */
    @Override
    public final String getSQLDropTemporary() {
        return super.getSQLDropTemporary(TABLE_NAME);
    }

    /**
     * 存在チェック用のSQLを返します.
     * @param categoryId カテゴリのID
     * @param page ページ番号
     * @return SQL
     */
    public String getSQLSelectByKey(final int categoryId, final int page) {
        // Builds "select * from FashionChannel where <category cond> and <page cond>;" with both
        // conditions from DbUtils.Search.generate. Both columns are the primary key, so at most
        // one row matches.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(DbUtils.Search.generate(CATEGORY_ID, categoryId, 1));
        sb.append(" and ");
        sb.append(DbUtils.Search.generate(PAGE, page, 1));
        sb.append(";");
        return sb.toString();
    }

    /**
     * TOP用のデータを取得するSQLを返します.
     * @return SQL
     */
    public String getSQLSelectTop() {
        // The top data is an ordinary row under the sentinel key (-9999, 0), so the normal key
        // lookup serves it. A category with ID -9999 on page 0 would share that row.
        return getSQLSelectByKey(CATEGORY_ID_TOP, PAGE_TOP);
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#putContentValues(android.content.ContentValues, java.lang.Object)
     */
    @Override
    public void putContentValues(ContentValues values, Object obj) {
        // Only a Long sets update_at; any other obj, or a null values, leaves the ContentValues
        // unchanged.
        if (values != null && (obj instanceof Long)) {
            values.put(UPDATED, ((Long) obj).longValue());
        }
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getContentValues(java.lang.Object)
     */
    @Override
    public ContentValues getContentValues(Object... params) {
        ContentValues values = new ContentValues();

        // Each FashionChannelDto in params writes the same keys, so with several DTOs the last
        // one's values remain. Other objects are skipped, and empty params gives an empty
        // ContentValues.
        for (Object obj : params) {
            if (obj instanceof FashionChannelDto) {
                // DBに登録するデータの条件と更新日を設定します
                FashionChannelDto dto = (FashionChannelDto) obj;
                values.put(CATEGORY_ID, dto.categoryId);
                values.put(PAGE, dto.page);
                values.put(UPDATED, dto.updated);
                try {
                    // dto.json is parsed into a JSONObject and converted to bytes by DbUtils. If
                    // parsing throws JSONException, the trace is printed and raw_json is left out,
                    // but the key and date are still set.
                    values.put(RAW_JSON, DbUtils.JSONObjectToByteArray(new JSONObject(dto.json)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return values;
    }

    /**
     * ToP用のデータに変換して返します.
     *
     * 更新日は、ここでセットします。
     *
     * @param cursor Cursor
     * @return ApiResponseFashionChannelTopDto
     */
    public ApiResponseFashionChannelTopDto convertForTop(Cursor cursor) {
        ApiResponseFashionChannelTopDto dto = null;

        // Only the first row is read. An empty cursor skips the block and returns null.
        if (cursor.moveToFirst()) {
            try {
                int columnIndex = cursor.getColumnIndex(RAW_JSON);
                byte[] array = cursor.getBlob(columnIndex);
                JSONObject obj = DbUtils.byteArrayToJSONObject(array);
                if (obj != null) {
                    // With excludeFieldsWithoutExposeAnnotation, Gson fills only fields marked
                    // @Expose from the JSON.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    dto = gson.fromJson(obj.toString(), ApiResponseFashionChannelTopDto.class);

                    // The update date is not part of the stored JSON. It is copied from the
                    // update_at column, and only when that column is present in the cursor.
                    int index = cursor.getColumnIndex(UPDATED);
                    if (0 <= index) {
                        dto.setUpdatedAt(cursor.getLong(index));
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the blob, converting it or running Gson returns null,
                // the same result as an empty cursor.
                return null;
            }
        }
        return dto;
    }

    /**
     * Article用のデータに変換して返します.
     * @param cursor Cursor
     * @return ApiResponseFashionChannelArticlesDto
     */
    public ApiResponseFashionChannelArticlesDto convertForArticle(Cursor cursor) {
        ApiResponseFashionChannelArticlesDto dto = null;
        // Follows the same steps as convertForTop, except that no update date is copied into the
        // result.
        if (cursor.moveToFirst()) {
            try {
                int columnIndex = cursor.getColumnIndex(RAW_JSON);
                byte[] array = cursor.getBlob(columnIndex);
                JSONObject obj = DbUtils.byteArrayToJSONObject(array);
                if (obj != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    dto = gson.fromJson(obj.toString(), ApiResponseFashionChannelArticlesDto.class);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return dto;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getName()
     */
    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLCreate()
     */
    @Override
    public String getSQLCreate() {
        // The composite primary key (category_id, page) backs the key lookup, and update_at is 0
        // when an insert omits it.
        return "create table if not exists " + TABLE_NAME + "(" + CATEGORY_ID + " integer," + PAGE + " integer," + UPDATED + " integer default 0," + RAW_JSON +" blob"
                + ", primary key (" + CATEGORY_ID + "," + PAGE + " ));";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLCreateIndex()
     */
    @Override
    public String[] getSQLCreateIndex() {
        // No extra indexes are created; lookups use the primary key.
        return new String[] {
        };
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLDrop()
     */
    @Override
    public String getSQLDrop() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLSelectAll()
     */
    @Override
    public String getSQLSelectAll() {
        return "select * from " + TABLE_NAME + ";";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLSelectRange(int, int)
     */
    @Override
    public String getSQLSelectRange(int offset, int limit) {
        return null;
    }
}
