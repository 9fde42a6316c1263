/*
 * Wraps Facebook SDK login and Graph API feed posting for one Activity and reports progress
 * through FacebookUtilsListener. Construction initialises the SDK and registers a login callback.
 * The host then calls preparePost, which reports readiness at once when the current access token
 * has publish_actions, or otherwise starts a login that asks for it. Login outcomes arrive through
 * onActivityResult, which the host must forward, and end in onWasReadyToPost or onStateChange.
 * doPostImageAndMessage then sends a feed post, and the Graph error code recorded in
 * mResponseErrorCode decides whether a failure is reported through onCompleted as RETRY or as
 * POST.
 */
package jp.co.solnevan.mtl.osharetenki.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareInternalUtility;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.solnevan.mtl.osharetenki.R;

import org.json.JSONObject;

public class FacebookUtils {
    /** ログインリスナー */
    public interface FacebookUtilsListener {
        /** 投稿準備が出来た時に呼び出し */
        void onWasReadyToPost();
        /** 状態が変更された時に呼び出し */
        void onStateChange(FacebookResultDto result);
        /** 完了すれば呼び出し */
        void onCompleted(FacebookResultDto result);
    }

    public static final String TAG = FacebookUtils.class.getSimpleName();
    /** Facebookアプリのパッケージ名 */
    public static final String PACKAGE_NAME = "com.facebook.katana";
    /** Facebookアプリのバージョンコード */
    public static final int VERSION_CODE = 300000;

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    /**
     * Only one permission is requested. hasPublishPermission checks index 0, so the order matters
     * if more permissions are added.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Holds the Graph error code from the latest feed request. The value -1 means no code was
     * recorded, and shareLinkContent resets it to -1 before each request.
     */
    private int mResponseErrorCode = -1;
    private FacebookUtilsListener mListener;
    /** {@link FacebookUtils} */
    public FacebookUtils(Activity activity, FacebookUtilsListener fbListener) {
        mActivity = activity;
        mListener = fbListener;
        // Initialises the SDK before any LoginManager or AccessToken call below.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        LoginManager loginManager = LoginManager.getInstance();
        if(null != loginManager){
            // The CallbackManager receives login results only when onActivityResult forwards them.
            // Without a LoginManager it stays null, and preparePost then returns false.
            mCallbackManager = CallbackManager.Factory.create();
            loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResults) {
                    // A successful login counts as ready to post only when the new token includes
                    // publish_actions. Otherwise the listener gets CANCELED.
                    if(hasPublishPermission()) {
                        mListener.onWasReadyToPost();
                    }else {
                        if(mListener != null){
                            mListener.onStateChange(new FacebookResultDto(FacebookResultDto.Result.CANCELED,null));
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if(mListener != null){
                        mListener.onStateChange(new FacebookResultDto(FacebookResultDto.Result.CANCELED,null));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if(mListener != null){
                        // Login errors become LOGIN_FAILED, carrying the SDK exception message.
                        mListener.onStateChange(new FacebookResultDto(FacebookResultDto.Result.LOGIN_FAILED,e.getMessage()));
                    }
                }
            });
        }
    }

    /** Activityの onActivityResult()で呼び出す為の実装 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult, or login results never reach
        // the callback registered in the constructor.
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 呼びだす事でFacebookへの投稿準備をします */
    public boolean preparePost() {
        LoginManager loginManager = LoginManager.getInstance();
        // Returns false and does nothing when the SDK login manager, the callback manager, the
        // activity or the listener is missing. True means either onWasReadyToPost has already been
        // called synchronously, or a publish-permission login has started and its result will come
        // back later through onActivityResult.
        if(loginManager != null && mCallbackManager != null && mActivity != null && mListener != null) {
            if (hasPublishPermission()) {
                // Access Token が存在しており publish_actions を対象のトークンが持っている時に呼び出し
                mListener.onWasReadyToPost();
            }else {
                loginManager.logInWithPublishPermissions(mActivity, PERMISSIONS);
            }
            return true;
        }else {
            return false;
        }
    }

