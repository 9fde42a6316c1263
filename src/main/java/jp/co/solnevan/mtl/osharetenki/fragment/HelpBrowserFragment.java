/*
 * Shows the help and inquiry page in a WebView and sends some of its links elsewhere. onCreateView
 * builds the action bar and drawer shell and clears mParent; onResume then calls setupViews, which
 * inflates the WebView and loads the help URL plus the anchor argument on the first run, and
 * afterwards only resumes the WebView. Links that start with the survey domain open
 * SurveyBrowserFragment through the dialog listener's onPositive. The support mailto link goes
 * through onNegative, which builds a mail intent that carries app and device details, and any
 * other mailto link opens a mail app directly.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class HelpBrowserFragment extends BaseFragment implements CustomDialogFragment.CustomDialogListener  {
    public static final String TAG = "HelpBrowserFragment";
    /**
     * Prefix read from resources in setupViews; shouldOverrideUrlLoading compares tapped URLs
     * against it, so it stays null until the first setup.
     */
    private String surveyDomain;

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        // Map.of returns an immutable map, so its entries are copied into a new HashMap that
        // callers can change.
        return new HashMap<>(Map.of(
                "FA_SCREEN_NAME", "お問い合わせ",
                "FA_SCREEN_CLASS", "faq_inquiry"
        ));
    }

    /**
     * Set in setupViews and cleared in onDestroyView; the lifecycle methods check it for null
     * because of that.
     */
    private WebView webview;

    private static final String ARG_ANCHOR = "anchor";

    /**
     * shouldOverrideUrlLoading calls these methods directly with requestCode 0 and null data and
     * popup, so their bodies must not rely on those parameters.
     */
    private CustomLayoutDialogFragment.CustomLayoutDialogListener customLayoutDialogListener = new CustomLayoutDialogFragment.CustomLayoutDialogListener() {
        @Override
        public void onPositive(int requestCode, ApiResponsePopupsDataPopupsDto data, PopupDto popup) {
            // アンケートURLへジャンプ
            transitFragment(SurveyBrowserFragment.newInstance());
        }

        @Override
        public void onNegative(int requestCode, ApiResponsePopupsDataPopupsDto data, PopupDto popup) {
            // Only a positive user id is added. For example, id 42 gives ", 42", while 0 or a
            // negative id leaves the string empty.
            int userId = PreferenceUtils.getUserId(getWeatherActivity());
            String invalidStr = "";
            if (userId > 0) { // 有効値
                invalidStr =", " + Integer.toString(userId);
            }
            // With version "1.2.3", model "ABC", release "13" and user 42, this gives "(1.2.3,
            // ABC, 13, 42)", which is appended to the subject label.
            String append = "(" + CommonUtilities.getVersionName(getWeatherActivity()) + ", " + android.os.Build.MODEL + ", " + Build.VERSION.RELEASE + invalidStr + ")";
            String urlStr =  "mailto:support@app.example?subject=" +getString(R.string.label_app_settings_contact_subject) + " " + append;
            Uri receipant = Uri.parse(urlStr);

            // ドロワーを閉じる
            openNavigationDrawer(false);

            // インテント
            Intent intent = new Intent(Intent.ACTION_SENDTO, receipant);
            // NEW_TASK starts the mail app in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.template_inquiry) );
            // If no app handles SENDTO, the exception is caught and an error dialog is shown, so
            // the fragment does not crash.
            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                CustomDialogFragment cdf = DialogCollection.getNotFoundAppErrorDialog(
                        mContext, TAG,
                        mContext.getResources().getString(R.string.popup_error_not_found_app_text),
                        160
                );
                showCustomDialogFragment(cdf);
            }
        }

        @Override
        public void onCreateViews(Dialog dialog) {
        }

        @Override
        public void onCancel(int requestCode) {
        }
    };


    /**
     * create new instance.
     */
    public static HelpBrowserFragment newInstance() {
        // An empty anchor leaves the help URL unchanged when setupViews appends it.
        return newInstance("");
    }
    /**
     * The anchor is stored in the arguments Bundle, and setupViews appends it verbatim to
     * app_help_url.
     */
    public static HelpBrowserFragment newInstance(String anchor) {
        HelpBrowserFragment fragment = new HelpBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ANCHOR, anchor);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getGaCategoryName() {
        return "faq_inquiry";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //--------------------------------------------------
        // initialize
        //--------------------------------------------------
        container.removeAllViews();

        // super
        super.onCreateView(inflater, container, savedInstanceState);

        //--------------------------------------------------
        // set drawer width
        //--------------------------------------------------
        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup)getActivity().findViewById(R.id.left_drawer));

        //--------------------------------------------------
        // inflate layouts
        //--------------------------------------------------
        // parent
        View root = inflater.inflate(R.layout.common_contents_parent, container, false);

        //--------------------------------------------------
        // setup actionbar
        //--------------------------------------------------
        setupActionBar(root, getString(R.string.header_title_faq_inquiry));
        // Sets up the navigation drawer, turns it on and syncs its toggle for this screen.
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true);
        mBaseActivity.syncDrawerToggle();

        mBaseActivity.setSimpleName(TAG);

        // Clearing mParent makes the next setupViews inflate the WebView into this new root. A
        // parent left over from an earlier view would make setupViews only resume.
        mParent = null;
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    private void setupViews() {
        // Returns early when the activity is gone or finishing, or when no view exists yet.
        if(mBaseActivity == null || mBaseActivity.isFinishing()) return;

        View rootView = getView();
        if (rootView == null) return;

        // After the first setup, onResume only resumes the WebView that onPause paused, so the
        // page is not inflated or loaded again.
        if(mParent != null) {
            if(webview != null) webview.onResume();
            return;
        }

        // parent
        mParent = (ViewGroup)rootView.findViewById(R.id.contents_parent);

        // inflate layouts
        mInflater.inflate(R.layout.fragment_contents_help_web_view, mParent);

        // Read before the client is attached, because shouldOverrideUrlLoading needs it as soon as
        // links can be tapped.
        surveyDomain = getString(R.string.app_survey_domain);

        // webview.
        webview = (WebView)rootView.findViewById(R.id.webview);

        if( webview != null) {
            // webviewの関連設定.
            webview.requestFocus(View.FOCUS_DOWN);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The loading indicator is shown when a page starts and closed when it finishes.
            webview.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoading();
                }
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error hides the WebView and shows an error dialog that ends the
                    // screen.
                    webview.setVisibility(View.INVISIBLE);
                    showFailedReceiveDataErrorFinishDialog(TAG);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                public void onPageFinished(final WebView view, String url) {
                    super.onPageFinished(view, url);
                    closeLoading();

                    // 表示完了後にresumeを呼んでおく
                    if (webview != null) {
                        webview.onResume();
                    }

                }

                // The checks run in this order because the support address also starts with
                // "mailto:", so it must be matched before the generic mailto case. Returning true
                // stops the WebView from loading the URL, and anything else gets the default
                // handling.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //タップされたリンクがアンケートやmailtoのとき独自の判定
                    if (url != null){
                        if(url.startsWith(surveyDomain)) {
                            customLayoutDialogListener.onPositive(0,null,null);
                            return true;
                        }else if(url.startsWith("mailto:support@app.example")) {
                            customLayoutDialogListener.onNegative(0,null,null);
                            return true;
                        }else if(url.startsWith("mailto:")) {
                            Uri receipant = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, receipant);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Failure for a generic mailto link is shown with
                                // showFinishErrorMessage, not the dialog that onNegative uses.
                                showFinishErrorMessage(TAG, mContext.getResources().getString(R.string.popup_error_not_found_app_text));
                            }
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Returning true consumes long presses, so the WebView's default long-press handling
            // does not run.
            webview.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v){
                    return true;
                }
            });
            WebSettings settings = webview.getSettings();
            // JavaScript is on, wide viewport with overview mode fits the page to the screen
            // width, and zoom controls are off.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(false);

            webview.getLayoutParams();
            // Uses the arguments set by newInstance. For example, the anchor "#faq" loads
            // app_help_url followed by "#faq".
            webview.loadUrl(getString(R.string.app_help_url) + getArguments().getString(ARG_ANCHOR, ""));
        }

    }


    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause runs.
        if(webview != null) webview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if(webview != null) {
            // Destroys the WebView and drops the reference so the view can be freed. A new view
            // gets its WebView looked up again in setupViews.
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onCustomDialogPosiClick(CustomDialogDto dto) {
        // Dialog ids 100 and 270 both call mFinishListener, and other ids do nothing.
        switch (dto.dialog_id) {
            case 100:
                mFinishListener.onClick();
                break;
            case 270:
                mFinishListener.onClick();
                break;
        }
    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto dto) {
        switch (dto.dialog_id) {
        }
    }

    @Override
    public void onCustomDialogCancel(CustomDialogDto dto) {
        // Cancelling dialog 270 finishes the same way as its positive button does.
        switch(dto.dialog_id) {
            case 270:
                mFinishListener.onClick();
                break;
        }
    }

}
