/*
 * Carries the Android updated_at string of a locale's popups entry and parcels it as a single
 * string. The Parcel constructor, invoked through CREATOR, reads that string back.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesPopupsDto implements Parcelable{
	
	public String android_updated_at;
	
	public ApiResponseUpdateDataLocalesPopupsDto(Parcel in) {
		android_updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unchecked write; null goes out and comes back as null through writeString and
		// readString.
		dest.writeString(android_updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesPopupsDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesPopupsDto>() {
        
    	public ApiResponseUpdateDataLocalesPopupsDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesPopupsDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesPopupsDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesPopupsDto(in);
        }
    };
}
