/*
 * Holds the list of recommendations inside a recommendations response and carries it across
 * Parcels as a typed list.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponseRecommendationsDataDto extends ApiResponseDataDto {
    public List<ApiResponseRecommendationsDataRecommendationsDto> recommendations;

    public ApiResponseRecommendationsDataDto() {}

    public ApiResponseRecommendationsDataDto(Parcel parcel) {
        // createTypedArrayList uses the element CREATOR for each entry; a null list written by
        // writeTypedList comes back as null, and an empty list comes back empty.
        recommendations = parcel.createTypedArrayList(ApiResponseRecommendationsDataRecommendationsDto.CREATOR);
    }

    public static final Parcelable.Creator<ApiResponseRecommendationsDataDto> CREATOR = new Parcelable.Creator<ApiResponseRecommendationsDataDto>() {
        @Override
        public ApiResponseRecommendationsDataDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataDto createFromParcel(Parcel parcel) {
            return new ApiResponseRecommendationsDataDto(parcel);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the recommendations list is written here, matching the single read in the Parcel
        // constructor.
        dest.writeTypedList(recommendations);
    }
}
