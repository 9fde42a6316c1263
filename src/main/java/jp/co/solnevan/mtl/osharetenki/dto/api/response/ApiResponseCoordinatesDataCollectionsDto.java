/*
 * Holds one collection entry: its category, wear id, texts, Android order and lock type, a detail
 * message, a term and timestamps. LockTypeAndroid lists the lock type codes. The Parcel
 * constructor and writeToParcel share the same eleven-field order. The three-argument constructor
 * fills only category_type, wear_id and updated_at and leaves the other fields null.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDataCollectionsDto implements Parcelable {

    /**
     * 解除条件定数クラス
     */
    public static final class LockTypeAndroid {
        /**
         * Lock type codes; 4 has no name here, and NOT_SUPPORTED_FROM marks 6 and above.
         */
        public static final int NOT_SET = 0;// 未設定
        public static final int DEFAULT = 1;// 未解除
        public static final int SHARE = 2;// 共有
        public static final int APP_INSTALL = 3;// アプリインストール
        public static final int WEB_CHECK = 5;// Webチェック
        public static final int NOT_SUPPORTED_FROM = 6;//6以上は対応外とする
    }

    public String category_type;
    public Integer wear_id;
    public String collection_name;
    public String collection_glance;
    public String collection_detail;
    public Integer order_android;
    public Integer lock_type_android;
    public String detail_message_android;
    public ApiResponseTermDto term;
    public String updated_at;
    public String deleted_at;
    /**
     * Not part of the parcel layout, so it is null on an object rebuilt from a Parcel.
     */
    public Boolean unlocked;

    public ApiResponseCoordinatesDataCollectionsDto(Parcel source) {
        category_type = source.readString();
        wear_id = source.readInt();
        collection_name = source.readString();
        collection_glance = source.readString();
        collection_detail = source.readString();
        order_android = source.readInt();
        lock_type_android = source.readInt();
        detail_message_android = source.readString();
        // The term is read in the middle of the sequence, between detail_message_android and
        // updated_at, just as it is written.
        term = source.readParcelable(ApiResponseTermDto.class.getClassLoader());
        updated_at = source.readString();
        deleted_at = source.readString();
    }

    /**
     * Sets only the three given fields and does not set unlocked.
     */
    public ApiResponseCoordinatesDataCollectionsDto(String category_type, Integer wear_id, String updated_at) {
        this.category_type = category_type;
        this.wear_id = wear_id;
        this.updated_at = updated_at;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: string, int, three strings, two
        // ints, string, parcelable, two strings.
        dest.writeString(category_type);
        dest.writeInt(wear_id);
        dest.writeString(collection_name);
        dest.writeString(collection_glance);
        dest.writeString(collection_detail);
        dest.writeInt(order_android);
        dest.writeInt(lock_type_android);
        dest.writeString(detail_message_android);
        dest.writeParcelable(term, flags);
        dest.writeString(updated_at);
        dest.writeString(deleted_at);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataCollectionsDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataCollectionsDto>() {
        @Override
        public ApiResponseCoordinatesDataCollectionsDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataCollectionsDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataCollectionsDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataCollectionsDto[size];
        }
    };
}
