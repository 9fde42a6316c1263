/*
 * Extends the ad slot with article data, so an article parcels as view_no, the three ad strings,
 * and then its own eight fields. It can be read back only through the matching constructor chain.
 * getImageUrl picks which of two image URLs to show.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDataContentsArticleDto extends ApiResponseTimeLineDataContentsAdDto{
	/** 記事ID */
	@Expose
    public Integer article_id;
	
	/** 記事タイトル */
	@Expose
    public String article_title;
	
	
	/** コンテンツ画像 */
	@Expose
    public String content_image;
	
	/** 配信元名称 */
	@Expose
    public String delivery_source_name;
	
	/** 説明文画像 */
	@Expose
	public String description_image;
	
	/** イベント日 */
	@Expose
    public String event_date;
	
	/** リリース日時 */
	@Expose
    public String pub_date;
	
	/** ランキングの順位 */
	@Expose
	public Integer ranking;
	
	/** インプレッションをとったか */
	public transient boolean isImpression;

	public ApiResponseTimeLineDataContentsArticleDto(Parcel in)  {
		// The superclass reads first, so the base and ad fields are consumed before the article
		// fields, mirroring writeToParcel.
		super(in);
		// Read as an int and boxed back to Integer, so after unparceling article_id, like ranking
		// below, is never null.
		article_id = in.readInt();
		article_title = in.readString();
		content_image = in.readString();
		delivery_source_name = in.readString();
		description_image = in.readString();
		event_date = in.readString();
		pub_date = in.readString();
		ranking = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(checkInt(article_id));
		dest.writeString(checkStr(article_title));
		dest.writeString(checkStr(content_image));
		dest.writeString(checkStr(delivery_source_name));
		dest.writeString(checkStr(description_image));
		dest.writeString(checkStr(event_date));
		dest.writeString(checkStr(pub_date));
		dest.writeInt(checkInt(ranking));
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsArticleDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsArticleDto>() {
		@Override
		public ApiResponseTimeLineDataContentsArticleDto[] newArray(int size) {
			return new ApiResponseTimeLineDataContentsArticleDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsArticleDto createFromParcel(Parcel in) {
			return new ApiResponseTimeLineDataContentsArticleDto(in);
		}
	};

	/** 画像urlを取得する
	 */
	public String getImageUrl() {
		String url;
		// Only null counts as absent: an empty description_image is still returned. content_image
		// is used only when description_image is null, and it may itself be null.
		if(description_image != null) {
			// 説明文画像が優先
			url = description_image;
		} else {
			url = content_image;
		}
		return url;
	}
}
