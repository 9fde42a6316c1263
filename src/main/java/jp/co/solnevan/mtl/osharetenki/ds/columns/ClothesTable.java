/*
 * Defines t_clothes, one row per cloth_id holding display names, a comment, and the category,
 * category type, wear id and umbrella values that select it, plus SQL run against t_collections.
 * DEFAULT_COORD_SELECT_SQL joins each t_collections row whose lock_type_android is 1 and
 * order_android is positive to its clothes by category_type and wear_id. It keeps collections
 * whose deleted_at_time_millis is 0 or greater than the first bound value, then filters by the
 * bound wear_id and umbrella. UPDATE_LOCK_TYPE_SQL has no WHERE clause; because category_type with
 * wear_id is unique in t_collections, it copies each row's rock_type_android into its own
 * lock_type_android.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_clothesテーブル Constants
 */
public class ClothesTable {
	public static final String TAG = ClothesTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_clothes";

	/**
	 * Values for the umbrella state. The umbrella column is declared TEXT, so they are stored and
	 * compared as text.
	 */
	public static final class Umbrella {
        public static final int NONE = 0;
        public static final int CLOSING = 1;
        public static final int OPEN = 2;
	}

	// columns
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	/**
	 * category_type and wear_id are the join keys to t_collections in DEFAULT_COORD_SELECT_SQL.
	 * Its results come back ordered by category_type, then wear_id, then category_id.
	 */
	public static final String COLUMN_CATEGORY_TYPE = "category_type";
	public static final String COLUMN_WEAR_ID = "wear_id";
	/**
	 * cloth_id is UNIQUE, so an insert or replace with an existing cloth_id overwrites that
	 * cloth's row.
	 */
	public static final String COLUMN_CLOTH_ID = "cloth_id";
	/**
	 * Both list queries and the default coordinate query return the three name columns in the
	 * order cloth, detail, large. Code that reads results by column index depends on that order.
	 */
	public static final String COLUMN_CLOTH_NAME = "cloth_name";
	public static final String COLUMN_DETAIL_CLOTH_NAME = "cloth_detail_name";
	public static final String COLUMN_LARGE_CLOTH_NAME = "cloth_large_name";
	/**
	 * In DEFAULT_COORD_SELECT_SQL the umbrella test is the third bound value, after the deletion
	 * cutoff and wear_id. A t_collections row with no matching clothes row has NULL here and fails
	 * that test, so it is dropped even though the join is a left join.
	 */
	public static final String COLUMN_UMBRELLA = "umbrella";
	public static final String COLUMN_COMMENT = "comment";

    // create table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
												+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
												+ COLUMN_CATEGORY_ID + " TEXT not null,"
												+ COLUMN_CATEGORY_TYPE + " TEXT not null,"
												+ COLUMN_WEAR_ID + " TEXT not null,"
												+ COLUMN_CLOTH_ID + " TEXT not null,"
												+ COLUMN_CLOTH_NAME + " TEXT not null,"
												+ COLUMN_DETAIL_CLOTH_NAME + " TEXT not null,"
												+ COLUMN_LARGE_CLOTH_NAME + " TEXT not null,"
												+ COLUMN_UMBRELLA + " TEXT not null,"
												+ COLUMN_COMMENT + " TEXT not null,"
												+ "UNIQUE( " + COLUMN_CLOTH_ID + " )"
												+ ");";

    // create index
    public static final String INDEX_CLOTHES = "index_clothes";
    /**
     * The index columns match CLOTH_NAME_LIST_SELECTION in order, and the collection selection
     * uses the first two of them.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS " + INDEX_CLOTHES + " ON " + TABLE_NAME
            + " (" + COLUMN_CATEGORY_TYPE + "," +  COLUMN_WEAR_ID + "," + COLUMN_UMBRELLA + ");";

	// SQL
	// -- select
	//   選択リスト
	public static final String[] CLOTH_NAME_LIST_COLUMNS = {
												    			COLUMN_CLOTH_NAME,
												    			COLUMN_DETAIL_CLOTH_NAME,
												    			COLUMN_LARGE_CLOTH_NAME,
												    			COLUMN_CATEGORY_ID,
												    			COLUMN_COMMENT,
											    			};
	/**
	 * Bind order is category_type, wear_id, umbrella.
	 */
	public static final String CLOTH_NAME_LIST_SELECTION = COLUMN_CATEGORY_TYPE + " = ?"
                                                                + " AND " + COLUMN_WEAR_ID + " = ?"
                                                                + " AND " + COLUMN_UMBRELLA + " = ?";

