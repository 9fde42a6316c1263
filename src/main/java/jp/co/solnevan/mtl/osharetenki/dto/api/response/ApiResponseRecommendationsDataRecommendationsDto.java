/*
 * Holds one recommendation entry from the recommendations API response and its constant sets, and
 * moves it through an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order and types, because a Parcel is read back by position. Nested company, twitter, web
 * and image objects go through writeParcelable and readParcelable. On write, null Integers become
 * 0 and null Strings become empty strings, so a restored entry has no null in those fields.
 * getIconUrl picks an icon URL by icon_status, and isSupported checks kind, lockType and the
 * nested web transition against their ranges.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * おすすめ情報のデータ構造定義クラス。
 */
public class ApiResponseRecommendationsDataRecommendationsDto implements Parcelable {

    /**
     * 種別の定義クラス。
     */
    public static final class DataKind {

        /** 種別：不明 */
        public static final int INVALID = 0;

        /** 種別：おすすめ */
        public static final int RECOMMEND = 1;

        /** 種別：プレゼント */
        public static final int PRESENT = 2;

        /** その他 */
        public static final int NOT_SUPPORTED_FROM = 3;   // この値以降はサポート外

    }

    /**
     * 種別：アプリの定義クラス。
     */
    public static class RecommendAppType {
        /** アプリである */
        public static final Integer APP = 0;
        /** アプリでない */
        public static final Integer NOT_APP = 1;
    }
    /**
     * アイコンのステータス定義クラス。
     */
    public static final class IconStatus {

        /** 種別：通常 */
        public static final int NORMAL = 1;

        /** 種別：New */
        public static final int NEW = 2;

    }

    /**
     * アイコンURLを取得する。<br>
     * アイコンのステータスに応じて取得するURLを変更する。
     *
     * @param recommend おすすめ情報
     *
     * @return アイコンURL
     */
    public static String getIconUrl(ApiResponseRecommendationsDataRecommendationsDto recommend) {
        // Stays null when the argument or its icon_status is null, or when the status is neither
        // NORMAL nor NEW, so callers must handle a null URL.
        String iconUrl = null;
        if (recommend != null && recommend.icon_status != null) {
            // The null check above keeps this unboxing from throwing. Example: icon_status 2
            // matches IconStatus.NEW and yields new_icon_url, while 1 yields icon_url.
            switch (recommend.icon_status) {
            case IconStatus.NORMAL:
                iconUrl = recommend.icon_url;
                break;
            case IconStatus.NEW:
                iconUrl = recommend.new_icon_url;
                break;
            default:
                break;
            }
        }
        return iconUrl;
    }

    /** 種別 */
    public Integer kind = null;

    /** レコードID */
    public Integer recommendation_id;

    /** アプリ名 */
    public String app_name;

    /** アプリの説明文 */
    public String app_description;

    /** アイコンURL */
    public String icon_url;

    /** アイコンURL（New） */
    public String new_icon_url;

    /** インストール済みアイコンURL */
    public String installed_icon_url;

    /** アイコンのステータス */
    public Integer icon_status;

    /** ストアURL */
    public String store_url;

    /** URLスキーム */
    public String url_scheme;

    /** パッケージ名 */
    public String package_name;

    /** WEAR ID */
    public Integer wear_id;

    /** カテゴリーID */
    public Integer category_id;

    /** カテゴリー */
    public String category_type;

    /** 見出し */
    public String headline;

    /** 企業情報 */
    public ApiResponseRecommendationsDataRecommendationsCompanyDto company;

    /** ツイッター情報 */
    public ApiResponseRecommendationsDataRecommendationsTwitterDto twitter;

    /** WEBページに関する情報 */
    public ApiResponseRecommendationsDataRecommendationsWebDto web;

    /** 説明 */
    public String description;

    /** アプリインストールURL */
    public String app_install_url;

    /** app2appsキャンペーン名 */
    public String app2apps_campaign_name;

    /** コレクション名 */
    public String collection_name;

    /** 既読フラグ */
    public boolean isRead;

    /** アンロックフラグ */
    public boolean isUnlocked;

    /** ロックタイプ */
    public Integer lockType;

    /** 開始日時 */
    public String start;

    /** 終了日時 */
    public String end;

    /** 削除日時 */
    public String deletedAt;

    /** 署名付き画像URL */
    public String signedImageUrl;

    /** Android向け詳細メッセージ */
    public String detail_message_android;

    /** 画像情報 */
    public ApiResponseRecommendationsDataRecommendationsImageDto image;

    /** 画像ファイル名 */
    public String imageFileName;

    /**
     * コンストラクタ。
     * @param categoryType カテゴリー
     * @param wearId WEAR ID
     */
    public ApiResponseRecommendationsDataRecommendationsDto(String categoryType, Integer wearId) {
        // kind stays null here, so isSupported returns false for such an entry until kind and
        // lockType are set.
        this.kind = null;
        this.category_type = categoryType;
        this.wear_id = wearId;
    }

