/*
 * Describes the PopupAd table, which keeps one row per ad ID and start value, together with an
 * update timestamp and a launch count, and gives BaseEntity its SQL and row mapping. A lazily
 * created singleton owns the syncEntity lock that getSync returns. getContentValues writes all
 * four columns from a PopupAdDto, and putContentValues can set only update_at from a Long.
 * getSQLSelectByKey finds the row for an (ad ID, start) pair, and convert turns the first cursor
 * row back into a PopupAdDto.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.dto.PopupAdDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * ポップアップ広告のテーブル
 *
 */
public class PopupAdEntity extends BaseEntity {

    public static final String TAG = PopupAdEntity.class.getSimpleName();
    public static final String TABLE_NAME = "PopupAd";

    // カラムの定義
    public static final String AD_ID = "ad_id";
    /**
     * Stored as text, and together with ad_id forms the primary key.
     */
    public static final String START = "start";
    public static final String UPDATED = "update_at";
    /**
     * Integer count that defaults to 0 when an insert omits it.
     */
    public static final String LAUNCH_COUNT = "launch_count";

    /** インスタンス */
    private static PopupAdEntity instance;

    /** インスタンスのsynchronized用オブジェクト */
    private static final Object syncInstance = new Object();

    /** DB同期用オブジェクト */
    static final Object syncEntity = new Object();

    /**
     * 唯一の PopupAdEntity のインスタンスを取得します.
     * @return PopupAdEntity
     */
    public static PopupAdEntity getInstance() {
        // Holding syncInstance during the null check makes concurrent first calls build only one
        // instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new PopupAdEntity();
            }
            return instance;
        }
    }

    /**
     * コンストラクタ
     */
    private PopupAdEntity() {
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSync()
     */
    @Override
    public Object getSync() {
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
     * 存在チェック用のSQLを返します.
     * @return SQL
     */
    public String getSQLSelectByKey(final String adId, String start) {
        // Produces "select * from PopupAd where <ad_id cond> And <start cond>;". SQL keywords are
        // case-insensitive, and the pair is the primary key, so at most one row matches.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where ");
        sb.append(DbUtils.Search.generate(AD_ID, adId, 1));
        sb.append(" And ");
        sb.append(DbUtils.Search.generate(START, start, 1));
        sb.append(";");
        return sb.toString();
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#putContentValues(android.content.ContentValues, java.lang.Object)
     */
    @Override
    public void putContentValues(ContentValues values, Object obj) {
        // Only a Long sets update_at; other objects are ignored.
        if (values != null) {
            if (obj instanceof Long) {
                values.put(UPDATED, ((Long) obj).longValue());
            }
        }
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getContentValues(java.lang.Object)
     */
    @Override
    public ContentValues getContentValues(Object... params) {
        ContentValues values = new ContentValues();

        // Every PopupAdDto writes all four columns, so the last DTO in params wins. An empty
        // params array gives an empty ContentValues.
        for (Object obj : params) {
            if (obj instanceof PopupAdDto) {
                // DBに登録するデータの条件と更新日を設定します
                PopupAdDto dto = (PopupAdDto) obj;

                values.put(AD_ID, dto.ad_id);
                values.put(START, dto.start);
                values.put(UPDATED, dto.updated);
                values.put(LAUNCH_COUNT, dto.launch_count);
            }
        }
        return values;
    }

    /**
     * ポップアップ広告のデータに変換して返します.
     *
     * @param cursor Cursor
     * @return PopupAdDto
     */
    public PopupAdDto convert(Cursor cursor) {

        PopupAdDto dto;
        // moveToFirst's result is not checked. On an empty cursor isAfterLast is true, so null is
        // returned.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            return null; // セットされなかった
        }

        String adId = cursor.getString(cursor.getColumnIndex(AD_ID));
        String start = cursor.getString(cursor.getColumnIndex(START));
        // A row whose key columns are NULL returns null rather than a partly filled DTO.
        if (adId == null || start == null) {
            return null;
        }
        // The long values are autoboxed into the DTO's Long fields.
        Long updated = cursor.getLong(cursor.getColumnIndex(UPDATED));
        Long launchCount = cursor.getLong(cursor.getColumnIndex(LAUNCH_COUNT));

        // １件だけあればいいので、先頭の1件を返却します。
        dto = new PopupAdDto();

        dto.ad_id = adId;
        dto.start = start;
        dto.updated = updated;
        dto.launch_count = launchCount;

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
        // Primary key (ad_id, start), with update_at and launch_count both defaulting to 0.
        return "create table if not exists " + TABLE_NAME + "(" + AD_ID + " text," + START + " text,"
                + UPDATED + " integer default 0," + LAUNCH_COUNT + " integer default 0"
                + ", primary key (" + AD_ID + "," + START + " ));";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLCreateIndex()
     */
    @Override
    public String[] getSQLCreateIndex() {
        // No extra indexes; the primary key serves the key lookup.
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
