/*
 * Parcelable record of one message's language, title and text. writeToParcel and the Parcel
 * constructor handle the three strings in the same order: language, title, message. Changing that
 * order on one side only would swap fields on read. CREATOR builds each entry when a typed list is
 * read.
 */
package jp.co.solnevan.mtl.osharetenki.sds.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class SDSVersionNotifiedMessagesDto implements Parcelable {
    public String language;
    public String title;
    public String message;

    public SDSVersionNotifiedMessagesDto(Parcel in){
        language = in.readString();
        title = in.readString();
        message = in.readString();
    }
    @Override
    public int describeContents(){
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(language);
        dest.writeString(title);
        dest.writeString(message);
    }
    public static final Parcelable.Creator<SDSVersionNotifiedMessagesDto> CREATOR
            = new Parcelable.Creator<SDSVersionNotifiedMessagesDto>() {
        public SDSVersionNotifiedMessagesDto createFromParcel(Parcel in) {
            return new SDSVersionNotifiedMessagesDto(in);
        }

        public SDSVersionNotifiedMessagesDto[] newArray(int size) {
            return new SDSVersionNotifiedMessagesDto[size];
        }
    };
}
