/*
 * Carries the updated_at string of a locale's popup ads entry. A no-arg constructor allows direct
 * creation, and a Parcel constructor reads back the one string that writeToParcel writes.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesPopupAdsDto implements Parcelable {
	
	public String updated_at;

	/**
	 * Leaves updated_at null until a caller sets it.
	 */
	public ApiResponseUpdateDataLocalesPopupAdsDto() {};
	
	public ApiResponseUpdateDataLocalesPopupAdsDto(Parcel in) {
		updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesPopupAdsDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesPopupAdsDto>() {
        
    	public ApiResponseUpdateDataLocalesPopupAdsDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesPopupAdsDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesPopupAdsDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesPopupAdsDto(in);
        }
    };
}
