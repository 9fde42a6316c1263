/*
 * Wraps the coordinates payload in a single data field. The Parcel round trip writes and reads
 * that one nested parcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDto implements Parcelable {

	public ApiResponseCoordinatesDataDto data;
	
	/**
	 * Leaves data null until it is assigned.
	 */
	public ApiResponseCoordinatesDto() {
    }

    public ApiResponseCoordinatesDto(Parcel source) {
        // The class loader of ApiResponseCoordinatesDataDto is passed so that readParcelable can
        // find that class's CREATOR.
        data = source.readParcelable(ApiResponseCoordinatesDataDto.class
                .getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDto>() {
        @Override
        public ApiResponseCoordinatesDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDto(source);
        }

        @Override
        public ApiResponseCoordinatesDto[] newArray(int size) {
            return new ApiResponseCoordinatesDto[size];
        }
    };
}
