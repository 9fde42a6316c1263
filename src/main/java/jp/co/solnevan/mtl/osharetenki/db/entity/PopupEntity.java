/*
 * Defines the SQLite table of popups, builds the SQL used to create, migrate and query it, and
 * maps between rows and popup objects. Rows come in from API popup objects, PopupDto records or a
 * bare display time through getContentValues, and go back out as PopupDto lists through convert.
 * The two not-displayed queries combine a once-per-day limit, a locale match, an undisplayed check
 * and per-type rules. The main query also left-joins Collection, Recommend and Unlock rows by
 * category type and wear ID, so convert can fill the lock, unlock, package and term fields. The
 * SQL builders only return strings and run nothing themselves.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

/**
 * Lazily created singleton reached through getInstance; the column-name constants are public so
 * other entities and callers can build clauses against this table.
 */
public class PopupEntity extends BaseEntity {

    /** TAG */
    public static final String TAG = "PopupEntity";

    /** インスタンス */
    private static PopupEntity instance = null;
    /** インスタンス取得同期化用 */
    private static final Object syncInstance = new Object();

    /**
     * コンストラクタ
     */
    private PopupEntity() {
    }

    /**
     * インスタンス取得
     *
     * @return PopupEntity
     */
    public static PopupEntity getInstance() {
        // Locking on a private object makes the null check and the creation one step, so
        // concurrent first callers all get the same instance.
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new PopupEntity();
            }
            return instance;
        }
    }

    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "Popup";

    /** ID（int） */
    public static final String POPUP_ID = "popup_id";

    /** タイプ（int） */
    public static final String TYPE = "type";

    /** 優先順位（int） */
    public static final String PRIORITY = "priority";

    /** ロケール（text） */
    public static final String LOCALES = "locales";

    /** おすすめ　根拠ID（int） */
    public static final String RECOMMEND_ID = "recommend_id";

    /** 表示条件（int） */
    public static final String CONDITION = "condition";

    /** カテゴリタイプ（text） */
    public static final String CATEGORY_TYPE = "category_type";

    /** 衣装ID（int） */
    public static final String WEAR_ID = "wear_id";

    /** 表示日時（long） */
    public static final String DISPLAYED = "displayed_at";

    // 期間ありポップアップ用
    public static final String TERM_START_TEXT = "term_start_text";
    /**
     * Each term is stored twice: the *_TEXT column keeps the API string that convert hands back,
     * and the integer column holds its parsed value, which getWhereClauseInTermValidation compares
     * with the current time; both integer columns default to 0 when no term was given.
     */
    public static final String TERM_START = "term_start";
    public static final String TERM_END_TEXT = "term_end_text";
    public static final String TERM_END = "term_end";

    /** 取得カラムリスト（内部使用） */
    private static final String SEARCH_COLUMNS =
            TABLE_NAME + "." + POPUP_ID + " as " + POPUP_ID + ","
                        + TABLE_NAME + "." + TYPE + " as " + TYPE + ","
                        + TABLE_NAME + "." + PRIORITY + " as " + PRIORITY + ","
                        + TABLE_NAME + "." + LOCALES + " as " + LOCALES + ","
                        + TABLE_NAME + "." + RECOMMEND_ID + " as " + RECOMMEND_ID + ","
                        + TABLE_NAME + "." + CONDITION + " as " + CONDITION + ","
                        + TABLE_NAME + "." + CATEGORY_TYPE + " as " + CATEGORY_TYPE + ","
                        + TABLE_NAME + "." + WEAR_ID + " as " + WEAR_ID + ","
                        + TABLE_NAME + "." + TERM_START_TEXT + " as " + TERM_START_TEXT + ","
                        + TABLE_NAME + "." + TERM_END_TEXT + " as " + TERM_END_TEXT + ","
                        + "Collection.term_start_text as Collection_term_start_text,"
                        + "Collection.term_end_text as Collection_term_end_text,"
                        + "Collection.lock_type as lock_type,"
                        + RecommendEntity.TABLE_NAME + "." + RecommendEntity.PACKAGE_NAME + " as " + RecommendEntity.PACKAGE_NAME + ","
                        + "Unlock.unlocked_at as unlocked_at";

    /**
     * Returns the inherited syncEntityCommon lock, the same field RecommendEntity returns, rather
     * than a lock of its own.
     */
    @Override
    public Object getSync() {
        return syncEntityCommon;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * popup_id is the primary key, so an insert with an existing ID conflicts with the stored row;
     * displayed_at defaults to 0, the value the not-displayed queries test displayed_at against.
     */
    @Override
    public String getSQLCreate() {
        return "create table if not exists "
                + TABLE_NAME + "("
                + POPUP_ID + " integer primary key,"
                + TYPE + " integer,"
                + PRIORITY + " integer,"
                + LOCALES + " text,"
                + RECOMMEND_ID + " integer,"
                + CONDITION + " integer,"
                + CATEGORY_TYPE + " text,"
                + WEAR_ID + " integer,"
                + DISPLAYED + " integer default 0,"
                + TERM_START_TEXT + " text,"
                + TERM_START + " integer default 0,"
                + TERM_END_TEXT + " text,"
                + TERM_END  + " integer default 0"
                + ");";
    }

    /**
     * The second index covers the (category_type, wear_id) pair that the joins in
     * getSQLSelectNotDisplayed match on.
     */
    @Override
    public String[] getSQLCreateIndex() {
        return new String[] {
                "create index " + TABLE_NAME + "_index1 on " + TABLE_NAME + " (" + POPUP_ID + ");",
                "create index " + TABLE_NAME + "_index2 on " + TABLE_NAME + " (" + CATEGORY_TYPE + "," + WEAR_ID + ");"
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

    /**
     * Upgrades from a schema version below 5 copy only the nine columns listed here from
     * Popup_Temp, so the term columns of restored rows take their create-time defaults (null text,
     * 0 integers); later versions use the base class's copy.
     */
    @Override
    public final String getSQLRestoreFromTemporary(int oldVersion, int newVersion) {
        if (5 > oldVersion) {
            return "insert into " + TABLE_NAME + "("
                    + POPUP_ID + ","
                    + TYPE + ","
                    + PRIORITY + ","
                    + LOCALES + ","
                    + RECOMMEND_ID + ","
                    + CONDITION + ","
                    + CATEGORY_TYPE + ","
                    + WEAR_ID + ","
                    + DISPLAYED
                    + ") select "
                    + POPUP_ID + ","
                    + TYPE + ","
                    + PRIORITY + ","
                    + LOCALES + ","
                    + RECOMMEND_ID + ","
                    + CONDITION + ","
                    + CATEGORY_TYPE + ","
                    + WEAR_ID + ","
                    + DISPLAYED
                    + " from " + TABLE_NAME + "_Temp";
        }
        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLDropTemporary() {
        return super.getSQLDropTemporary(TABLE_NAME);
    }

    /**
     * Returns every popup, ordered on priority through DbUtils.Sort.
     */
    @Override
    public String getSQLSelectAll() {
        return "select * from " + TABLE_NAME + " order by " + DbUtils.Sort.generate(PRIORITY, 3) + ";";
    }

    /**
     * No paged query exists for this table; callers get null.
     */
    @Override
    public String getSQLSelectRange(int page, int pageUnit) {
        return null;
    }

    /**
     * 未表示ポップアップ取得のSQLを生成して返す。
     *
     * @param context
     * @param now Unix時間
     * @param locale locale文字列
     * @return SQL
     */
    public String getSQLSelectNotDisplayed(
            Context context, long now, String locale) {

        // The left outer joins match on category_type and wear_id, so a popup with no matching
        // Collection, Recommend or Unlock row still appears, with nulls in those columns.
        // SEARCH_COLUMNS aliases Collection's term texts as Collection_term_start_text and
        // Collection_term_end_text so they do not clash with this table's own term columns, and
        // convert picks one pair by type. The daily subquery must yield 0, so one display today
        // holds back every popup for the rest of that day. Type 2 rows need nothing more; type 1
        // rows must also pass Collection's not-deleted and in-term clauses and a lock_type test;
        // type 3 rows must pass this table's own term check.
        return "select " + SEARCH_COLUMNS
                + " from " + TABLE_NAME
                + " left outer join Collection"
                    + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Collection.category_type"
                        + " and " + TABLE_NAME + "." + WEAR_ID + "=Collection.wear_id)"
                + " left outer join " + RecommendEntity.TABLE_NAME
                    + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=" + RecommendEntity.TABLE_NAME + "." + RecommendEntity.CATEGORY_TYPE
                        + " and " + TABLE_NAME + "." + WEAR_ID + "=" + RecommendEntity.TABLE_NAME + "." + RecommendEntity.WEAR_ID + ")"
                + " left outer join Unlock"
                    + " on (" + TABLE_NAME + "." + CATEGORY_TYPE + "=Unlock.category_type"
                        + " and " + TABLE_NAME + "." + WEAR_ID + "=Unlock.wear_id)"
                + " where ("
                + DbUtils.Search.generate(TYPE, 5L, 23)
                // 指定日中に一度も表示していないこと
                + " and 0 = (" + getSQLCountDisplayedToday(context, now) + ")"
                + " and "
                // localeチェック
                + DbUtils.Search.generate(LOCALES, locale, 11)
                + " and "
                // 未表示ポップアップ
                + DbUtils.Search.generate(TABLE_NAME + "." + DISPLAYED, 0L, 1)
                + " and ("
                + DbUtils.Search.generate(TYPE, 2L, 1)
                + " or (" + DbUtils.Search.generate(TYPE, 1L, 1)
                    + " and " + CollectionEntity.getWhereClauseNotDeleted(now)
                    + " and " + CollectionEntity.getWhereClauseInTermValidation(now)
                    + " and " + DbUtils.Search.generate("Collection.lock_type", 6L, 23)
                    + ")"
                // 期間チェック
                + " or (" + DbUtils.Search.generate(TYPE, 3L, 1)
                    + " and " + getWhereClauseInTermValidation(now)
                    + ")"
                + ")"
                        + ")"
                + " order by " + DbUtils.Sort.generate(PRIORITY, 3) + ";";

    }

    /**
     * Applies the same daily, locale and undisplayed filters as getSQLSelectNotDisplayed, but only
     * to type 4 and without joins. The cursor therefore lacks the Collection_ term, lock_type,
     * unlocked_at and package_name columns, and convert leaves those PopupDto fields unset.
     */
    public String getSQLSelectNotDisplayedDivination(
            Context context, long now, String locale) {

        return "select "
                + TABLE_NAME + "." + POPUP_ID + " as " + POPUP_ID + ","
                + TABLE_NAME + "." + TYPE + " as " + TYPE + ","
                + TABLE_NAME + "." + PRIORITY + " as " + PRIORITY + ","
                + TABLE_NAME + "." + LOCALES + " as " + LOCALES + ","
                + TABLE_NAME + "." + RECOMMEND_ID + " as " + RECOMMEND_ID + ","
                + TABLE_NAME + "." + CONDITION + " as " + CONDITION + ","
                + TABLE_NAME + "." + CATEGORY_TYPE + " as " + CATEGORY_TYPE + ","
                + TABLE_NAME + "." + WEAR_ID + " as " + WEAR_ID + ","
                + TABLE_NAME + "." + TERM_START_TEXT + " as " + TERM_START_TEXT + ","
                + TABLE_NAME + "." + TERM_END_TEXT + " as " + TERM_END_TEXT
                + " from " + TABLE_NAME
                + " where ("
                + DbUtils.Search.generate(TYPE, 5L, 23)
                // 指定日中に一度も表示していないこと
                + " and 0 = (" + getSQLCountDisplayedToday(context, now) + ")"
                + " and "
                // localeチェック
                + DbUtils.Search.generate(LOCALES, locale, 11)
                + " and "
                // 未表示ポップアップ
                + DbUtils.Search.generate(TABLE_NAME + "." + DISPLAYED, 0L, 1)
                + " and "
                + DbUtils.Search.generate(TYPE, 4L, 1)
                + ");";

    }

    /**
     * 指定日の表示済みポップアップ数を取得するSQLを返す
     * 占いAPKの場合は常に"0"を返す
     *
     * @param context
     * @param now
     * @return sql
     */
    public static String getSQLCountDisplayedToday(Context context, final long now) {

        // In the divination build the subquery is the literal 0, so the caller's "0 = (0)" test
        // always holds and the once-per-day limit is off.
        if (context.getResources().getBoolean(R.bool.is_divination_apk)) return "0";

        // 指定日の始点とする（JSTの場合は始点が0:00:00.000にする）
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        // Calendar.getInstance(Locale) uses the default time zone, so tzGap is that zone's offset
        // at now, daylight saving included.
        TimeZone tz = cal.getTimeZone();
        long tzGap = tz.getOffset(now);
        // Shifts now into local time, takes the remainder within a day and subtracts it to reach
        // local midnight. Example: with a +9 h offset (32,400,000 ms) and a local time of 10:00,
        // (now + tzGap) % 86,400,000 is 36,000,000, so thisDayFirst is now minus 10 hours.
        long thisDayFirst = now - ((now + tzGap) % DateUtils.DAY_IN_MILLIS);

        // Counts popups whose displayed_at falls in the 24-hour window starting at thisDayFirst;
        // rows never shown hold 0 and stay outside that window.
        return "select count(" + POPUP_ID + ")"
                + " from " + TABLE_NAME
                + " where "
                + DbUtils.Search.generate(TABLE_NAME + "." + DISPLAYED, thisDayFirst, thisDayFirst + DateUtils.DAY_IN_MILLIS);

    }

    /**
     * 期間バリデーション条件を返す。
     *
     * @param now 現在時刻
     * @return 期間バリデーション条件
     */
    public static String getWhereClauseInTermValidation(long now) {
        // Each side pairs a comparison with now with a test against 0, the default stored when the
        // API term had no start or end. Only this table's term_start and term_end are read; the
        // Collection term is handled by CollectionEntity.
        return "(("
                // 開始
                + DbUtils.Search.generate(TABLE_NAME + "." + TERM_START, now, 23)
                + " or "
                + DbUtils.Search.generate(TABLE_NAME + "." + TERM_START, 0L, 1)
                + ")"
                + " and "
                // 終了
                + "("
                + DbUtils.Search.generate(TABLE_NAME + "." + TERM_END, now, 21)
                + " or "
                + DbUtils.Search.generate(TABLE_NAME + "." + TERM_END, 0L, 1)
                + "))";
    }

    /**
     * Has no body; all mapping goes through getContentValues.
     */
    @Override
    public void putContentValues(ContentValues values, Object object) {
        // 未実装
    }

    /**
     * Arguments are handled in order, and later ones overwrite earlier keys for the same column:
     * getContentValues(popupDto, 1000L) stores displayed_at 1000 whatever popupDto.displayedAt
     * holds. Columns that are never put stay out of the ContentValues, so an update leaves them as
     * stored and an insert gives them their defaults.
     */
    @Override
    public ContentValues getContentValues(Object... obj) {
        ContentValues values = new ContentValues();
        for (Object temp : obj) {

            // API
            if (temp instanceof ApiResponsePopupsDataPopupsDto) {
                ApiResponsePopupsDataPopupsDto dto = (ApiResponsePopupsDataPopupsDto) temp;
                values.put(POPUP_ID, dto.popup_id);
                values.put(TYPE, dto.type);
                values.put(PRIORITY, dto.priority);
                // The locale list is joined into one text value by DbUtils.combine and split back
                // by DbUtils.splitToArrayList in convert; the not-displayed queries match the
                // locale against this combined text.
                values.put(LOCALES, DbUtils.combine(dto.locales));
                // extra_coord and term are optional; without them the coordinate and term columns
                // are left out.
                if (dto.extra_coord != null) {
                    values.put(RECOMMEND_ID, dto.extra_coord.recommendation_id);
                    values.put(CONDITION, dto.extra_coord.display);
                    values.put(CATEGORY_TYPE, dto.extra_coord.category_type);
                    values.put(WEAR_ID, dto.extra_coord.wear_id);
                }
                if (dto.term != null) {
                    if (dto.term.start != null) {
                        values.put(TERM_START_TEXT, dto.term.start);
                        // The parsed value is what the term filter compares; the text is what
                        // convert returns.
                        values.put(TERM_START, CommonUtilities.parseDateStringFromJST2GMT(dto.term.start));
                    }
                    if (dto.term.end != null) {
                        values.put(TERM_END_TEXT, dto.term.end);
                        values.put(TERM_END, CommonUtilities.parseDateStringFromJST2GMT(dto.term.end));
                    }
                }
            }
            // DTO
            if (temp instanceof PopupDto) {
                PopupDto dto = (PopupDto) temp;
                values.put(POPUP_ID, dto.id);
                // Only the ID and the display time come from a PopupDto.
                values.put(DISPLAYED, dto.displayedAt);
            }
            // 単体値
            if (temp instanceof Long) {
                // A bare Long is stored as the display time.
                values.put(DISPLAYED, (Long) temp);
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
    public ArrayList<PopupDto> convert(Cursor cursor) {

        // Reads from the cursor's current position to its end and does not close it, so pass a
        // cursor that is still before its first row.
        ArrayList<PopupDto> results = new ArrayList<PopupDto>();
        while (cursor.moveToNext()) {
            PopupDto dto = new PopupDto();
            // Each column is read only when the cursor has it, since getColumnIndex returns -1
            // otherwise; this lets the method serve both not-displayed queries and select *.
            int index = cursor.getColumnIndex(POPUP_ID);
            if (0 <= index) dto.id = cursor.getInt(index);
            index = cursor.getColumnIndex(TYPE);
            if (0 <= index) dto.type = cursor.getInt(index);
            index = cursor.getColumnIndex(PRIORITY);
            if (0 <= index) dto.priority = cursor.getInt(index);
            index = cursor.getColumnIndex(LOCALES);
            if (0 <= index) dto.locales = DbUtils.splitToArrayList(cursor.getString(index));
            index = cursor.getColumnIndex(RECOMMEND_ID);
            if (0 <= index) dto.recommendationId = cursor.getInt(index);
            index = cursor.getColumnIndex(CONDITION);
            if (0 <= index) dto.displayCondition = cursor.getInt(index);
            index = cursor.getColumnIndex(CATEGORY_TYPE);
            if (0 <= index) dto.categoryType = cursor.getString(index);
            index = cursor.getColumnIndex(WEAR_ID);
            if (0 <= index) dto.wearId = cursor.getInt(index);

            // tipsは自テーブルの時間を読み込む
            if (3 == dto.type.intValue()) {
                // Type 3 rows take their start and end from this table's own term text. All other
                // types take Collection's aliased term text, which only getSQLSelectNotDisplayed
                // selects.
                index = cursor.getColumnIndex(TERM_START_TEXT);
                if (0 <= index) dto.start = cursor.getString(index);
                index = cursor.getColumnIndex(TERM_END_TEXT);
                if (0 <= index) dto.end = cursor.getString(index);
            }
            // それ以外はCollectionの期間を参照
            else {
                index = cursor.getColumnIndex("Collection_" + TERM_START_TEXT);
                if (0 <= index) dto.start = cursor.getString(index);
                index = cursor.getColumnIndex("Collection_" + TERM_END_TEXT);
                if (0 <= index) dto.end = cursor.getString(index);
            }

            index = cursor.getColumnIndex("lock_type");
            if (0 <= index) dto.lockType = cursor.getInt(index);

            index = cursor.getColumnIndex("unlocked_at");
            if (0 <= index) {
                // Only a positive unlocked_at makes isUnlocked true.
                Long unlockedAt = cursor.getLong(index);
                if (unlockedAt != null) {
                    dto.isUnlocked = (0 < unlockedAt);
                }
            }

            // package_name is the column taken from Recommend in SEARCH_COLUMNS, under the same
            // name as RecommendEntity.PACKAGE_NAME.
            index = cursor.getColumnIndex("package_name");
            if (0 <= index) dto.packageName = cursor.getString(index);

            results.add(dto);
        }
        return results;
    }

}
