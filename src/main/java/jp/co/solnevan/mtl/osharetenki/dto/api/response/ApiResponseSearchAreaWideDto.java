/*
 * Wraps the wide area search data in a single field and parcels it as one nested Parcelable; the
 * empty constructor leaves data null until it is set.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseSearchAreaWideDto implements Parcelable {

    public ApiResponseSearchAreaWideDataDto data;
    
    public ApiResponseSearchAreaWideDto() {
        
    }
    
    public ApiResponseSearchAreaWideDto(Parcel in) {
        // The data class loader resolves the class name stored by writeParcelable, and data that
        // was null when written reads back as null.
        data = in.readParcelable(ApiResponseSearchAreaWideDataDto.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ApiResponseSearchAreaWideDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaWideDto>() {
        public ApiResponseSearchAreaWideDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaWideDto(in);
        }

        public ApiResponseSearchAreaWideDto[] newArray(int size) {
            return new ApiResponseSearchAreaWideDto[size];
        }
    };
}
