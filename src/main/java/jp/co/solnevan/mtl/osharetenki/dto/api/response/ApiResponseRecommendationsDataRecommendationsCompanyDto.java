/*
 * Holds the company details of a recommendation as five strings and carries them across Parcels,
 * turning null fields into empty strings when writing.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WeatherApi [data][content] company Dto
 *
 */
public class ApiResponseRecommendationsDataRecommendationsCompanyDto implements Parcelable {

    public String name;
    public String description;
    public String image_url;
    public String image_width;
    public String image_height;

    /**
     * Fields are read in the order writeToParcel writes them: name, description, image_url,
     * image_width, image_height.
     */
    public ApiResponseRecommendationsDataRecommendationsCompanyDto(Parcel source) {
        name = source.readString();
        description = source.readString();
        image_url = source.readString();
        image_width = source.readString();
        image_height = source.readString();
    }

    public static final Parcelable.Creator<ApiResponseRecommendationsDataRecommendationsCompanyDto> CREATOR = new Parcelable.Creator<ApiResponseRecommendationsDataRecommendationsCompanyDto>() {
        @Override
        public ApiResponseRecommendationsDataRecommendationsCompanyDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataRecommendationsCompanyDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataRecommendationsCompanyDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDataRecommendationsCompanyDto(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field passes through checkStr, so a null name is written as "" and comes back as ""
        // rather than null after a round trip.
        dest.writeString(checkStr(name));
        dest.writeString(checkStr(description));
        dest.writeString(checkStr(image_url));
        dest.writeString(checkStr(image_width));
        dest.writeString(checkStr(image_height));
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    private static String checkStr(String str) {
        return (str == null) ? "" : str;
    }

    @SuppressWarnings("unused")
    private static Integer checkInt(Integer num) {
        return (num == null) ? 0 : num;
    }
}
