/*
 * Defines t_coordinates_info, a key/value table in which each info_key is unique and holds one
 * text info_value. INFO_VALUE_SELECTION with INFO_VALUE_COLUMNS reads one value by key, and
 * INFO_MAP_COLUMNS reads every key with its value. INSERT_OR_REPLACE_INFO writes a key and value,
 * replacing any existing value for that key.
 */
package jp.co.solnevan.mtl.osharetenki.ds.columns;

/**
 * t_coordinates_info テーブル Constants
 */
public class CoordinatesInfoTable {
    public static final String TAG = CoordinatesInfoTable.class.getSimpleName();

    /**
     * Strings stored in info_key. The layout widths, positions and intervals named here are kept
     * as text, because info_value is declared TEXT.
     */
    public static final class InfoKey {
    	// ベースURL
    	public static final String BASE_URL = "base_url";
    	// データ更新時間
    	public static final String UPDATE_AT = "updated_at";
    	// ロケール
    	public static final String LOCALE = "locale";
    	// データフォルダ
    	public static final String COORD_FOLDER = "coord_folder";

    	// コーディネート詳細情報
    	//   コーディネートの横幅（基準）
    	public static final String CLOTHE_DETAIL_INFO_WIDTH = "clothe_detail_info_width";
    	//   コーディネートの高さ（基準）
    	public static final String CLOTHE_DETAIL_INFO_HEIGHT = "clothe_detail_info_height";
    	//   服情報アイテムの戻りアイコンの左端の左マージン
    	public static final String CLOTHE_DETAIL_INFO_ITEM_BACK_MARGIN_LEFT = "clothe_detail_info_item_back_margin_left";
    	//   服情報アイテムの数が4つの場合の中央の位置
    	public static final String CLOTHE_DETAIL_INFO_CENTER_4_ITEMS = "clothe_detail_info_center_4_items";
    	//   服情報アイテムの数が3つ以下の場合の中央の位置
    	public static final String CLOTHE_DETAIL_INFO_CENTER_3_ITEMS_BELOW = "clothe_detail_info_center_3_items_below";
    	//   服情報アイテムの数が5つの場合の間隔
    	public static final String CLOTHE_DETAIL_INFO_INTERVAL_5_ITEMS = "clothe_detail_info_interval_5_items";
    	//   服情報アイテムの数が6つの場合の間隔
    	public static final String CLOTHE_DETAIL_INFO_INTERVAL_6_ITEMS = "clothe_detail_info_interval_6_items";
    	//   服情報アイテムの数が4つ以下の場合の間隔
    	public static final String CLOTHE_DETAIL_INFO_INTERVAL_4_ITEMS_BELOW = "clothe_detail_info_interval_4_items_below";
    }

    // table name
	public static final String TABLE_NAME = "t_coordinates_info";

	// columns
	public static final String COLUMN_ID = "_id";
	/**
	 * UNIQUE on info_key gives each key at most one row.
	 */
	public static final String COLUMN_INFO_KEY = "info_key";
	/**
	 * Every statement in this class reaches the info_value column through this constant.
	 */
	public static final String COLUMN_INFO_VSLUE = "info_value";

    // create table
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	        										+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement not null,"
	        										+ COLUMN_INFO_KEY + " TEXT not null,"
	        										+ COLUMN_INFO_VSLUE + " TEXT not null,"
	        										+ "UNIQUE(" + COLUMN_INFO_KEY + ")"
	        										+ ");";

	// SQL
	// -- select
    // info_value リスト
	public static final String[] INFO_VALUE_COLUMNS = {
												COLUMN_INFO_VSLUE,
											};

	/**
	 * One bound value, the key. The UNIQUE key means at most one row matches, and an unknown key
	 * gives no row.
	 */
	public static final String INFO_VALUE_SELECTION = COLUMN_INFO_KEY + " = ?";

    // info_map リスト
	public static final String[] INFO_MAP_COLUMNS = {
												COLUMN_INFO_KEY,
												COLUMN_INFO_VSLUE,
											};

	// -- insert or replace
	public static final String INSERT_OR_REPLACE_INFO = "insert or replace into " + TABLE_NAME + " ("
																+ COLUMN_INFO_KEY + ","
																+ COLUMN_INFO_VSLUE
																+ ")"
																+ " values"
																+ " ("
																+ "?, " // 1
																+ "?"   // 2
																+ ");";
}
