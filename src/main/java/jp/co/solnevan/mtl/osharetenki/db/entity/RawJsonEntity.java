/*
 * Stores raw JSON response text in SQLite, one row per type key, together with its update time and
 * a refresh flag, and maps between those rows and RawJsonDto objects. Callers find a row with
 * getSQLSelectByType or the where-clause builders and read it back through convert; writes go
 * through getContentValues.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.RawJsonDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * Singleton via getInstance. Unlike PopupEntity and RecommendEntity, it has its own lock,
 * syncEntity, which getSync returns.
 */
public class RawJsonEntity extends BaseEntity {
    /** インスタンス */
    private static RawJsonEntity instance = null;
    /** インスタンス取得同期化用 */
    private static final Object syncInstance = new Object();
    /** エンティティ同期化用 */
    static final Object syncEntity = new Object();
    /** コンストラクタ */
    private RawJsonEntity() {
    }
    /**
     * インスタンス取得
     *
     * @return RawJsonEntity
     */
    public static RawJsonEntity getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new RawJsonEntity();
            }
            return instance;
        }
    }

    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "RawJson";

    /** タイプ（text） */
    public static final String TYPE = "type";

    /** 更新時間（integer） */
    public static final String UPDATE = "updated_at";

    /** JSONデータ（text） */
    public static final String RAW_JSON = "raw_json";

    /** 再取得フラグ（text） */
    public static final String NEED_REFRESH = "need_refresh";

    /**
     * Keys used in the type column. DIVINATION is a format pattern rather than a key:
     * String.format(DIVINATION, 3) gives "divination_03", so each number gets its own row.
     */
    public static class Type {
        /** ポップアップ */
        public static final String POPUPS = "popups";
        /** POPUP広告 */
        public static final String POPUP_ADS = "popup_ads";
        /** コーディネート */
        public static final String COORDINATES = "coordinates";
        /** アップデート */
        public static final String UPDATES = "updates";
        /** おすすめ情報 */
        public static final String RECOMMENDATIONS = "recommendations";
        /** エキストラおすすめ情報 */
        public static final String EXTRA_RECOMMENDATIONS = "extra_recommendations";
        /** 特定地域の注意報情報 */
        public static final String REGIONAL_NOTICES = "regional_notices";
        /** 占い */
        public static final String DIVINATION = "divination_%02d";
    }

    @Override
    public Object getSync() {
        return syncEntity;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String getSQLCreate() {
        // type is the primary key, so each type has at most one row. updated_at cannot be null and
        // is 0 when not given, and need_refresh holds the text "true" or "false".
        return "create table if not exists "
                + TABLE_NAME + "("
                + TYPE + " text primary key,"
                + UPDATE + " integer default 0 not null,"
                + RAW_JSON + " text,"
                + NEED_REFRESH + " text"
                + ");";
    }

    @Override
    public String[] getSQLCreateIndex() {
        return new String[] {
        };
    }

    @Override
    public String getSQLDrop() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    @Override
    public final String getSQLSaveToTemporary() {
        return super.getSQLSaveToTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLRestoreFromTemporary(int oldVersion, int newVersion) {
        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLDropTemporary() {
        return super.getSQLDropTemporary(TABLE_NAME);
    }

    /**
     * No select-all or paged query is defined; both methods return null.
     */
    @Override
    public String getSQLSelectAll() {
        return null;
    }

    @Override
    public String getSQLSelectRange(int page, int pageUnit) {
        return null;
    }

    public String getSQLSelectByType(String type) {
        return "select * from " + TABLE_NAME + " where " + getWhereClauseMatchType(type) + ";";
    }

    public String getWhereClauseMatchType(String type) {
        return DbUtils.Search.generate(TYPE, type, 1);
    }

    /**
     * updatedAt is unboxed here, so it must not be null.
     */
    public String getWhereClauseMatchTypeAndNewer(String type, Long updatedAt) {
        return DbUtils.Search.generate(TYPE, type, 1) + " and "
                + DbUtils.Search.generate(UPDATE, updatedAt.longValue(), 23);
    }

    @Override
    public void putContentValues(ContentValues values, Object object) {
        // 未実装
    }

    /**
     * type is always put, even when null. The other fields are put only when non-null, so an
     * update from a partial RawJsonDto keeps the stored values of the rest. needRefresh is written
     * as "true" or "false" by Boolean.toString.
     */
    @Override
    public ContentValues getContentValues(Object... obj) {
        ContentValues values = new ContentValues();
        for (Object temp : obj) {
            // DTO
            if (temp instanceof RawJsonDto) {
                RawJsonDto dto = (RawJsonDto) temp;
                values.put(TYPE, dto.type);
                if (null != dto.updatedAt) values.put(UPDATE, dto.updatedAt);
                if (null != dto.json) values.put(RAW_JSON, dto.json);
                if (null != dto.needRefresh) values.put(NEED_REFRESH, Boolean.toString(dto.needRefresh));
            }
        }
        return values;
    }

    /**
     * コンバートする。
     *
     * @param cursor データ
     * @return DTO
     */
    public ArrayList<RawJsonDto> convert(Cursor cursor) {
        // Reads from the current position to the end without closing the cursor. Unlike
        // PopupEntity.convert it does not check column indexes, so the cursor must hold all four
        // columns, as the select * from getSQLSelectByType does.
        ArrayList<RawJsonDto> results = new ArrayList<RawJsonDto>();
        while (cursor.moveToNext()) {
            RawJsonDto dto = new RawJsonDto();
            dto.type = cursor.getString(cursor.getColumnIndex(TYPE));
            dto.updatedAt = cursor.getLong(cursor.getColumnIndex(UPDATE));
            dto.json = cursor.getString(cursor.getColumnIndex(RAW_JSON));
            // Boolean.valueOf gives true only for the text "true", ignoring case, so a null or any
            // other stored value reads back as false.
            dto.needRefresh = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(NEED_REFRESH)));
            results.add(dto);
        }
        return results;
    }
}
