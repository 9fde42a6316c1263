/*
 * Holds one recommendation's id, kind, lock state, date strings and read value; every field may be
 * null.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class RecommendDto {

	public Integer recommendId;
	public Integer kind;
	public Integer lockType;
	public String start;
	public String end;
	public String deletedAt;
	public Boolean isUnlocked;
	public Long readAt;

}
