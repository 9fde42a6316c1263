/*
 * Holds raw JSON tagged by type, with an update value and refresh flag.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class RawJsonDto {

	public String type;
	public String json;
	public Long updatedAt;
	public Boolean needRefresh;

}
