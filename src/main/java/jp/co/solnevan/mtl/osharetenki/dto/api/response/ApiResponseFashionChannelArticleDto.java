/*
 * Holds one fashion-channel list entry, either an article or an ad slot as told by view_type,
 * together with client-side ad state: its view, a saved time and whether impression and tap logs
 * were sent. Fields marked @Expose come from the JSON; the rest are set through setters. Parceling
 * writes every field except adView in a fixed order and the protected constructor reads them back
 * in that order, so both must change together.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンスのおしゃチャン記事一覧データのDTO
 *
 */
public class ApiResponseFashionChannelArticleDto implements Parcelable {
	
	@Expose
	private int article_id;
	@Expose
	private String article_title;
	@Expose
	private String content_image;
	@Expose
	private String delivery_source_name;
	@Expose
	private String description_image;
	@Expose
	private String pub_date;
	@Expose
	private int view_no;
	
	/** 表示種別(記事/広告) */
	@Expose
	private int view_type;
	
	/** 広告ID */
	@Expose
	private int ad_id;
	
	/** ユニットID */
	@Expose
	private String unit_id;
	
	/** 広告表示用View */
	private View adView;
	
	/** 広告に関する保存日時 */
	private Long adSaveTime;
	
	/** 広告のインプレッションログを送信された場合True */
	private boolean isSendImpLog = false;
	
	/** 広告のタップログを送信された場合True */
	private boolean isSendClickLog = false;

	/**
	 * Prefers description_image and falls back to content_image only when it is null. For example,
	 * description "a.jpg" with content "b.jpg" gives "a.jpg", a null description gives "b.jpg",
	 * and both null gives null.
	 */
	public String getImageUrl() {
		if (description_image != null) {
			return description_image;
		}
		return content_image;
	}
	
	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getContent_image() {
		return content_image;
	}

	public void setContent_image(String content_image) {
		this.content_image = content_image;
	}

	public String getDelivery_source_name() {
		return delivery_source_name;
	}

	public void setDelivery_source_name(String delivery_source_name) {
		this.delivery_source_name = delivery_source_name;
	}

	public String getDescription_image() {
		return description_image;
	}

	public void setDescription_image(String description_image) {
		this.description_image = description_image;
	}

	public String getPub_date() {
		return pub_date;
	}

	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}

	public int getView_no() {
		return view_no;
	}

	public void setView_no(int view_no) {
		this.view_no = view_no;
	}

	public int getView_type() {
		return view_type;
	}

	public void setViewtype(int view_type) {
		this.view_type = view_type;
	}

	public int getAd_id() {
		return ad_id;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public View getAdView() {
		return adView;
	}

	public void setAdView(View adView) {
		this.adView = adView;
	}

	public Long getAdSaveTime() {
		return adSaveTime;
	}

	public void setAdSaveTime(Long adSaveTime) {
		this.adSaveTime = adSaveTime;
	}
	
	public boolean isSendImpLog() {
		return isSendImpLog;
	}

	public void setSendImpLog(boolean isSendImpLog) {
		this.isSendImpLog = isSendImpLog;
	}

	public boolean isSendClickLog() {
		return isSendClickLog;
	}

	public void setSendClickLog(boolean isSendClickLog) {
		this.isSendClickLog = isSendClickLog;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// adView is not written, so an object rebuilt from a parcel has a null ad view and must be
		// given one again if needed.
		dest.writeInt(this.article_id);
		dest.writeString(this.article_title);
		dest.writeString(this.content_image);
		dest.writeString(this.delivery_source_name);
		dest.writeString(this.description_image);
		dest.writeString(this.pub_date);
		dest.writeInt(this.view_no);
		dest.writeInt(this.view_type);
		dest.writeInt(this.ad_id);
		dest.writeString(this.unit_id);
		// A nullable Long cannot go through writeLong directly, so a presence byte comes first: 0
		// for null with no long after it, or 1 followed by the value.
		if (adSaveTime == null) {
			dest.writeByte((byte)0);
		} else {
			dest.writeByte((byte)1);
			dest.writeLong(adSaveTime.longValue());
		}

		// Booleans travel as one byte each, 1 for true and 0 for false.
		dest.writeByte((byte)(isSendImpLog ? 1 : 0));
		dest.writeByte((byte)(isSendClickLog ? 1 : 0));
	}
	
	protected ApiResponseFashionChannelArticleDto(Parcel in) {
		this.article_id = in.readInt();
		this.article_title = in.readString();
		this.content_image = in.readString();
		this.delivery_source_name = in.readString();
		this.description_image = in.readString();
		this.pub_date = in.readString();
		this.view_no = in.readInt();
		this.view_type = in.readInt();
		this.ad_id = in.readInt();
		this.unit_id = in.readString();
		// Mirrors the presence byte written above: a stored time of 1000 arrives as byte 1 then
		// long 1000 and becomes Long 1000, while byte 0 leaves adSaveTime null.
		if (in.readByte() == 0) {
			adSaveTime = null;
		} else {
			adSaveTime = Long.valueOf(in.readLong());
		}
		// Any nonzero byte reads as true.
		isSendImpLog = (in.readByte() != 0);
		isSendClickLog = (in.readByte() != 0);
	}
	
	public static final Parcelable.Creator<ApiResponseFashionChannelArticleDto> CREATOR 
    = new Creator<ApiResponseFashionChannelArticleDto>() {
        public ApiResponseFashionChannelArticleDto createFromParcel(Parcel in) {
            return new ApiResponseFashionChannelArticleDto(in);
        }

        public ApiResponseFashionChannelArticleDto[] newArray(int size) {
            return new ApiResponseFashionChannelArticleDto[size];
        }
    };
    
}
