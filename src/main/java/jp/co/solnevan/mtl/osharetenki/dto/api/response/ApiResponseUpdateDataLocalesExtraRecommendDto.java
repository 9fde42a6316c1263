/*
 * Holds the iPhone and Android updated_at strings of a locale's extra recommendations and parcels
 * them as two strings, iPhone first.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesExtraRecommendDto implements Parcelable{

	public String iphone_updated_at;
	public String android_updated_at;
	
	public ApiResponseUpdateDataLocalesExtraRecommendDto(Parcel in) {
		// Read order must match writeToParcel; both fields are strings, so swapping these two
		// lines would exchange the platforms' timestamps without any error.
		iphone_updated_at = in.readString();
		android_updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings go out without a checking step, and a null value survives the round trip as
		// null.
		dest.writeString(iphone_updated_at);
		dest.writeString(android_updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesExtraRecommendDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesExtraRecommendDto>() {
        
    	public ApiResponseUpdateDataLocalesExtraRecommendDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesExtraRecommendDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesExtraRecommendDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesExtraRecommendDto(in);
        }
    };
}
