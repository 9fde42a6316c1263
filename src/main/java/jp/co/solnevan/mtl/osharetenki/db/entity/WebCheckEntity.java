/*
 * Defines the WebCheck table, which records per URL when it was checked, and builds the SQL
 * BaseEntity needs for it. One lazily created instance is shared. getContentValues turns a URL and
 * a check time into a row, getSQLSelectByUrl fetches that row, and convertChecked reads the first
 * matching row as checked or not checked. Whole-table and range selects return null.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * WebCheckテーブルエンティティ.
 */
public class WebCheckEntity extends BaseEntity {

    /// ログ用タグ.
    public static final String TAG = "WebCheckEntity";

    /**
     * Lock that guards the lazy creation of instance.
     */
    private static final Object syncInstance = new Object();
    private static WebCheckEntity instance = null;

    /**
     * Lock that getSync returns for this table.
     */
    private static final Object syncEntity = new Object();

    /// テーブル名.
    public static final String TABLE_NAME = "WebCheck";
    /// ID.
    public static final String ID = "_id";
    /// URL.
    public static final String URL = "url";
    /// チェック日時.
    public static final String CHECKED = "checked_at";

    private WebCheckEntity() {}

    /**
     * インスタンスの生成.
     * @return インスタンス
     */
    public static WebCheckEntity getInstance() {
        // Checking and assigning under the lock lets concurrent callers share one instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new WebCheckEntity();
            }
            return instance;
        }
    }

    @Override
    public Object getSync() {
        return syncEntity;
    }

    @Override
    public String[] getSQLCreateIndex() {
        // Builds a single index, WebCheck_index1, on url to serve lookups by URL.
        StringBuilder sb1 = new StringBuilder();
        sb1.append("create index ");
        sb1.append(TABLE_NAME);
        sb1.append("_index1 on ");
        sb1.append(TABLE_NAME);
        sb1.append(" (");
        sb1.append(URL);
        sb1.append(");");
        return new String[]{sb1.toString()};
    }

    @Override
    public String getSQLSaveToTemporary() {
        return super.getSQLSaveToTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLRestoreFromTemporary(int oldVersion, int newVersion) {
        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLDropTemporary() {
        return super.getSQLDropTemporary(TABLE_NAME);
    }

    // ---------------------------------------------------------------------------//
    //                            以下継承用メソッド
    // ---------------------------------------------------------------------------//
    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String getSQLCreate() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(TABLE_NAME);
        sb.append("(");
        sb.append(ID + " integer primary key");
        sb.append("," + URL + " text");
        // A row inserted without a check time gets 0, which convertChecked reads as not checked.
        sb.append("," + CHECKED + " integer default 0 not null");
        // Inserting a URL that already exists is silently ignored, so recording a new check time
        // for it takes an update, not an insert.
        sb.append(", unique (" + URL + ") on conflict ignore");
        sb.append(");");

        return sb.toString();
    }

    @Override
    public String getSQLDrop() {
        StringBuilder sb = new StringBuilder();
        sb.append("drop table if exists ");
        sb.append(TABLE_NAME);
        sb.append(";");

        return sb.toString();
    }

    @Override
    public String getSQLSelectAll() {
        // No whole-table select is provided; the method returns null.
        return null;
    }

    @Override
    public String getSQLSelectRange(int limit, int offset) {
        return null;
    }

    /**
     * Does nothing for this table; rows are built only through getContentValues.
     */
    @Override
    public void putContentValues(ContentValues values, Object data) {

    }

    /**
     * URLを指定して取得するためのSQLを取得.
     * @param url URL
     * @return SQL文字列
     */
    public String getSQLSelectByUrl(final String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where (");
        sb.append(DbUtils.Search.generate(URL, url, 1));
        sb.append(");");

        return sb.toString();
    }

    @Override
    public ContentValues getContentValues(Object... datas) {
        ContentValues values = new ContentValues();

        // A String becomes the URL and a Long becomes the check time, and other types are skipped.
        // A later argument of the same type overwrites an earlier one, so ("a", "b", 5L) stores
        // url b and checked_at 5.
        for (Object data : datas) {
            // URL
            if (data instanceof String) {
                values.put(URL, (String) data);
            }
            if (data instanceof Long) {
                // チェック日時
                values.put(CHECKED, (Long) data);
            }
        }

        return values;
    }

    /**
     * 判定結果を取得.
     *
     * @param cursor
     * @return true... チェック済み、false... 未チェック
     */
    public Boolean convertChecked(Cursor cursor) {
        // Stays false for an empty cursor or a missing checked_at column.
        Boolean check = false;

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(CHECKED);
            if (0 <= index) {
                // Only a check time above zero counts, so the default 0 gives false.
                check = 0 < cursor.getLong(index);
            }
        }

        return check;
    }
}
