/*
 * Describes the update state of one locale: its locale code, six nested objects holding update
 * timestamps, a list of divination entries and a timeline pattern number. getLocalesDto in
 * ApiResponseUpdateDto picks one of these by comparing locale with a string resource. Parcelling
 * goes field by field, with nested objects through writeParcelable/readParcelable and their own
 * class loaders, and the list through its CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseUpdateDataLocalesDto extends ParcelableEx {

	/**
	 * Declared first but parcelled last among the nested objects, after notices; the parcel order
	 * is what counts, not the declaration order.
	 */
	public ApiResponseUpdateDataLocalesPopupAdsDto popup_ads;
	public String locale;
	public ApiResponseUpdateDataLocalesCoordinatesDto coordinates;
	public ApiResponseUpdateDataLocalesRecommendationsDto recommendations;
	public ApiResponseUpdateDataLocalesPopupsDto popups; 
	public ApiResponseUpdateDataLocalesExtraRecommendDto extra_recommendations;
	public ApiResponseUpdateDataLocalesRegionalNoticesDto notices;
	public ArrayList<ApiResponseUpdateDataLocalesDivinationDto> divinations;
	public int timeline_pattern_number;

	/**
	 * The read order must mirror writeToParcel exactly: locale, six nested objects, divinations,
	 * then timeline_pattern_number. Adding a field in only one method shifts every later read.
	 */
	public ApiResponseUpdateDataLocalesDto(Parcel in) {
		locale = in.readString();
		// readParcelable needs the nested class's loader to find its CREATOR, and a null object
		// written by writeParcelable comes back here as null.
		coordinates = (ApiResponseUpdateDataLocalesCoordinatesDto) in.readParcelable(ApiResponseUpdateDataLocalesCoordinatesDto.class.getClassLoader());
		recommendations = (ApiResponseUpdateDataLocalesRecommendationsDto) in.readParcelable(ApiResponseUpdateDataLocalesRecommendationsDto.class.getClassLoader());
		popups = (ApiResponseUpdateDataLocalesPopupsDto) in.readParcelable(ApiResponseUpdateDataLocalesPopupsDto.class.getClassLoader());
		extra_recommendations = (ApiResponseUpdateDataLocalesExtraRecommendDto) in.readParcelable(ApiResponseUpdateDataLocalesExtraRecommendDto.class.getClassLoader());
		notices = (ApiResponseUpdateDataLocalesRegionalNoticesDto) in.readParcelable(ApiResponseUpdateDataLocalesRegionalNoticesDto.class.getClassLoader());
		popup_ads = (ApiResponseUpdateDataLocalesPopupAdsDto) in.readParcelable(ApiResponseUpdateDataLocalesPopupAdsDto.class.getClassLoader());
		divinations =  in.createTypedArrayList(ApiResponseUpdateDataLocalesDivinationDto.CREATOR);
		// The write side passes this value through checkInt, while the read side stores it
		// straight into the primitive field.
		timeline_pattern_number = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkStr(locale));
		dest.writeParcelable(coordinates, flags);
		dest.writeParcelable(recommendations, flags);
		dest.writeParcelable(popups, flags);
		dest.writeParcelable(extra_recommendations, flags);
		dest.writeParcelable(notices, flags);
		dest.writeParcelable(popup_ads, flags);
		// A null divinations list is written as absent and read back as null by
		// createTypedArrayList.
		dest.writeTypedList(divinations);
		dest.writeInt(checkInt(timeline_pattern_number));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseUpdateDataLocalesDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesDto>() {

		public ApiResponseUpdateDataLocalesDto[] newArray(int size) {
			return new ApiResponseUpdateDataLocalesDto[size];
		}

		public ApiResponseUpdateDataLocalesDto createFromParcel(Parcel in) {
			return new ApiResponseUpdateDataLocalesDto(in);
		}
	};

}