	/**
	 * category_id is TEXT, so it orders as text: an id of 10 would come before 2.
	 */
	public static final String CLOTH_NAME_LIST_ORDER_BY = COLUMN_CATEGORY_ID + " ASC";

	//   アイテムリスト
	public static final String[] COLLECTION_CLOTH_NAME_LIST_COLUMNS = {
				COLUMN_CLOTH_NAME,
				COLUMN_DETAIL_CLOTH_NAME,
				COLUMN_LARGE_CLOTH_NAME,
				COLUMN_COMMENT
			};

	/**
	 * Same as the name-list selection but without the umbrella test, so clothes for every umbrella
	 * state are returned.
	 */
	public static final String COLLECTION_CLOTH_NAME_LIST_SELECTION = COLUMN_CATEGORY_TYPE + " = ?"
                                                                + " AND " + COLUMN_WEAR_ID + " = ?";

	public static final String COLLECTION_CLOTH_NAME_LIST_ORDER_BY = COLUMN_CATEGORY_ID + " ASC";


	// -- insert or replace
	public static final String INSERT_OR_REPLACE_CLOTHES = "insert or replace into " + TABLE_NAME + " ("
														+ COLUMN_CATEGORY_ID + ","
														+ COLUMN_CATEGORY_TYPE + ","
														+ COLUMN_WEAR_ID + ","
														+ COLUMN_CLOTH_ID + ","
														+ COLUMN_CLOTH_NAME + ","
														+ COLUMN_DETAIL_CLOTH_NAME + ","
														+ COLUMN_LARGE_CLOTH_NAME + ","
														+ COLUMN_UMBRELLA + ","
														+ COLUMN_COMMENT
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
														+ "?"		// 9
														+ ");";

	// -- デフォルトコーデの取得
	public static final String DEFAULT_COORD_SELECT_SQL = "SELECT "
															+ "c02.cloth_name,"
															+ "c02.cloth_detail_name,"
															+ "c02.cloth_large_name,"
															+ "c02.category_id,"
															+ "c02.category_type,"
															+ "c02.wear_id,"
															+ "c02.comment"
										                + " FROM " + CollectionsTable.TABLE_NAME + " AS c01"
										                + " left join " + TABLE_NAME + " AS c02"
										                + " ON ("
										                		+ " c01." + CollectionsTable.COLUMN_CATEGORY_TYPE + " = c02." + COLUMN_CATEGORY_TYPE
										                		+ " AND c01." + CollectionsTable.COLUMN_WEAR_ID + " = c02." + COLUMN_WEAR_ID
									                		+ ")"
										                + " WHERE " + "c01." + CollectionsTable.COLUMN_LOCK_TYPE_ANDROID + " = 1"
										                + " AND " + "c01." + CollectionsTable.COLUMN_ORDER_ANDROID + " > 0"
										                + " AND " + "("
										                + " c01." + CollectionsTable.COLUMN_DELETED_AT_TIME_MILLIS + " = 0"
										                + " OR " + "c01." + CollectionsTable.COLUMN_DELETED_AT_TIME_MILLIS + " > ?"
										                + " )"
										                + " AND " + "c02.wear_id = ?"
										                + " AND " + "c02.umbrella = ?"
										                + " ORDER BY c02.category_type ASC,c02.wear_id ASC,c02.category_id ASC;";

	// カテゴリータイプとウェアIDに対応するロックフラグを rock_type_android の値で更新する
	public static final String UPDATE_LOCK_TYPE_SQL =
							// セット句
			                "UPDATE " + CollectionsTable.TABLE_NAME
							+ " SET " + CollectionsTable.COLUMN_LOCK_TYPE_ANDROID
						    + " = ( SELECT c02." + CollectionsTable.COLUMN_ROCK_TYPE_ANDROID
										+ " FROM " + CollectionsTable.TABLE_NAME + " AS c02"
										+ " WHERE " + CollectionsTable.TABLE_NAME + "." + CollectionsTable.COLUMN_CATEGORY_TYPE + " = c02." + CollectionsTable.COLUMN_CATEGORY_TYPE
										+ " AND " + CollectionsTable.TABLE_NAME + "." + CollectionsTable.COLUMN_WEAR_ID + " = c02." + CollectionsTable.COLUMN_WEAR_ID
						                + " );";
}
