/*
 * Holds eight integer layout values for clothing detail: width, height, a left margin, two center
 * positions and three intervals. They come from one of three places. The no-argument constructor
 * fills them with fixed defaults. The Map constructor parses them from strings under
 * "clothe_detail_info_" keys with changeStringToInteger. The Parcel constructor reads eight ints
 * in the same order that writeToParcel writes them.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ApiResponseCoordinatesDataClotheDetailInfoDto implements Parcelable {

    public Integer width;
    public Integer height;
    public Integer item_back_margin_left;
    public Integer center_3_items_below;
    public Integer center_4_items;
    public Integer interval_4_items_below;
    public Integer interval_5_items;
    public Integer interval_6_items;
    /**
     * Default values that only the no-argument constructor uses; the Map constructor never falls
     * back to them.
     */
    private static final int WIDTH = 560;// 横幅
    private static final int HEIGHT = 820;// 縦幅
    private static final int ITEM_BACK_MARGIN_LEFT = 45;
    private static final int CENTER_3_ITEMS_BELOW = 340;
    private static final int CENTER_4_ITEMS = 380;
    private static final int INTERVAL_4_ITEMS_BELOW = 30;
    private static final int INTERVAL_5_ITEMS = 20;
    private static final int INTERVAL_6_ITEMS = 10;

    /**
     * Returns 0 for a null or empty string; otherwise it parses the string as a decimal integer.
     */
    public Integer changeStringToInteger(String value) {
        Integer result = Integer.valueOf(0);
        if ((null != value) && (0 < value.length())) {
            // Integer.valueOf throws NumberFormatException on non-numeric text, for example
            // "12px"; a value such as "340" gives 340.
            result = Integer.valueOf(value);
        }
        return result;
    }

    /**
     * Gives each field its default, for example width 560 and height 820.
     */
    public ApiResponseCoordinatesDataClotheDetailInfoDto() {
        width = WIDTH;
        height = HEIGHT;
        item_back_margin_left = ITEM_BACK_MARGIN_LEFT;
        center_3_items_below = CENTER_3_ITEMS_BELOW;
        center_4_items = CENTER_4_ITEMS;
        interval_4_items_below = INTERVAL_4_ITEMS_BELOW;
        interval_5_items = INTERVAL_5_ITEMS;
        interval_6_items = INTERVAL_6_ITEMS;
    }

    public ApiResponseCoordinatesDataClotheDetailInfoDto(Map<String, String> source) {
        // With a null or empty map no field is assigned, so all eight stay null. With a non-empty
        // map, a missing key makes get return null, which changeStringToInteger turns into 0.
        if ((null != source) && (0 < source.size())) {
            width = changeStringToInteger(source.get("clothe_detail_info_width"));
            height = changeStringToInteger(source.get("clothe_detail_info_height"));
            item_back_margin_left = changeStringToInteger(source.get("clothe_detail_info_item_back_margin_left"));
            center_3_items_below = changeStringToInteger(source.get("clothe_detail_info_center_3_items_below"));
            center_4_items = changeStringToInteger(source.get("clothe_detail_info_center_4_items"));
            interval_4_items_below = changeStringToInteger(source.get("clothe_detail_info_interval_4_items_below"));
            interval_5_items = changeStringToInteger(source.get("clothe_detail_info_interval_5_items"));
            interval_6_items = changeStringToInteger(source.get("clothe_detail_info_interval_6_items"));
        }
    }

    public ApiResponseCoordinatesDataClotheDetailInfoDto(Parcel source) {
        // Eight ints in declaration order; this must stay in step with writeToParcel.
        width = source.readInt();
        height = source.readInt();
        item_back_margin_left = source.readInt();
        center_3_items_below = source.readInt();
        center_4_items = source.readInt();
        interval_4_items_below = source.readInt();
        interval_5_items = source.readInt();
        interval_6_items = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(item_back_margin_left);
        dest.writeInt(center_3_items_below);
        dest.writeInt(center_4_items);
        dest.writeInt(interval_4_items_below);
        dest.writeInt(interval_5_items);
        dest.writeInt(interval_6_items);
    }

    public static final Parcelable.Creator<ApiResponseCoordinatesDataClotheDetailInfoDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataClotheDetailInfoDto>() {
        @Override
        public ApiResponseCoordinatesDataClotheDetailInfoDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataClotheDetailInfoDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataClotheDetailInfoDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataClotheDetailInfoDto[size];
        }
    };

}
