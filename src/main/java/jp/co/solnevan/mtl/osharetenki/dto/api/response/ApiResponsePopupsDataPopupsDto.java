/*
 * Holds one popup entry from a popups response and carries it across Android Parcels. The
 * constructor reads fields in exactly the order writeToParcel writes them. Nested DTOs are
 * resolved through their own class loaders, and the two string lists are read into fresh
 * ArrayLists. Any change to one side must be matched on the other.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * WeatherApi [data][popups]
 * Dto
 *
 */
public class ApiResponsePopupsDataPopupsDto implements Parcelable {

    /**
     * Integer codes grouped for the type field; nothing in this class compares type against them.
     */
    public static final class Type {
        public static final int ADD_COORDINATE = 1;
        public static final int PRESENT_LIST = 2;
        public static final int REGIONAL_NOTICE = 3;
        public static final int DIVINATION_NOTICE = 4;
        public static final int NOT_SUPPORTED_FROM = 5;
    }

    public Integer popup_id;
    public String title;
    public String caption;
    public Integer type;
    public String button_label_ok;
    public String button_label_cancel;
    public Integer priority;
    public ApiResponsePopupsDataPopupsExtraCoordDto extra_coord;
    public ArrayList<String> locales;
    public String lower_caption;
    public ApiResponseTermDto term;
    public ApiResponseRegionalNoticesDataImageDto image;
    public ApiResponseRegionalNoticesDataActionDto action;
    public ArrayList<String> regions;

    /** Constructor for Parcelable */
    public ApiResponsePopupsDataPopupsDto(Parcel parcel) {
        // popup_id, type and priority are read with readInt, so they come back as non-null
        // Integers; writeToParcel uses writeInt for the same three at the same positions.
        popup_id = parcel.readInt();
        title = parcel.readString();
        caption = parcel.readString();
        type = parcel.readInt();
        button_label_ok = parcel.readString();
        button_label_cancel = parcel.readString();
        priority = parcel.readInt();
        // The nested DTO's class loader lets readParcelable find the class whose name
        // writeParcelable stored before the object's fields.
        extra_coord = parcel.readParcelable(ApiResponsePopupsDataPopupsExtraCoordDto.class.getClassLoader());
        // readStringList fills an existing list rather than returning one, so a new ArrayList is
        // created before each of the two list reads.
        locales = new ArrayList<String>();
        parcel.readStringList(locales);
        lower_caption = parcel.readString();
        term = parcel.readParcelable(ApiResponseTermDto.class.getClassLoader());
        image = parcel.readParcelable(ApiResponseRegionalNoticesDataImageDto.class.getClassLoader());
        action = parcel.readParcelable(ApiResponseRegionalNoticesDataActionDto.class.getClassLoader());
        regions = new ArrayList<String>();
        parcel.readStringList(regions);
    }

    /** CREATOR */
    public static final Parcelable.Creator<ApiResponsePopupsDataPopupsDto> CREATOR = new Parcelable.Creator<ApiResponsePopupsDataPopupsDto>() {
        @Override
        public ApiResponsePopupsDataPopupsDto[] newArray(int size) {
            return new ApiResponsePopupsDataPopupsDto[size];
        }

        @Override
        public ApiResponsePopupsDataPopupsDto createFromParcel(Parcel source) {
            return new ApiResponsePopupsDataPopupsDto(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is int, two strings, int, two strings, int, parcelable, string list, string,
        // three parcelables, string list; the Parcel constructor reads in this same order.
        dest.writeInt(popup_id);
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeInt(type);
        dest.writeString(button_label_ok);
        dest.writeString(button_label_cancel);
        dest.writeInt(priority);
        dest.writeParcelable(extra_coord, flags);
        dest.writeStringList(locales);
        dest.writeString(lower_caption);
        dest.writeParcelable(term, flags);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(action, flags);
        dest.writeStringList(regions);
    }

}
