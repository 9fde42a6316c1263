/*
 * Carries the updated_at string of an update response's cf_key entry. writeToParcel writes that
 * one string, and the Parcel constructor reached through CREATOR reads it back.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataCFKeyDto implements Parcelable {
	
	public String updated_at;

	
	public ApiResponseUpdateDataCFKeyDto(Parcel in) {
		updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written unchanged; writeString accepts null and readString returns it as null.
		dest.writeString(updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataCFKeyDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataCFKeyDto>() {
        
    	public ApiResponseUpdateDataCFKeyDto[] newArray(int size) {
            return new ApiResponseUpdateDataCFKeyDto[size];
        }
        
    	public ApiResponseUpdateDataCFKeyDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataCFKeyDto(in);
        }
    };
}
