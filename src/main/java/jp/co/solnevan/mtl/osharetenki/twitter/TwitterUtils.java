/*
 * Wraps twitter4j for two jobs. Static helpers build a client from a stored TwitterTokenData to
 * tweet, upload an image with a message, or follow a user. Each returns a Bundle keyed by
 * TwitterBundleKey: ERR_CODE holds SUCCESS, or on TwitterException its error code plus
 * ERR_MESSAGE. An instance runs the OAuth exchange: the constructor fetches a request token tied
 * to CALLBACK_URL, and getAccessToken trades a verifier for an access token. That must happen on
 * the same object, because it reuses the request token held in a field.
 */
package jp.co.solnevan.mtl.osharetenki.twitter;

import android.os.Bundle;

import java.io.File;

import jp.co.solnevan.mtl.osharetenki.data.TwitterTokenData;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterUtils {

	public static final String TAG = TwitterUtils.class.getSimpleName();
	
	/** シェアプリファレンス */
	public static final String PREF_KEY = "twitter_setting";
	
	/** アクセストークンのkey  */
	public static final String SUB_KEY_OAUTH_TOKEN = "oauth_token";
	
	/** シークレットトークンのkey */
	public static final String SUB_KEY_OAUTH_TOKEN_SECRET = "oauth_token_secret";

	/** URLからのトークン取得用オートークンKey */
	public static final String PARAM_OAUTH_TOKEN = "oauth_token";
	
	/** URLからのトークン取得用オベリファイKey */
	public static final String PARAM_OAUTH_VERIFIER = "oauth_verifier";
	
	/**
	 * 認証後に遷移するCallback URL
	 */
	public static final String CALLBACK_URL = "https://mobile.twitter.com";
	
	/**
	 * エラーコード定数
	 *
	 */
	public class TwitterErrorCode{
		public static final int COULD_NOT_AUTHENTICATE = 135;
		public static final int OVER_CAPACITY = 130;
		public static final int RATE_LIMIT_EXCEEDED = 88;
		public static final int SERVICE_UNAVAILABLE = 67;
		public static final int PAGE_DOES_NOT_EXIST = 34;
		public static final int BAD_AUTHENTICATION_DATA = 215;
		public static final int INTERNAL_ERROR = 131;
		public static final int OVER_140_CHARACTERS = 186;
		public static final int DUPLICATE = 187;
		public static final int CANNOT_SEND_MESSAGES = 150;
		public static final int ERROR_CREATING = 189;
		public static final int CREATION_FAILED = 190;
		public static final int NOT_ALLOWED_ACCESS = 93;
		
		/**
		 * Daily update limit reached
		 */
		public static final int OVER_DAILY_UPDATE_LIMIT = 185;
		public static final int OVER_DAILY_PHOTO_LIMIT = 191;
		
		/**
		 * SUCCESS is the value this class puts under ERR_CODE when a call returns without an
		 * exception; on failure the value comes from TwitterException.getErrorCode instead.
		 */
		public static final int SUCCESS = 0;
	}
	
	/**
	 * Result Bundle keys: tweet and follow set SCREEN_NAME on success, upload sets RESPONSE, and
	 * ERR_MESSAGE is set only on failure.
	 */
	public class TwitterBundleKey{
		public static final String ERR_CODE = "err_code";
		public static final String ERR_MESSAGE = "err_message";
		public static final String RESPONSE = "response";
		public static final String SCREEN_NAME = "screen_name";
	}

	/**
	 * T4jのログインBuilder取得
	 *
	 * @param token アクセストークン
	 * @return Twitterログイン用Builder
	 */
	private static ConfigurationBuilder getBuilder(TwitterTokenData token){
		// token must not be null: tweet and upload pass it straight here, and only follow checks
		// it first.
		String oauthToken = token.getAccessToken();
		String oauthTokenSecret = token.getSecretToken();
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		// The consumer key and secret are also set in the constructor; the two places have to stay
		// in step.
		builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		builder.setOAuthAccessToken(oauthToken);
		builder.setOAuthAccessTokenSecret(oauthTokenSecret);
		
		return builder;
	}
	
	/**
	 * Twitterのインスタンス取得
	 *
	 * @param token アクセストークン
	 * @return インスタンス
	 */
	private static Twitter getInstance(TwitterTokenData token){
		// Every call builds a new Configuration and Twitter client; nothing is cached between
		// calls.
		ConfigurationBuilder builder = getBuilder(token);
		Configuration config = builder.build();
		Twitter twitter = new TwitterFactory(config).getInstance();
		return twitter;
	}
	
	/**
	 * ツイート投下
	 *
	 * @param msg ツイート内容
	 * @param token アクセストークン
	 * @return 処理結果データ
	 */
	public static Bundle tweet(String msg, TwitterTokenData token){
		Status status;
		Bundle bundle = new Bundle();
		
		Twitter twitter = getInstance(token);
		
		// TwitterException is caught and reported in the Bundle, so callers see failure only
		// through ERR_CODE and ERR_MESSAGE.
		try {
			status = twitter.updateStatus(msg);
			bundle.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
			bundle.putString(TwitterBundleKey.SCREEN_NAME, status.getInReplyToScreenName());
			
		} catch (TwitterException e) {
			bundle.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
			bundle.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
		}
		return bundle;
	}
	
	/**
	 * ImageUploadのbuilder取得
	 *
	 * @param token アクセストークン
	 * @return データ
	 */
	private static ImageUpload getImageUpload(TwitterTokenData token){
		ConfigurationBuilder builder = getBuilder(token);
		// Selecting the TWITTER media provider makes the upload post through Twitter itself rather
		// than a separate image host.
		builder.setMediaProvider(MediaProvider.TWITTER.toString());
		Configuration config = builder.build();
		ImageUpload imageUpload = new ImageUploadFactory(config).getInstance();
		
		return imageUpload;
	}
	
	/**
	 * 画像投下
	 *
	 * @param file 画像ファイル
	 * @param msg ツイートメッセージ
	 * @param token アクセストークン
	 * @return 処理結果データ
	 */
	public static Bundle upload(File file, String msg, TwitterTokenData token){
		String response;
		Bundle bundle = new Bundle();
		
		ImageUpload imageUpload = getImageUpload(token);
		try {
			response = imageUpload.upload(file, msg);
			
			bundle.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
			// The raw string returned by the upload is stored as is under RESPONSE.
			bundle.putString(TwitterBundleKey.RESPONSE, response);
			
		} catch (TwitterException e) {
			bundle.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
			bundle.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * フォロー
	 *
	 * @param screenName スクリーンネーム
	 * @param token アクセストークン
	 * @return 処理結果データ
	 */
	public static Bundle follow(String screenName, TwitterTokenData token){
		// A null screenName or token returns null instead of a Bundle, so callers must check for
		// null before reading ERR_CODE.
		if(screenName == null || token == null) return null;
		
		User user;
		Bundle bundle = new Bundle();
		
		Twitter twitter = getInstance(token);
		
		try {
			user = twitter.friendsFollowers().createFriendship(screenName);
			
			bundle.putInt(TwitterBundleKey.ERR_CODE, TwitterErrorCode.SUCCESS);
			// The screen name saved is taken from the user object the follow call returns, not
			// from the argument.
			bundle.putString(TwitterBundleKey.SCREEN_NAME, user.getScreenName());
			
		} catch (TwitterException e) {
			bundle.putInt(TwitterBundleKey.ERR_CODE, e.getErrorCode());
			bundle.putString(TwitterBundleKey.ERR_MESSAGE, e.getMessage());
			e.printStackTrace();
		}
		return bundle;
	}

	/** oauthベース  */
    private OAuthAuthorization twitterOauth;

    /** リクエストトークン */
    private RequestToken requestToken;

    /**
     * コンストラクター
     */
    public TwitterUtils(){

        //認証情報登録
    	ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        Configuration config = builder.build();
        // This authorization object is kept in a field so that getAccessToken can finish the
        // exchange that the constructor starts.
        twitterOauth = new OAuthAuthorization(config);
        
        //トークン登録
        AccessToken accessToken=null;           // アクセストークン
        // With no access token set, the request-token step is signed with the consumer credentials
        // only.
        twitterOauth.setOAuthAccessToken(accessToken);

        try {
			// This makes a network request, so constructing the object waits for the reply. If it
			// fails, requestToken stays null and getRequestToken returns null.
			requestToken = twitterOauth.getOAuthRequestToken(CALLBACK_URL);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
    }

    /**
     * リクエストトークン取得
     *
     * @return requestToken
     */
    public RequestToken getRequestToken(){
        return requestToken;
    }

    /**
     * アクセストークン取得
     *
     * @param verifire
     * @return
     */
    public AccessToken getAccessToken(String verifire){
    	AccessToken accessToken = null;
    	
        try {
			// Trades the stored request token and a verifier, such as the one TwitterLoginActivity
			// returns under PARAM_OAUTH_VERIFIER, for an access token; on failure the method
			// returns null.
			accessToken = twitterOauth.getOAuthAccessToken(requestToken, verifire);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
        
        return accessToken;
    }
}
