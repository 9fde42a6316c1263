/*
 * Holds one divination entry of a locale, made of a month number and an updated_at string. It
 * parcels them as an int followed by a string, and the Parcel constructor reads them in that
 * order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseUpdateDataLocalesDivinationDto extends ParcelableEx {
	public Integer month;
	public String updated_at;
	
	public ApiResponseUpdateDataLocalesDivinationDto(Parcel in) {
		// readInt returns a primitive that is boxed here, so month is non-null after unparcelling;
		// the matching write passes it through checkInt.
		month = in.readInt();
		updated_at = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(checkInt(month));
		dest.writeString(checkStr(updated_at));
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataLocalesDivinationDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataLocalesDivinationDto>() {
        
    	public ApiResponseUpdateDataLocalesDivinationDto[] newArray(int size) {
            return new ApiResponseUpdateDataLocalesDivinationDto[size];
        }
        
    	public ApiResponseUpdateDataLocalesDivinationDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataLocalesDivinationDto(in);
        }
    };
}
