/*
 * Runs the browser half of Twitter sign-in: a WebView loads the authorization URL passed in the
 * starting intent under "auth_url". The WebViewClient checks every page start, and when the page
 * is the callback page it takes the token and verifier from the query. It puts them on the result
 * with res_type success and finishes. onCreate builds the layout, the first onResume creates and
 * loads the WebView, and onDestroy releases it.
 */
package jp.co.solnevan.mtl.osharetenki.twitter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.dm.extension.utils.DeployUtils;

/**
 * Twitter連携
 * WebViewでTwitter連携のログインURLにアクセスし
 * コールバックを受け取る
 * 
 */
public class TwitterLoginActivity extends RecruitWeatherBaseActivity {
	
	private final String className = "TwitterLoginActivity";
	
	private static final String TAG = TwitterLoginActivity.class.getSimpleName();
	
	/**
	 * 共通のkey
	 */
	public static final String INTENT_RES_TYPE_KEY = "res_type";
	
	/**
	 * 連携成功
	 */
	public static final String INTENT_RES_SUCCESS = "success";

	/**
	 * TWitter連携キャンセル
	 */
	public static final String INTENT_RES_CANCEL = "cancel";
	
	private RecruitWeatherBaseActivity mBaseActivity;
	
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBaseActivity = TwitterLoginActivity.this;

		setDrawerWidth(mBaseActivity, (ViewGroup) findViewById(R.id.left_drawer));
		
		setContentView(R.layout.activity_main);
		
		ViewGroup mainVew = (ViewGroup) findViewById(R.id.main);
		
		if(mainVew == null){
			return;
		}
		
		// Replaces whatever the main container held with the common contents parent, which
		// setupViews later fills with the WebView layout.
		mainVew.removeAllViews();
		ViewGroup contentsParent = (ViewGroup)getLayoutInflater().inflate(R.layout.common_contents_parent, mainVew, false);
		mainVew.addView(contentsParent,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setupActionBar(getString(R.string.header_title_twitter));
		
		//ナビゲーションドロワーセットアップ
		setupNavigationDrawer();
		
		//ナビゲーションドロワーの有効化
		enableNavigationDrawer(true ,false);
		
		setSimpleName(TAG);
		// Starting from null lets the first onResume build and load the WebView; later resumes
		// find it set and return early, so the page is not reloaded.
		webview = null;

    }

	@Override
	public void onResume(){
		super.onResume();

		//UI下地のセットアップ
		setupViews();
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {

		if(isFinishing()) return;
		if(webview!=null) return;

		ViewGroup contentsParent = (ViewGroup)findViewById(R.id.contents_parent);
				
		//中身を差し込み          
		ViewGroup viewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_contents_twitter_login, contentsParent, false);
		contentsParent.addView(viewGroup,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));       
		
		webview = (WebView) findViewById(R.id.webview);

		webview.setWebViewClient(new TwitterWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// The starting intent must carry extras with the URL under "auth_url".
		webview.loadUrl(getIntent().getExtras().getString("auth_url"));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(webview != null){
		    // Detaching the client first stops TwitterWebViewClient from getting more callbacks
		    // before the view is destroyed.
		    webview.setWebViewClient(null);
		    webview.destroy();
		}
	    webview = null;
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's page history and only closes the screen, with a
		// fade, when no page is left.
		if(webview != null && webview.canGoBack()){
			webview.goBack();
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
		}
	};
	
	/**
	 * コールバックURLへの遷移を検知し、URLからtokenとverifierを取り出して呼び出し元へ返す
	 */
	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DeployUtils.d(className, "url = " + url);
			super.onPageFinished(view, url);
			showLoading(50);
			// A URL counts as the callback only if it starts with CALLBACK_URL, contains "&" and
			// names both parameters. For example, CALLBACK_URL followed by
			// "?oauth_token=abc&oauth_verifier=xyz" splits into ["oauth_token=abc",
			// "oauth_verifier=xyz"], which gives token "abc" and verifier "xyz".
			if(url != null && url.startsWith(TwitterUtils.CALLBACK_URL) && url.contains("&") && url.contains(TwitterUtils.PARAM_OAUTH_TOKEN) && url.contains(TwitterUtils.PARAM_OAUTH_VERIFIER)){
				// Only the first two query pairs are read, but either may hold the token or the
				// verifier.
				String[] urls = url.split("\\?")[1].split("&");
				String token = "";
				String verifier = "";
				try{
					if(urls[0].startsWith(TwitterUtils.PARAM_OAUTH_TOKEN)){
						token = urls[0].split("=")[1];
					}else if(urls[1].startsWith(TwitterUtils.PARAM_OAUTH_TOKEN)){
						token = urls[1].split("=")[1];
					}

					if(urls[0].startsWith(TwitterUtils.PARAM_OAUTH_VERIFIER)){
						verifier = urls[0].split("=")[1];
					}else if(urls[1].startsWith(TwitterUtils.PARAM_OAUTH_VERIFIER)){
						verifier = urls[1].split("=")[1];
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				// OKの場合には呼び出し元にtokenとverifierを渡す。
				Intent resultIntent = getIntent();
				resultIntent.putExtra(TwitterUtils.PARAM_OAUTH_TOKEN, token);
				resultIntent.putExtra(TwitterUtils.PARAM_OAUTH_VERIFIER, verifier);
				resultIntent.putExtra(INTENT_RES_TYPE_KEY, INTENT_RES_SUCCESS);
				setResult(RESULT_OK, resultIntent);
				closeLoading();
				finish();
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Each page start shows the loading indicator, and each finished page closes it.
			closeLoading();
		}		
	}	
}
