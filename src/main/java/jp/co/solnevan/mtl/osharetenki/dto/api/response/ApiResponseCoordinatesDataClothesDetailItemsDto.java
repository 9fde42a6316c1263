/*
 * Wraps a single item name string. It can be built directly from a String or read back from a
 * Parcel, and the parcel holds that one string.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDataClothesDetailItemsDto implements Parcelable{
	public String name;
	
	/**
	 * Stores the given string as the name without checking it, so null is kept as is.
	 */
	public ApiResponseCoordinatesDataClothesDetailItemsDto(String source){
		this.name = source;
	}
	
	public ApiResponseCoordinatesDataClothesDetailItemsDto(Parcel source){
		// Reads the single string that writeToParcel writes.
		name = source.readString();
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(name);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataClothesDetailItemsDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataClothesDetailItemsDto>() {
        @Override
        public ApiResponseCoordinatesDataClothesDetailItemsDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataClothesDetailItemsDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataClothesDetailItemsDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataClothesDetailItemsDto[size];
        }
    };
}
