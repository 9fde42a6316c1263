/*
 * Carries a registered user's id, temperature unit flag, locale, time zone and GMT strings through
 * a Parcel, in that order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseRegisterUserDataDto extends ApiResponseDataDto {

    public int user_id;
    public boolean is_fahrenheit;
    public String locale;
    public String time_zone;
    public String gmt;
    
    
    /**
     * One-element scratch array shared by the constructor and writeToParcel, because the boolean
     * travels as a boolean array. Its length must stay 1 to match what readBooleanArray expects.
     */
    private boolean[] mIsFahrenheit = new boolean[1];
    
    public ApiResponseRegisterUserDataDto() {
        
    }
    
    public ApiResponseRegisterUserDataDto(Parcel in) {
        user_id = in.readInt();
        
        // readBooleanArray fills the array only when the stored length equals the array's length,
        // here 1, and throws otherwise.
        in.readBooleanArray(mIsFahrenheit);
        
        is_fahrenheit = mIsFahrenheit[0];
        locale =in.readString();
        time_zone = in.readString();
        gmt = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        
        mIsFahrenheit[0] = is_fahrenheit;
        
        dest.writeBooleanArray(mIsFahrenheit);
        dest.writeString(locale);
        dest.writeString(time_zone);
        dest.writeString(gmt);
    }
    
    public static final Parcelable.Creator<ApiResponseRegisterUserDataDto> CREATOR = new Parcelable.Creator<ApiResponseRegisterUserDataDto>() {
        public ApiResponseRegisterUserDataDto createFromParcel(Parcel in) {
            return new ApiResponseRegisterUserDataDto(in);
        }

        public ApiResponseRegisterUserDataDto[] newArray(int size) {
            return new ApiResponseRegisterUserDataDto[size];
        }
    };
}
