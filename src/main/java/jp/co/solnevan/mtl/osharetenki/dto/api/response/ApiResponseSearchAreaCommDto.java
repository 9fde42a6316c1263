/*
 * Wraps the area search result data in a single field and parcels it as a nested Parcelable,
 * reading it back with the data class's loader.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseSearchAreaCommDto implements Parcelable {

    public ApiResponseSearchAreaCommDataDto data;
    
    public ApiResponseSearchAreaCommDto() {
        
    }
    
    public ApiResponseSearchAreaCommDto(Parcel in) {
        // Returns null when null data was written; the empty constructor also leaves data null
        // until it is assigned.
        data = in.readParcelable(ApiResponseSearchAreaCommDataDto.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ApiResponseSearchAreaCommDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaCommDto>() {
        public ApiResponseSearchAreaCommDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaCommDto(in);
        }

        public ApiResponseSearchAreaCommDto[] newArray(int size) {
            return new ApiResponseSearchAreaCommDto[size];
        }
    };
}
