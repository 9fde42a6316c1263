/*
 * Holds an unlock record by category and wear id, with unlock and display values and a key.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class UnlockDto {

	public String categoryType;
	public Integer wearId;
	public Long unlockedAt;
	public Long displayedAt;
	public String key;

}
