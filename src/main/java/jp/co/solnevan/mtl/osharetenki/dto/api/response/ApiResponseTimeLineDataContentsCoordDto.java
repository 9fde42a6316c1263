/*
 * Sends a category id between Android components through a Parcel. writeToParcel writes it as one
 * int, and CREATOR rebuilds the object through the Parcel constructor, which reads that int back.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseTimeLineDataContentsCoordDto extends ParcelableEx {

    public String comment;

    public Integer category_id;

    public ApiResponseTimeLineDataContentsCoordDto(Parcel in) {
        // Reads the single int that writeToParcel writes, so any added field must be read and
        // written in the same order.
        this.category_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed value goes through checkInt first, because writeInt takes a primitive int.
        dest.writeInt(checkInt(category_id));
    }

    public static final Parcelable.Creator<ApiResponseTimeLineDataContentsCoordDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsCoordDto>() {

        @Override
        public ApiResponseTimeLineDataContentsCoordDto[] newArray(int size) {

            return new ApiResponseTimeLineDataContentsCoordDto[size];
        }

        @Override
        public ApiResponseTimeLineDataContentsCoordDto createFromParcel(Parcel source) {

            // Delegates to the Parcel constructor, so reading logic lives in one place.
            return new ApiResponseTimeLineDataContentsCoordDto(source);
        }

    };

}
