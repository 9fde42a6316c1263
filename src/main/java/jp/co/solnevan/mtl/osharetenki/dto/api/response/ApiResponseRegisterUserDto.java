/*
 * Wraps the register-user response data in one field and parcels it as a nested Parcelable; the
 * empty constructor leaves data null until it is set.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseRegisterUserDto implements Parcelable {

    public ApiResponseRegisterUserDataDto data;
    
    public ApiResponseRegisterUserDto() {
        
    }
    
    public ApiResponseRegisterUserDto(Parcel in) {
        // Reads back what writeParcelable stored, using the data class loader to resolve its
        // class; data that was null when written returns as null.
        data = in.readParcelable(ApiResponseRegisterUserDataDto.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ApiResponseRegisterUserDto> CREATOR = new Parcelable.Creator<ApiResponseRegisterUserDto>() {
        public ApiResponseRegisterUserDto createFromParcel(Parcel in) {
            return new ApiResponseRegisterUserDto(in);
        }

        public ApiResponseRegisterUserDto[] newArray(int size) {
            return new ApiResponseRegisterUserDto[size];
        }
    };
}
