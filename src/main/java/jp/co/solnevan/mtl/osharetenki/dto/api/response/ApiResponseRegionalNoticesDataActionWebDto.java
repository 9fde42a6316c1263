/*
 * Carries the browser-target part of a regional notice action, a browser type and a URL, across a
 * Parcel, reading both strings back in the order writeToParcel writes them.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseRegionalNoticesDataActionWebDto extends ParcelableEx {

    public String browser_type;
    public String url;
    
    /**
     * The order must match writeToParcel: browser_type first, then url.
     */
    public ApiResponseRegionalNoticesDataActionWebDto (Parcel in) {
        browser_type = in.readString();
        url = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values pass through checkStr from ParcelableEx before being written, while the
        // constructor stores whatever readString returns.
        dest.writeString(checkStr(browser_type));
        dest.writeString(checkStr(url));
    }
 
    public static final Parcelable.Creator<ApiResponseRegionalNoticesDataActionWebDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDataActionWebDto>() {
        public ApiResponseRegionalNoticesDataActionWebDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDataActionWebDto(in);
        }

        public ApiResponseRegionalNoticesDataActionWebDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDataActionWebDto[size];
        }
    };
}
