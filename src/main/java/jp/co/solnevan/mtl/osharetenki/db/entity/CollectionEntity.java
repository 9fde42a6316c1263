/*
 * Maps the Collection table. It builds the schema and the SQL that reads collection items
 * left-joined with their Unlock rows, turns API collection DTOs into ContentValues for writing,
 * and turns query cursors back into CollectionDto lists. The joins and the table's unique key both
 * use the pair category_type and wear_id. Filter and sort clauses come from DbUtils.Search and
 * DbUtils.Sort. One instance is created lazily and locks on the lock shared through BaseEntity.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.CollectionDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCollectionsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

/**
 * Table:Collection に対する、エンティティです。<BR>
 * <BR>
 *
 */
public class CollectionEntity extends BaseEntity {

    public static final String TAG = "CollectionEntity";

    /**
     * This is the shared Collection name from BaseEntity, so the literal Collection prefixes in
     * the list queries must keep matching it.
     */
    public static final String TABLE_NAME = TABLE_COLLECTION;

    public static final String ID = "_id";
    public static final String CATEGORY_TYPE = "category_type";
    public static final String WEAR_ID = "wear_id";
    public static final String ORDER = "sort_key";
    /**
     * ORDER is stored under the column name sort_key, and every list query sorts by it.
     */
    public static final String LOCK_TYPE = "lock_type";
    public static final String TERM_START_TEXT = "term_start_text";
    public static final String TERM_START = "term_start";
    public static final String TERM_END_TEXT = "term_end_text";
    public static final String TERM_END = "term_end";
    public static final String UPDATED_TEXT = "updated_at_text";
    public static final String UPDATED = "updated_at";
    public static final String DELETED_TEXT = "deleted_at_text";
    public static final String DELETED = "deleted_at";

    private static CollectionEntity instance;
    private static final Object syncInstance = new Object();

    private CollectionEntity() {
        // コンストラクタの外部からのアクセス不許可
    }

