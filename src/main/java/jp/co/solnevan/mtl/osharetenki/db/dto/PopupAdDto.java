/*
 * Plain public fields for a popup ad, with no behaviour of its own.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * ポップアップ広告のDTO
 */
public class PopupAdDto {
    public String ad_id;
    public String start;
    public Long launch_count; // 累計・起動回数
    public Long updated;
}
