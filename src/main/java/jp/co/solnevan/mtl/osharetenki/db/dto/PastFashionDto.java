/*
 * Holds JSON text with two tab resource ids, a boxed update value and wear id.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class PastFashionDto {

	public int tabResourceId;
	public int tabSelectedResourceId;
	public String json;
	public Long updated;
	public Integer wearId;

}
