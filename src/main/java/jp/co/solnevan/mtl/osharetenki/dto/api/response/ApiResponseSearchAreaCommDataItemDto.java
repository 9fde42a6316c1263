/*
 * Describes one area search hit. The hit type, Japan flag, name, prefecture and coordinates are
 * parcelled, while the display fields above them are kept only in memory. The Japan flag travels
 * as a one-element boolean array through the scratch field mIsJapanArray, and the constructor
 * reads every value in the same order that writeToParcel writes it.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

public class ApiResponseSearchAreaCommDataItemDto extends ApiResponseDataDto {

    public final static class HitType {
        public final static int CITY = 0; // 市区郡点
        public final static int COUNTRY = 1; // 国点
        public final static int RELATED = -1; // 関連
    }

    // 以下はParcelに書き込まれない
    public Integer item_view_type;
    public Integer position;
    public Spanned html_name;
    public Spanned html_pref_name;
    public boolean is_expand;

    
    /**
     * mid_area_code is not among the parcelled fields, so after a Parcel round trip it reads back
     * as null.
     */
    public String mid_area_code;
    public Integer index;
    public boolean is_japan;
    public String mets_code;
    public Integer hit_type;
    public String name;
    public String pref_code;
    public String pref_name;
    public String lat;
    public String lon;

    
    public ApiResponseSearchAreaCommDataItemDto() {
        
    }
    
    /**
     * Field initialisers run before any constructor body, so the Parcel constructor can fill this
     * array even though it is declared below the default constructor.
     */
    private boolean[] mIsJapanArray = new boolean[1];
    
    public ApiResponseSearchAreaCommDataItemDto(Parcel in) {
        index = in.readInt();
        
        // Requires the stored array length to be 1, matching mIsJapanArray; any other length makes
        // readBooleanArray throw.
        in.readBooleanArray(mIsJapanArray);
        
        is_japan = mIsJapanArray[0];
        mets_code = in.readString();
        hit_type = in.readInt();
        name = in.readString();
        pref_code = in.readString();
        pref_name = in.readString();
        lat = in.readString();
        lon = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes index and hit_type, so both must be non-null before writing.
        dest.writeInt(index);
        
        mIsJapanArray[0] = is_japan;
        
        dest.writeBooleanArray(mIsJapanArray);
        dest.writeString(mets_code);
        dest.writeInt(hit_type);
        dest.writeString(name);
        dest.writeString(pref_code);
        dest.writeString(pref_name);
        dest.writeString(lat);
        dest.writeString(lon);
    }

    public static final Parcelable.Creator<ApiResponseSearchAreaCommDataItemDto> CREATOR = new Parcelable.Creator<ApiResponseSearchAreaCommDataItemDto>() {
        public ApiResponseSearchAreaCommDataItemDto createFromParcel(Parcel in) {
            return new ApiResponseSearchAreaCommDataItemDto(in);
        }

        public ApiResponseSearchAreaCommDataItemDto[] newArray(int size) {
            return new ApiResponseSearchAreaCommDataItemDto[size];
        }
    };
}
