/*
 * Describes the PastFashionItem table, which stores the content entries for a past-fashion wear ID
 * as ordered rows of JSON text, one row per (wear_id, ordered) pair. getContentValues is not used.
 * A row is assembled by calling putContentValues several times on one ContentValues: once with a
 * PastFashionDto for the wear ID, once with an Integer for the position and once with a String for
 * the JSON. Reads use getSQLSelectByWearId or its paged variant, both sorted on ordered, and
 * convert maps each cursor row to an ApiResponsePastFashionDataContentsDto carrying its position.
 * getSync returns PastFashionEntity's lock, so both past-fashion tables share one synchronization
 * object.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.PastFashionDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePastFashionDataContentsDto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PastFashionItemEntity extends BaseEntity {

    public static final String TAG = PastFashionItemEntity.class.getSimpleName();
    public static final String TABLE_NAME = "PastFashionItem";

    // カラムの定義
    public static final String ID = "_id";
    public static final String WEAR_ID = "wear_id";
    public static final String ORDERED = "ordered";
    /**
     * The JSON is stored as text, not as a blob like the raw_json columns of the other tables.
     */
    public static final String CONTENTS_JSON = "contents_json";

    /** インスタンス */
    private static PastFashionItemEntity instance;

    /** インスタンスのsynchronized用オブジェクト */
    private static final Object syncInstance = new Object();

    /**
     * 唯一の PastFashionItemEntity のインスタンスを取得します.
     * @return PastFashionItemEntity
     */
    public static PastFashionItemEntity getInstance() {
        // Holding syncInstance during the null check makes concurrent first calls build only one
        // instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new PastFashionItemEntity();
            }
            return instance;
        }
    }

    /**
     * コンストラクタ
     */
    private PastFashionItemEntity() {
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSync()
     */
    @Override
    public Object getSync() {
        // Borrows PastFashionEntity's lock instead of declaring one, so code that synchronizes on
        // getSync of either past-fashion table uses the same monitor.
        return PastFashionEntity.syncEntity;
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
        // oldTableNo and dbVersion are ignored.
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
     * 指定されたwearIdのデータを取得するSQLを返します.
     * @return SQL
     */
    public String getSQLSelectByWearId(final int wearId) {
        // Selects every item row of one wear ID, filtered by DbUtils.Search.generate and sorted on
        // ordered by DbUtils.Sort.generate.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(DbUtils.Search.generate(WEAR_ID, wearId, 1));
        sb.append(" order by ");
        sb.append(DbUtils.Sort.generate(ORDERED, 3));
        sb.append(";");
        return sb.toString();
    }

    /**
     * 指定されたwearIdのデータを一部分だけ取得するSQLを返します.
     * @return SQL
     */
    public String getSQLSelectByRangeWearId(final int wearId, int offset, int limit) {
        // Uses the same filter and sort as getSQLSelectByWearId, then appends a limit clause built
        // by DbUtils.Limit.generate(offset, limit), so pages follow the same ordering.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(DbUtils.Search.generate(WEAR_ID, wearId, 1));
        sb.append(" order by ");
        sb.append(DbUtils.Sort.generate(ORDERED, 3));
        sb.append(" limit ");
        sb.append(DbUtils.Limit.generate(offset, limit));
        sb.append(";");
        return sb.toString();
    }

    /**
     * 指定されたwearIdのデータを削除するSQLを返します.
     * @return SQL
     */
    public String getSQLDeleteByWearId(final int wearId) {
        // Removes every item row stored under the wear ID, whatever its position.
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(DbUtils.Search.generate(WEAR_ID, wearId, 1));
        sb.append(";");
        return sb.toString();
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#putContentValues(android.content.ContentValues, java.lang.Object)
     */
    @Override
    public void putContentValues(ContentValues values, Object obj) {
        // Each call sets at most one column, chosen by type: PastFashionDto sets wear_id, Integer
        // sets ordered, String sets contents_json, and anything else is ignored. All three columns
        // are not null, so the row needs all three calls, for example putContentValues(v, dto),
        // then putContentValues(v, 2), then putContentValues(v, json).
        if (values != null) {
            if (obj instanceof PastFashionDto) {
                values.put(WEAR_ID, ((PastFashionDto)obj).wearId);
            }
            if (obj instanceof Integer) {
                values.put(ORDERED, (Integer)obj);
            }
            if (obj instanceof String) {
                values.put(CONTENTS_JSON, (String)obj);
            }
        }
    }

    /**
     * getContentValuesは、使用しません.
     */
    @Override
    public ContentValues getContentValues(Object... params) {
        // Always returns null; rows for this table are built through putContentValues instead.
        return null;
    }

    /**
     * 過去ファッションのデータに変換して返します.
     * @param cursor Cursor
     * @return ArrayList<ApiResponsePastFashionDataContentsDto>
     */
    public ArrayList<ApiResponsePastFashionDataContentsDto> convert(Cursor cursor) {
        ArrayList<ApiResponsePastFashionDataContentsDto> list = new ArrayList<ApiResponsePastFashionDataContentsDto>();
        // One Gson instance is built before the loop and reused for every row.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // moveToNext starts from the cursor's current position. On a fresh cursor every row is
        // visited, and an empty cursor gives an empty list rather than null.
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(CONTENTS_JSON);
            String json = cursor.getString(index);
            // Rows with a null contents_json are skipped rather than added.
            if (json != null) {
                // Unlike the converters in FashionChannelEntity, no exception is caught here, so a
                // Gson parse failure propagates to the caller.
                ApiResponsePastFashionDataContentsDto contentsDto = gson.fromJson(json.toString(), ApiResponsePastFashionDataContentsDto.class);

                index = cursor.getColumnIndex(ORDERED);
                // orderedPosition comes from the ordered column, not from the JSON.
                contentsDto.orderedPosition = cursor.getInt(index);

                list.add(contentsDto);
            }
        }
        return list;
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
        // Because of "unique (wear_id, ordered) on conflict replace", inserting a row for an
        // existing pair, such as wear 10 at position 2, deletes the old row and stores the new one
        // instead of failing. _id is the rowid.
        return "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key,"
                + WEAR_ID + " integer not null,"
                + ORDERED + " integer not null,"
                + CONTENTS_JSON + " text not null,"
                + " unique (" + WEAR_ID + "," + ORDERED + ") on conflict replace"
                + ");";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLCreateIndex()
     */
    @Override
    public String[] getSQLCreateIndex() {
        // No extra indexes beyond the primary key and the unique constraint.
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
