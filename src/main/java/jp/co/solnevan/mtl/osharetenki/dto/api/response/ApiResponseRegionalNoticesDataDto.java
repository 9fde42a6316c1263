/*
 * Groups the popups and banners of a regional notices response and parcels them as two typed
 * lists, popups first, then banners.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponseRegionalNoticesDataDto extends ApiResponseDataDto {

    public List<ApiResponsePopupsDataPopupsDto> popups;
    public List<ApiResponseBannersDataBannersDto> banners;
    
    public ApiResponseRegionalNoticesDataDto(Parcel in) {
        // createTypedArrayList returns null when writeTypedList was given a null list, so either
        // field can be null after reading.
        popups = in.createTypedArrayList(ApiResponsePopupsDataPopupsDto.CREATOR);
        banners = in.createTypedArrayList(ApiResponseBannersDataBannersDto.CREATOR);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Elements are written without their class names, so the reader must use the element
        // type's own CREATOR, as the constructor does.
        dest.writeTypedList(popups);
        dest.writeTypedList(banners);
    }
    
    public static final Parcelable.Creator<ApiResponseRegionalNoticesDataDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDataDto>() {
        public ApiResponseRegionalNoticesDataDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDataDto(in);
        }

        public ApiResponseRegionalNoticesDataDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDataDto[size];
        }
    };

}
