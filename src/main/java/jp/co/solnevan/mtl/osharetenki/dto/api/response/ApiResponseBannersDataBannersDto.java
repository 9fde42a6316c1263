/*
 * Holds one banner entry: its id, kind, display term, image, tap action and the locale and region
 * lists it applies to. The object is rebuilt from a Parcel by the Parcel constructor through
 * CREATOR and flattened by writeToParcel. Both must handle the fields in the same order.
 * isSupported decides from the kind, the image and the action whether the banner can be shown, and
 * it reads the nested action's transition, web and app members.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApiResponseBannersDataBannersDto implements Parcelable {

    // ===========================================================
    // Constants
    // ===========================================================	
	
	 /**
     * バナー種類Listリスト定数
     */
    public static final class Type {
        /**
         * Banner kinds that isSupported handles; each kind has its own rule there.
         */
        public static final int PRESENT_LIST = 1;// プレゼントキャンペーンリスト
        public static final int WEB = 2;//Web
        public static final int REGIONAL_NOTICE = 3;//地域お知らせ
        /**
         * Upper bound, not a kind: isSupported rejects any type equal to or greater than this
         * value.
         */
        public static final int NOT_SUPPORTED_FROM = 4;
    }	
	
	// ===========================================================
    // Fields
    // ===========================================================	

    public Integer banner_id;
    public Integer type;
    public ApiResponseTermDto term;
    public ApiResponseRegionalNoticesDataImageDto image;
    public ApiResponseRegionalNoticesDataActionDto action;
    /**
     * Both lists are always non-null after unparcelling, because the constructor creates them
     * before filling them.
     */
    public ArrayList<String> locales;
    public ArrayList<String> regions;
    
    // ===========================================================
    // Constructors
    // ===========================================================	

    public ApiResponseBannersDataBannersDto(Parcel source) {
        // The read order must match the write order in writeToParcel exactly: two ints, three
        // parcelables, then two string lists.
        banner_id = source.readInt();
        type = source.readInt();
        term = source.readParcelable(ApiResponseTermDto.class.getClassLoader());
        image = source.readParcelable(ApiResponseRegionalNoticesDataImageDto.class.getClassLoader());
        action = source.readParcelable(ApiResponseRegionalNoticesDataActionDto.class.getClassLoader());
        // readStringList fills an existing list, so an empty ArrayList is created first.
        locales = new ArrayList<String>();
        source.readStringList(locales);
        regions = new ArrayList<String>();
        source.readStringList(regions);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order as the Parcel constructor; changing one side without the other shifts
        // every later value.
        dest.writeInt(banner_id);
        dest.writeInt(type);
        dest.writeParcelable(term, flags);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(action, flags);
        dest.writeStringList(locales);
        dest.writeStringList(regions);
    }

    public static final Parcelable.Creator<ApiResponseBannersDataBannersDto> CREATOR = new Parcelable.Creator<ApiResponseBannersDataBannersDto>() {
        @Override
        public ApiResponseBannersDataBannersDto[] newArray(int size) {
            return new ApiResponseBannersDataBannersDto[size];
        }

        @Override
        public ApiResponseBannersDataBannersDto createFromParcel(Parcel source) {
            return new ApiResponseBannersDataBannersDto(source);
        }
    };

    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * このバーナーが表示対象かどうか
     */
    public boolean isSupported() {
        boolean result = false;
	        // The banner needs a non-null type below NOT_SUPPORTED_FROM and an image before any
	        // kind is checked. For example, type 4 fails here and the result is false. Type 0
	        // passes here but matches no branch below, so it also gives false.
	        if ((null != type) && ((Type.NOT_SUPPORTED_FROM > type) && (null != image))) {
	            if (Type.PRESENT_LIST == type) {
	                result = true;
	            } else if (Type.WEB == type) {
	                // A web banner needs an action with a non-empty web URL.
	                if ((null != action) && (null != action.web) && (null != action.web.url) && (0 < action.web.url.length())) {
	                    // Only the "browser" transition gives true for a web banner. With a valid
	                    // URL and transition "app_or_browser", the empty branch runs and the
	                    // result stays false.
	                    if (!"browser".equals(action.transition)) {
	                        // ブラウザで開くことしか出来ない
	                    } else {
	                        result = true;
	                    }
	                }
	            } else if (Type.REGIONAL_NOTICE == type) {
	                // A regional notice's rule depends on the transition. "browser" needs a
	                // non-empty web URL. "app_or_browser" needs that URL and also action.app.
	                // "app_or_store" needs only action.app. Any other transition gives false.
	                if (null != action) {
	                    if ("browser".equals(action.transition)) {
	                        if ((null != action.web) && (null != action.web.url) && (0 < action.web.url.length())) {
	                            result = true;
	                        }
	                    } else if ("app_or_browser".equals(action.transition)) {
	                        if ((null != action.web) && (null != action.web.url) && (0 < action.web.url.length()) && (null != action.app)) {
	                            result = true;
	                        }
	                    } else if ("app_or_store".equals(action.transition)) {
	                        // Here the web URL is not checked, so a notice with only action.app
	                        // and transition "app_or_store" is supported.
	                        if (null != action.app) {
	                            result = true;
	                        }
	                    }
	                }
	            }
	        }
        return result;
    }

}
