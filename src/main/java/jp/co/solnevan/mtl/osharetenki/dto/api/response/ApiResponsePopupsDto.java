/*
 * Top-level wrapper for a popups response that carries its single data object across Parcels.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * [popups]API Dto
 *
 */
public class ApiResponsePopupsDto implements Parcelable {

    /** Data field */
    public ApiResponsePopupsDataDto data;

    /** Constructor */
    public ApiResponsePopupsDto() {};

    /** Constructor for Parcelable support */
    public ApiResponsePopupsDto(Parcel parcel) {
        // Reads back what writeParcelable wrote in writeToParcel, a class name followed by the
        // object, resolved through the data DTO's class loader; a null data field comes back as
        // null.
        data = parcel.readParcelable(ApiResponsePopupsDataDto.class.getClassLoader());
    };

    /** CREATOR field */
    public static final Parcelable.Creator<ApiResponsePopupsDto> CREATOR = new Parcelable.Creator<ApiResponsePopupsDto>(){
        public ApiResponsePopupsDto[] newArray(int size){
            return new ApiResponsePopupsDto[size];
        }

        public ApiResponsePopupsDto createFromParcel(Parcel parcel){
            return new ApiResponsePopupsDto(parcel);
        }
    };

    /**
    * Get describe contents.
    *
    * @return zero
    */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
    * Write to parcel.
    */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are passed on to the nested data object's own writeToParcel.
        dest.writeParcelable(data, flags);
    }
}
