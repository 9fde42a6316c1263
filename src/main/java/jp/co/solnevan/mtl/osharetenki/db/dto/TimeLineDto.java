/*
 * Holds timeline JSON with its update value, umbrella value, wear id and isJapanese flag.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class TimeLineDto {

	public String json;
	public Long updated;
	public Integer umbrella;
	public Integer wearId;
	public Boolean isJapanese;

}
