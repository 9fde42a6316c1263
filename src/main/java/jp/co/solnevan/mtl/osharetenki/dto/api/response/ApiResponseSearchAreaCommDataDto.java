/*
 * Holds the fields of an area search result (prefecture code, keyword, type, lat, lon, count and
 * an item list) and parcels them in that order. The item list is written last, as a typed list.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponseSearchAreaCommDataDto extends ApiResponseDataDto {

    public String pref_code;
    public String keyword;
    public String type;
    public String lat;
    public String lon;
    public Integer count;
    public List<ApiResponseSearchAreaCommDataItemDto> item;
    
    public ApiResponseSearchAreaCommDataDto() {
        
    }
    
    public ApiResponseSearchAreaCommDataDto(Parcel in) {
        pref_code = in.readString();
        keyword = in.readString();
        type = in.readString();
        lat = in.readString();
        lon = in.readString();
        // count is read as a primitive int and boxed, so it is non-null after reading.
        count = in.readInt();
        item = in.createTypedArrayList(ApiResponseSearchAreaCommDataItemDto.CREATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pref_code);
        dest.writeString(keyword);
        dest.writeString(type);
        dest.writeString(lat);
        dest.writeString(lon);
        // writeInt unboxes count, so count must be set before writing, or a NullPointerException
        // is thrown.
        dest.writeInt(count);
        dest.writeTypedList(item);
    }
    
    public static final Parcelable.Creator<ApiResponseSearchAreaCommDataDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaCommDataDto>() {
        public ApiResponseSearchAreaCommDataDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaCommDataDto(in);
        }

        public ApiResponseSearchAreaCommDataDto[] newArray(int size) {
            return new ApiResponseSearchAreaCommDataDto[size];
        }
    };
}
