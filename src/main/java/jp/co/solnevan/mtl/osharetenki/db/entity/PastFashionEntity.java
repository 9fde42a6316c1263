/*
 * Describes the PastFashion table, which keeps one row per wear ID with an update timestamp, and
 * gives BaseEntity its SQL and row mapping. The instance is a lazily created singleton. Its
 * syncEntity lock is also returned by PastFashionItemEntity.getSync, so both past-fashion tables
 * synchronize on one object. getContentValues writes the ID and date from a PastFashionDto,
 * getSQLSelectByKey finds the row for one wear ID, and convert reads that row back into a
 * PastFashionDto.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.dto.PastFashionDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * 過去ファッションのテーブル
 *
 */
public class PastFashionEntity extends BaseEntity {

    public static final String TAG = PastFashionEntity.class.getSimpleName();
    public static final String TABLE_NAME = "PastFashion";

    // カラムの定義
    public static final String WEAR_ID = "wear_id";
    /**
     * Long timestamp column, declared not null with a default of 0.
     */
    public static final String UPDATED = "update_at";
    public static final String RAW_JSON = "raw_json";

    /** インスタンス */
    private static PastFashionEntity instance;

    /** インスタンスのsynchronized用オブジェクト */
    private static final Object syncInstance = new Object();

    /** DB同期用オブジェクト */
    static final Object syncEntity = new Object();

    /**
     * 唯一の PastFashionEntity のインスタンスを取得します.
     * @return PastFashionEntity
     */
    public static PastFashionEntity getInstance() {
        // Holding syncInstance during the null check makes concurrent first calls build only one
        // instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new PastFashionEntity();
            }
            return instance;
        }
    }

    /**
     * コンストラクタ
     */
    private PastFashionEntity() {
    }
    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSync()
     */
    @Override
    public Object getSync() {
        // PastFashionItemEntity.getSync returns this same object, so synchronizing on getSync of
        // either table uses one monitor.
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
        // oldTableNo and dbVersion are ignored; the restore SQL does not depend on the previous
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
     * @return SQL
     */
    public String getSQLSelectByKey(final int wearId) {
        // Produces "select * from PastFashion where (<wear_id cond>);". wear_id is the primary
        // key, so at most one row comes back.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where (");
        sb.append(DbUtils.Search.generate(WEAR_ID, wearId, 1));
        sb.append(");");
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

        // Each PastFashionDto writes the same three keys, so the last DTO in params wins. An empty
        // params array yields an empty ContentValues.
        for (Object obj : params) {
            if (obj instanceof PastFashionDto) {
                // DBに登録するデータの条件と更新日を設定します
                PastFashionDto dto = (PastFashionDto) obj;
                values.put(WEAR_ID, dto.wearId);
                values.put(UPDATED, dto.updated);
                // raw_json is put explicitly as null, so writing these values stores NULL in the
                // blob column and overwrites any blob already there.
                values.put(RAW_JSON, (byte[])null);
            }
        }
        return values;
    }

    /**
     * 過去ファッションのデータに変換して返します.
     * @param cursor Cursor
     * @return PastFashionDto
     */
    public PastFashionDto convert(Cursor cursor) {
        PastFashionDto dto = null;
        // Only the first row is read, and an empty cursor returns null. Only the date and wear ID
        // are copied; raw_json is not read.
        if (cursor.moveToFirst()) {
            dto = new PastFashionDto();
            dto.updated = cursor.getLong(cursor.getColumnIndex(UPDATED));
            dto.wearId = cursor.getInt(cursor.getColumnIndex(WEAR_ID));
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
        // In SQLite an "integer primary key" column is the rowid, so each wear ID maps to exactly
        // one row.
        return "create table if not exists " + TABLE_NAME + "("
                + WEAR_ID + " integer primary key,"
                + UPDATED + " integer default 0 not null,"
                + RAW_JSON + " blob"
                + ");";
    }

    /*
     * (非 Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity#getSQLCreateIndex()
     */
    @Override
    public String[] getSQLCreateIndex() {
        // No extra indexes; the wear_id primary key serves lookups.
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
