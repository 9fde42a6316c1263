/*
 * One popup ad entry: an id, an item, a list of terms, a condition and a GaItem that is only set
 * at runtime. id, item, terms and condition go into the Parcel in that order, and the Parcel
 * constructor reads them back the same way. item and condition are nested Parcelables, and terms
 * is rebuilt through its element CREATOR. ApiResponsePopupAdsDto holds lists of this class.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.data.AreaData;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDataDto implements Parcelable {
	/**
	 * Plain holder of an area, an ad id and a start date. It is not Parcelable, and it is only
	 * attached to an entry through setGaItem.
	 */
	public static class GaItem {
		public AreaData areaData;
		public String adId;
		public String startDate;
	}

	@Expose
	private String id;
	@Expose
	private ApiResponsePopupAdsDataItemDto item;
	@Expose
	private ArrayList<ApiResponsePopupAdsDataConditionTermDto> terms;
	@Expose
	private ApiResponsePopupAdsDataConditionDto condition;
	private GaItem gaItem;

	protected ApiResponsePopupAdsDataDto(){}

	/**
	 * The read order id, item, terms, condition must match writeToParcel. A null item or condition
	 * reads back as null.
	 */
	protected ApiResponsePopupAdsDataDto(Parcel in) {
		this.id = in.readString();
		this.item = in.readParcelable(ApiResponsePopupAdsDataItemDto.class.getClassLoader());
		this.terms = in.createTypedArrayList(ApiResponsePopupAdsDataConditionTermDto.CREATOR);
		this.condition = in.readParcelable(ApiResponsePopupAdsDataConditionDto.class.getClassLoader());
	}

	public static final Creator<ApiResponsePopupAdsDataDto> CREATOR = new Creator<ApiResponsePopupAdsDataDto>() {
		@Override
		public ApiResponsePopupAdsDataDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeParcelable(this.item, flags);
		// Each term is written without its class name, so the reader relies on
		// ApiResponsePopupAdsDataConditionTermDto.CREATOR to rebuild the list.
		dest.writeTypedList(this.terms);
		dest.writeParcelable(this.condition, flags);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ApiResponsePopupAdsDataItemDto getItem() {
		return item;
	}

	public void setItem(ApiResponsePopupAdsDataItemDto item) {
		this.item = item;
	}

	public ArrayList<ApiResponsePopupAdsDataConditionTermDto> getTerms() {
		return terms;
	}

	public void setTerms(ArrayList<ApiResponsePopupAdsDataConditionTermDto> terms) {
		this.terms = terms;
	}

	public ApiResponsePopupAdsDataConditionDto getCondition() {
		return condition;
	}

	public void setCondition(ApiResponsePopupAdsDataConditionDto condition) {
		this.condition = condition;
	}

	public GaItem getGaItem() {
		return gaItem;
	}

	public void setGaItem(GaItem gaItem) {
		this.gaItem = gaItem;
	}
}
