/*
 * Holds a URL and a file name from the put image URL response and carries the pair across Parcels.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponsePutImageUrlDto implements Parcelable {

    public String url;
    public String filename;

    public ApiResponsePutImageUrlDto() {}

    /**
     * Reads url then filename; this order must stay the same as in writeToParcel, since Parcel
     * strings carry no field names.
     */
    public ApiResponsePutImageUrlDto(Parcel parcel) {
        url = parcel.readString();
        filename = parcel.readString();
    }

    public static final Parcelable.Creator<ApiResponsePutImageUrlDto> CREATOR = new Parcelable.Creator<ApiResponsePutImageUrlDto>() {
        @Override
        public ApiResponsePutImageUrlDto[] newArray(int size) {
            return new ApiResponsePutImageUrlDto[size];
        }

        @Override
        public ApiResponsePutImageUrlDto createFromParcel(Parcel parcel) {
            return new ApiResponsePutImageUrlDto(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null and read back as null by the Parcel constructor.
        dest.writeString(url);
        dest.writeString(filename);
    }
}
