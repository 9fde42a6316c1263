/*
 * Holds one category type string and copies it to and from a Parcel. CREATOR lets lists of these
 * be rebuilt with createTypedArrayList.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDataCategoryTypesDto implements Parcelable {

    public String category_type;

    public ApiResponseCoordinatesDataCategoryTypesDto(Parcel source) {
        // The only field, so the parcel holds this single string.
        category_type = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_type);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataCategoryTypesDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataCategoryTypesDto>() {
        @Override
        public ApiResponseCoordinatesDataCategoryTypesDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataCategoryTypesDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataCategoryTypesDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataCategoryTypesDto[size];
        }
    };
}
