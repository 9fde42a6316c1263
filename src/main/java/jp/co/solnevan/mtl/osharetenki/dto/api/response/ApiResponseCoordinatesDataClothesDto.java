/*
 * Holds one clothing entry: category, wear id, cloth id and names, an umbrella value, a comment
 * and a list of detail items. The class extends ParcelableEx. writeToParcel passes each value
 * through the inherited checkInt or checkStr before writing it. The Parcel constructor reads the
 * values back in exactly that write order, which differs from the order in which the fields are
 * declared.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseCoordinatesDataClothesDto extends ParcelableEx {

    public String category_type;
    public Integer category_id;
    public Integer wear_id;
    public String cloth_id;
    public String cloth_name;
    public String cloth_large_name;
    public String cloth_detail_name;
    public List<ApiResponseCoordinatesDataClothesDetailItemsDto> detail_items;
    public Integer umbrella;
    public String comment;

    public ApiResponseCoordinatesDataClothesDto(Parcel source) {
        // category_id is read before category_type and cloth_detail_name before cloth_large_name,
        // which matches writeToParcel rather than the field order. The typed list comes last.
        category_id = source.readInt();
        category_type = source.readString();
        wear_id = source.readInt();
        cloth_id = source.readString();
        cloth_name = source.readString();
        cloth_detail_name = source.readString();
        cloth_large_name = source.readString();
        umbrella = source.readInt();
        comment = source.readString();
        // createTypedArrayList rebuilds each item through
        // ApiResponseCoordinatesDataClothesDetailItemsDto.CREATOR.
        detail_items = source.createTypedArrayList(ApiResponseCoordinatesDataClothesDetailItemsDto.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every scalar goes through checkInt or checkStr from ParcelableEx. The order here defines
        // the parcel layout that the constructor reads.
        dest.writeInt(checkInt(category_id));
        dest.writeString(checkStr(category_type));
        dest.writeInt(checkInt(wear_id));
        dest.writeString(checkStr(cloth_id));
        dest.writeString(checkStr(cloth_name));
        dest.writeString(checkStr(cloth_detail_name));
        dest.writeString(checkStr(cloth_large_name));
        dest.writeInt(checkInt(umbrella));
        dest.writeString(checkStr(comment));
        dest.writeTypedList(detail_items);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataClothesDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataClothesDto>() {
        @Override
        public ApiResponseCoordinatesDataClothesDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataClothesDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataClothesDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataClothesDto[size];
        }
    };
}
