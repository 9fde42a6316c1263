/*
 * Defines t_wears, mapping each unique wear_id to a wear_name. It supplies the CREATE statement, a
 * lookup of one name by wear_id, a list of all names ordered by wear_id, and a two-value insert or
 * replace that overwrites the name of an existing wear_id.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_wears テーブル Constants
 */
public class WearsTable {
    public static final String TAG = WearsTable.class.getSimpleName();

	// table name
	public static final String TABLE_NAME = "t_wears";

	/**
	 * Wear ids are ints here, but wear_id is declared TEXT, so they are stored as text.
	 */
	public static final class WearId {
        public static final int HANSODE = 1;
        public static final int SWEATER_UWAGI = 7;
        public static final int SWEATER_UWAGI_MUFFLER = 8;
        public static final int COAT = 9;
	}

	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * wear_id is UNIQUE, so inserting an existing id replaces that row.
	 */
	public static final String COLUMN_WEAR_ID = "wear_id";
    public static final String COLUMN_WEAR_NAME = "wear_name";

    // create table
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	        										+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
	        										+ COLUMN_WEAR_ID + " TEXT not null,"
	        										+ COLUMN_WEAR_NAME + " TEXT not null,"
	        										+ "UNIQUE(" + COLUMN_WEAR_ID + ")"
	        										+ ");";

	// SQL
	// -- select
	//   ウェア名リスト
	public static final String[] WEAR_NAME_COLUMNS = {
                                                                COLUMN_WEAR_NAME,
										                };

	/**
	 * Bind the wear_id; at most one name matches because wear_id is UNIQUE.
	 */
	public static final String WEAR_NAME_SELECTION = COLUMN_WEAR_ID + " = ?";

	// WearIDのみORDER BY
	public static final String[] WEAR_NAME_LIST_COLUMNS = {
		                                                    COLUMN_WEAR_NAME,
		                                            };

	/**
	 * Only names are returned, so their position is the only link to a wear_id. Since wear_id
	 * sorts as text, an id of 10 would come before 7.
	 */
	public static final String WEAR_NAME_LIST_ORDER_BY = COLUMN_WEAR_ID + " ASC";

    // -- insert or replace
    public static final String INSERT_OR_REPLACE_WEARS = "insert or replace into " + TABLE_NAME + " ("
                                                                + COLUMN_WEAR_ID + ","
                                                                + COLUMN_WEAR_NAME
                                                                + ")"
                                                                + " values"
                                                                + " ("
                                                                + "?, " // 1
                                                                + "?"   // 2
                                                                + ");";
}
