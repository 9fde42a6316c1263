/*
 * Models one timeline entry: a content type, a view type and the lists of articles, fashion
 * coordinates or ads it carries. isSupported checks the type against TARGET_TYPES, then, except
 * for loading and divination entries, the view type against TARGET_VIEW_TYPES. It then checks that
 * the list matching the type holds usable data. Parcel support carries only the type and the three
 * lists, each element using its own writeToParcel.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンス Content Dto
 */
public class ApiResponseTimeLineDataContentsDto extends ParcelableEx {

    /** ローディングView コンテンツID */
    public static final String LOADING = "loading";
    /** 占いView コンテンツID */
    public static final String DIVINATION = "divination";
    
    public static final String FEED = "feed";
    public static final String FEED_ICON = "feed_icon";
    public static final String FEED_BANNER = "feed_banner";
    public static final String CAROUSEL_BIG = "carousel_big";
    public static final String CAROUSEL_SMALL = "carousel_small";
    
    /** Ad Type */
    public static final String ADMOB = "admob";
    /** Content Type */
    public static final String ARTICLE = "article";
    /** Content Type */
    public static final String OUTDOOR = "outdoor";
    /** Content Type */
    public static final String RANKING = "ranking";
    /** Content Type */
    public static final String FASHION = "fashion";
    /** Content Type */
    public static final String WEATHER = "weather";
    /** Content Type */
    public static final String Footer = "footer";

    /** 対応しているtype一覧 */
    private static final String[] TARGET_TYPES = {
    	 LOADING
		,DIVINATION
    	,ApiResponseTimeLineDataContentsDto.ADMOB
    	,ApiResponseTimeLineDataContentsDto.ARTICLE
    	,ApiResponseTimeLineDataContentsDto.OUTDOOR
    	,ApiResponseTimeLineDataContentsDto.RANKING
    	,ApiResponseTimeLineDataContentsDto.FASHION
    };
    
    /** 対応しているView_type一覧 */
    private static final String[] TARGET_VIEW_TYPES = {
    	 FEED
    	,FEED_ICON
    	,FEED_BANNER
    	,CAROUSEL_BIG
    	,CAROUSEL_SMALL
    };
    
    /**
     * Values for ga_displayed; because that field is an Integer, null is also possible besides
     * these three.
     */
    public static final class GaDisplayed {
        public static final int UNKNOWN = -1;
        public static final int NOT_DISPLAYED = 0;
        public static final int DISPLAYED = 1;
    }

    /** content_type */
    @Expose
    public String type;
    
    /** view_type */
    @Expose
    public String view_type;
    
    /** タイトル表示画像URL */
    @Expose
    public String title_image;
    
    /** Google Analyticsの表示回数記録用の値<br/>
     * 0　未表示<br/>
     * 1　表示済<br/>
     * -1　不明
     */
    public Integer ga_displayed;

    /** GoogleAnalytics用固有テキスト */
    @Expose
    public String ga_text;
    
    /**
     * Filled for article, outdoor and ranking entries; isSupported requires it to be non-empty for
     * those types.
     */
    @Expose
    public List<ApiResponseTimeLineDataContentsArticleDto> article;
    
    /**
     * Filled for fashion entries; each element must hold at least one fashion item to pass
     * isSupported.
     */
    @Expose
    public List<ApiResponseTimeLineDataContentsFashionDto> fashion;

    /**
     * Filled for admob entries; every element needs a non-empty ad_frame_id to pass isSupported.
     */
    @Expose
    public List<ApiResponseTimeLineDataContentsAdDto> admob;
    
	/**
	 * 「もっと見る」機能で現在よみこみ済みのコンテンツ取得済みダミー
	 */
	@Expose
	public int more;

    /** ローディングViewか判定 */
    public transient boolean isLoading;
    /** Footerか判定 */
    public transient boolean isFooter;
    
    /** 天気か判定 */
    public transient boolean isWeather;

    /**
     *  コンストラクタ
     */
    public ApiResponseTimeLineDataContentsDto() {}

    /**
     * Reads type and then the three typed lists in the order writeToParcel writes them. view_type,
     * title_image, the ga fields and more are not in the parcel and come back at their defaults.
     */
    public ApiResponseTimeLineDataContentsDto(Parcel in) {
    	type = in.readString();
    	article = in.createTypedArrayList(ApiResponseTimeLineDataContentsArticleDto.CREATOR);
    	fashion = in.createTypedArrayList(ApiResponseTimeLineDataContentsFashionDto.CREATOR);
    	admob = in.createTypedArrayList(ApiResponseTimeLineDataContentsAdDto.CREATOR);
	}

	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(checkStr(type));
    	dest.writeTypedList(article);
    	dest.writeTypedList(fashion);
    	dest.writeTypedList(admob);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 表示するコンテンツのtypeか判定
	 * @return 表示するならTrue
	 */
	public boolean isSupported() {
		// content typeチェック
		boolean isFind = false;
		// The loop variable shadows the type field, so the comparison uses this.type; a null type
		// matches nothing and the method returns false.
		for (String type : TARGET_TYPES) {
			if (type.equals(this.type)) {
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			return false;
		}
		// view typeチェック
		if (!DIVINATION.equals(type) && !LOADING.equals(type)) {
			// Reached for every type except divination and loading, which need no view_type at
			// all.
			isFind = false;
			for (String vtype : TARGET_VIEW_TYPES) {
                if (vtype.equals(this.view_type)) {
                    isFind = true;
                    break;
                }
            }
			if (!isFind) {
	            return false;
	        }
		}
        // Loading and divination pass with no content check; each other type is validated against
        // its own list.
        if(LOADING.equals(type)) {
        }
        else if(DIVINATION.equals(type)) {
        }
        else if(ADMOB.equals(type)) {
            // Example: type admob with two ads whose frame ids are "a" and "" fails at the second
            // ad, since TextUtils.isEmpty treats both null and empty as missing.
            if(admob == null || admob.size() == 0) {
            	return false;
            }
            for(ApiResponseTimeLineDataContentsAdDto ad : admob) {
            	if(TextUtils.isEmpty(ad.ad_frame_id)) {
            		return false;
            	}
            }
        }
        else if(FASHION.equals(type)) {
            if(fashion == null || fashion.size() == 0) {
            	return false;
            }
            // The loop variable's scope is only the loop body, so the list being iterated is the
            // fashion field.
            for(ApiResponseTimeLineDataContentsFashionDto fashion : fashion) {
            	if(fashion.fashion_items.size() == 0) {
            		return false;
            	}
            }
        }
        else if(ARTICLE.equals(type) 
        		|| OUTDOOR.equals(type)
        		|| RANKING.equals(type)) {
            // Article, outdoor and ranking share the article list and only need it non-empty;
            // element contents are not checked.
            if(article == null || article.size() == 0) {
            	return false;
            }
        }
        else {
        	return false;
        }
        // Example: type "ranking", view_type "feed" and one article element pass all three stages
        // and return true; the same entry with view_type "grid" stops at the view-type check.
        return true;
	}

    public static final Parcelable.Creator<ApiResponseTimeLineDataContentsDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsDto>() {
        @Override
        public ApiResponseTimeLineDataContentsDto[] newArray(int size) {
            return new ApiResponseTimeLineDataContentsDto[size];
        }

        @Override
        public ApiResponseTimeLineDataContentsDto createFromParcel(Parcel in) {
            return new ApiResponseTimeLineDataContentsDto(in);
        }
    };

}
