/*
 * Describes what a regional notice does when acted on: a transition kind plus optional web and app
 * detail objects, all carried through a Parcel. The transition string is written first, then web
 * and app as nested Parcelables, and the Parcel constructor reads them back in that same order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseRegionalNoticesDataActionDto extends ParcelableEx {

    public String transition;
    public ApiResponseRegionalNoticesDataActionWebDto web;
    public ApiResponseRegionalNoticesDataActionAppDto app;
    
    public ApiResponseRegionalNoticesDataActionDto (Parcel in) {
        transition = in.readString();
        // readParcelable uses the expected type's class loader to resolve the class name stored by
        // writeParcelable, and a web or app that was null when written reads back as null.
        web = in.readParcelable(ApiResponseRegionalNoticesDataActionWebDto.class.getClassLoader());
        app = in.readParcelable(ApiResponseRegionalNoticesDataActionAppDto.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkStr(transition));
        dest.writeParcelable(web, flags);
        dest.writeParcelable(app, flags);
    }
    
    /**
     * Known transition values; the field itself is a plain string, so nothing here rejects values
     * outside these three.
     */
    public static final class Transition {
        public static final String BROWSER = "browser";
        public static final String APP_OR_STORE = "app_or_store";
        public static final String APP_OR_BROWSER = "app_or_browser";
    }

    public static final Parcelable.Creator<ApiResponseRegionalNoticesDataActionDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDataActionDto>() {
        public ApiResponseRegionalNoticesDataActionDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDataActionDto(in);
        }

        public ApiResponseRegionalNoticesDataActionDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDataActionDto[size];
        }
    };
}
