/*
 * Holds one mid area's index, code, name, count and item list, parcelled in that order, and
 * provides an in-place sort of items by mets_code. The item list is written with writeTypedList,
 * so items are rebuilt through ApiResponseSearchAreaCommDataItemDto.CREATOR and lose their
 * unparcelled display fields.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApiResponseSearchAreaWideDataMidAreaDto extends ApiResponseDataDto {

    public Integer index;
    public String mid_area_code;
    public String mid_area_name;
    public Integer count;
    public List<ApiResponseSearchAreaCommDataItemDto> item;
    
    public ApiResponseSearchAreaWideDataMidAreaDto() {
        
    }
    
    public ApiResponseSearchAreaWideDataMidAreaDto(Parcel in) {
        index = in.readInt();
        mid_area_code = in.readString();
        mid_area_name = in.readString();
        count = in.readInt();
        item = in.createTypedArrayList(ApiResponseSearchAreaCommDataItemDto.CREATOR);
    }
    
    /**
     * Orders items by mets_code using String.compareTo; for example, "A2" comes before "B1". A
     * null mets_code throws NullPointerException.
     */
    public static final Comparator<ApiResponseSearchAreaCommDataItemDto> METS_CODE_COMPARATOR = new Comparator<ApiResponseSearchAreaCommDataItemDto>() {
        public int compare(ApiResponseSearchAreaCommDataItemDto o1, ApiResponseSearchAreaCommDataItemDto o2) {
            return o1.mets_code.compareTo(o2.mets_code);
        }
    };
    
    /**
     * Sorts the list in place with a stable sort, so items that share a mets_code keep their
     * previous relative order.
     */
    public static void sortMetsCode(List<ApiResponseSearchAreaCommDataItemDto> list) {
        Collections.sort(list, METS_CODE_COMPARATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes index and count, so both must be non-null here.
        dest.writeInt(index);
        dest.writeString(mid_area_code);
        dest.writeString(mid_area_name);
        dest.writeInt(count);
        dest.writeTypedList(item);
    }

    public static final Parcelable.Creator<ApiResponseSearchAreaWideDataMidAreaDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaWideDataMidAreaDto>() {
        public ApiResponseSearchAreaWideDataMidAreaDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaWideDataMidAreaDto(in);
        }

        public ApiResponseSearchAreaWideDataMidAreaDto[] newArray(int size) {
            return new ApiResponseSearchAreaWideDataMidAreaDto[size];
        }
    };
}
