/*
 * Carries an image URL with its width and height and moves them through an Android Parcel.
 * writeToParcel writes url, width and height in that order, and the Parcel constructor reads them
 * back in the same order. A null url is written as an empty string and null dimensions as 0.
 * CREATOR lets the enclosing recommendation entry restore it through readParcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * imageのデータ構造定義クラス。
 *
 */
public class ApiResponseRecommendationsDataRecommendationsImageDto implements Parcelable {

    public String url;

    public Integer width;

    public Integer height;

    /**
     * コンストラクタ。
     * @param in Parcel
     */
    public ApiResponseRecommendationsDataRecommendationsImageDto(Parcel in) {
        this.url = in.readString();
        // Read with readInt, so width and height are never null after restoring, and a missing
        // size shows up as 0.
        this.width = in.readInt();
        this.height = in.readInt();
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
        dest.writeString(checkStr(this.url));
        dest.writeInt(checkInt(this.width));
        dest.writeInt(checkInt(this.height));
    }

    /**
     * nullの場合は0を返す。
     */
    private static Integer checkInt(Integer str) {
        return str == null ? 0 : str.intValue();
    }

    /**
     * nullの場合は空文字を返す。
     */
    private static String checkStr(String str) {
        return str == null ? "" : str;
    }

    public static final Creator<ApiResponseRecommendationsDataRecommendationsImageDto> CREATOR = new Creator<ApiResponseRecommendationsDataRecommendationsImageDto>() {

        @Override
        public ApiResponseRecommendationsDataRecommendationsImageDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataRecommendationsImageDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataRecommendationsImageDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDataRecommendationsImageDto(source);
        }
    };

}