    /**
     * シングルトンインスタンスを取得する
     * @return シングルトンオブジェクト
     */
    public static CollectionEntity getInstance() {

        // The null check and the creation both run under syncInstance, so concurrent first calls
        // still produce a single object.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new CollectionEntity();
            }
            return instance;
        }
    }

    @Override
    public Object getSync() {

        // Other entities that also return syncEntityCommon are serialised together with this
        // table, not just this table alone.
        return syncEntityCommon;
    }

    @Override
    public String getName() {

        return TABLE_NAME;
    }

    @Override
    public String getSQLCreate() {

        // The unique pair with on conflict replace means inserting an existing category_type and
        // wear_id deletes the old row and stores the new one under a new _id. The integer time
        // columns fall back to 0 when getContentValues leaves them out.
        return "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key,"
                + CATEGORY_TYPE + " text,"
                + WEAR_ID + " integer,"
                + ORDER + " integer,"
                + LOCK_TYPE + " integer,"
                + TERM_START_TEXT + " text,"
                + TERM_START + " integer default 0,"
                + TERM_END_TEXT + " text,"
                + TERM_END + " integer default 0,"
                + UPDATED_TEXT + " text,"
                + UPDATED + " integer default 0,"
                + DELETED_TEXT + " text,"
                + DELETED + " integer default 0,"
                + " unique (" + CATEGORY_TYPE + "," + WEAR_ID + ") on conflict replace"
                + ");";
    }

    @Override
    public String[] getSQLCreateIndex() {

        return new String[] {
                "create index " + TABLE_NAME + "_index1 on " + TABLE_NAME
                        + " (" + CATEGORY_TYPE + "," + WEAR_ID +");",
        };
    }

    @Override
    public final String getSQLSaveToTemporary() {

        return super.getSQLSaveToTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLRestoreFromTemporary(int version, int newVersion) {

        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLDropTemporary() {

        return super.getSQLDropTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLDrop() {

        return "drop table if exists " + TABLE_NAME + ";";
    }

    /**
     * Empties the table but keeps its schema and index, unlike getSQLDrop.
     */
    public String getSQLDeleteAll() {

        return "delete from " + TABLE_NAME + ";";
    }

    @Override
    public String getSQLSelectRange(int start, int limit) {

        // 利用しない
        return null;
    }

    @Override
    public String getSQLSelectAll() {

        // The three list queries select the same columns and order by sort_key. Each left-joins
        // Unlock, so an item without an Unlock row still appears, with unlocked_at null. They
        // differ only in the where pair on lock_type or unlocked_at, and convert reads this column
        // set.
        String sql = "select Collection.category_type as category_type"
                + ",Collection.wear_id as wear_id"
                // Collection テーブルカラム
                + ",Collection.lock_type as lock_type"
                + ",Collection.term_start_text as term_start_text"
                + ",Collection.term_end_text as term_end_text"
                + ",Collection.updated_at_text as updated_at_text"
                + ",Collection.deleted_at_text as deleted_at_text"
                // Unlock テーブルカラム
                + ",Unlock.unlocked_at as unlocked_at"
                + " from Collection left outer join "
                + TABLE_UNLOCK + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "="
                        + TABLE_UNLOCK + "." + CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "="
                        + TABLE_UNLOCK + "." + WEAR_ID + ")"
                + " where (" + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                        1L, 22)
                + " and " + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                        6L, 23)
                + ") order by " + DbUtils.Sort.generate(CollectionEntity.ORDER, 3)
                + ";";

        return sql;

    }

    public String getSQLSelectDefaultAndUnlocked() {

        // Unlike the other two list queries, the pair is joined by or, so a row passes when either
        // the lock_type test or the unlocked_at test holds.
        String sql = "select Collection.category_type as category_type"
                + ",Collection.wear_id as wear_id"
                // Collection テーブルカラム
                + ",Collection.lock_type as lock_type"
                + ",Collection.term_start_text as term_start_text"
                + ",Collection.term_end_text as term_end_text"
                + ",Collection.updated_at_text as updated_at_text"
                + ",Collection.deleted_at_text as deleted_at_text"
                // Unlock テーブルカラム
                + ",Unlock.unlocked_at as unlocked_at"
                + " from Collection left outer join "
                + TABLE_UNLOCK + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "="
                        + TABLE_UNLOCK + "." + CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "="
                        + TABLE_UNLOCK + "." + WEAR_ID + ")"
                + " where (" + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                        1L, 1)
                + " or " + DbUtils.Search.generate("unlocked_at",
                        0L, 21)
                + ") order by " + DbUtils.Sort.generate(CollectionEntity.ORDER, 3)
                + ";";

        return sql;
    }

    public String getSQLSelectNotDefault() {

        String sql = "select Collection.category_type as category_type"
                + ",Collection.wear_id as wear_id"
                // Collection テーブルカラム
                + ",Collection.lock_type as lock_type"
                + ",Collection.term_start_text as term_start_text"
                + ",Collection.term_end_text as term_end_text"
                + ",Collection.updated_at_text as updated_at_text"
                + ",Collection.deleted_at_text as deleted_at_text"
                // Unlock テーブルカラム
                + ",Unlock.unlocked_at as unlocked_at"
                + " from Collection left outer join "
                + TABLE_UNLOCK + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "="
                        + TABLE_UNLOCK + "." + CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "="
                        + TABLE_UNLOCK + "." + WEAR_ID + ")"
                + " where (" + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                        1L, 21)
                + " and " + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                        6L, 23)
                + ") order by " + DbUtils.Sort.generate(CollectionEntity.ORDER, 3)
                + ";";

        return sql;
    }

    public String getSQLSelectLocked(long timeInMilliSecondsGMT) {
        // Joins both Unlock and Recommend on the category_type and wear_id pair and returns only
        // those two columns. distinct removes the repeats that several matching joined rows would
        // give. unlocked_at, recommend_id and is_valid are not Collection columns, so those tests
        // apply to the joined rows. The deleted and term clauses use the same instant as the
        // caller passes.
        String sql = "select distinct"
                + " " + TABLE_NAME + "." + CATEGORY_TYPE
                + "," + TABLE_NAME + "." + WEAR_ID
                + " from " + TABLE_NAME + " left outer join "
                + TABLE_UNLOCK + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "="
                        + TABLE_UNLOCK + "." + CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "="
                        + TABLE_UNLOCK + "." + WEAR_ID + ")"
                + " left outer join "
                + TABLE_RECOMMEND + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "="
                        + TABLE_RECOMMEND + "." + CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "="
                        + TABLE_RECOMMEND + "." + WEAR_ID + ")"
                + " where (" + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                1L, 21)
                + " and " + DbUtils.Search.generate(CollectionEntity.LOCK_TYPE,
                6L, 23)
                + " and " + getWhereClauseNotDeleted(timeInMilliSecondsGMT)
                + " and " + getWhereClauseInTermValidation(timeInMilliSecondsGMT)
                + " and (" + DbUtils.Search.generate("unlocked_at", true)
                + " or " + DbUtils.Search.generate("unlocked_at", 0L, 1)
                + ") and " + DbUtils.Search.generate("recommend_id", false)
                + " and " + DbUtils.Search.generate("is_valid", String.valueOf(true), 1)
                + ");";
        return sql;
    }

    public static String getWhereClauseNotDeleted(long timeInMilliSecondsGMT) {

        // Both alternatives qualify the column with the table name, which keeps the clause
        // unambiguous inside joins. The second alternative compares deleted_at with 0, the default
        // for rows saved without a deleted_at text.
        return "(" + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.DELETED, timeInMilliSecondsGMT,
                    21)
                + " or " + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.DELETED, 0L,
                    1) + ")";

    }

    public static String getWhereClauseInTermValidation(long timeInMilliSecondsGMT) {

        // Start and end are tested separately against the same instant. Each also has an
        // alternative comparing it with 0, the value left when getContentValues had no term start
        // or end text, so a row saved without a term is judged by those zero alternatives.
        return "((" + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.TERM_START,
                    timeInMilliSecondsGMT, 23)
                + " or " + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.TERM_START,
                    0L, 1)
                + ") and (" + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.TERM_END,
                    timeInMilliSecondsGMT, 21)
                + " or " + DbUtils.Search.generate(TABLE_NAME + "." + CollectionEntity.TERM_END,
                    0L, 1)
                + "))";
    }

    @Override
    public void putContentValues(ContentValues bindedValues, Object o) {

    }

    @Override
    public ContentValues getContentValues(Object... o) {
        // Values are keyed by column name, so when several collection DTOs are passed, a later one
        // overwrites the earlier one's columns. Objects of any other type are skipped, and an
        // empty call returns empty values.
        ContentValues values = new ContentValues();
        for (Object obj : o) {
            if (obj instanceof ApiResponseCoordinatesDataCollectionsDto) {
                ApiResponseCoordinatesDataCollectionsDto ruby = (ApiResponseCoordinatesDataCollectionsDto) obj;

                // カラムに Ruby オブジェクトをバインドする
                values.put(CollectionEntity.CATEGORY_TYPE, ruby.category_type); //カテゴリタイプ
                values.put(CollectionEntity.WEAR_ID, ruby.wear_id); //着画像ID
                values.put(CollectionEntity.ORDER, ruby.order_android); //ソート値
                values.put(CollectionEntity.LOCK_TYPE, ruby.lock_type_android); //ロックタイプ

                // Each date is stored twice: the text as received, and the epoch milliseconds from
                // parseDateStringFromJST2GMT. A missing term, start, end, updated_at or deleted_at
                // leaves both columns out. An insert then falls back to the column defaults, null
                // text and 0 time, and a replaced row gets those defaults too.
                if (ruby.term != null) {
                    if (ruby.term.start != null) {
                        values.put(CollectionEntity.TERM_START_TEXT, ruby.term.start); //開始日時
                        values.put(CollectionEntity.TERM_START,
                                CommonUtilities.parseDateStringFromJST2GMT(ruby.term.start));
                    }
                    if (ruby.term.end != null) {
                        values.put(CollectionEntity.TERM_END_TEXT, ruby.term.end); //終了日時
                        values.put(CollectionEntity.TERM_END,
                                CommonUtilities.parseDateStringFromJST2GMT(ruby.term.end));
                    }
                }

                if (ruby.updated_at != null) {
                    values.put(CollectionEntity.UPDATED_TEXT, ruby.updated_at); //更新日時
                    values.put(CollectionEntity.UPDATED,
                            CommonUtilities.parseDateStringFromJST2GMT(ruby.updated_at));
                }
                if (ruby.deleted_at != null) {
                    values.put(CollectionEntity.DELETED_TEXT, ruby.deleted_at); //廃止日時
                    values.put(CollectionEntity.DELETED,
                            CommonUtilities.parseDateStringFromJST2GMT(ruby.deleted_at));
                }
            }
        }
        return values;
    }

    public ArrayList<CollectionDto> convert(Cursor cursor) {
        // Loops with moveToNext from the cursor's current position, so a fresh cursor gives every
        // row, while a partly read one loses the rows before it. Each column is read only when the
        // result contains it, so a query lacking some of these columns leaves those fields unset.
        ArrayList<CollectionDto> list = new ArrayList<CollectionDto>();

        while (cursor.moveToNext()) {
            CollectionDto dto = new CollectionDto();
            int index;
            index = cursor.getColumnIndex(CATEGORY_TYPE);
            if (index >= 0) {
                dto.categoryType = cursor.getString(index);
            }
            index = cursor.getColumnIndex(WEAR_ID);
            if (index >= 0) {
                dto.wearId = cursor.getInt(index);
            }
            index = cursor.getColumnIndex(LOCK_TYPE);
            if (index >= 0) {
                dto.lockType = cursor.getInt(index);
            }
            index = cursor.getColumnIndex(TERM_START_TEXT);
            if (index >= 0) {
                dto.start = cursor.getString(index);
            }
            index = cursor.getColumnIndex(TERM_END_TEXT);
            if (index >= 0) {
                dto.end = cursor.getString(index);
            }
            index = cursor.getColumnIndex(UPDATED_TEXT);
            if (index >= 0) {
                dto.updated = cursor.getString(index);
            }
            index = cursor.getColumnIndex(DELETED_TEXT);
            if (index >= 0) {
                dto.deleted = cursor.getString(index);
            }
            // A lock_type of 1 marks the item unlocked whatever the join returned. Otherwise the
            // unlocked_at column, when present, decides, and any value above 0 counts as unlocked.
            // Example: lock_type 2 with unlocked_at 1500 gives true, and with 0 gives false.
            if (dto.lockType != null
                        && 1 == dto.lockType.intValue()) {
                dto.isUnlocked = true;
            } else {
                index = cursor.getColumnIndex("unlocked_at");
                if (index >= 0) {
                    Long unlockedAt = cursor.getLong(index);
                    if (unlockedAt != null) {
                        dto.isUnlocked = (0L < unlockedAt) ? true : false;
                    }
                }
            }
            list.add(dto);
        }

        return list;
    }

}
