/*
 * Shows a survey page in a WebView inside the shared content layout, with the navigation drawer
 * enabled. onCreateView only builds the header and sets mParent to null. The first setupViews call
 * in onResume sees that null, inflates the WebView, configures it and loads the survey URL; later
 * resumes only resume the existing WebView. Links under the survey domain stay in the WebView, the
 * finish URL closes the screen, and any other link opens in an external activity. The WebView is
 * paused in onPause and destroyed in onDestroyView.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;

public class SurveyBrowserFragment extends BaseFragment implements CustomDialogFragment.CustomDialogListener {

	public static final String TAG = "SurveyBrowserFragment";

	public static SurveyBrowserFragment newInstance() {
		SurveyBrowserFragment fragment = new SurveyBrowserFragment();
		return fragment;
	}

	private WebView webView;

	/**
	 * URL prefix that decides whether a link stays inside the WebView.
	 */
	private String surveyDomain;

	/**
	 * Matched both exactly and with one trailing slash.
	 */
	private String finishUrl;

	@Override
	public String getGaCategoryName() {
		return null;
	}

	@Override
	public HashMap<String, String> getFaScreenInfo() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes any views already in the container before this fragment's layout is inflated.
		container.removeAllViews();
		super.onCreateView(inflater, container, savedInstanceState);

		surveyDomain = getString(R.string.app_survey_domain);
		finishUrl = getString(R.string.app_survey_finish_url);

		// ドロワーの幅制限
		ViewGroup group = (ViewGroup)getActivity().findViewById(R.id.left_drawer);
		mBaseActivity.setDrawerWidth(mBaseActivity, group);

		// 子コンテンツ親レイアウト読み込み
		View v = inflater.inflate(R.layout.common_contents_parent, container, false);

		// ヘッダ設定
		setupActionBar(v, getString(R.string.label_app_settings_request));

		mBaseActivity.setupNavigationDrawer();
		mBaseActivity.enableNavigationDrawer(true, false);
		mBaseActivity.setSimpleName(TAG);

		// A null mParent tells setupViews that the WebView has not been built for this view yet.
		mParent = null;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		setupViews();
	}



	/**
	 * Viewを初期化します
	 */
	private void setupViews() {
		// Nothing is built while the activity is finishing or before the fragment has a view.
		if (mBaseActivity == null || mBaseActivity.isFinishing()) {
			return ;
		}
		View v = getView();
		if (v == null) {
			return;
		}

		// 親が生成済みの場合はWebViewを再開する
		if (mParent != null) {
			// WebViewのonResume
			if (webView != null) {
				// Later resumes only restart the existing WebView rather than inflating a second
				// copy into mParent.
				webView.onResume();
			}
			return;
		}

		mParent = (ViewGroup) v.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_web_view, mParent);

		// WebViewの設定
		webView = (WebView) v.findViewById(R.id.webview);
		if (webView != null) {
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// ドメイン外
					if (url != null && !url.startsWith(surveyDomain)) {
						// 閉じるリンク
						if (url.equals(finishUrl) || url.equals(finishUrl + "/")) {
							// A link equal to finishUrl, or to finishUrl plus "/", closes the
							// screen.
							finish();
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						}
						// Returning true stops the WebView from loading the off-domain URL itself.
						return true;
					}
					// Null URLs and URLs under the survey domain fall through to the default
					// handling, so the WebView loads them.
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					showLoading();
				}

				// On a load error the WebView is hidden and an error dialog shown, so the failed
				// page does not appear behind the dialog.
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// エラーの場合は、WebViewを隠す
					webView.setVisibility(View.INVISIBLE);

					// エラーモーダル表示
					showFailedReceiveDataErrorFinishDialog(TAG);

					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					closeLoading();

					// WebViewのonResume
					if (webView != null) {
						// Resumes the WebView after each page finishes loading.
						webView.onResume();
					}
				}
			});
			// Consuming the long click keeps the WebView from starting text selection, so page
			// text cannot be copied.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// コピー防止
					return true;
				}
			});
			WebSettings set = webView.getSettings();
			set.setJavaScriptEnabled(true);
			set.setUseWideViewPort(false);
			// Wide viewport off with overview mode on fits the page to the screen width.
			set.setLoadWithOverviewMode(true);
			set.setBuiltInZoomControls(false);

			webView.loadUrl(getString(R.string.app_survey_url));
		}
	}

	@Override
	public void onPause() {
		// WebViewのonPause
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Destroyed and nulled, so the null checks in setupViews and onPause skip the old
			// instance.
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		switch (dto.dialog_id) {
		case 100:
			// The positive button of dialog 100 runs the finish listener.
			mFinishListener.onClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		switch (dto.dialog_id) {
		default:
			break;
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		switch (dto.dialog_id) {
		default:
			break;
		}
	}
}
