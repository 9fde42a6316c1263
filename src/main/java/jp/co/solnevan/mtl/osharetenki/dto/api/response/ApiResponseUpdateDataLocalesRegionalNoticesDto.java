/*
 * Carries the Android updated_at string of a locale's notices entry. writeToParcel writes it, and
 * the Parcel constructor reached via CREATOR reads it back.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesRegionalNoticesDto implements Parcelable {
	
	public String android_updated_at;

	public ApiResponseUpdateDataLocalesRegionalNoticesDto(Parcel in) {
		android_updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// No checking step; writeString accepts null and readString returns it as null.
		dest.writeString(android_updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesRegionalNoticesDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesRegionalNoticesDto>() {
        
    	public ApiResponseUpdateDataLocalesRegionalNoticesDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesRegionalNoticesDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesRegionalNoticesDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesRegionalNoticesDto(in);
        }
    };
}