    /** has publish_actions permissions */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean hasPermission = false;
        // Returns false when there is no current token or when its permission set is null or
        // empty.
        if (accessToken != null) {
            Set<String> permissions = accessToken.getPermissions();
            if (permissions != null && permissions.size() > 0) {
                hasPermission = permissions.contains(PERMISSIONS.get(0));
            }
        }
        return hasPermission;
    }

    /** ログアウトします。 */
    private void doLogout() {
        LoginManager loginManager = LoginManager.getInstance();
        if ( null != loginManager ) {
        	// Clears the SDK's current login.
        	loginManager.logOut();
        }
    }

    /** 画像付きで投稿します。 */
	public void doPostImageAndMessage(Context context, String message,String link,String weather,String weatherComment) throws FileNotFoundException{
		// Post results go to onCompleted, unlike login results, which go to onStateChange.
		shareLinkContent(context,message,link,weather,weatherComment,new FacebookCallback<Sharer.Result>(){
			
			@Override
			public void onSuccess(Sharer.Result result) {
				if(mListener != null){
					mListener.onCompleted(new FacebookResultDto(FacebookResultDto.Result.SUCCESS,null));
				}
			}

			@Override
			public void onCancel() {
				if(mListener != null){
					mListener.onCompleted(new FacebookResultDto(FacebookResultDto.Result.CANCELED,null));
				}
			}

			@Override
			public void onError(FacebookException e) {
				int errorCode;
				// Reads the Graph error code that shareLinkContent's request callback stored just
				// before handing the response on to this callback.
				switch (mResponseErrorCode) {
					case FacebookResultDto.SdkErrorCode.INVALID_TOKEN:
						errorCode = FacebookResultDto.Result.RETRY;
						break;
					default:
						// Example: code 250 lies in 200 to 299, so the result is RETRY and a token
						// refresh starts. Code 463, or -1 when no code was recorded, falls through
						// to POST.
						if(mResponseErrorCode >= FacebookResultDto.SdkErrorCode.RANGE_PERMISSION_START && 
						   mResponseErrorCode <= FacebookResultDto.SdkErrorCode.RANGE_PERMISSION_END){
							errorCode = FacebookResultDto.Result.RETRY;
							// The refresh runs asynchronously, and onCompleted is called without
							// waiting for it.
							AccessToken.refreshCurrentAccessTokenAsync();
						} else {
							errorCode = FacebookResultDto.Result.POST;
						}
						break;
				}
				if(mListener != null){
					mListener.onCompleted(new FacebookResultDto(errorCode,e.getMessage()));
				}
			}});
    }

	private void shareLinkContent(Context context,String message, String link, String weather, String weatherComment,
			final FacebookCallback<Sharer.Result> callback) {
		// Reset so that a code left over from an earlier request cannot steer this request's error
		// mapping.
		mResponseErrorCode = -1;
		final GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
	        @Override
	        public void onCompleted(GraphResponse response) {
	        	// The code is stored before the share callback is invoked, because that callback's
	        	// onError reads mResponseErrorCode to choose between RETRY and POST.
	        	if(response.getError() != null){
	        		// Facebook固有のエラーのハンドリングをするために保持
	        		mResponseErrorCode = response.getError().getErrorCode();
	        	}
	            JSONObject data = response.getJSONObject();
	            // postId stays null when the response has no JSON body.
	            String postId = null;
	            if (data != null) {
	                postId = data.optString("id");
	            }

	            // Hands the post id and the full response to the SDK helper, which notifies the
	            // callback passed in from doPostImageAndMessage.
	            ShareInternalUtility.invokeCallbackWithResults(
	                    callback,
	                    postId,
	                    response);
	        }
	    };

	    Bundle parameters = new Bundle();
	    parameters.putString("message", message);
	    parameters.putString("link", link);
	    // The same link is sent both as the shared link and as the picture URL.
	    parameters.putString("picture", link);
	    // The name is a localised label, a space, then the weather text. For example, label "L"
	    // and weather "Sunny" give "L Sunny".
	    parameters.putString("name", context.getString(R.string.label_share_send_facebook_param_name) + " "+weather);

	    parameters.putString("caption", weatherComment);
	    // Posts with the current access token to the me/feed path built by getGraphPath.
	    GraphRequest request = new GraphRequest(
	    		AccessToken.getCurrentAccessToken(),
	            getGraphPath("feed"),
	            parameters,
	            HttpMethod.POST,
	            requestCallback
	    );
	    // The request runs off the calling thread, and its results arrive only through
	    // requestCallback.
	    request.executeAsync();
	}

	private static final String DEFAULT_GRAPH_NODE = "me";
	private static final String GRAPH_PATH_FORMAT = "%s/%s"; // A simple node-connection GraphPath
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Example: "me" URL-encodes to itself, so getGraphPath("feed") returns "me/feed". Locale.ROOT
	 * keeps the formatting independent of the device locale.
	 */
	private String getGraphPath(String pathAfterGraphNode){
		String urlEncodedGraphNode = null;
		try {
			urlEncodedGraphNode = URLEncoder.encode(DEFAULT_GRAPH_NODE, DEFAULT_CHARSET);
			String graphPath = String.format(Locale.ROOT, GRAPH_PATH_FORMAT, urlEncodedGraphNode, pathAfterGraphNode);
			return graphPath;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this null return is not
			// expected in practice.
			return null;
		}
	}

	/**
	 * Maps a numeric SDK error code to its text name. The 14 entries are added in the initialiser
	 * of an anonymous subclass. get returns null for any code not listed, including 201 to 298,
	 * since only the two range ends are keys.
	 */
	public static final SparseArray<String> SDK_ERROR_CODE_STR  = new SparseArray<String>(){
        {
            put(FacebookResultDto.SdkErrorCode.UNKNOWN_ERROR,FacebookResultDto.SdkErrorStr.UNKNOWN_ERROR);
            put(FacebookResultDto.SdkErrorCode.SERVICE_UNAVAILABLE,FacebookResultDto.SdkErrorStr.SERVICE_UNAVAILABLE);
            put(FacebookResultDto.SdkErrorCode.APP_TOO_MANY_CALLS,FacebookResultDto.SdkErrorStr.APP_TOO_MANY_CALLS);
            put(FacebookResultDto.SdkErrorCode.USER_TOO_MANY_CALLS,FacebookResultDto.SdkErrorStr.USER_TOO_MANY_CALLS);
            put(FacebookResultDto.SdkErrorCode.PERMISSION_DENIED,FacebookResultDto.SdkErrorStr.PERMISSION_DENIED);
            put(FacebookResultDto.SdkErrorCode.INVALID_SESSION,FacebookResultDto.SdkErrorStr.INVALID_SESSION);
            put(FacebookResultDto.SdkErrorCode.INVALID_TOKEN ,FacebookResultDto.SdkErrorStr.INVALID_TOKEN);
            put(FacebookResultDto.SdkErrorCode.RANGE_PERMISSION_START,FacebookResultDto.SdkErrorStr.RANGE_PERMISSION_START);
            put(FacebookResultDto.SdkErrorCode.RANGE_PERMISSION_END,FacebookResultDto.SdkErrorStr.RANGE_PERMISSION_END);
            put(FacebookResultDto.SdkErrorCode.APP_NOT_INSTALLED,FacebookResultDto.SdkErrorStr.APP_NOT_INSTALLED);
            put(FacebookResultDto.SdkErrorCode.USER_CHECKPOINTED,FacebookResultDto.SdkErrorStr.USER_CHECKPOINTED);
            put(FacebookResultDto.SdkErrorCode.PASSWORD_CHANGED,FacebookResultDto.SdkErrorStr.PASSWORD_CHANGED);
            put(FacebookResultDto.SdkErrorCode.EXPIRED,FacebookResultDto.SdkErrorStr.EXPIRED);
            put(FacebookResultDto.SdkErrorCode.UNCONFIRMED_USER ,FacebookResultDto.SdkErrorStr.UNCONFIRMED_USER);
        	};
		};
}
