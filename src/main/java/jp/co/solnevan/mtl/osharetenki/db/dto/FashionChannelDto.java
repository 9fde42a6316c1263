/*
 * Plain public fields: category id, page number, update time, JSON text.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

public class FashionChannelDto {
    
    public Integer categoryId;
    public Integer page;
    public Long updated;
    public String json;
}
