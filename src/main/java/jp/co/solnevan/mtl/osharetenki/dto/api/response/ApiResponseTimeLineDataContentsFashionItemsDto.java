/*
 * Describes one fashion item (brand, kind, prices, images, link) placed in a timeline view. As a
 * subclass of the item base, its parcel form starts with view_no followed by its twelve own
 * fields. isSame tells two items apart by fashion_item_id alone.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンス Item Dto
 */
public class ApiResponseTimeLineDataContentsFashionItemsDto extends ApiResponseTimeLineDataContentsItemBaseDto {
    @Expose
    public String fashion_item_id;

    @Expose
    public String brand_name;
    
    @Expose
    public String brand_image_url;

    @Expose
    public String item_kind;
    
    @Expose
    public String name;
    
    @Expose
    public String desc;
    
    @Expose
    public Integer regular_price;
    
    @Expose
    public Integer sale_price;
    
    @Expose
    public String discount_rate;
    
    @Expose
    public String image_url;
    
    @Expose
    public String thumb_image_url;

    @Expose
    public String link_url;
  
	/** インプレッションをとったか */
	public transient boolean isImpression;
    
    public ApiResponseTimeLineDataContentsFashionItemsDto(Parcel in) {
    	// The base view_no is consumed first, mirroring the super call at the start of
    	// writeToParcel; each later read must keep the order of the writes below.
    	super(in);
    	fashion_item_id = in.readString();
    	brand_name = in.readString();
    	brand_image_url = in.readString();
    	item_kind = in.readString();
    	name = in.readString();
    	desc = in.readString();
		// Both prices travel as int slots and are boxed back, so after unparceling neither is
		// null.
		regular_price = in.readInt();
		sale_price = in.readInt();
		discount_rate = in.readString();
		image_url = in.readString();
		thumb_image_url = in.readString();
		link_url = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writing the base first keeps view_no at the front, where the Parcel constructor expects
		// it.
		super.writeToParcel(dest, flags);
    	dest.writeString(checkStr(fashion_item_id));
    	dest.writeString(checkStr(brand_name));
    	dest.writeString(checkStr(brand_image_url));
    	dest.writeString(checkStr(item_kind));
    	dest.writeString(checkStr(name));
    	dest.writeString(checkStr(desc));
		dest.writeInt(checkInt(regular_price));
		dest.writeInt(checkInt(sale_price));
		dest.writeString(checkStr(discount_rate));
    	dest.writeString(checkStr(image_url));
    	dest.writeString(checkStr(thumb_image_url));
    	dest.writeString(checkStr(link_url));
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsFashionItemsDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsFashionItemsDto>() {
		@Override
		public ApiResponseTimeLineDataContentsFashionItemsDto[] newArray(int size) {
			return new ApiResponseTimeLineDataContentsFashionItemsDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsFashionItemsDto createFromParcel(Parcel in) {
			return new ApiResponseTimeLineDataContentsFashionItemsDto(in);
		}
	};
	
	/** 比較処理 true:同一 */
	public boolean isSame(ApiResponseTimeLineDataContentsFashionItemsDto b){
		// Returns false when this item has no id or b is null, so two items without ids never
		// count as the same.
		if(this.fashion_item_id == null || b == null) {
			return false;
		}
		// Only the id is compared: two items with id "a" but different prices or images are still
		// the same, and a null id on b gives false.
		if(this.fashion_item_id.equals(b.fashion_item_id)) {
			return true;
		}
		return false;
	}
}
