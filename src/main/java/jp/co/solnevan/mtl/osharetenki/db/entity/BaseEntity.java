/*
 * Defines what every table entity provides: a lock object, its table name, SQL for create, index,
 * drop and select, and the conversion of DTOs into ContentValues for writes. Table names live here
 * as shared constants, so one entity can name another table in a join. Three concrete helpers keep
 * a table's rows across a rebuild. They copy the rows into a _Temp table, insert them back, then
 * drop the copy. Subclasses reach these helpers through the parameterless abstract versions,
 * passing their own table name.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;

/**
 * テーブルエンティティの抽象基底クラスです。<BR>
 * データベースのレコードとDto(Data Transfer Object)クラス(以下単にdto)の橋渡しを行います。<BR>
 * 継承するクラスでは、アクセッサの用意（SYNCオブジェクト、Table名、Create SQL、Drop SQL、Index SQL）が必須です。<BR>
 * dtoからレコードへ変換するときは、getContentValues()を利用します。<BR>
 */
public abstract class BaseEntity {

    /**
     * テーブル名です。<BR>
     */
    public static final String TABLE_ANNOUNCE_NEW_FASHION = "AnnounceNewFashion";
    /**
     * These names are protected, so subclasses and this package can see them. CollectionEntity
     * joins Unlock and Recommend through them, and each entity's TABLE_NAME is one of them.
     */
    protected static final String TABLE_RECOMMEND = "Recommend";
    protected static final String TABLE_POPUP = "Popup";
    protected static final String TABLE_POPUP_AD = "PopupAd";
    protected static final String TABLE_DEBUG = "Debug";
    protected static final String TABLE_COLLECTION = "Collection";
    protected static final String TABLE_UNLOCK = "Unlock";
    protected static final String TABLE_DIVINATION_CONTENTS = "DivinationContents";
    protected static final String TABLE_TWITTER = "Twitter";
    protected static final String TABLE_FASHION_CHANNEL = "FashionChannel";
    protected static final String TABLE_WEB_CHECK = "WebCheck";
    protected static final String TABLE_TIME_LINE = "TimeLine";
    protected static final String TABLE_PAST_FASHION = "PastFashion";
    protected static final String TABLE_PAST_FASHION_ITEM = "PastFashionItem";

    /**
     * テンポラリ・テーブル群の接尾語です。<BR>
     */
    protected static final String TEMP_TABLE_SUFFIX = "_Temp";

    /**
     * Entity共通のシンクロナイズドオブジェクトです。<BR>
     * 同じデータベースのテーブルの読み書きは、getSync()で取得したオブジェクトで排他制御を行います。<BR>
     */
    protected static final Object syncEntityCommon = new Object();

    /**
     * dtoのフィールド(Fields of dto)をDbのカラム(column)にバインドしたコンテントバリューを返します。<BR>
     * 主にdto ⇒ Db変換に使用されます。<BR>
     * @param o dto(s)
     * @return コンテントバリュー。
     */
    public abstract ContentValues getContentValues(Object... o);

    /**
     * dtoのフィールド(Fields of dto)をDbのカラム(column)にバインドします。<BR>
     * 主にdto ⇒ Db変換に使用されます。<BR>
     * @param contentValues バインド先のコンテントバリュー
     * @param o dto
     */
    public abstract void putContentValues(ContentValues contentValues, Object o);

    /**
     * CollectionEntity returns the shared syncEntityCommon. DebugEntity and
     * DivinationContentsEntity each return a lock of their own class, so holding one of those does
     * not exclude work on the other tables.
     */
    public abstract Object getSync();

    public abstract String getName();

    public abstract String getSQLCreate();
    /**
     * The statements here use plain create index without if not exists. In SQLite each one must
     * therefore run only once, after the create SQL; a second run fails because the index already
     * exists.
     */
    public abstract String[] getSQLCreateIndex();
    public abstract String getSQLDrop();
    public abstract String getSQLSelectRange(int start, int limit);
    public abstract String getSQLSelectAll();

    /**
     * テンポラリ上でのテーブルの生成SQLを取得します。<BR>
     *
     * @param tableName
     *         元テーブル名
     *
     * @return テンポラリ上でのテーブルの生成SQL
     */
    protected final String getSQLSaveToTemporary(String tableName) {

        // Because of if not exists, a _Temp table left over from an earlier run is kept as it is
        // and is not refreshed with the current rows.
        return "create table if not exists " + tableName + TEMP_TABLE_SUFFIX +
                " as select * from " + tableName;
    }

    /**
     * テンポラリ上でのテーブルからの復元SQLを取得します。<BR>
     *
     * @param tableName
     *         元テーブル名
     *
     * @return テンポラリ上でのテーブルの復元SQL
     */
    protected final String getSQLRestoreFromTemporary(String tableName) {

        // insert ... select * matches columns by position. The table must exist and have the same
        // number of columns, in the same order, as its _Temp copy, or SQLite rejects the
        // statement.
        return "insert into " + tableName + " select * from " + tableName + TEMP_TABLE_SUFFIX;
    }

    /**
     * テンポラリ上でのテーブルの削除SQLを取得します。<BR>
     *
     * @param tableName
     *         元テーブル名
     *
     * @return テンポラリ上でのテーブルの削除SQL
     */
    protected final String getSQLDropTemporary(String tableName) {

        return "drop table if exists " + tableName + TEMP_TABLE_SUFFIX + ";";
    }

    /**
     * テンポラリ上でのテーブルの生成SQLを取得します。<BR>
     * サブクラスで、元テーブル名を指定して実装するメソッドです。<BR>
     *
     * @return テンポラリ上でのテーブルの生成SQL
     */
    public abstract String getSQLSaveToTemporary();

    /**
     * テンポラリ上でのテーブルからの復元SQLを取得します。<BR>
     *
     * @return テンポラリ上でのテーブルの復元SQL
     */
    public abstract String getSQLRestoreFromTemporary(int version, int newVersion);

    /**
     * テンポラリ上でのテーブルの削除SQLを取得します。<BR>
     *
     * @return テンポラリ上でのテーブルの削除SQL
     */
    public abstract String getSQLDropTemporary();

}
