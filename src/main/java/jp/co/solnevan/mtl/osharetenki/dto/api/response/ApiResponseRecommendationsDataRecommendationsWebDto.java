/*
 * Describes the web page a recommendation links to, with its target URL, how it is opened and its
 * button texts, and moves these through an Android Parcel. The Parcel constructor and
 * writeToParcel share one fixed order: url, transition, button_label, button_label_complete. Null
 * strings are written as empty strings and a null transition as 0. The enclosing entry's
 * isSupported reads transition and accepts only values below Transition.NOT_SUPPORTED_FROM.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WEBページに関する情報のデータ構造定義クラス。
 */
public class ApiResponseRecommendationsDataRecommendationsWebDto implements Parcelable {

    /** 遷移先の種別を表す定義クラス */
    public static final class Transition {

        /** 内部ブラウザ */
        public static final int INTERNAL_BROWSER = 1;

        /** 外部ブラウザ */
        public static final int EXTERNAL_BROWSER = 2;

        /** その他 */
        public static final int NOT_SUPPORTED_FROM = 3; // この値以降はサポート外
    }

    /** 遷移先URL */
    public String url;

    /** 遷移種別 */
    public Integer transition;

    /** ボタン文言 */
    public String button_label;

    /** 完了時のボタン文言 */
    public String button_label_complete;

    /**
     * コンストラクタ。
     * @param in Parcel
     */
    public ApiResponseRecommendationsDataRecommendationsWebDto(Parcel in) {
        this.url = in.readString();
        // A transition that was null on write is restored as 0. The entry's isSupported accepts 0
        // because it is below NOT_SUPPORTED_FROM, even though it matches neither browser constant.
        this.transition = in.readInt();
        this.button_label = in.readString();
        this.button_label_complete = in.readString();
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
        dest.writeInt(checkInt(this.transition));
        dest.writeString(checkStr(this.button_label));
        dest.writeString(checkStr(this.button_label_complete));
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

    public static final Creator<ApiResponseRecommendationsDataRecommendationsWebDto> CREATOR = new Creator<ApiResponseRecommendationsDataRecommendationsWebDto>() {

        @Override
        public ApiResponseRecommendationsDataRecommendationsWebDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataRecommendationsWebDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataRecommendationsWebDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDataRecommendationsWebDto(source);
        }
    };
}