    /**
     * コンストラクタ。
     * @param in Parcelable
     */
    public ApiResponseRecommendationsDataRecommendationsDto(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Any change on one side must
        // be mirrored on the other, or every later field is misread. Integers that were null on
        // write come back as 0.
        this.kind = in.readInt();
        this.recommendation_id = in.readInt();
        this.app_name = in.readString();
        this.app_description = in.readString();
        this.icon_url = in.readString();
        this.new_icon_url = in.readString();
        this.installed_icon_url = in.readString();
        this.icon_status = in.readInt();
        this.store_url = in.readString();
        this.url_scheme = in.readString();
        this.package_name = in.readString();
        this.wear_id = in.readInt();
        this.category_id = in.readInt();
        this.category_type = in.readString();
        this.headline = in.readString();
        // readParcelable yields null where null was written, and the class loader lets it resolve
        // the nested DTO class.
        this.company = in.readParcelable(ApiResponseRecommendationsDataRecommendationsCompanyDto.class.getClassLoader());
        this.twitter = in.readParcelable(ApiResponseRecommendationsDataRecommendationsTwitterDto.class.getClassLoader());
        this.web = in.readParcelable(ApiResponseRecommendationsDataRecommendationsWebDto.class.getClassLoader());
        this.description = in.readString();
        this.app_install_url = in.readString();
        this.app2apps_campaign_name = in.readString();
        this.collection_name = in.readString();
        this.detail_message_android = in.readString();
        // Booleans travel as strings, and Boolean.valueOf gives true only for "true", ignoring
        // case.
        this.isRead = Boolean.valueOf(in.readString());
        this.isUnlocked = Boolean.valueOf(in.readString());
        this.lockType = in.readInt();
        this.start = in.readString();
        this.end = in.readString();
        this.deletedAt = in.readString();
        this.signedImageUrl = in.readString();
        this.image = in.readParcelable(ApiResponseRecommendationsDataRecommendationsImageDto.class.getClassLoader());
        this.imageFileName = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so that constructor's read order is
     * what must match writeToParcel.
     */
    public static final Parcelable.Creator<ApiResponseRecommendationsDataRecommendationsDto> CREATOR = new Parcelable.Creator<ApiResponseRecommendationsDataRecommendationsDto>() {
        @Override
        public ApiResponseRecommendationsDataRecommendationsDto[] newArray(int size) {
            return new ApiResponseRecommendationsDataRecommendationsDto[size];
        }

        @Override
        public ApiResponseRecommendationsDataRecommendationsDto createFromParcel(Parcel source) {
            return new ApiResponseRecommendationsDataRecommendationsDto(source);
        }
    };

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
        // writeInt takes a primitive, so a null Integer would fail on unboxing. checkInt maps null
        // to 0 first. Example: a null kind is written as 0 and read back as 0.
        dest.writeInt(checkInt(this.kind));
        dest.writeInt(checkInt(this.recommendation_id));
        dest.writeString(checkStr(this.app_name));
        dest.writeString(checkStr(this.app_description));
        dest.writeString(checkStr(this.icon_url));
        dest.writeString(checkStr(this.new_icon_url));
        dest.writeString(checkStr(this.installed_icon_url));
        dest.writeInt(checkInt(this.icon_status));
        dest.writeString(checkStr(this.store_url));
        dest.writeString(checkStr(this.url_scheme));
        dest.writeString(checkStr(this.package_name));
        dest.writeInt(checkInt(this.wear_id));
        dest.writeInt(checkInt(this.category_id));
        dest.writeString(checkStr(this.category_type));
        dest.writeString(checkStr(this.headline));
        // A null nested object is written as null and restored as null, and a non-null one writes
        // its own fields with the same flags.
        dest.writeParcelable(this.company, flags);
        dest.writeParcelable(this.twitter, flags);
        dest.writeParcelable(this.web, flags);
        dest.writeString(checkStr(this.description));
        dest.writeString(checkStr(this.app_install_url));
        dest.writeString(checkStr(this.app2apps_campaign_name));
        dest.writeString(checkStr(this.collection_name));
        dest.writeString(checkStr(this.detail_message_android));
        // Written as the string form of the boolean so the constructor can parse it back with
        // Boolean.valueOf.
        dest.writeString(checkStr(Boolean.toString(this.isRead)));
        dest.writeString(checkStr(Boolean.toString(this.isUnlocked)));
        dest.writeInt(checkInt(this.lockType));
        dest.writeString(checkStr(this.start));
        dest.writeString(checkStr(this.end));
        dest.writeString(checkStr(this.deletedAt));
        dest.writeString(checkStr(this.signedImageUrl));
        dest.writeParcelable(this.image, flags);
        dest.writeString(checkStr(this.imageFileName));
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
        // The constructor reads this back as an empty string, not null.
        return str == null ? "" : str;
    }

    /**
     * このインスタンスがサポート対象かを判断して返却する。<br>
     * kind, lockType のnullチェックと範囲チェックを行う。<br>
     * webがnullでない場合は、web.transitionのnullチェックと範囲チェックも行う。
     *
     * @return true : サポート、false : サポート外
     */
    public boolean isSupported() {
        // All conditions must hold. kind must be non-null and below DataKind.NOT_SUPPORTED_FROM,
        // so 1 passes and 3 fails. lockType must be non-null and below 6. web may be null, but
        // when it is present its transition must be non-null and below
        // Transition.NOT_SUPPORTED_FROM, so 2 passes and 3 fails. Only upper bounds are tested, so
        // 0 passes too.
        return (this.kind != null
                && this.kind.intValue() < DataKind.NOT_SUPPORTED_FROM
                && this.lockType != null
                && this.lockType.intValue() < 6
                && (this.web == null
                    || (this.web != null && this.web.transition != null && this.web.transition < ApiResponseRecommendationsDataRecommendationsWebDto.Transition.NOT_SUPPORTED_FROM)));
    }
}
