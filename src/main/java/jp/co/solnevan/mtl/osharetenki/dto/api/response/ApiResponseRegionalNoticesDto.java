/*
 * Top-level wrapper of the regional notices response; it holds one data object and parcels it as a
 * nested Parcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseRegionalNoticesDto implements Parcelable {

    public ApiResponseRegionalNoticesDataDto data;
    
    public ApiResponseRegionalNoticesDto(Parcel in) {
        // The data class loader resolves the class name that writeParcelable stored, and data that
        // was null when written reads back as null.
        data = in.readParcelable(ApiResponseRegionalNoticesDataDto.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ApiResponseRegionalNoticesDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDto>() {
        public ApiResponseRegionalNoticesDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDto(in);
        }

        public ApiResponseRegionalNoticesDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDto[size];
        }
    };
}
