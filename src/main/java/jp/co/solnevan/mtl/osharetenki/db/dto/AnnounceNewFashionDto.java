/*
 * Carries one AnnounceNewFashion row between the DAO, the entity and a cursor.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

public class AnnounceNewFashionDto {
	public Integer wearId;
	public Integer umbrella;
	public Long createdAt;
	public Long announcedAt;
	public String announcedAtText;
	public String createdAtText;
}
