/*
 * Keeps the recommendations table in SQLite and builds its SQL: creation, migration, listings of
 * valid rows, unread counts, invalidation by kind and read updates. API recommendation objects and
 * single Long or Integer values become ContentValues through getContentValues. convert turns
 * cursors into RecommendDto lists, including the unlock, lock and term fields from the Unlock and
 * Collection rows that the kind and lock-type queries join in. Validity is kept as the text "true"
 * or "false" in is_valid, and the listing and count queries filter on it.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.RecommendDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;

/**
 * The column-name constants are public; PopupEntity uses TABLE_NAME, CATEGORY_TYPE, WEAR_ID and
 * PACKAGE_NAME to join this table.
 */
public class RecommendEntity extends BaseEntity {

    /** TAG */
    public static final String TAG = "RecommendEntity";

    /** インスタンス */
    private static RecommendEntity instance = null;

    /** インスタンス取得同期化用 */
    private static final Object syncInstance = new Object();

    /**
     * コンストラクタ
     */
    private RecommendEntity() {
    }

    /**
     * インスタンス取得
     *
     * @return RecommendEntity
     */
    public static RecommendEntity getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new RecommendEntity();
            }
            return instance;
        }
    }

    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "Recommend";

    /** RowID（int） */
    public static final String ID = BaseColumns._ID;

    /** おすすめID（int） */
    public static final String RECOMMEND_ID = "recommend_id";

    /** 種類（int） */
    public static final String KIND = "kind";

    /** カテゴリタイプ（String） */
    public static final String CATEGORY_TYPE = "category_type";

    /** 衣装ID（int） */
    public static final String WEAR_ID = "wear_id";

    /** 順番（int） */
    public static final String ORDER = "ordered";

    /** 既読 */
    public static final String READ = "read_at";

    /** 有効フラグ（String） */
    public static final String IS_VALID = "is_valid";

    /** パッケージ名（String） */
    public static final String PACKAGE_NAME = "package_name";

    /**
     * Returns the inherited syncEntityCommon, the same field PopupEntity returns.
     */
    @Override
    public Object getSync() {
        return syncEntityCommon;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String getSQLCreate() {
        // _id is the row key, while the unique (recommend_id, kind) pair uses on conflict ignore.
        // Inserting a pair that is already present is skipped without error, so the stored row,
        // including its read_at and is_valid, stays as it was. read_at defaults to 0, the value
        // the unread count and the read update test.
        return "create table if not exists "
                + TABLE_NAME + "("
                    + ID + " integer primary key,"
                    + RECOMMEND_ID + " integer,"
                    + KIND + " integer,"
                    + CATEGORY_TYPE + " text,"
                    + WEAR_ID + " integer,"
                    + ORDER + " integer,"
                    + READ + " integer default 0,"
                    + IS_VALID + " text,"
                    + PACKAGE_NAME + " text,"
                    + " unique (" + RECOMMEND_ID + "," + KIND + ") on conflict ignore"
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
     * Only rows whose is_valid text is "true", the form String.valueOf(true) writes, sorted on the
     * ordered column.
     */
    @Override
    public String getSQLSelectAll() {
        return "select * from " + TABLE_NAME
                + " where " + DbUtils.Search.generate(IS_VALID, String.valueOf(true), 1)
                + " order by " + DbUtils.Sort.generate(ORDER, 3) + ";";
    }

    @Override
    public String getSQLSelectRange(int page, int pageUnit) {
        return null;
    }

    /**
     * 種別のみ取得SQL
     * 0の場合は全件取得
     * @param kind
     * @return SQL
     */
    public String getSQLSelectByKind(int kind) {
        // A kind of 0 drops the kind test and returns valid rows of every kind. The left outer
        // joins match on category_type and wear_id and add the Unlock and Collection columns to
        // select *; convert reads these as unlocked_at, lock_type, term_start_text, term_end_text
        // and deleted_at_text. Recommendations with no match still appear.
        return
          "select * from " + TABLE_NAME
              + " left outer join Unlock"
                  + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Unlock.category_type"
                      + " and " + TABLE_NAME + "." + WEAR_ID + "=Unlock.wear_id)"
              + " left outer join Collection"
                  + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Collection.category_type"
                      + " and " + TABLE_NAME + "." + WEAR_ID + "=Collection.wear_id)"
              + " where ("
              + DbUtils.Search.generate(IS_VALID, String.valueOf(true), 1)
              + ((0 == kind) ? "" : (" and " + DbUtils.Search.generate(KIND, kind, 1)))
              + ") order by " + DbUtils.Sort.generate(ORDER, 3) + ";";
    }

    /**
     * ロックタイプ取得SQL
     * @param lockType
     * @return SQL
     */
    public String getSQLSelectByLockType(int lockType) {
        // Uses the same joins as getSQLSelectByKind but filters on Collection.lock_type instead of
        // kind; there is no all-rows case here.
        return
          "select * from " + TABLE_NAME
              + " left outer join Unlock"
                  + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Unlock.category_type"
                      + " and " + TABLE_NAME + "." + WEAR_ID + "=Unlock.wear_id)"
              + " left outer join Collection"
                  + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Collection.category_type"
                      + " and " + TABLE_NAME + "." + WEAR_ID + "=Collection.wear_id)"
              + " where ("
              + DbUtils.Search.generate(IS_VALID, String.valueOf(true), 1)
              + " and " + DbUtils.Search.generate("Collection.lock_type", lockType, 1)
              + ") order by " + DbUtils.Sort.generate(ORDER, 3) + ";";
    }

    /**
     * 未読おすすめ件数取得SQL
     *
     * @return sql
     */
    public String getSQLCountNotRead(int kind) {

        // A kind of 0 counts unread valid rows of every kind; any other value counts only that
        // kind.
        return "select count (" + RECOMMEND_ID + ") from " + TABLE_NAME
                + " where ("
                + DbUtils.Search.generate(IS_VALID, String.valueOf(true), 1)
                + " and "
                + DbUtils.Search.generate(READ, 0L, 1)
                + ((0 == kind) ? "" : (" and " + DbUtils.Search.generate(KIND, kind, 1)))
                + ");";
    }

    /**
     * 種別で無効フラグを更新するSQLを生成して返す。
     *
     * @return sql
     */
    public String getSQLChangeToInvalid(int kind) {

        // Marks every row of the given kind invalid. Unlike the select and count methods, kind 0
        // is not a wildcard here.
        String where = DbUtils.Search.generate(KIND, kind, 1);

        return "update " + TABLE_NAME
                + " set " + IS_VALID
                + "='" + String.valueOf(false)
                + "' where " + where + ";";
    }

    /**
     * 既読更新WHERE句を返す
     *
     * @param kind
     * @return String
     */
    public String getWhereClauseUpdateRead(int kind) {
        // Matches rows of the kind whose read_at is still 0; kind 0 is matched literally here too.
        return DbUtils.Search.generate(KIND, kind, 1) + " and "
                + DbUtils.Search.generate(READ, 0L, 1);
    }

    @Override
    public void putContentValues(ContentValues values, Object object) {
        // 未実装
    }

    /**
     * Each argument is matched by its runtime type. An API recommendation fills recommend_id,
     * kind, category, wear ID and package name and sets is_valid to "true"; a Long sets read_at
     * and an Integer sets ordered. For example, getContentValues(dto, 7) stores ordered 7, while
     * getContentValues(1000L) stores read_at 1000. Later arguments overwrite earlier ones for the
     * same column.
     */
    @Override
    public ContentValues getContentValues(Object... obj) {
        ContentValues values = new ContentValues();
        for (Object temp : obj) {

            // API
            if (temp instanceof ApiResponseRecommendationsDataRecommendationsDto) {
                ApiResponseRecommendationsDataRecommendationsDto dto = (ApiResponseRecommendationsDataRecommendationsDto) temp;
                values.put(RECOMMEND_ID, dto.recommendation_id);
                values.put(KIND, dto.kind);
                values.put(CATEGORY_TYPE, dto.category_type);
                values.put(WEAR_ID, dto.wear_id);
                values.put(IS_VALID, String.valueOf(true));
                values.put(PACKAGE_NAME, dto.package_name);
            }
            // 単体値
            if (temp instanceof Long) {
                values.put(READ, (Long) temp);
            }
            if (temp instanceof Integer) {
                values.put(ORDER, (Integer) temp);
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
    public ArrayList<RecommendDto> convert(Cursor cursor) {

        ArrayList<RecommendDto> results = new ArrayList<RecommendDto>();
        // Reads from the current position to the end without closing the cursor. Each column is
        // read only when present, so the method works for select * with or without the joins.
        while (cursor.moveToNext()) {
            RecommendDto dto = new RecommendDto();
            int index = cursor.getColumnIndex(RECOMMEND_ID);
            if (0 <= index) dto.recommendId = cursor.getInt(index);
            index = cursor.getColumnIndex(KIND);
            if (0 <= index) dto.kind = cursor.getInt(index);
            index = cursor.getColumnIndex(READ);
            if (0 <= index) dto.readAt = cursor.getLong(index);
            index = cursor.getColumnIndex("unlocked_at");
            // Only a positive unlocked_at sets isUnlocked.
            if (0 <= index) dto.isUnlocked = (0 < cursor.getLong(index));
            index = cursor.getColumnIndex("lock_type");
            if (0 <= index) dto.lockType = cursor.getInt(index);
            index = cursor.getColumnIndex("term_start_text");
            if (0 <= index) dto.start = cursor.getString(index);
            index = cursor.getColumnIndex("term_end_text");
            if (0 <= index) dto.end = cursor.getString(index);
            index = cursor.getColumnIndex("deleted_at_text");
            if (0 <= index) dto.deletedAt = cursor.getString(index);
            results.add(dto);
        }
        return results;
    }

}
