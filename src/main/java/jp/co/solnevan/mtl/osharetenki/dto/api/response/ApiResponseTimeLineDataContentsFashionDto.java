/*
 * Holds one fashion coordinate with its provider and a list of fashion items, and carries it
 * through an Android Parcel. Reads and writes go in the order fashion_id, category_id, comment,
 * created_at, provider, fashion_items, which differs from the declaration order. The two methods
 * must stay in step with each other, not with the field list.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDataContentsFashionDto extends ParcelableEx {
    
    /** ファッションアイテム数の上限 */
    public static final int FASHION_ITEM_SIZE_MAX = 7;
    
    /**
	 * コーデID
	 */
	@Expose
    public String fashion_id;

	/**
	 * コーデカテゴリID
	 */
    @Expose
    public Integer category_id;

    /**
     * プロフィールコメント
     */
    @Expose
    public String comment;

    /**
     * 投稿日時
     */
    @Expose
    public String created_at;
    
    @Expose
    public ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> fashion_items;
    
    @Expose
    public ApiResponseTimeLineDataContentsProviderDto provider;
    
    /**
     * This is the only constructor. category_id is read as an int and boxed, so it is never null
     * after unparceling.
     */
    public ApiResponseTimeLineDataContentsFashionDto(Parcel in) {
		fashion_id = in.readString();
		category_id = in.readInt();
		comment = in.readString();
		created_at = in.readString();
	    // provider's class loader lets readParcelable find its CREATOR; a null provider
	    // round-trips as null.
	    provider = in.readParcelable(ApiResponseTimeLineDataContentsProviderDto.class.getClassLoader());
		// createTypedArrayList rebuilds each element with the items' CREATOR, whose constructor
		// reads the base view_no first.
		fashion_items = in.createTypedArrayList(ApiResponseTimeLineDataContentsFashionItemsDto.CREATOR);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkStr(fashion_id));
		dest.writeInt(checkInt(category_id));
		dest.writeString(checkStr(comment));
		dest.writeString(checkStr(created_at));
        dest.writeParcelable(provider, flags);
		dest.writeTypedList(fashion_items);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsFashionDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsFashionDto>() {
		@Override
		public ApiResponseTimeLineDataContentsFashionDto[] newArray(int size) {
			return new ApiResponseTimeLineDataContentsFashionDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsFashionDto createFromParcel(Parcel in) {
			return new ApiResponseTimeLineDataContentsFashionDto(in);
		}
	};


}
