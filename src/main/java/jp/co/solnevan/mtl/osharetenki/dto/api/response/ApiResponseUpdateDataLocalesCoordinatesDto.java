/*
 * Carries the updated_at string of a locale's coordinates entry and moves it through a Parcel as
 * one string. The Parcel constructor, reached via CREATOR, reads back exactly what writeToParcel
 * wrote.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesCoordinatesDto implements Parcelable {

	public String updated_at;
	
	public ApiResponseUpdateDataLocalesCoordinatesDto(Parcel in) {
		updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written unchanged, so a null value goes out and comes back as null through writeString
		// and readString.
		dest.writeString(updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesCoordinatesDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesCoordinatesDto>() {
        
    	public ApiResponseUpdateDataLocalesCoordinatesDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesCoordinatesDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesCoordinatesDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesCoordinatesDto(in);
        }
    };
}
