/*
 * Carries the outcome of a Facebook login or post as an integer result code plus an optional error
 * message, and can be passed between Android components as a Parcelable. The nested classes hold
 * only constants: Result lists the values the result field takes, SdkErrorCode lists numeric Graph
 * API error codes, and SdkErrorStr gives a text name for each of those codes.
 */
package jp.co.solnevan.mtl.osharetenki.facebook;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookResultDto implements Parcelable{
	public FacebookResultDto(int result, String errorMessage) {
		this.result = result;
		this.errorMessage = errorMessage;
	}

	/**
	 * Rebuilds an instance from a parcel. Reads must come in the same order as writeToParcel
	 * writes them, the int first and then the string, or each field gets the other's data.
	 */
	public FacebookResultDto(Parcel source) {
		this.result = source.readInt();
		this.errorMessage = source.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in the Parcel constructor.
		dest.writeInt(this.result);
		dest.writeString(this.errorMessage);
	}

	/**{@link Result}*/
	public int result;
	/**エラーメッセージ*/
	public String errorMessage;

	/**
	 * Codes are grouped by hundreds: success and the session states below 100, then cancel, login
	 * or authorization failure, posting failure, retry, no connection and other errors.
	 */
	public static final class Result {
		/**成功*/
		public static final int SUCCESS = 0;
		/**セッションの開閉*/
		public static final int OPENED = 1;
		/**
		 * Paired with OPENED under the session open/close comment above.
		 */
		public static final int CLOSED = 2;
		/**キャンセル*/
		public static final int CANCELED = 101;
		/**ログイン失敗(非公式)*/
		public static final int LOGIN_FAILED = 202;
		/**認可失敗(非公式)*/
		public static final int AUTHORIZATION = 201;
		/**投稿失敗*/
		public static final int POST = 301;
		/**リトライ*/
		public static final int RETRY = 401;
		/**通信環境無し(非公式)*/
		public static final int NOT_CONNECTED = 501;
		/**その他のエラー*/
		public static final int OTHER = 901;
	}

	/**Facebook SDK error code**/
	public static final class SdkErrorCode {
		/**不明なエラー*/
		public static final int UNKNOWN_ERROR = 1;
		/**APIサービスが利用不可*/
		public static final int SERVICE_UNAVAILABLE = 2;
		/**アプリへのAPI コールが短時間に集中している場合*/
		public static final int APP_TOO_MANY_CALLS = 4;
		/**ユーザへのAPIコールが短時間に集中している場合*/
		public static final int USER_TOO_MANY_CALLS = 17;
		/**パーミッション権限が足りない場合*/
		public static final int PERMISSION_DENIED = 10;
		/**セッションが無効、もしくは繋がらない場合*/
		public static final int INVALID_SESSION = 102;
		/**有効でないアクセストークンが利用された場合*/
		public static final int INVALID_TOKEN = 190;
		/**
		 * Lower bound of the inclusive 200 to 299 permission error range. FacebookUtils reports
		 * any Graph error code in this range as RETRY and refreshes the token.
		 */
		public static final int RANGE_PERMISSION_START = 200;
		public static final int RANGE_PERMISSION_END = 299;
		/**アプリがインストールされていない場合*/
		public static final int APP_NOT_INSTALLED = 458;
		/**ユーザが規約違反などをした場合*/
		public static final int USER_CHECKPOINTED = 459;
		/** ユーザのパスワードが変更された場合*/
		public static final int PASSWORD_CHANGED = 460;
		/**有効期間が過ぎたアクセストークンが利用された場合*/
		public static final int EXPIRED = 463;
		/**ユーザが未だにFacebookアプリを利用することに同意していない場合*/
		public static final int UNCONFIRMED_USER= 464;
	}

	/**Facebook SDK error code（文字列）**/
	public static final class SdkErrorStr {
		public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
		public static final String SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
		public static final String APP_TOO_MANY_CALLS = "APP_TOO_MANY_CALLS";
		public static final String USER_TOO_MANY_CALLS = "USER_TOO_MANY_CALLS";
		public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
		public static final String INVALID_SESSION = "INVALID_SESSION";
		public static final String INVALID_TOKEN = "INVALID_TOKEN";
		/**
		 * Both range bounds share the same text, so codes 200 and 299 resolve to one name.
		 */
		public static final String RANGE_PERMISSION_START = "RANGE_PERMISSION";
		public static final String RANGE_PERMISSION_END = "RANGE_PERMISSION";
		public static final String APP_NOT_INSTALLED = "APP_NOT_INSTALLED";
		public static final String USER_CHECKPOINTED = "USER_CHECKPOINTED";
		public static final String PASSWORD_CHANGED = "PASSWORD_CHANGED";
		public static final String EXPIRED = "EXPIRED";
		public static final String UNCONFIRMED_USER = "UNCONFIRMED_USER";
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances.
	 * createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<FacebookResultDto> CREATOR 
	= new Parcelable.Creator<FacebookResultDto>() {
		@Override
		public FacebookResultDto createFromParcel(Parcel in) {
			return new FacebookResultDto(in);
		}

		@Override
		public FacebookResultDto[] newArray(int size) {
			return new FacebookResultDto[size];
		}
	};
}
