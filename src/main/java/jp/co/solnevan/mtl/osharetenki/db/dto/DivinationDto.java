/*
 * Pairs a month number with a JSON string; the only constructor takes month first.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class DivinationDto {

	public String json;
	public int month;

	public DivinationDto(int month, String json) {
		this.json = json;
		this.month = month;
	}

}
