/*
 * Holds an image's URL, width and height as a Parcelable. The Parcel constructor reads the fields
 * back in the same order that writeToParcel writes them: string, int, int. CREATOR connects the
 * constructor to the Parcelable framework so the class can be passed inside other parcels.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseBannersDataBannersImageInfoDto implements Parcelable {

    // ===========================================================
    // Fields
    // ===========================================================

    public String image_url;
	public Integer image_width;
	public Integer image_height;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ApiResponseBannersDataBannersImageInfoDto(Parcel source) {
        // The order must match writeToParcel: the URL first, then width, then height.
        image_url = source.readString();
        image_width = source.readInt();
        image_height = source.readInt();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If this order changes, the constructor's read order must change with it.
        dest.writeString(image_url);
        dest.writeInt(image_width);
        dest.writeInt(image_height);
    }

    public static final Parcelable.Creator<ApiResponseBannersDataBannersImageInfoDto> CREATOR = new Parcelable.Creator<ApiResponseBannersDataBannersImageInfoDto>() {
        @Override
        public ApiResponseBannersDataBannersImageInfoDto[] newArray(int size) {
            return new ApiResponseBannersDataBannersImageInfoDto[size];
        }

        @Override
        public ApiResponseBannersDataBannersImageInfoDto createFromParcel(Parcel source) {
            return new ApiResponseBannersDataBannersImageInfoDto(source);
        }
    };

}
