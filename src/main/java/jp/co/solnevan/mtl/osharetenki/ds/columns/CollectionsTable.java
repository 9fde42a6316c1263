/*
 * Defines t_collections, one row per category_type and wear_id pair. Each row holds name, glance
 * and detail text, an Android display order and lock flag, a detail message, and term, update and
 * delete times kept as text and as integers. The select constants pair a column list with a
 * selection bound as category_type then wear_id, or with an order by order_android.
 * INSERT_OR_REPLACE_COLLECTIONS binds sixteen values in column order. Because the pair is UNIQUE,
 * writing an existing pair deletes the old row and inserts a new one with a new _id.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_collectionsテーブル Constants
 */
public class CollectionsTable {
	private static final String TAG = CollectionsTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_collections";

	/**
	 * Positions within the COLLECTION_COLUMNS result: glance is column 0 and detail is column 1.
	 */
	public static final class StringIndex {
		public static final int GLANCE = 0;
		public static final int DETAIL = 1;
	}

	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * category_type together with wear_id is UNIQUE. It is the key the selections here and the
	 * join in ClothesTable use.
	 */
	public static final String COLUMN_CATEGORY_TYPE = "category_type";
	public static final String COLUMN_WEAR_ID = "wear_id";
	public static final String COLUMN_COLLECTION_NAME = "collection_name";
	public static final String COLUMN_COLLECTION_GLANCE = "collection_glance";
	public static final String COLUMN_COLLECTION_DETAIL = "collection_detail";
	/**
	 * order_android and lock_type_android are nullable. ClothesTable's default coordinate query
	 * keeps only rows whose lock_type_android is 1 and whose order_android is above 0.
	 */
	public static final String COLUMN_ORDER_ANDROID = "order_android";
	public static final String COLUMN_LOCK_TYPE_ANDROID = "lock_type_android";

	// 詳細のふきだし
	public static final String COLUMN_DETAIL_MESSAGE_ANDROID = "detail_message_android";

	/**
	 * Text time columns. The queries shown here compare only the integer *_TIME_MILLIS columns.
	 */
	public static final String COLUMN_TERM_START = "term_start";
	public static final String COLUMN_TERM_END = "term_end";
	public static final String COLUMN_UPDATED_AT = "updated_at";
	public static final String COLUMN_DELETED_AT = "deleted_at";

	public static final String COLUMN_TERM_START_TIME_MILLIS = "term_start_time_millis";
	public static final String COLUMN_TERM_END_TIME_MILLIS = "term_end_time_millis";
	public static final String COLUMN_UPDATED_AT_TIME_MILLIS = "updated_at_time_millis";
	/**
	 * In ClothesTable's default coordinate query, a value of 0, or one greater than the bound
	 * cutoff, keeps the collection.
	 */
	public static final String COLUMN_DELETED_AT_TIME_MILLIS = "deleted_at_time_millis";

	/**
	 * Read by ClothesTable.UPDATE_LOCK_TYPE_SQL, which copies its value into lock_type_android for
	 * each row.
	 */
	public static final String COLUMN_ROCK_TYPE_ANDROID = "rock_type_android";

	// create table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
												+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
												+ COLUMN_CATEGORY_TYPE + " TEXT not null,"
												+ COLUMN_WEAR_ID + " TEXT not null,"
												+ COLUMN_COLLECTION_NAME + " TEXT not null,"
												+ COLUMN_COLLECTION_GLANCE + " TEXT not null,"
												+ COLUMN_COLLECTION_DETAIL + " TEXT not null,"
												+ COLUMN_ORDER_ANDROID + " INTEGER,"
												+ COLUMN_LOCK_TYPE_ANDROID + " INTEGER,"
												+ COLUMN_DETAIL_MESSAGE_ANDROID + " TEXT,"
												+ COLUMN_TERM_START + " TEXT,"
												+ COLUMN_TERM_END + " TEXT,"
												+ COLUMN_UPDATED_AT + " TEXT,"
												+ COLUMN_DELETED_AT + " TEXT,"
												+ COLUMN_TERM_START_TIME_MILLIS + " INTEGER,"
												+ COLUMN_TERM_END_TIME_MILLIS + " INTEGER,"
												+ COLUMN_UPDATED_AT_TIME_MILLIS + " INTEGER,"
												+ COLUMN_DELETED_AT_TIME_MILLIS + " INTEGER,"
												+ "UNIQUE(" + COLUMN_CATEGORY_TYPE + "," + COLUMN_WEAR_ID + ")"
												+ ");";

	// SQL
	// -- select
	//   名前
	public static final String[] COLLECTION_NAME_COLUMNS = {
															COLUMN_COLLECTION_NAME,
															COLUMN_ORDER_ANDROID
	    													};

	/**
	 * Bind category_type, then wear_id; the unique key means at most one row matches.
	 */
	public static final String COLLECTION_NAME_SELECTION = COLUMN_CATEGORY_TYPE + " = ?"
															+ " AND " + COLUMN_WEAR_ID + " = ?";

