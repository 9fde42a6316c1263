/*
 * Wraps the recommendations API response around a single data object and passes it through an
 * Android Parcel with writeParcelable and readParcelable. The no-argument constructor leaves data
 * null, and a null data is written as null and restored as null.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * おすすめ情報のデータ構造定義クラス。
 */
public class ApiResponseRecommendationsDto implements Parcelable {

    /** データ */
    public ApiResponseRecommendationsDataDto data;

    /**
     * コンストラクタ。
     */
    public ApiResponseRecommendationsDto() {
        // nop.
    }

    /**
     * コンストラクタ。
     * @param in Parcel
     */
    public ApiResponseRecommendationsDto(Parcel in) {
        // Uses the data class's own class loader so readParcelable can resolve the nested type
        // when restoring.
        this.data = in.readParcelable(ApiResponseRecommendationsDataDto.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    public static final Parcelable.Creator<ApiResponseRecommendationsDto> CREATOR = new Parcelable.Creator<ApiResponseRecommendationsDto>() {

        @Override
        public ApiResponseRecommendationsDto[] newArray(int size) {
            return new ApiResponseRecommendationsDto[size];
        }

        @Override
        public ApiResponseRecommendationsDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDto(source);
        }

    };
}
