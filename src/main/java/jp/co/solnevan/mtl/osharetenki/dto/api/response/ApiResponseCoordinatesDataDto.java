/*
 * Holds the top-level coordinates payload. It has a base URL and folder, an update time, typed
 * lists of categories, category types, wears, collections and clothes, and a clothing layout
 * object. The class extends ApiResponseDataDto. The Parcel constructor rebuilds each list with the
 * element class's CREATOR, in the same order that writeToParcel writes them. Each element class in
 * turn reads its own fields.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponseCoordinatesDataDto extends ApiResponseDataDto {

    public String updated_at;
    public String base_url;
    public String coord_folder;
    public List<ApiResponseCoordinatesDataCategoriesDto> categories;
    public List<ApiResponseCoordinatesDataCategoryTypesDto> category_types;
    public List<ApiResponseCoordinatesDataWearsDto> wears;
    public List<ApiResponseCoordinatesDataCollectionsDto> collections;
    public ApiResponseCoordinatesDataClotheDetailInfoDto clothe_detail_info;
    public List<ApiResponseCoordinatesDataClothesDto> clothes;

    /**
     * Leaves every field null.
     */
    public ApiResponseCoordinatesDataDto() {
    }


    public ApiResponseCoordinatesDataDto(Parcel source) {
        updated_at = source.readString();
        base_url = source.readString();
        coord_folder = source.readString();
        // Each typed list is rebuilt with the CREATOR of its element class; the lists must be read
        // in the order they are written.
        categories = source.createTypedArrayList(ApiResponseCoordinatesDataCategoriesDto.CREATOR);
        category_types = source.createTypedArrayList(ApiResponseCoordinatesDataCategoryTypesDto.CREATOR);
        wears = source.createTypedArrayList(ApiResponseCoordinatesDataWearsDto.CREATOR);
        collections = source.createTypedArrayList(ApiResponseCoordinatesDataCollectionsDto.CREATOR);
        // clothe_detail_info sits between collections and clothes in the layout.
        clothe_detail_info = source.readParcelable(ApiResponseCoordinatesDataClotheDetailInfoDto.class
                .getClassLoader());
        clothes = source.createTypedArrayList(ApiResponseCoordinatesDataClothesDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three strings, four typed lists, one parcelable and a final typed list, matching the
        // constructor's reads.
        dest.writeString(updated_at);
        dest.writeString(base_url);
        dest.writeString(coord_folder);
        dest.writeTypedList(categories);
        dest.writeTypedList(category_types);
        dest.writeTypedList(wears);
        dest.writeTypedList(collections);
        dest.writeParcelable(clothe_detail_info, flags);
        dest.writeTypedList(clothes);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataDto>() {
        @Override
        public ApiResponseCoordinatesDataDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataDto[size];
        }

        @Override
        public ApiResponseCoordinatesDataDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataDto(source);
        }
    };
}
