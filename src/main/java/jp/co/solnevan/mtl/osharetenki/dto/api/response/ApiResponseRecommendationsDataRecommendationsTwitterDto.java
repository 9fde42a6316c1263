/*
 * Carries a Twitter screen name for a recommendation entry and moves it through an Android Parcel
 * as a single string. A null screen_name is written as an empty string, so after restoring it is
 * never null. The enclosing entry's readParcelable call uses CREATOR to rebuild it.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ツイッター情報のデータ構造定義クラス。
 */
public class ApiResponseRecommendationsDataRecommendationsTwitterDto implements Parcelable {

    /** ツイッター名 */
    public String screen_name;

    /**
     * コンストラクタ。
     * @param in Parcel
     */
    public ApiResponseRecommendationsDataRecommendationsTwitterDto(Parcel in) {
        // Reads the one string that writeToParcel writes. Any added field needs a matching write
        // and read in the same position.
        this.screen_name = in.readString();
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
        dest.writeString(checkStr(this.screen_name));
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

    public static final Creator<ApiResponseRecommendationsDataRecommendationsTwitterDto> CREATOR = new Creator<ApiResponseRecommendationsDataRecommendationsTwitterDto>() {

        @Override
        public ApiResponseRecommendationsDataRecommendationsTwitterDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataRecommendationsTwitterDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataRecommendationsTwitterDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDataRecommendationsTwitterDto(source);
        }
    };
}
