/*
 * Holds the table name, column names, CREATE statement and SQL pieces for t_categories, which maps
 * each unique category_id to a category_name. The selection, column-list and order-by constants
 * are meant to be passed together to a query. INSERT_OR_REPLACE_CATEGORIES binds two values in
 * column order.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_categories テーブル Constants
 */
public class CategoriesTable {
    public static final String TAG = CategoriesTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_categories";

	/**
	 * Category ids are ints here, but category_id is declared TEXT, so SQLite stores them as text.
	 */
	public static final class CategoryId {
        public static final int FEMININE = 1;
        public static final int CASUAL = 2;
        public static final int OFFICE = 3;
        public static final int MODE = 4;
	}

	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * category_id is UNIQUE, so an insert or replace with an existing id replaces that row.
	 */
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_CATEGORY_NAME = "category_name";

    // create table
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	        										+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
	        										+ COLUMN_CATEGORY_ID + " TEXT not null,"
	        										+ COLUMN_CATEGORY_NAME + " TEXT not null,"
	        										+ "UNIQUE(" + COLUMN_CATEGORY_ID + ")"
	        										+ ");";

	// SQL
	// -- select
	//   カテゴリー名リスト
	public static final String[] CATEGORY_NAME_LIST_COLUMNS = {
												    			COLUMN_CATEGORY_ID,
	    														COLUMN_CATEGORY_NAME,
											    			};
	/**
	 * One bound value, the category id; the UNIQUE key means at most one row matches.
	 */
	public static final String CATEGORY_NAME_SELECTION = COLUMN_CATEGORY_ID + " = ?";

	/**
	 * category_id sorts as text, so an id of 10 would come before 2.
	 */
	public static final String CATEGORY_NAME_LIST_ORDER_BY = COLUMN_CATEGORY_ID + " ASC";

	//   単一カテゴリー名リスト
	public static final String[] CATEGORY_NAME_COLUMNS = {
																COLUMN_CATEGORY_NAME,
											    			};

	// -- insert or replace
	public static final String INSERT_OR_REPLACE_CATEGORIES = "insert or replace into " + TABLE_NAME + " ("
																+ COLUMN_CATEGORY_ID + ","
																+ COLUMN_CATEGORY_NAME
																+ ")"
																+ " values"
																+ " ("
																+ "?, " // 1
																+ "?"   // 2
																+ ");";
}
