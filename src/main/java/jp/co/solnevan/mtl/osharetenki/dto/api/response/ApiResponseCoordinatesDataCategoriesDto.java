/*
 * Holds one category's id and name, copied to and from a Parcel in the order id then name.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDataCategoriesDto implements Parcelable {

    public Integer category_id;
    public String category_name;

    public ApiResponseCoordinatesDataCategoriesDto(Parcel source) {
        // The read order (int, then string) mirrors writeToParcel.
        category_id = source.readInt();
        category_name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name so that the constructor reads it back first.
        dest.writeInt(category_id);
        dest.writeString(category_name);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataCategoriesDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataCategoriesDto>() {
        @Override
        public ApiResponseCoordinatesDataCategoriesDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataCategoriesDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataCategoriesDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataCategoriesDto[size];
        }
    };
}
