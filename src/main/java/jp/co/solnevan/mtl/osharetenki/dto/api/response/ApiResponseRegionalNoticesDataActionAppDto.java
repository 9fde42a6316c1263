/*
 * Holds the app-launch part of a regional notice action as four strings and moves them across an
 * Android Parcel. The Parcel constructor reads the strings in the same order that writeToParcel
 * writes them, and CREATOR lets enclosing readers rebuild an instance.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseRegionalNoticesDataActionAppDto extends ParcelableEx {

    public String param;
    public String app_install_url;
    public String url_scheme;
    public String package_name;
    
    /**
     * Reads param, app_install_url, url_scheme and package_name in exactly the order writeToParcel
     * writes them; changing the order on either side shifts every later field.
     */
    public ApiResponseRegionalNoticesDataActionAppDto (Parcel in) {
        param = in.readString();
        app_install_url = in.readString();
        url_scheme = in.readString();
        package_name = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkStr(param));
        dest.writeString(checkStr(app_install_url));
        dest.writeString(checkStr(url_scheme));
        dest.writeString(checkStr(package_name));
    }

    /**
     * Used by readParcelable and createFromParcel callers to rebuild instances; newArray only
     * allocates, so its elements stay null.
     */
    public static final Parcelable.Creator<ApiResponseRegionalNoticesDataActionAppDto> CREATOR = new Parcelable.Creator<ApiResponseRegionalNoticesDataActionAppDto>() {
        public ApiResponseRegionalNoticesDataActionAppDto createFromParcel(Parcel in) {
            return new ApiResponseRegionalNoticesDataActionAppDto(in);
        }

        public ApiResponseRegionalNoticesDataActionAppDto[] newArray(int size) {
            return new ApiResponseRegionalNoticesDataActionAppDto[size];
        }
    };
}
