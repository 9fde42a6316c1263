/*
 * Holds one debug log entry: a type tag, a numeric time and text.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class DebugDto {

	public String type;
	public long time;
	public String log;

}
