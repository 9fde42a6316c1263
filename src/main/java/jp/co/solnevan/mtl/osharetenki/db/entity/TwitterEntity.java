/*
 * Defines the Twitter table, which records per screen name when it was followed, and builds the
 * SQL BaseEntity needs for it. One lazily created instance is shared. getContentValues turns a
 * screen name and a follow time into a row, getSQLSelectByScreenName fetches that row, and
 * convertFollowed reads the first matching row as followed or not followed. Whole-table and range
 * selects return null.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * Twitterテーブルエンティティ.
 */
public class TwitterEntity extends BaseEntity {

    /// ログ用タグ.
    public static final String TAG = "TimeLineEntity";

    /**
     * Lock that guards the lazy creation of instance.
     */
    private static final Object syncInstance = new Object();
    private static TwitterEntity instance = null;

    /**
     * Lock that getSync returns for this table.
     */
    private static final Object syncEntity = new Object();

    /// テーブル名.
    public static final String TABLE_NAME = "Twitter";
    /// ID.
    public static final String ID = "_id";
    /// スクリーン名.
    public static final String SCREEN_NAME = "screen_name";
    /// フォロー日時.
    public static final String FOLLOWED = "followed_at";

    private TwitterEntity() {}

    /**
     * インスタンスの生成.
     * @return インスタンス
     */
    public static TwitterEntity getInstance() {
        // Checking and assigning under the lock lets concurrent callers share one instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new TwitterEntity();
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
        // Builds a single index, Twitter_index1, on screen_name to serve lookups by screen name.
        StringBuilder sb1 = new StringBuilder();
        sb1.append("create index ");
        sb1.append(TABLE_NAME);
        sb1.append("_index1 on ");
        sb1.append(TABLE_NAME);
        sb1.append(" (");
        sb1.append(SCREEN_NAME);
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
        sb.append("," + SCREEN_NAME + " text");
        // A row inserted without a follow time gets 0, which convertFollowed reads as not
        // followed.
        sb.append("," + FOLLOWED + " integer default 0 not null");
        // Inserting a screen name that already exists is silently ignored, so recording a new
        // follow time for it takes an update, not an insert.
        sb.append(", unique (" + SCREEN_NAME + ") on conflict ignore");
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
     * スクリーン名を指定して取得するためのSQLを取得.
     * @param screenName スクリーン名
     * @return SQL文字列
     */
    public String getSQLSelectByScreenName(final String screenName) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where (");
        sb.append(DbUtils.Search.generate(SCREEN_NAME, screenName, 1));
        sb.append(");");

        return sb.toString();
    }

    @Override
    public ContentValues getContentValues(Object... datas) {
        ContentValues values = new ContentValues();

        // A String becomes the screen name and a Long becomes the follow time, and other types are
        // skipped. A later argument of the same type overwrites an earlier one, so ("abc", 100L)
        // yields screen_name abc and followed_at 100.
        for (Object data : datas) {
            // スクリーン名
            if (data instanceof String) {
                values.put(SCREEN_NAME, (String) data);
            }
            if (data instanceof Long) {
                // フォロー日時
                values.put(FOLLOWED, (Long) data);
            }
        }

        return values;
    }

    /**
     * 判定結果を取得.
     *
     * @param cursor
     * @return true... フォロー済み、false... 未フォロー
     */
    public Boolean convertFollowed(Cursor cursor) {
        // Stays false for an empty cursor or a missing followed_at column.
        Boolean follow = false;

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(FOLLOWED);
            if (0 <= index) {
                // Only a follow time above zero counts, so the default 0 gives false.
                follow = 0 < cursor.getLong(index);
            }
        }

        return follow;
    }
}
