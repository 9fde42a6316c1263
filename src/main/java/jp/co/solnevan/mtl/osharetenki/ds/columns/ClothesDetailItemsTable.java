/*
 * Defines t_clothes_detail_items, which holds an ordered list of detail item names for each
 * cloth_id. Each row also carries the category, category type, wear id and umbrella values used to
 * look it up. CLOTHES_DETAIL_ITEMS_NAME_LIST_SELECTION binds four values, and the result is sorted
 * by item position. INSERT_OR_REPLACE_CLOTHES_DETAIL_ITEMS binds seven values in column order.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_clothes_detail_itemsテーブル Constants
 */
public class ClothesDetailItemsTable {
	public static final String TAG = ClothesDetailItemsTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_clothes_detail_items";

	// columns
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_CATEGORY_TYPE = "category_type";
	public static final String COLUMN_WEAR_ID = "wear_id";
	/**
	 * cloth_id together with order_imte is UNIQUE, so inserting an item at an existing position of
	 * a cloth replaces that item instead of adding one.
	 */
	public static final String COLUMN_CLOTH_ID = "cloth_id";
	public static final String COLUMN_UMBRELLA = "umbrella";
	/**
	 * The database column is named order_imte, and every statement here reaches it only through
	 * this constant. Changing the string would not rename the column in a table that already
	 * exists, because CREATE TABLE IF NOT EXISTS leaves that table as it is.
	 */
	public static final String COLUMN_ORDER_ITEM = "order_imte";
	public static final String COLUMN_NAME = "name";

    // create table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
												+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
												+ COLUMN_CATEGORY_ID + " TEXT not null,"
												+ COLUMN_CATEGORY_TYPE + " TEXT not null,"
												+ COLUMN_WEAR_ID + " TEXT not null,"
												+ COLUMN_CLOTH_ID + " TEXT not null,"
												+ COLUMN_UMBRELLA + " TEXT not null,"
												+ COLUMN_ORDER_ITEM + " INTEGER not null,"
												+ COLUMN_NAME + " TEXT not null,"
												+ "UNIQUE( " + COLUMN_CLOTH_ID
												+ "," + COLUMN_ORDER_ITEM + " "
												+ "));";

    // create index
    public static final String INDEX_CLOTHES = "index_clothes_detail_items";
    /**
     * The index columns follow the equality tests of the name-list selection, except category_id,
     * and end with the sort column.
     */
    public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS " + INDEX_CLOTHES + " ON " + TABLE_NAME
            + " (" + COLUMN_CATEGORY_TYPE + "," +  COLUMN_WEAR_ID + "," + COLUMN_UMBRELLA + "," + COLUMN_ORDER_ITEM + ");";


	// SQL
	// -- select
    // 選択リスト
	public static final String[] CLOTHES_DETAIL_ITEMS_NAME_LIST_COLUMNS = {
											COLUMN_NAME
											};

	/**
	 * Bind order is category_id, category_type, wear_id, umbrella.
	 */
	public static final String CLOTHES_DETAIL_ITEMS_NAME_LIST_SELECTION = COLUMN_CATEGORY_ID + " = ?"
			+ " AND " + COLUMN_CATEGORY_TYPE + " = ?"
			+ " AND " + COLUMN_WEAR_ID + " = ?"
			+ " AND " + COLUMN_UMBRELLA + " = ?";

	/**
	 * Names come back in item position order; order_imte is INTEGER, so 10 sorts after 2.
	 */
	public static final String CLOTHES_DETAIL_ITEMS_NAME_LIST_ORDER_BY = COLUMN_ORDER_ITEM + " ASC";

	// -- insert or replace
	public static final String INSERT_OR_REPLACE_CLOTHES_DETAIL_ITEMS = "insert or replace into " + TABLE_NAME + " ("
														+ COLUMN_CATEGORY_ID + ","
														+ COLUMN_CATEGORY_TYPE + ","
														+ COLUMN_WEAR_ID + ","
														+ COLUMN_CLOTH_ID + ","
														+ COLUMN_UMBRELLA + ","
														+ COLUMN_ORDER_ITEM + ","
														+ COLUMN_NAME + ""
														+ ")"
														+ " values"
														+ " ("
														+ "?, " 	// 1
														+ "?, " 	// 2
														+ "?, " 	// 3
														+ "?, " 	// 4
														+ "?, " 	// 5
														+ "?, " 	// 6
														+ "?"		// 7
														+ ");";
}
