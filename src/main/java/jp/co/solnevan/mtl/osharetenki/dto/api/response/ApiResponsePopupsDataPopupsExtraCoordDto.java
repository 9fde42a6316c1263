/*
 * Holds the extra_coord part of a popup and carries it across Parcels, with the constructor and
 * writeToParcel walking the same four fields in the same order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WeatherApi [data][popup]
 * ExtraCoord
 *
 */
public class ApiResponsePopupsDataPopupsExtraCoordDto implements Parcelable {

    /**
     * Integer codes 1 to 5 grouped under DisplayConditions; this class stores display as a plain
     * Integer and never checks it against them.
     */
    public static class DisplayConditions {

        public static final int ALWAYS = 1;
        public static final int NOT_DOWNLOAD_AND_LOCKED = 2;
        public static final int NOT_DOWNLOAD_AND_UNLOCKED = 3;
        public static final int DOWNLOADED_AND_LOCKED = 4;
        public static final int DOWNLOADED_AND_UNLOCKED = 5;

    }

    public Integer recommendation_id;
    public Integer display;
    public String category_type;
    public Integer wear_id;

    /** Constructor for Parcelable */
    public ApiResponsePopupsDataPopupsExtraCoordDto(Parcel parcel) {
        // Read order must match writeToParcel: two Integers, one string, then one Integer.
        recommendation_id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // readValue reads a type tag before the value, so each cast to Integer relies on
        // writeValue having written an Integer or null in this slot.
        display = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // writeString and readString keep a null category_type as null.
        category_type = parcel.readString();
        wear_id = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    /** CREATOR */
    public static final Parcelable.Creator<ApiResponsePopupsDataPopupsExtraCoordDto> CREATOR = new Parcelable.Creator<ApiResponsePopupsDataPopupsExtraCoordDto>() {
        public ApiResponsePopupsDataPopupsExtraCoordDto[] newArray(int size) {
            return new ApiResponsePopupsDataPopupsExtraCoordDto[size];
        }

        // createFromParcel delegates to the Parcel constructor, so the read order lives in one
        // place.
        public ApiResponsePopupsDataPopupsExtraCoordDto createFromParcel(Parcel source) {
            return new ApiResponsePopupsDataPopupsExtraCoordDto(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // recommendation_id, display and wear_id are written with writeValue, so null values
        // are kept as null.
        dest.writeValue(recommendation_id);
        dest.writeValue(display);
        dest.writeString(category_type);
        dest.writeValue(wear_id);
    }

}
