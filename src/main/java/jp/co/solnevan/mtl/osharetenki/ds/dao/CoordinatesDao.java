/*
 * Stores outfit reference data received from the API in local SQLite tables and reads it back as
 * strings, arrays, maps and DTOs. Each insert method opens a writable database, compiles one
 * insert-or-replace statement, rebinds and runs it for every element inside a single transaction,
 * and returns how many rows it wrote. Each read method queries through queryRecord or rawQuery and
 * swallows exceptions, so callers get null or an empty or partly filled result instead of an
 * error. Each data method has a shorter overload that passes false for isSubThread, and each one
 * ends by handing its cursor (or null) and that flag to closeCursorDB in a finally block. Callers
 * share one instance through getInstance until closeDBandClean drops it.
 */
package jp.co.solnevan.mtl.osharetenki.ds.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.collections.StringUtils;
import jp.co.solnevan.mtl.osharetenki.ds.columns.CategoriesTable;
import jp.co.solnevan.mtl.osharetenki.ds.columns.ClothesDetailItemsTable;
import jp.co.solnevan.mtl.osharetenki.ds.columns.ClothesTable;
import jp.co.solnevan.mtl.osharetenki.ds.columns.CollectionsTable;
import jp.co.solnevan.mtl.osharetenki.ds.columns.CoordinatesInfoTable;
import jp.co.solnevan.mtl.osharetenki.ds.columns.WearsTable;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordinatesInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCategoriesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCategoryTypesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClothesDetailItemsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClothesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCollectionsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataWearsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class CoordinatesDao extends DaoBase {

    /**
     * Shared instance handed out by getInstance; it stays null until the first call and is set
     * back to null by closeDBandClean.
     */
    private static CoordinatesDao mCoordinatesDao;
    /**
     * Guards both getInstance and closeDBandClean, so creating and dropping the shared instance
     * cannot interleave.
     */
    private static final Object mLock = new Object();

    public CoordinatesDao(Context context) {
        super(context);
    }

    /**
     * Builds the shared instance on the first call only, so two threads racing here receive the
     * same object; the context passed on later calls is ignored while an instance exists.
     */
    public static CoordinatesDao getInstance(Context context) {
        synchronized (mLock) {
            if (mCoordinatesDao == null) {
                mCoordinatesDao = new CoordinatesDao(context);
            }
            return mCoordinatesDao;
        }
    }

    /**
     * Closes the shared instance's database and clears the field, so the next getInstance call
     * builds a fresh DAO; it does nothing when no instance exists. References obtained earlier
     * still point at the closed object.
     */
    public static void closeDBandClean() {
        synchronized (mLock) {
            if (mCoordinatesDao != null) {
                mCoordinatesDao.closeDB();
                mCoordinatesDao = null;
            }
        }
    }

    /**
     * コーデセット情報のDB登録
     *
     * @param lists
     */
    public int insertCoordinatesInfo(List<CoordinatesInfoDto> lists) {
        return insertCoordinatesInfo(lists, false);
    }

    /**
     * Returns 0 without writing when openWritableDB fails. Exceptions from binding or executing
     * are not caught: they leave through the finally block, which ends the transaction without
     * setTransactionSuccessful, so SQLite rolls back every row of this call.
     */
    public int insertCoordinatesInfo(List<CoordinatesInfoDto> lists, boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            // With "or replace", a row whose info_key collides with a uniqueness constraint on the
            // table replaces the stored row, so sending the same key again overwrites its value.
            String sql = "insert or replace into t_coordinates_info (info_key,info_value) values (?, ?);";

            // Compiled once and reused for every element; both placeholders are rebound on each
            // pass, so no value carries over from the previous element.
            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (CoordinatesInfoDto list: lists) {
                // SQLiteStatement.bindString throws IllegalArgumentException for null, so a null
                // key or value aborts and rolls back the whole batch.
                stmt.bindString(1, list.info_key);
                stmt.bindString(2, list.info_value);
                stmt.executeInsert();
                insertCount++;
            }

            // Marks the batch for commit; the commit itself happens in endTransaction inside the
            // finally block.
            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * コーデセット情報の取得
     *
     * @param info_key
     * @return info_value
     */
    public String getCoordinatesInfoValue(String info_key) {
        return getCoordinatesInfoValue(info_key, false);
    }

    /**
     * Returns null when mContext is null, when no row matches, or when the query throws; with
     * several matches only the first row's first column is read.
     */
    public String getCoordinatesInfoValue(String info_key, boolean isSubThread) {
        if (mContext == null)
            return null;

        String info_value = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_coordinates_info",
                    CoordinatesInfoTable.INFO_VALUE_COLUMNS,
                    "info_key = ?",
                    new String[] { info_key },
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                info_value = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return info_value;
    }

    /**
     * コーデセット情報の全取得
     */
    public Map<String, String> getCoordinatesInfoMap() {
        return getCoordinatesInfoMap(false);
    }

    /**
     * Returns null rather than an empty map when the table has no rows; that return sits inside
     * try, so the finally block still closes the cursor. If two rows share a first-column value,
     * the later row overwrites the earlier one in the map.
     */
    public Map<String, String> getCoordinatesInfoMap(boolean isSubThread) {
        if (mContext == null)
            return null;

        Map<String, String> mapInfos = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_coordinates_info",
                    CoordinatesInfoTable.INFO_MAP_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                mapInfos = new HashMap<String, String>();
            } else {
                return null;
            }
            do {
                mapInfos.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }

        return mapInfos;
    }

    /**
     * カテゴリテーブル登録
     *
     * @param lists
     */
    public int insertCategories(List<ApiResponseCoordinatesDataCategoriesDto> lists) {
        return insertCategories(lists, false);
    }

    /**
     * Same transaction and failure rules as insertCoordinatesInfo; the int category_id is bound as
     * decimal text, for example 12 becomes "12".
     */
    public int insertCategories(List<ApiResponseCoordinatesDataCategoriesDto> lists,
            boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            String sql = "insert or replace into t_categories (category_id,category_name) values (?, ?);";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataCategoriesDto list: lists) {
                stmt.bindString(1, Integer.toString(list.category_id));
                stmt.bindString(2, list.category_name);
                stmt.executeInsert();
                insertCount++;
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * カテゴリテーブルからカテゴリ名を取得
     *
     * @param category_id
     * @return category_name
     */
    public String getCategoryName(String category_id) {
        return getCategoryName(category_id, false);
    }

    /**
     * The id is passed as a string and compared in SQL against the text that insertCategories
     * bound; only the first matching row is read.
     */
    public String getCategoryName(String category_id, boolean isSubThread) {
        if (mContext == null)
            return null;

        String category_name = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_categories",
                    CategoriesTable.CATEGORY_NAME_COLUMNS,
                    "category_id = ?",
                    new String[] { category_id },
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                category_name = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return category_name;
    }

    /**
     * 服カテゴリテーブル登録
     *
     * @param lists
     */
    public int insertCategoryTypes(List<ApiResponseCoordinatesDataCategoryTypesDto> lists) {
        return insertCategoryTypes(lists, false);
    }

    public int insertCategoryTypes(List<ApiResponseCoordinatesDataCategoryTypesDto> lists,
            boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            // Writes a single column per row, so the count equals the list size when no element
            // fails.
            String sql = "insert or replace into t_category_types (category_type) values (?);";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataCategoryTypesDto list: lists) {
                stmt.bindString(1, list.category_type);
                stmt.executeInsert();
                insertCount++;
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * 服カテゴリテーブル登録
     *
     * @param lists
     */
    public void insertWears(List<ApiResponseCoordinatesDataWearsDto> lists) {
        insertWears(lists, false);
    }

    /**
     * Unlike the other inserts, returns no count, so callers cannot tell an unopened database from
     * a successful write.
     */
    public void insertWears(List<ApiResponseCoordinatesDataWearsDto> lists, boolean isSubThread) {

        try {
            if (!openWritableDB()) {
                return;
            }

            mDatabase.beginTransaction();

            String sql = "insert or replace into t_wears (wear_id,wear_name) values (?, ?);";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataWearsDto list: lists) {
                // The int wear_id is bound as decimal text, the same form that getWearName later
                // binds when it looks the row up.
                stmt.bindString(1, Integer.toString(list.wear_id));
                stmt.bindString(2, list.wear_name);
                stmt.executeInsert();
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            // Unlike the other inserts, this also checks that a transaction is open before calling
            // endTransaction.
            if (mDatabase != null && mDatabase.inTransaction())
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }
    }

    /**
     * 服カテゴリテーブルから服カテゴリ名を取得
     *
     * @param wear_id
     * @return wear_name
     */
    public String getWearName(int wear_id) {
        return getWearName(wear_id, false);
    }

    /**
     * The int argument is turned into text so it matches the decimal text bound by insertWears;
     * returns null on no match or error.
     */
    public String getWearName(int wear_id, boolean isSubThread) {
        if (mContext == null)
            return null;

        String wear_name = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_wears",
                    WearsTable.WEAR_NAME_COLUMNS,
                    "wear_id = ?",
                    new String[] { Integer.toString(wear_id) },
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                wear_name = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return wear_name;
    }

    /**
     * コレクションテーブル登録
     *
     * @param lists
     */
    public int insertCollections(List<ApiResponseCoordinatesDataCollectionsDto> lists) {
        return insertCollections(lists, false);
    }

    /**
     * Same transaction rules as insertCoordinatesInfo; binds 16 placeholders per element, indexed
     * by position in the column list rather than in the order the binds are written.
     */
    public int insertCollections(List<ApiResponseCoordinatesDataCollectionsDto> lists,
            boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            // Column order here fixes the placeholder indices used below: 9 and 10 are term_start
            // and term_end, 11 and 12 updated_at and deleted_at, and 13 to 16 their millisecond
            // forms in the same order.
            String sql = "insert or replace into t_collections (";
            sql += "category_type,wear_id,collection_name,collection_glance,collection_detail,";
            sql += "order_android,lock_type_android,detail_message_android,";
            sql += "term_start,term_end,updated_at,deleted_at,";
            sql += "term_start_time_millis,term_end_time_millis,updated_at_time_millis,deleted_at_time_millis";
            sql += ") values (";
            sql += "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
            sql += ");";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataCollectionsDto list: lists) {
                // These five fields are bound without a null guard, so a null in any of them
                // throws and rolls back the batch.
                stmt.bindString(1, list.category_type);
                stmt.bindString(2, Integer.toString(list.wear_id));
                stmt.bindString(3, list.collection_name);
                stmt.bindString(4, list.collection_glance);
                stmt.bindString(5, list.collection_detail);
                stmt.bindString(6, StringUtils.nullToEmpty(list.order_android));
                stmt.bindString(7, StringUtils.nullToEmpty(list.lock_type_android));
                stmt.bindString(8, StringUtils.nullToEmpty(list.detail_message_android));
                // A missing term stores empty strings for both dates and 0 for both millisecond
                // columns, the same values convStringDateToTimeInMillis yields for an absent date.
                if (list.term == null) {
                    stmt.bindString(9, "");
                    stmt.bindString(10, "");
                    stmt.bindLong(13, 0);
                    stmt.bindLong(14, 0);
                } else {
                    stmt.bindString(9, StringUtils.nullToEmpty(list.term.start));
                    stmt.bindString(10, StringUtils.nullToEmpty(list.term.end));
                    stmt.bindLong(13, convStringDateToTimeInMillis(list.term.start));
                    stmt.bindLong(14, convStringDateToTimeInMillis(list.term.end));
                }
                stmt.bindString(11, StringUtils.nullToEmpty(list.updated_at));
                stmt.bindString(12, StringUtils.nullToEmpty(list.deleted_at));
                // A missing deleted_at yields 0 here, which getDefaultCoordDtoLists reads as "not
                // deleted".
                stmt.bindLong(15, convStringDateToTimeInMillis(list.updated_at));
                stmt.bindLong(16, convStringDateToTimeInMillis(list.deleted_at));
                stmt.executeInsert();
                insertCount++;
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * Returns 0 for a null or empty string and for any string that
     * CommonUtilities.parseDateStringFromJST2GMT cannot turn into a value (a null result);
     * otherwise returns that parsed millisecond value.
     */
    private long convStringDateToTimeInMillis(String stringData) {
        long timeInMillis = 0;
        if (stringData != null && stringData.length() > 0) {
            Long result = CommonUtilities.parseDateStringFromJST2GMT(stringData);
            if (result != null)
                timeInMillis = result;
        }
        return timeInMillis;
    }

    /**
     * コレクションテーブルからコレクション名を取得
     *
     * @param categoryType
     * @param wearId
     * @return collection_name
     */
    public String getCollectionName(String categoryType, int wearId) {
        return getCollectionName(categoryType, wearId, false, false);
    }

    public String getCollectionName(String categoryType, int wearId, boolean checkCollectionOpen) {
        return getCollectionName(categoryType, wearId, checkCollectionOpen, false);
    }

    /**
     * A null categoryType returns null before querying. With checkCollectionOpen false, the first
     * column of the first matching row is returned; with it true, that row's second selected
     * column must also be above 0, so a row whose second column is 0 yields null even though it
     * exists.
     */
    public String getCollectionName(String categoryType, int wearId, boolean checkCollectionOpen,
            boolean isSubThread) {
        if (mContext == null || categoryType == null)
            return null;

        String collection_name = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_NAME_COLUMNS,
                    "category_type = ? AND wear_id = ?",
                    new String[] { categoryType, Integer.toString(wearId) },
                    null,
                    null,
                    null,
                    null
            );

            // Equivalent to (!checkCollectionOpen || cursor.getInt(1) > 0); moveToFirst comes
            // first so getInt is only read on a valid row.
            if (cursor.moveToFirst() && (!checkCollectionOpen || ((checkCollectionOpen) && cursor.getInt(1) > 0)))
                collection_name = cursor.getString(0);

        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return collection_name;
    }

    /**
     * コレクションテーブルからコレクションメッセージを取得
     *
     * @param categoryType
     * @param wearId
     * @return detail_message_android
     */
    public String getCollectionMessage(String categoryType, int wearId) {
        return getCollectionMessage(categoryType, wearId, false);
    }

    /**
     * Unlike getCollectionName, categoryType is not checked for null before it goes into the
     * selection arguments.
     */
    public String getCollectionMessage(String categoryType, int wearId, boolean isSubThread) {
        if (mContext == null)
            return null;

        String collectionsMessage = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_MESSAGE_COLUMNS,
                    "category_type = ? AND wear_id = ?",
                    new String[] { categoryType, Integer.toString(wearId) },
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                collectionsMessage = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return collectionsMessage;
    }

    /**
     * コレクションテーブルからコレクション情報を取得
     *
     * @param categoryType
     * @param wearId
     */
    public String[] getCollections(String categoryType, Integer wearId) {
        return getCollections(categoryType, wearId, false);
    }

    /**
     * Returns a two-element array holding the first two selected columns of the first match, or
     * null. A null wearId throws NullPointerException while being unboxed for Integer.toString;
     * the exception is caught inside try, so the result is null.
     */
    public String[] getCollections(String categoryType, Integer wearId,
            boolean isSubThread) {
        if (mContext == null || categoryType == null)
            return null;

        String[] collection = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_COLUMNS,
                    "category_type = ? AND wear_id = ?",
                    new String[] { categoryType, Integer.toString(wearId) },
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                collection = new String[2];
                collection[0] = cursor.getString(0);
                collection[1] = cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return collection;
    }

    /**
     * コレクションテーブルからコレクションリストを取得
     */
    public void getCollectionList(
            Map<String, ApiResponseRecommendationsDataRecommendationsDto> map) {
        getCollectionList(map, false);
    }

    /**
     * Fills the caller's map instead of returning one. The map is cleared before the query, so
     * prior contents are lost even when the query fails.
     */
    public void getCollectionList(
            Map<String, ApiResponseRecommendationsDataRecommendationsDto> map,
            boolean isSubThread) {

        if (mContext == null || map == null)
            return;

        Cursor cursor = null;
        try {
            map.clear();

            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_LIST_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "order_android ASC",
                    null
            );

            // Only rows whose third and fourth selected columns are both above 0 are kept. The key
            // joins the first column with the second, for example "abc" and 3 give "abc3"; a later
            // row with the same key replaces the earlier entry. Rows are read in order_android
            // order, but that order survives only if the caller's map keeps insertion order.
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(2) > 0 && cursor.getInt(3) > 0) {
                        ApiResponseRecommendationsDataRecommendationsDto recommendationsDto = new ApiResponseRecommendationsDataRecommendationsDto(
                                cursor.getString(0),
                                cursor.getInt(1));
                        map.put(cursor.getString(0) + cursor.getInt(1), recommendationsDto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
    }

    /**
     * コレクションテーブルからコレクショングランスリストを取得
     */
    public String[] getCollectionGlances() {
        return getCollectionGlances(false);
    }

    /**
     * The array is sized from getCount before filling, so it holds exactly one glance per row in
     * order_android order; returns null when the table is empty.
     */
    public String[] getCollectionGlances(boolean isSubThread) {
        if (mContext == null)
            return null;

        String[] glances = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_GLANCE_LIST_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "order_android ASC",
                    null
            );
            if (cursor.moveToFirst()) {
                glances = new String[cursor.getCount()];
                int index = 0;
                do {
                    glances[index] = cursor.getString(0);
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return glances;
    }

    /**
     * コレクションテーブルから更新日(updated_at)を取得
     */
    public void getCollectionUpdatedAtList(
            Map<String, ApiResponseCoordinatesDataCollectionsDto> map) {
        getCollectionUpdatedAtList(map, false);
    }

    /**
     * Same clear-then-fill and key rules as getCollectionList, but every row is kept, and the
     * third selected column goes into each DTO.
     */
    public void getCollectionUpdatedAtList(
            Map<String, ApiResponseCoordinatesDataCollectionsDto> map, boolean isSubThread) {

        if (mContext == null || map == null)
            return;

        Cursor cursor = null;
        try {
            map.clear();

            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_UPDATED_AT_LIST_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "order_android ASC",
                    null
            );

            if (cursor.moveToFirst()) {
                do {
                    ApiResponseCoordinatesDataCollectionsDto collectionsDto = new ApiResponseCoordinatesDataCollectionsDto(
                            cursor.getString(0),
                            cursor.getInt(1),
                            cursor.getString(2));
                    map.put(cursor.getString(0) + cursor.getInt(1), collectionsDto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
    }

    /**
     * 買い物リストテーブル登録
     *
     * @param lists
     */
    public int insertClothes(List<ApiResponseCoordinatesDataClothesDto> lists) {
        return insertClothes(lists, false);
    }

    /**
     * Same transaction rules as insertCoordinatesInfo. Only cloth_large_name and comment are
     * turned from null into empty strings; a null in any other bound string throws and rolls back
     * the batch.
     */
    public int insertClothes(List<ApiResponseCoordinatesDataClothesDto> lists,
            boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            String sql = "insert or replace into t_clothes (";
            sql += "category_id,category_type,wear_id,cloth_id,cloth_name,cloth_detail_name,cloth_large_name,umbrella,comment";
            sql += ") values (";
            sql += "?, ?, ?, ?, ?, ?, ?, ?, ?";
            sql += ");";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataClothesDto list: lists) {
                stmt.bindString(1, Integer.toString(list.category_id));
                stmt.bindString(2, list.category_type);
                stmt.bindString(3, Integer.toString(list.wear_id));
                stmt.bindString(4, list.cloth_id);
                stmt.bindString(5, list.cloth_name);
                stmt.bindString(6, list.cloth_detail_name);
                stmt.bindString(7, list.cloth_large_name == null ? "" : list.cloth_large_name);
                stmt.bindString(8, Integer.toString(list.umbrella));
                stmt.bindString(9, list.comment == null ? "" : list.comment);
                stmt.executeInsert();
                insertCount++;
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * 買い物リストテーブルからアイテム名リストを取得
     *
     * @param category_type
     * @param wear_id
     * @param umbrella
     */
    public List<CoordImageFileNameDto> getClotheNames(String category_type,
            int wear_id, int umbrella) {
        return getClotheNames(category_type, wear_id, umbrella, false);
    }

    /**
     * Returns an empty list when nothing matches and null only when mContext is null. Rows come
     * back by category_id; the first three columns gain a ".png" suffix (for example "abc" becomes
     * "abc.png") and category_type, wear_id and umbrella are copied from the arguments.
     */
    public List<CoordImageFileNameDto> getClotheNames(String category_type,
            int wear_id, int umbrella, boolean isSubThread) {

        if (mContext == null)
            return null;

        List<CoordImageFileNameDto> dtos = new ArrayList<CoordImageFileNameDto>();
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_clothes",
                    ClothesTable.CLOTH_NAME_LIST_COLUMNS,
                    "category_type = ? AND wear_id = ? AND umbrella = ?",
                    new String[] { category_type, Integer.toString(wear_id), Integer.toString(umbrella) },
                    null,
                    null,
                    "category_id ASC",
                    null
            );

            if (cursor.moveToFirst()) {
                do {
                    CoordImageFileNameDto coordImageFileNameDto = new CoordImageFileNameDto(
                            cursor.getString(0) + ".png",
                            cursor.getString(1) + ".png",
                            cursor.getString(2) + ".png",
                            cursor.getInt(3),
                            category_type,
                            wear_id,
                            umbrella,
                            cursor.getString(4)
                    );
                    dtos.add(coordImageFileNameDto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return dtos;
    }

    /**
     * コレクション用買い物リストテーブルからアイテム名リストを取得
     *
     * @param category_type
     * @param wear_id
     */
    public List<CoordImageFileNameDto> getCollectionClotheNames(String category_type,
            int wear_id) {
        return getCollectionClotheNames(category_type, wear_id, false);
    }

    /**
     * Unlike getClotheNames, a null image column stays null instead of becoming "null.png" through
     * string concatenation. The two int fields this query does not select are filled with -1.
     */
    public List<CoordImageFileNameDto> getCollectionClotheNames(String category_type,
            int wear_id, boolean isSubThread) {

        if (mContext == null)
            return null;

        List<CoordImageFileNameDto> dtos = new ArrayList<CoordImageFileNameDto>();
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_clothes",
                    ClothesTable.COLLECTION_CLOTH_NAME_LIST_COLUMNS,
                    "category_type = ? AND wear_id = ?",
                    new String[] { category_type, Integer.toString(wear_id) },
                    null,
                    null,
                    "category_id ASC",
                    null
            );

            if (cursor.moveToFirst()) {
                do {
                    CoordImageFileNameDto coordImageFileNameDto = new CoordImageFileNameDto(
                            cursor.getString(0) == null ? null : cursor.getString(0) + ".png",
                            cursor.getString(1) == null ? null : cursor.getString(1) + ".png",
                            cursor.getString(2) == null ? null : cursor.getString(2) + ".png",
                            -1,
                            category_type,
                            wear_id,
                            -1,
                            cursor.getString(3)
                    );
                    dtos.add(coordImageFileNameDto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return dtos;
    }

    /**
     * おすすめコレクションに登録されているコーデリストを取得
     *
     * @param wear_id
     * @param umbrella
     * @return List<List<CoordImageFileNameDto>>
     */
    public List<List<CoordImageFileNameDto>> getDefaultCoordDtoLists(int wear_id, int umbrella) {
        return getDefaultCoordDtoLists(wear_id, umbrella, false);
    }

    /**
     * Returns collections joined with their clothes, cut into lists of category_id_num items each.
     * Rows are kept only for collections with lock_type_android 1, a positive order_android and
     * either no deletion time (0) or one later than the stored server time.
     */
    public List<List<CoordImageFileNameDto>> getDefaultCoordDtoLists(int wear_id, int umbrella,
            boolean isSubThread) {

        if (mContext == null)
            return null;

        List<List<CoordImageFileNameDto>> dtos = new ArrayList<List<CoordImageFileNameDto>>();
        Cursor cursor = null;
        try {
            long server_time = PreferenceUtils.getServerTime(mContext);

            // The WHERE conditions on c02 drop joined rows with no matching clothes, so the left
            // join acts like an inner join. Sorting by category_type, wear_id and category_id
            // keeps each collection's rows together, so a chunk stays within one collection when
            // every collection contributes exactly category_id_num rows.
            String sql = "SELECT c02.cloth_name,c02.cloth_detail_name,c02.cloth_large_name,c02.category_id,c02.category_type,c02.wear_id,c02.comment"
                    + " FROM t_collections AS c01 left join t_clothes AS c02"
                    + " ON ( c01.category_type = c02.category_type AND c01.wear_id = c02.wear_id)"
                    + " WHERE c01.lock_type_android = 1 AND c01.order_android > 0"
                    + " AND ( c01.deleted_at_time_millis = 0 OR c01.deleted_at_time_millis > ? )"
                    + " AND c02.wear_id = ? AND c02.umbrella = ?"
                    + " ORDER BY c02.category_type ASC,c02.wear_id ASC,c02.category_id ASC;";
            cursor = rawQuery(
                    sql,
                    new String[] { Long.toString(server_time), Integer.toString(wear_id), Integer.toString(umbrella) }
            );

            if (cursor.moveToFirst()) {
                int category_id_num = PreferenceUtils.getInt(mContext,
                        "category_id_num", 0);
                // category_id_num 件ごとに1つのコーデとしてまとめる
                int insertCount = 0;
                List<CoordImageFileNameDto> dtoList = null;
                do {
                    CoordImageFileNameDto coordImageFileNameDto = new CoordImageFileNameDto(
                            cursor.getString(0) + ".png", // cloth_name
                            cursor.getString(1) + ".png", // cloth_detail_name
                            cursor.getString(2) + ".png", // cloth_large_name
                            cursor.getInt(3), // category_id
                            cursor.getString(4), // category_type
                            wear_id,
                            umbrella,
                            cursor.getString(6) // comment
                    );

                    insertCount++;
                    if (dtoList == null) {
                        dtoList = new ArrayList<CoordImageFileNameDto>();
                    }
                    dtoList.add(coordImageFileNameDto);

                    // With category_id_num 3 and 7 rows, two lists of 3 are added and the seventh
                    // row, left in an unfinished list, is not added. When the stored value is
                    // missing or 0, the check passes after every row, so each row becomes its own
                    // list.
                    if (insertCount >= category_id_num) {
                        dtos.add(dtoList);
                        insertCount = 0;
                        dtoList = null;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return dtos;
    }

    /**
     * コレクションテーブルからファイル名リストを取得
     *
     * @return List<String>
     */
    public List<String> getCollectionFileNameList() {
        return getCollectionFileNameList(false);
    }

    /**
     * Returns an empty list rather than null when mContext is null. Each row contributes two names
     * with ".png" appended, so n rows give 2n entries in row order.
     */
    public List<String> getCollectionFileNameList(boolean isSubThread) {
        List<String> lists = new ArrayList<String>();
        if (mContext == null)
            return lists;

        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_collections",
                    CollectionsTable.COLLECTION_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                do {
                    lists.add(cursor.getString(0) + ".png");
                    lists.add(cursor.getString(1) + ".png");
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return lists;
    }

    /**
     * 買い物リストテーブルからファイル名リストを取得
     *
     * @return List<String>
     */
    public List<String> getClotheFileNameList() {
        return getClotheFileNameList(false);
    }

    /**
     * Reads only the first two columns of CLOTH_NAME_LIST_COLUMNS, so the third image name that
     * getClotheNames uses is not listed; n rows give 2n entries.
     */
    public List<String> getClotheFileNameList(boolean isSubThread) {
        List<String> lists = new ArrayList<String>();
        if (mContext == null)
            return lists;

        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_clothes",
                    ClothesTable.CLOTH_NAME_LIST_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                do {
                    lists.add(cursor.getString(0) + ".png");
                    lists.add(cursor.getString(1) + ".png");
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return lists;
    }

    /**
     * 買い物リストテーブル（細目）登録
     *
     * @param lists
     */
    public int insertClothesDtailItems(List<ApiResponseCoordinatesDataClothesDto> lists) {
        return insertClothesDtailItems(lists, false);
    }

    /**
     * Same transaction rules as insertCoordinatesInfo. Each clothes DTO fans out into one row per
     * detail item, and the count totals detail rows, not DTOs.
     */
    public int insertClothesDtailItems(List<ApiResponseCoordinatesDataClothesDto> lists,
            boolean isSubThread) {
        int insertCount = 0;

        try {
            if (!openWritableDB()) {
                return insertCount;
            }

            mDatabase.beginTransaction();

            String sql = "insert or replace into t_clothes_detail_items (";
            sql += "category_id,category_type,wear_id,cloth_id,umbrella,order_imte,name";
            sql += ") values (";
            sql += "?, ?, ?, ?, ?, ?, ?";
            sql += ");";

            SQLiteStatement stmt = mDatabase.compileStatement(sql);

            for (ApiResponseCoordinatesDataClothesDto list: lists) {
                // Restarts at 1 for every clothes DTO: two DTOs with 3 and 2 items get orders 1,
                // 2, 3 and 1, 2, and the method returns 5. A DTO with an empty detail_items list
                // writes nothing.
                int order_imte = 1;
                for (ApiResponseCoordinatesDataClothesDetailItemsDto detailItemsDto: list.detail_items) {
                    stmt.bindString(1, Integer.toString(list.category_id));
                    stmt.bindString(2, list.category_type);
                    stmt.bindString(3, Integer.toString(list.wear_id));
                    stmt.bindString(4, list.cloth_id);
                    stmt.bindString(5, Integer.toString(list.umbrella));
                    stmt.bindString(6, Integer.toString(order_imte));
                    stmt.bindString(7, detailItemsDto.name);
                    stmt.executeInsert();
                    order_imte++;
                    insertCount++;
                }
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            if (mDatabase != null)
                mDatabase.endTransaction();
            closeCursorDB(null, isSubThread);
        }

        return insertCount;
    }

    /**
     * 買い物リストテーブル（細目）からアイテム細目名リスト取得
     *
     * @param category_id
     * @param category_type
     * @param wear_id
     * @param umbrella
     * @return List<ApiResponseCoordinatesDataClothesDetailItemsDto>
     */
    public List<ApiResponseCoordinatesDataClothesDetailItemsDto> getClothesDtailItemsNames(
            int category_id, String category_type,
            int wear_id, int umbrella) {
        return getClothesDtailItemsNames(category_id, category_type, wear_id, umbrella, false);
    }

    /**
     * Returns null when nothing matches, unlike getClotheNames, which returns an empty list.
     * Sorting by order_imte returns names in the order insertClothesDtailItems numbered them.
     */
    public List<ApiResponseCoordinatesDataClothesDetailItemsDto> getClothesDtailItemsNames(
            int category_id, String category_type,
            int wear_id, int umbrella, boolean isSubThread) {

        if (mContext == null)
            return null;

        List<ApiResponseCoordinatesDataClothesDetailItemsDto> dtos = null;
        Cursor cursor = null;
        try {
            cursor = queryRecord(
                    "t_clothes_detail_items",
                    ClothesDetailItemsTable.CLOTHES_DETAIL_ITEMS_NAME_LIST_COLUMNS,
                    "category_id = ? AND category_type = ? AND wear_id = ? AND umbrella = ?",
                    new String[] {
                            Integer.toString(category_id), category_type, Integer.toString(wear_id),
                            Integer.toString(umbrella) },
                    null,
                    null,
                    "order_imte ASC",
                    null
            );

            if (cursor.moveToFirst()) {
                dtos = new ArrayList<ApiResponseCoordinatesDataClothesDetailItemsDto>();
                do {
                    ApiResponseCoordinatesDataClothesDetailItemsDto detailItemsDto = new ApiResponseCoordinatesDataClothesDetailItemsDto(
                            cursor.getString(0)
                    );
                    dtos.add(detailItemsDto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursorDB(cursor, isSubThread);
        }
        return dtos;
    }
}