	//   メッセージ
	public static final String[] COLLECTION_MESSAGE_COLUMNS = {
																COLUMN_DETAIL_MESSAGE_ANDROID
											    			};

	/**
	 * Same two-value key as the name selection, so it returns at most one message.
	 */
	public static final String COLLECTION_MESSAGE_SELECTION = COLUMN_CATEGORY_TYPE + " = ?"
															+ " AND " + COLUMN_WEAR_ID + " = ?";

	//   選択リスト
	public static final String[] COLLECTION_COLUMNS = {
		COLUMN_COLLECTION_GLANCE,
		COLUMN_COLLECTION_DETAIL
    };

	/**
	 * Same key again; the single matching row gives glance and detail at the StringIndex
	 * positions.
	 */
	public static final String COLLECTION_SELECTION = COLUMN_CATEGORY_TYPE + " = ?"
								                        + " AND " + COLUMN_WEAR_ID + " = ?";

	//   選択リスト
	public static final String[] COLLECTION_LIST_COLUMNS = {
						                                COLUMN_CATEGORY_TYPE,
						                                COLUMN_WEAR_ID,
						                                COLUMN_LOCK_TYPE_ANDROID,
						                                COLUMN_ORDER_ANDROID,
		                    					    	};

	/**
	 * SQLite sorts NULL first in ascending order, so rows without an order_android come before
	 * ordered ones.
	 */
	public static final String COLLECTION_LIST_ORDER_BY = COLUMN_ORDER_ANDROID + " ASC";

	//   共有リスト
	public static final String[] COLLECTION_SHARE_COLUMNS = {
		                                COLUMN_CATEGORY_TYPE,
		                                COLUMN_WEAR_ID,
		                                COLUMN_LOCK_TYPE_ANDROID,
		                                COLUMN_ORDER_ANDROID,
    					    	};

	/**
	 * One bound value, the lock_type_android to match.
	 */
	public static final String COLLECTION_SHARE_SELECTION = COLUMN_LOCK_TYPE_ANDROID + " = ?";

	public static final String COLLECTION_SHARE_ORDER_BY = COLUMN_ORDER_ANDROID + " ASC";

	//   概要リスト
	public static final String[] COLLECTION_GLANCE_LIST_COLUMNS = {
		                                COLUMN_COLLECTION_GLANCE,
		    					    	};

	/**
	 * Glance texts come back in display order, with NULL order_android rows first.
	 */
	public static final String COLLECTION_GLANCE_LIST_ORDER_BY = COLUMN_ORDER_ANDROID + " ASC";

	//   更新日時リスト
	public static final String[] COLLECTION_UPDATED_AT_LIST_COLUMNS = {
		                                COLUMN_CATEGORY_TYPE,
		                                COLUMN_WEAR_ID,
		                                COLUMN_UPDATED_AT,
		    					    	};

	/**
	 * Update times come back in the same display order, each with its category_type and wear_id
	 * key.
	 */
	public static final String COLLECTION_UPDATED_AT_LIST_ORDER_BY = COLUMN_ORDER_ANDROID + " ASC";

	// -- insert or replace
	public static final String INSERT_OR_REPLACE_COLLECTIONS = "insert or replace into " + TABLE_NAME + " ("
																+ COLUMN_CATEGORY_TYPE + ","
																+ COLUMN_WEAR_ID + ","
																+ COLUMN_COLLECTION_NAME + ","
																+ COLUMN_COLLECTION_GLANCE + ","
																+ COLUMN_COLLECTION_DETAIL + ","
																+ COLUMN_ORDER_ANDROID + ","
																+ COLUMN_LOCK_TYPE_ANDROID + ","
																+ COLUMN_DETAIL_MESSAGE_ANDROID + ","
																+ COLUMN_TERM_START + ","
																+ COLUMN_TERM_END + ","
																+ COLUMN_UPDATED_AT + ","
																+ COLUMN_DELETED_AT + ","
																+ COLUMN_TERM_START_TIME_MILLIS + ","
																+ COLUMN_TERM_END_TIME_MILLIS + ","
																+ COLUMN_UPDATED_AT_TIME_MILLIS + ","
																+ COLUMN_DELETED_AT_TIME_MILLIS + ""
																+ ")"
																+ " values"
																+ " ("
																+ "?, " 	// 1
																+ "?, " 	// 2
																+ "?, " 	// 3
																+ "?, " 	// 4
																+ "?, " 	// 5
																+ "?, " 	// 6
																+ "?, "		// 7
																+ "?, "		// 8
																+ "?, "		// 9
																+ "?, "		// 10
																+ "?, "		// 11
																+ "?, "		// 12
																+ "?, "		// 13
																+ "?, "		// 14
																+ "?, "		// 15
																+ "?"		// 16
																+ ");";
}
