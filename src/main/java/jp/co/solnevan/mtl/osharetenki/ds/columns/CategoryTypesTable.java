/*
 * Defines t_category_types, a list of unique category_type strings. It supplies the CREATE
 * statement, the column list and order for reading every type, and a one-value insert or replace.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_category_types テーブル Constants
 */
public class CategoryTypesTable {
    public static final String TAG = CategoryTypesTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_category_types";

	public static final class CategoryType {
		public static final String B = "B";
	}

	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * UNIQUE on this column means inserting an existing type replaces its row instead of adding a
	 * duplicate.
	 */
	public static final String COLUMN_CATEGORY_TYPE = "category_type";

    // create table
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	        										+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
	        										+ COLUMN_CATEGORY_TYPE + " TEXT not null,"
	        										+ "UNIQUE(" + COLUMN_CATEGORY_TYPE + ")"
	        										+ ");";

	// SQL
	// -- select
	//   カテゴリータイプリスト
	public static final String[] CATEGORY_TYPE_LIST_COLUMNS = {
												    			COLUMN_CATEGORY_TYPE,
											    			};
	/**
	 * Types come back in text order of category_type.
	 */
	public static final String CATEGORY_TYPE_LIST_ORDER_BY = COLUMN_CATEGORY_TYPE + " ASC";

	// -- insert or replace
	public static final String INSERT_OR_REPLACE_CATEGORY_TYPES = "insert or replace into " + TABLE_NAME + " ("
																+ COLUMN_CATEGORY_TYPE
																+ ")"
																+ " values"
																+ " ("
																+ "?" // 1
																+ ");";
}
