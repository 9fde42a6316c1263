/*
 * Holds a wide area's code, name, count and list of mid areas, parcelled in that order. It also
 * offers sortMidArea, which orders mid areas by code using MID_AREA_COMPARATOR, and other code can
 * pass that comparator to its own sorts.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApiResponseSearchAreaWideDataDto extends ApiResponseDataDto {

    public String wide_area_code;
    public String wide_area_name;
    public Integer count;
    public List<ApiResponseSearchAreaWideDataMidAreaDto> mid_area;
    
    public ApiResponseSearchAreaWideDataDto() {
        
    }
    
    public ApiResponseSearchAreaWideDataDto(Parcel in) {
        wide_area_code = in.readString();
        wide_area_name = in.readString();
        count = in.readInt();
        mid_area = in.createTypedArrayList(ApiResponseSearchAreaWideDataMidAreaDto.CREATOR);
    }
    
    /**
     * Compares mid_area_code strings with String.compareTo, which orders by UTF-16 code units, so
     * "10" sorts before "9". A null code on either side throws NullPointerException.
     */
    public static final Comparator<ApiResponseSearchAreaWideDataMidAreaDto> MID_AREA_COMPARATOR = new Comparator<ApiResponseSearchAreaWideDataMidAreaDto>() {
        public int compare(ApiResponseSearchAreaWideDataMidAreaDto o1, ApiResponseSearchAreaWideDataMidAreaDto o2) {
            return o1.mid_area_code.compareTo(o2.mid_area_code);
        }
    };

    /**
     * Sorts the given list in place. Collections.sort is stable, so mid areas with equal codes
     * keep their order, and the list must support element replacement.
     */
    public static void sortMidArea(List<ApiResponseSearchAreaWideDataMidAreaDto> list) {
        Collections.sort(list, MID_AREA_COMPARATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wide_area_code);
        dest.writeString(wide_area_name);
        // writeInt unboxes count, so count must be non-null when writing.
        dest.writeInt(count);
        dest.writeTypedList(mid_area);
    }
    
    public static final Parcelable.Creator<ApiResponseSearchAreaWideDataDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaWideDataDto>() {
        public ApiResponseSearchAreaWideDataDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaWideDataDto(in);
        }

        public ApiResponseSearchAreaWideDataDto[] newArray(int size) {
            return new ApiResponseSearchAreaWideDataDto[size];
        }
    };
}
