/*
 * Holds the iPhone and Android updated_at strings of a locale's recommendations and moves them
 * through a Parcel as two strings, iPhone first.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseUpdateDataLocalesRecommendationsDto implements Parcelable {
	
	public String iphone_updated_at;
	public String android_updated_at;

	public ApiResponseUpdateDataLocalesRecommendationsDto(Parcel in) {
		// Order must mirror writeToParcel; both fields are strings, so a swap would silently
		// exchange the two platforms' values.
		iphone_updated_at = in.readString();
		android_updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written without a checking step, so null values pass through the round trip unchanged.
		dest.writeString(iphone_updated_at);
		dest.writeString(android_updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesRecommendationsDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesRecommendationsDto>() {
        
    	public ApiResponseUpdateDataLocalesRecommendationsDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesRecommendationsDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesRecommendationsDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesRecommendationsDto(in);
        }
    };
}
