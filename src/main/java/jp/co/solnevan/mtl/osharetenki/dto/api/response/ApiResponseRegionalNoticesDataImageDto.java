/*
 * Describes a notice image by URL, pixel width and height, and scale direction, and parcels these
 * four values in a fixed order. The empty constructor allows building an instance field by field.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseRegionalNoticesDataImageDto extends ParcelableEx {

    /**
     * Allowed scale values; scale is a plain string, so nothing here enforces them.
     */
    public static final class Scale {
        public static final String HORIZONTAL = "horizontal";
        public static final String VERTICAL = "vertical";
    }

    public String url;
    public Integer width;
    public Integer height;
    public String scale;
    
    public ApiResponseRegionalNoticesDataImageDto() {
        
    }
    
    public ApiResponseRegionalNoticesDataImageDto(Parcel in) {
        url = in.readString();
        // readInt returns a primitive that is boxed into Integer, so width and height are never
        // null after reading from a Parcel.
        width = in.readInt();
        height = in.readInt();
        scale = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkStr(url));
        // Width and height go through checkInt from ParcelableEx to produce the int that writeInt
        // needs from these Integer fields.
        dest.writeInt(checkInt(width));
        dest.writeInt(checkInt(height));
        dest.writeString(checkStr(scale));
    }
 
    public static final Parcelable.Creator<ApiResponseRegionalNoticesDataImageDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDataImageDto>() {
        public ApiResponseRegionalNoticesDataImageDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDataImageDto(in);
        }

        public ApiResponseRegionalNoticesDataImageDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDataImageDto[size];
        }
    };
}
