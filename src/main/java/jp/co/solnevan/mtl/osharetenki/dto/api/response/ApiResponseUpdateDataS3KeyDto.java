/*
 * Carries the updated_at string of an update response's s3_key entry. It is written to a Parcel as
 * one string and read back in the Parcel constructor that CREATOR calls.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataS3KeyDto implements Parcelable {
	
	public String updated_at;

	
	public ApiResponseUpdateDataS3KeyDto(Parcel in) {
		updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null value is written and restored as null.
		dest.writeString(updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataS3KeyDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataS3KeyDto>() {
        
    	public ApiResponseUpdateDataS3KeyDto[] newArray(int size) {
            return new ApiResponseUpdateDataS3KeyDto[size];
        }
        
    	public ApiResponseUpdateDataS3KeyDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataS3KeyDto(in);
        }
    };
}
