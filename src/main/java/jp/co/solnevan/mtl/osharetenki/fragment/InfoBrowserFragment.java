/*
 * Shows a page in a WebView, either as an HTML string or as a URL, with a title and source passed
 * in through arguments. onCreateView copies the arguments into fields and sets the action bar
 * title. setupViews, which onResume calls, inflates the WebView once per view and picks the load
 * method from the display type. getGaCategoryName maps the source to a category by comparing it
 * with the licenses, terms and privacy URL resources. Tapped mailto links are handed to a mail
 * app.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.content.ActivityNotFoundException;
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
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.dm.extension.utils.DeployUtils;

/**
 * WebView用フラグメント.
 *
 */
public class InfoBrowserFragment extends BaseFragment {

    /**
     * setupViews checks only for DISP_TYPE_TEXT, so the url and file types, and any other value,
     * all go to loadUrl.
     */
    public final static String DISP_TYPE_URL = "url";
    public final static String DISP_TYPE_TEXT = "text";
    public final static String DISP_TYPE_FILE = "file";

    /**
     * The values are stored in the arguments Bundle and read back into fields in onCreateView.
     */
    public static InfoBrowserFragment newInstance(String title, String disp_type, String source, boolean hasFooter) {
        InfoBrowserFragment fragment = new InfoBrowserFragment();

        // パラメータ保持.
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE_KEY, title);     // タイトル.
        args.putString(PARAM_DISP_TYPE_KEY, disp_type);   // 表示タイプ.
        args.putString(PARAM_SOURCE_KEY, source);   // 表示するリソース.
        args.putBoolean(PARAM_FOOTER_KEY, hasFooter);   // フッター情報.
        fragment.setArguments(args);

        return fragment;
    }

    private String title = "title";
    String disp_type = "";
    private String source = "";

    private static final String PARAM_TITLE_KEY = "title";
    private static final String PARAM_DISP_TYPE_KEY = "disp_type";
    private static final String PARAM_SOURCE_KEY = "source";
    private static final String PARAM_FOOTER_KEY = "footer";
    private static final String TAG = "InfoBrowserFragment";

    private WebView webview;


    @Override
    public String getGaCategoryName() {
        // Uses exact string equality. A source equal to app_terms_url gives "terms", while any
        // other source, including HTML text, gives "".
        if (source.equals(getString(R.string.licenses_url))) {
            return "licenses";
        } else if (source.equals(getString(R.string.app_terms_url))) {
            return "terms";
        } else if (source.equals(getString(R.string.app_privacy_url))) {
            return "privacy";
        }
        return "";
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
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

        // bundle
        Bundle args = getArguments();
        // These fields are filled here, before setupActionBar uses the title and before setupViews
        // uses the type and source.
        disp_type = args.getString(PARAM_DISP_TYPE_KEY);
        title = args.getString(PARAM_TITLE_KEY);
        source = args.getString(PARAM_SOURCE_KEY);
        DeployUtils.d(TAG, "source = " + source);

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
        setupActionBar(root, title);
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true, false);

        // mBaseActivityに自分のクラス名をセット
        mBaseActivity.setSimpleName(TAG);

        // Clearing mParent makes the next setupViews inflate the WebView into this new root.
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

        // After the first setup, onResume only resumes the paused WebView, so the source is not
        // loaded again.
        if(mParent != null) {
            if(webview != null) webview.onResume();
            return;
        }

        // parent
        mParent = (ViewGroup)rootView.findViewById(R.id.contents_parent);

        // inflate layouts
        mInflater.inflate(R.layout.fragment_contents_web_view, mParent);

        // webview.
        webview = (WebView)rootView.findViewById(R.id.webview);

        if( webview != null) {
            // webviewの関連設定.
            webview.requestFocus(View.FOCUS_DOWN);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webview.setWebViewClient(new WebViewClient() {
                // The loading indicator is shown when a page starts and closed when it finishes.
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoading();
                }

                public void onPageFinished(final WebView view, String url) {
                    super.onPageFinished(view, url);
                    closeLoading();

                    // 表示完了後にresumeを呼んでおく
                    if (webview != null) {
                        webview.onResume();
                    }
                }

                // mailto links go to a mail app and return true, so the WebView never loads them.
                // Other URLs get the default handling.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //タップされたリンクがmailtoのとき独自の判定
                    if (url != null && url.startsWith("mailto:")) {

                        Uri receipant = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, receipant);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no mail app exists, the exception is only printed, and the user
                            // sees no message.
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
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
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Unlike the help screen, this screen turns zoom controls on.
            settings.setBuiltInZoomControls(true);

            webview.getLayoutParams();

            // タイプ別表示.
            if (disp_type.equals(DISP_TYPE_TEXT)) {
                // For the text type, source is rendered as UTF-8 HTML with no padding, at the
                // scale from getScale.
                webview.loadData(source, "text/html", "utf-8");
                webview.setPadding(0, 0, 0, 0);
                webview.setInitialScale(getScale());
            }
            else {
                // その他URL表示.
                webview.loadUrl(source);
            }
        }

    }
    /**
     * The scale percent is the display width divided by 550, times 100, truncated. For example,
     * 1080 gives about 1.96, so 196, and a width of 550 gives 100.
     */
    private int getScale(){
        Double val = Double.valueOf(CompatibleUtils.getDisplayWidth(getWeatherActivity()))/ 550;
        val = val * 100d;
        return val.intValue();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause runs.
        if(webview != null) webview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys the WebView and drops the reference so the view can be freed. setupViews looks
        // the WebView up again for a new view.
        if(webview != null) {
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }

}
