/*
 * Holds one wear's id and name, and copies them to and from a Parcel as an int followed by a
 * string.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseCoordinatesDataWearsDto implements Parcelable {
	public Integer wear_id;
	public String wear_name;
	
	public ApiResponseCoordinatesDataWearsDto(Parcel source){
		// The read order must match writeToParcel: the id first, then the name.
		wear_id = source.readInt();
		wear_name = source.readString();
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeInt(wear_id);
		dest.writeString(wear_name);
	}
	
	public static final Parcelable.Creator<ApiResponseCoordinatesDataWearsDto> CREATOR = new Parcelable.Creator<ApiResponseCoordinatesDataWearsDto>() {
        @Override
        public ApiResponseCoordinatesDataWearsDto createFromParcel(Parcel source) {
            return new ApiResponseCoordinatesDataWearsDto(source);
        }

        @Override
        public ApiResponseCoordinatesDataWearsDto[] newArray(int size) {
            return new ApiResponseCoordinatesDataWearsDto[size];
        }
    };
}
