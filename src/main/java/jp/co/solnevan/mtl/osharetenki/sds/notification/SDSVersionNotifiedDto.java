/*
 * Parcelable holder for a list of SDSVersionNotifiedMessagesDto, written with writeTypedList and
 * read back with createTypedArrayList, so those two calls must stay paired. It can only be built
 * from a Parcel, which is what CREATOR uses.
 */
package jp.co.solnevan.mtl.osharetenki.sds.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SDSVersionNotifiedDto implements Parcelable {
    public List<SDSVersionNotifiedMessagesDto> messages;

    public SDSVersionNotifiedDto(Parcel in){
        messages = in.createTypedArrayList(SDSVersionNotifiedMessagesDto.CREATOR);
    }
    @Override
    public int describeContents(){
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeTypedList(messages);
    }
    public static final Parcelable.Creator<SDSVersionNotifiedDto> CREATOR
            = new Parcelable.Creator<SDSVersionNotifiedDto>() {
        public SDSVersionNotifiedDto createFromParcel(Parcel in) {
            return new SDSVersionNotifiedDto(in);
        }

        public SDSVersionNotifiedDto[] newArray(int size) {
            return new SDSVersionNotifiedDto[size];
        }
    };
}
