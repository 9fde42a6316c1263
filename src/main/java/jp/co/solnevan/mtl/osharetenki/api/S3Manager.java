/*
 * Builds signed download URLs for objects in the app's storage bucket and starts HTTP requests for
 * them. Encrypted credentials from a keys response are decrypted into static fields by setKeys.
 * The S3 client and the CloudFront signer read those fields, so setKeys must succeed before any
 * URL can be produced. Each run...API method checks its arguments, asks getSignedURL to sign an
 * object key (S3 presigning or CloudFront signing, chosen by time zone) and hands the URL to
 * OkClient with the caller's callback. Weather requests instead go through one shared operator;
 * ResultCode and getFailureReason give callers outcome codes.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.cloudfront.CloudFrontUrlSignerEx;
import jp.co.solnevan.mtl.osharetenki.cloudfront.CryptoAES;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseKeysInfoDto;
import jp.co.solnevan.mtl.osharetenki.util.CipherUtilSimpleEx;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import calvizo.core.exception.R2SystemException;

public class S3Manager {

	/** アクセスポイント */
	public static final String ENDPOINT = "https://s3-ap-northeast-1.amazonaws.com";
	
	/**
	 * The product is 604,800,000 ms, which is 7 days and still fits in an int, so the int
	 * multiplication does not overflow before it is widened to long.
	 */
	private static final long EXPIRATION_TIME = 60 * 1000 * 60 * 24 * 7;  //署名付きURLの有効時間 7日間
	
	/**
	 * getExpirationDate uses this instead of EXPIRATION_TIME when the is_divination_apk boolean
	 * resource is true.
	 */
	private static final long DIVINATION_EXPIRATION_TIME = 504576000000L;
	
	/**
	 * Created on the first successful getDownloadS3Client call and reused after that; it stays
	 * null until an access key has been set.
	 */
	private static AmazonS3Client mS3DownloadClient;
	
	/** アクセスキー */
	private static String mAccessKeyId;
	
	/** シークレットキー */
	private static String mSecretKey;
	
	/** プライベートキー */
	private static String mPrivateKey;
	
	/** キーペアID */
	private static String mKeyPairId;
	
	/** キーフラグ */
	private static boolean hasKeys = false;
	
	/**
	 * runWeatherDataAPI hands its weather requests to the single shared instance through leave(),
	 * instead of enqueueing them on OkClient the way the other run methods do.
	 */
	private static class WeatherOperator extends SingleLineOperator {
		
		private static WeatherOperator instance;
		private static final Object syncInstance = new Object();
		/**
		 * Locking on syncInstance means two threads racing on the first call still end up with the
		 * same instance.
		 */
		public static WeatherOperator getInstance() {
			synchronized (syncInstance) {
				if (instance == null) {
					instance = new WeatherOperator();
				}
				return instance;
			}
		}
		
	}
	
	/**
	 * Returns null when no access key is set yet or the client constructor throws. Nothing is
	 * cached in those cases, so a later call retries. The endpoint and the path-style option are
	 * applied again on every call, even to the cached client.
	 */
	public static synchronized AmazonS3Client getDownloadS3Client(){
		if (mS3DownloadClient == null) {
			if(getAccessKeyId() == null){
				return null;
			}
			try {
				mS3DownloadClient = new AmazonS3Client(new BasicAWSCredentials(getAccessKeyId(), getSecretKey()));
				
			} catch (Exception e) {
				return null;
			}
		}
		
		// With path-style access the presigned URLs start with ENDPOINT and carry the bucket in
		// the path, which is the prefix getURLWithoutQuery checks for.
		mS3DownloadClient.setEndpoint(ENDPOINT);
	    S3ClientOptions s3ClientOptions = new S3ClientOptions();
	    s3ClientOptions.setPathStyleAccess(true);
	    mS3DownloadClient.setS3ClientOptions(s3ClientOptions); //パススタイルのURLを強制にする
		
		return mS3DownloadClient;
	}
	
	/**
	 * 公開鍵取得済みかどうか
	 * 
	 * @return true 取得済み/false 未取得
	 */
	public static boolean hasKeys(){
		return hasKeys;
	}
	
	/**
	 * 各公開鍵セット
	 * @param context 
	 * @param result 各公開鍵レスポンス情報
	 * @return true 成功/false 失敗 
	 */
	public static boolean setKeys(Context context, ApiResponseKeysInfoDto result) {

		// Fields are set in the order key pair, private key, access key, secret. A null field
		// keeps its earlier value. An exception stops the remaining setters but leaves the ones
		// already set in place, and hasKeys is not changed. A null result or null data ends in the
		// caught exception, so the method returns false.
		try {
			if (result.data.cf_key.key_pair_id != null)
				setKeyPairId(context, result.data.cf_key.key_pair_id);
			if (result.data.cf_key.private_key != null)
				setPrivateKey(context, result.data.cf_key.private_key);
			if (result.data.s3_key.access_key != null)
				setAccessKeyId(context, result.data.s3_key.access_key);
			if (result.data.s3_key.secret_access_key != null)
				setSecretKey(context, result.data.s3_key.secret_access_key);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Set to true even when all four incoming fields were null, so it only means no exception
		// occurred.
		hasKeys = true;
		return true;
	}
	
	/**
	 * Passes value and number unchanged to CipherUtilSimpleEx.decrypt; the four setters use it to
	 * recover the key that getKey needs.
	 */
	public static String decryptKey(String value, int number) throws R2SystemException {
		return CipherUtilSimpleEx.decrypt(value, number);
	}
	
	/**
	 * アクセスキーIDをセットする．
	 * @param context
	 * @param accessKeyId アクセスキーID
	 */
	public static void setAccessKeyId(Context context, String accessKeyId) throws Exception{
		
		// The decryption key comes from the api_key string resource and the table entry
		// TBL_INDEXES[0][2]. All four setters derive it the same way, so a change here must be
		// made in each of them.
		mAccessKeyId = getKey(accessKeyId, decryptKey(context.getResources().getString(R.string.api_key), APIConstants.TBL_INDEXES[0][2]));
	}
	
	/**
	 * アクセスキーIDを取得する．
	 * @return アクセスキーID
	 */
	private static String getAccessKeyId(){
		return mAccessKeyId;
	}
	
	/**
	 * シークレットキーIDをセットする
	 * @param context 
	 * @param secretKey シークレットキー
	 */
	public static void setSecretKey(Context context, String secretKey) throws Exception{
		
		mSecretKey = getKey(secretKey, decryptKey(context.getResources().getString(R.string.api_key), APIConstants.TBL_INDEXES[0][2]));
	}
	
	/**
	 * シークレットキーをを取得する．
	 * @return シークレットキー
	 */
	private static String getSecretKey(){
		return mSecretKey;		
	}
	
	/**
	 * プライベートキーをセットする．
	 * @param context
	 * @param privateKey プライベートキー
	 */
	public static void setPrivateKey(Context context, String privateKey) throws Exception{
		
		mPrivateKey = getKey(privateKey, decryptKey(context.getResources().getString(R.string.api_key), APIConstants.TBL_INDEXES[0][2]));
	}

	/**
	 * キーペアIDをセットする．
	 * @param context
	 * @param keyPairId キーペアID
	 */
	public static void setKeyPairId(Context context, String keyPairId) throws Exception,R2SystemException{
		
		mKeyPairId = getKey(keyPairId, decryptKey(context.getResources().getString(R.string.api_key), APIConstants.TBL_INDEXES[0][2]));
	}
	
	/**
	 * 各キーを取得する．
	 * @param targetKey 暗号化済みキー情報
	 * @param key 暗号化キー
	 * @return 復号化済みキー情報
	 * @throws Exception
	 */
	private static String getKey(String targetKey, String key) throws Exception{
		// Any decryption exception propagates through the setter to setKeys, which then reports
		// false.
		return CryptoAES.decrypt(targetKey, key);
	}
	
	/**
	 * 署名付きURLを取得する．
	 * @param context
	 * @param key オブジェクト名
	 * @return 署名付きURL
	 */
	public static URL getSignedUrlS3(Context context, String key){
		// The check and the later call both go through the synchronized getter; the second call
		// returns the cached client.
		if(getDownloadS3Client() == null){
			return null;
		}
		try {
			// The expiry is measured from the current time on each call, so every URL gets a full
			// validity period.
			Date expirationDate = getExpirationDate(context);
			return getDownloadS3Client()
					.generatePresignedUrl(S3Constants
							.getDownloadBucketName(context), key, expirationDate);
		} catch (Exception e) {
			// Any failure while signing, including a missing bucket name or credential error, ends
			// in a null return.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 署名付きURLを取得する．
	 * @param context
	 * @param key オブジェクト名
	 * @return 署名付きURL
	 */
	public static URL getSignedUrlCloudFront(Context context, String key){
		// Only the private key is checked here; mKeyPairId may still be null when signing runs.
		if(mPrivateKey == null){
			return null;
		}

		try {
			// Signs with a canned policy that expires at getExpirationDate. A malformed private
			// key (InvalidKeySpecException) or a malformed URL (MalformedURLException is an
			// IOException) returns null.
			String urlStr = CloudFrontUrlSignerEx.getSignedURLWithCannedPolicy(
					CloudFrontUrlSignerEx.Protocol.https,
					S3Constants.getDownloadBucketName(context), mPrivateKey, key,
					mKeyPairId, getExpirationDate(context));
			return new URL(urlStr);
		} catch (InvalidKeySpecException | IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Leaves the choice to the time zone, never forcing S3.
	 */
	public static URL getSignedURL(Context context, String key){

		return getSignedURL(context,key,false);

	}
	
	public static URL getSignedURL(Context context, String key, boolean isFouseS3Url){

		// Example: force true gives S3. Force false in a Japan time zone also gives S3. Force
		// false elsewhere gives CloudFront. Either branch can return null.
		if (isFouseS3Url || CommonUtilities.isJapanTimeZone()) {
			return getSignedUrlS3(context, key);
		} else {
			return getSignedUrlCloudFront(context, key);
		}
	}

	/**
	 * AmazonS3署名付URLからクエリを取り除いたURLを返す
	 * @param url AmazonS3署名付URL
	 * @return セキュリティトークンなどがないURL
	 */
	public static String getURLWithoutQuery(String url) {
		try {
			// Example: ENDPOINT + "/bucket/a.json?X-Amz-Date=..." becomes ENDPOINT +
			// "/bucket/a.json". CloudFront URLs and null come back unchanged. The '?' is escaped
			// because split takes a regex.
			if (url != null && url.startsWith(S3Manager.ENDPOINT)) {
				String[] params = url.split("\\?");
				return params[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}
	
	/**
	 * 署名付きURLの有効期限を取得する
	 * @param context 
	 * @return
	 */
	private static Date getExpirationDate(Context context){
		// The boolean resource selects between the two validity periods at runtime.
		Boolean isDivination = context.getResources().getBoolean(R.bool.is_divination_apk);
		long time = (isDivination) ? DIVINATION_EXPIRATION_TIME : EXPIRATION_TIME;
		return new Date(System.currentTimeMillis() + time);
	}
	
	/**
	 * 運用掲示板のAPIを呼び出す．
	 * @param context
	 * @param callback
	 */
	public static void runUpdatesAPI(Context context, Callback callback){
		// Null arguments return silently and the callback is never invoked.
		if(context == null || callback == null){
			return;
		}
		// This is the one run method that always signs through S3, whatever the time zone.
		URL url = getSignedURL(context,
				S3Constants.getKeyUpdates(context),true);
		// url can be null here when signing failed; it is passed to OkClient as is.
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * 市区町村座標のJSONを呼び出す．
	 * @param context
	 * @param callback
	 */
	public static void runCoordinatesAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyCoordinatesJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * 現在表示中のおすすめリスト取得APIを呼び出す。
	 * @param context
	 * @param callback
	 */
	public static void runRecommendationsAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidRecommendationsJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * おすすめリスト最終ページ取得APIを呼び出す
	 * @param context
	 * @param callback
	 */
	public static void runExtraRecommendationsAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidExtraRecommendJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	
	/**
	 * アプリのポップアップ広告表示データのJSONを呼び出す。
	 * @param context
	 * @param callback
	 */
	public static void runPopupAdsAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidPopupAdsJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * アプリのポップアップ広告表示データのJSONを呼び出す。
	 * @param context
	 * @param callback
	 */
	public static void runPopupsAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidPopupsJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	
	/**
	 * 地域設定のお知らせJSONを呼び出す。
	 * @param context
	 * @param callback
	 */
	public static void runRegionalNoticesAPI(Context context, Callback callback){
		if(context == null || callback == null){
			return;
		}
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidRegionalNoticesJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * 1~9日目の時間別タイムラインを取得
	 * @param context
	 * @param callback
	 * @param day　1~9
	 * @param time 0~2
	 */
	public static void runTimeLineAPI(Context context, Callback callback,int day, int time, boolean isForceS3){
		if(context == null || callback == null){
			return;
		}
		
		// Out-of-range values drop the request without calling the callback; for example, day 10
		// or time 3 does nothing.
		if(day < 1 || day > 9 || time < 0 || time > 2){
			return;
		}
		
		// isForceS3 only shapes the object key; the signer is still chosen by time zone.
		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidTimeLineJson(context, day, time, isForceS3));
		OkClient.callRequest(context, url, callback, false);
	}

	/**
	 * 1~9日目の過去の着コーデを取得
	 * @param context
	 * @param callback
	 * @param index　1~9
	 */
	public static void runPastFashionAPI(Context context, Callback callback,int index) {
		if (context == null || callback == null) {
			return;
		}
		
		// index 0 or 10 returns without any callback.
		if (index < 1 || index > 9) {
			return;
		}
		
		URL url = getSignedURL(context, S3Constants.getKeyAndroidPastFashionJson(context, index));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * 各地域の天気取得API
	 * @param context
	 * @param callback
	 * @param area 地域名
	 */
	public static void runWeatherDataAPI(final Context context, final Callback callback, String area){
		// An empty area is dropped too, with no callback.
		if(context == null || callback == null || TextUtils.isEmpty(area)){
			return;
		}
		// isJapan(area) is passed so the key builder can pick a path for Japanese or other areas.
		URL url = getSignedURL(context,
				S3Constants.getKeyWeatherJson(context, area, CommonUtilities.isJapan(area)));
		// When signing fails, no callback is made at all, unlike the methods that forward a null
		// URL to OkClient.
		if (url != null) {
			final Request request = OkClient.newRequest(url.toString(), null,
					null, null, false);
			// The request is built here but executed synchronously inside operate on the shared
			// operator. Both callback paths receive a null Call.
			WeatherOperator.getInstance().leave(new SingleLineOperator.Operation() {
				
				@Override
				public void operate() {
					try {
						Response response = OkClient.executeRequest(context, request);
						callback.onResponse(null, response);
					} catch (IOException e) {
						callback.onFailure(null, e);
					}
				}
			});
		}
	}

	/**
	 * 占いのJSON取得API
	 * @param context
	 * @param callback
	 * @param year 年指定
	 * @param month 月指定
	 */

	public static void runGetDivinationAPI(Context context, Callback callback, int year, int month){

		if(context == null || callback == null){
			return;
		}

		// Years before 2015 and months outside 1..12 are dropped without a callback.
		if(year < 2015 || month < 1 || month > 12){
			return;
		}

		URL url = getSignedURL(context,
				S3Constants.getKeyAndroidDivinationJson(context, year, month));
		OkClient.callRequest(context, url, callback, false);
	}

	/**
	 * FashionChannel：更新ファイル取得
	 * 
	 * @param context
	 * @param callback
	 */
	public static void runGetFashionChannelUpdateFile(Context context, Callback callback) {

		if (context == null || callback == null) {
			return;
		}
		URL url = getSignedURL(context, S3Constants.getKeyFashionChannelUpdateFile(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * FashionChannel：トップ画面JSON取得
	 * 
	 * @param context
	 * @param callback
	 */
	public static void runGetFashionChannelTopJSON(Context context, Callback callback) {

		if (context == null || callback == null) {
			return;
		}
		URL url = getSignedURL(context, S3Constants.getKeyFashionChannelTopJson(context));
		OkClient.callRequest(context, url, callback, false);
	}
	
	/**
	 * FashionChannel画像の送信
	 * 
	 * @param context
	 * @param callback
	 */
	public static void runPutImageAPI(Context context, Callback callback, String path, File upFile) {

		// path is used as the request URL as it stands, without signing. upFile must exist and be
		// a regular file.
		if (context == null || callback == null || TextUtils.isEmpty(path) || upFile == null || !upFile.isFile()) {
			return;
		}
		// The file is sent as the request body with content type image/jpeg.
		Request request = OkClient.newPutRequest(path, null, null, null, false,
				RequestBody.create(MediaType.parse("image/jpeg"), upFile));
		if (request != null) {
			OkClient.enqueueRequest(context, request, callback);
		} else {
			// Reports failure with both the Call and the exception null, so callbacks must
			// tolerate a null IOException.
			callback.onFailure(null, null);
		}
	}
	
	/**
	 * 失敗:理由コード
	 * @param context
	 * @return
	 */
	public static int getFailureReason(Context context){
		// SESSION_TIMED_OUT is the default, including for a null context. Only a non-null context
		// with no connection gives NOT_CONNECTED_NETWORK.
		int reason = ResultCode.SESSION_TIMED_OUT;
		
		//ネットワーク未接続
		if(context != null && !CommonUtilities.isConnected(context)){
			reason = ResultCode.NOT_CONNECTED_NETWORK;
		}
		
		return reason;
	}
	/**
	 * API実行結果コード
	 */
	public static final class ResultCode{
		
		/** 成功 */
		public static final int SUCCESS = 0;
		/** キャンセル */
		public static final int CANCEL = 1;
		/** 時差あり */
		public static final int TIME_DIFF = 2;
		/** 更新読み込み失敗 */
		public static final int COODE_LOADING = 3;
		/** 更新なし */
		public static final int COODE_NO_UPDATE = 4;
		/** ネットワーク未接続 */
		public static final int NOT_CONNECTED_NETWORK = 10;

		/** セッション切れ */
		public static final int SESSION_TIMED_OUT = 11;
		/** サーバーエラー */
		public static final int SERVER_ERROR = 12;
		/** 失敗：時間別タイムライン*/
		public static final int FAILED_DATE_TIME = 13;
		/** 失敗：コーデTips*/
		public static final int FAILED_OUTFIT_TIPS = 14;
		/** 失敗：おすすめ*/
		public static final int FAILED_RECOMMENDED = 15;
		/** 失敗：おすすめ0ページ*/
		public static final int FAILED_EXTRA_0RECOMMEND = 16;
		/** 失敗：WEATHERINFO*/
		public static final int FAILED_WEATHER_INFO = 17;
		/** 失敗：データ取得失敗*/
		public static final int FAILED_DATA_TRY_AGAIN = 18;
		/** その他 */
		public static final int OTHER = 99;
		/** 初期値（未設定） */
		public static final int NOT_SET = -1;
	}
}
