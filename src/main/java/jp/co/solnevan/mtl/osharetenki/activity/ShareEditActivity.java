/*
 * Lets the user edit a share message and post it with an image to Twitter (app number 1) or
 * Facebook (app number 2). onCreate reads the message, app number and image URI from the intent,
 * onResume builds the editing view once through setupViews, and the menu's share item starts
 * onPostButtonPressed. On Twitter the post is sent with a stored token, or after a login round
 * trip through TwitterLoginActivity and onActivityResult. On Facebook the image is first uploaded
 * through an API-supplied URL and S3, and then FacebookUtils posts it through mListener. A
 * successful post ends in showTwitterFacebookToast, which can unlock a recommended coordinate on
 * the first share before finishShare; a failure goes to a share error dialog whose buttons are
 * routed by dialog id.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.api.S3Constants;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TwitterTokenData;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePutImageUrlDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.facebook.FacebookResultDto;
import jp.co.solnevan.mtl.osharetenki.facebook.FacebookUtils;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.twitter.TwitterLoginActivity;
import jp.co.solnevan.mtl.osharetenki.twitter.TwitterUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter / Facebook へのシェア内容の編集・投稿画面
 *
 */
public class ShareEditActivity extends RecruitWeatherBaseActivity implements
        CustomDialogFragment.CustomDialogListener {
    /**
     * Also used as the tag for every dialog this screen shows and as the simple name given to the
     * base activity.
     */
    private static final String TAG = ShareEditActivity.class.getSimpleName();
    private static final int TWITTER_MAX_LENGTH = 140;//Twitterの最大文字数
    private static final int MEDIA_URL_LENGTH = 23;//メディア付きツイートのURL長さ
    /**
     * cutUrl removes this, together with the localized download label, from messages that are too
     * long for Twitter.
     */
    private static final String URL_OSHARETENKI = "http://r.weather-share.example/r?referrer=ss";
    /**
     * Caps how many times onCompleted re-runs preparePost after result 401; mRetryCount is
     * compared against it.
     */
    private static final int MAX_RETRY_POST_FACEBOOCK = 3;
    private TextView mCountView;
    private EditText mMessageView;
    /**
     * Stays null until createShortUrl runs after a successful S3 upload; doPostImageAndMesseage
     * passes it to the Facebook post, so that post depends on the upload having finished first.
     */
    private StringBuilder mShortUrl = null;
    private String mShareMessage;
    /**
     * Parsed response of the image URL API: url is the PUT target for the image, and filename
     * becomes part of mShortUrl.
     */
    private ApiResponsePutImageUrlDto mPutImageUrlDto;
    /**
     * Set only on the Twitter path in initializeByAppNo; the TextWatcher subtracts the current
     * text length from it.
     */
    private int mInputMaxLength;
    /**
     * Read from the intent with a default of 1; the code compares it with 2 to set up Facebook and
     * with 1 to tweet.
     */
    private int mAppNo;
    /**
     * Reset to 0 each time a Facebook post starts, and raised once per 401 retry in onCompleted.
     */
    private int mRetryCount = 0;
    /**
     * Set during setup and again on each post press; onActivityResult uses it to choose between
     * the Twitter login handler and FacebookUtils.
     */
    private int mExecAppNo;
    /**
     * Resolved again from mShareImageUri on every post press; when it is null, no post is
     * attempted.
     */
    private File mShareImageFile;
    private FacebookUtils mFacebookUtils;
    /**
     * Filled from lines of the share message in setupViews only when the message has at least four
     * lines; otherwise it stays null and is passed to the Facebook post as null.
     */
    private String mWeatherForFacebook;
    private String mWeatherCommentForFacebook;
    private Uri mShareImageUri;
    /**
     * Held from onCreateOptionsMenu; until then enableShareAction has nothing to change and does
     * nothing.
     */
    private Menu menu;
    /**
     * Null on Facebook, where no character count is kept.
     */
    private TextWatcher messageTextWatcher;
    /**
     * Created while the activity is being built, so it runs its messages on the main thread; used
     * only to show the keyboard.
     */
    private Handler mHandlerShowSoftInput = new Handler();
    /**
     * Created by the request-token task; onActivityResultTwitter later calls getAccessToken on
     * this same instance.
     */
    private TwitterUtils twitter;
    /**
     * Last state applied to the share item. enableShareAction touches the menu only when the
     * requested state differs, so starting at true makes a first request for true a no-op.
     */
    private boolean shareIconEnabled = true;
    /**
     * Returning true for IME_ACTION_SEND consumes the keyboard's send key, so it neither posts nor
     * falls through to default handling; posting happens only from the menu.
     */
    private TextView.OnEditorActionListener mEditorLisner = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
            //送信アクションはここで消費する
            return actionId == EditorInfo.IME_ACTION_SEND;
        }
    };
    /**
     * Used for the coordinate-unlock dialog (180): that dialog is shown only after a successful
     * share, so closing it also finishes with RESULT_OK.
     */
    private CustomDialogFragment.CustomListener mCloseUnlockedDialogListener = new CustomDialogFragment.CustomListener() {
        @Override
        public void onClick() {
            closeCustomDialogFragment();
            finishShare();
        }
    };

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //レイアウトのセットアップ
        setContentView(R.layout.activity_main);
        // mBaseActivity is the reference the density and drawer helpers receive here and in
        // onResume and onCreateOptionsMenu.
        mBaseActivity = this;
        //メインコンテンツの幅を定義して適用
        setDrawerWidth(mBaseActivity, (ViewGroup)findViewById(R.id.left_drawer));

        ViewGroup mainVew = (ViewGroup)findViewById(R.id.main);
        // The main container is emptied so that only the inflated content parent shows; without
        // it, the rest of onCreate is skipped.
        if (null != mainVew) {
            mainVew.removeAllViews();
        } else {
            return;
        }

        Intent intent = getIntent();

        if (null != intent) {
            mShareMessage = intent.getStringExtra("share_message");
            // Any value other than 2 gets the Twitter layout in setupViews.
            mAppNo = intent.getIntExtra("share_app", 1);
            // This image URI is shown as the preview and later resolved to a file path for
            // uploading.
            mShareImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        //ここでレイアウトリソースからロード
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching to the root and then added explicitly with MATCH_PARENT
        // layout params.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.common_contents_parent, mainVew, false);
        mainVew.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //ActionBarのセットアップ（2:Facebook）
        setupActionBar(mAppNo == 2 ? getString(R.string.label_share_send_facebook) : getString(R.string.label_share_send_twitter));
        setupNavigationDrawer();
        //NavigationDrawerのセットアップ
        enableNavigationDrawer(true, false);
        setSimpleName(TAG);
        //ドローワーのViewを一旦クリア（newで生成させるようにする）
        mParent = null;
    }

    @Override
    public void onResume () {
        super.onResume();
        // 	用途：端末の解像度を取得する
        // 画面のPause→再表示時を想定
        RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",onResume()");
        //画面構築
        setupViews();
        //ローディング中でなければキーボードを表示
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked 100 ms after onResume, so the keyboard is not raised over a loading
                // screen that is already showing.
                if (!isShowLoading()) {
                    // Message.obtain with a Runnable sets it as the message callback, so
                    // mHandlerShowSoftInput runs it directly.
                    Message m = Message.obtain(mHandlerShowSoftInput, new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput(mMessageView);
                        }
                    });
                    mHandlerShowSoftInput.sendMessage(m);
                }
            }
        }, 100);
    }

    /**
     * 共通UIパーツのセットアップ
     */
    private void setupViews () {
        // setupViews runs on every onResume; the mParent check below makes the content build only
        // once, because onCreate resets mParent to null.
        if (isFinishing()) {
            return;
        }
        //mParentを既にnewしている場合は処理しない
        if (null != mParent) {
            return;
        }
        // contents_parent comes from the common_contents_parent layout added to the main container
        // in onCreate.
        mParent = (ViewGroup) findViewById(R.id.contents_parent);

        //コンテンツパートのセットアップ
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup layout = null;

        layout = (ViewGroup) inflater.inflate(R.layout.activity_contents_share_edit, mParent,
                false);

        mParent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // FacebookUtils exists only on the Facebook path; the null checks in onPostButtonPressed
        // and onActivityResult rely on that.
        if (mAppNo == 2) {
            //Facebook連携の初期化
            mFacebookUtils = new FacebookUtils(this, mListener);
        }

        mCountView = (TextView) findViewById(R.id.sns_twitter_tweet_activity_layout_count_textview);
        mMessageView = (EditText) findViewById(R.id.sns_twitter_tweet_activity_layout_edittext);
        // Paired with mEditorLisner, which swallows the send action this option puts on the
        // keyboard.
        mMessageView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mMessageView.setOnEditorActionListener(mEditorLisner);
        ImageView mImageView = (ImageView) findViewById(R.id.sns_edit_activity_image_view);
        // Shows the image that will be shared.
        mImageView.setImageURI(mShareImageUri);
        //文字カウントの条件をセット
        messageTextWatcher = createTextWatcher(mAppNo);
        //アプリ別の初期化
        initializeByAppNo(mAppNo, messageTextWatcher);
        // On Facebook the caption box is always left empty, and the weather text is taken from the
        // message instead. Example for a non-Japanese language: first line "A B C", second "W",
        // third "X" gives mWeatherForFacebook "A B W" and mWeatherCommentForFacebook "X". In
        // Japanese only the first token is kept, giving "A W".
        if (mAppNo == 2) {
            String[] items = mShareMessage.split("\n");
            // シェアメッセージが4行以上ある場合のみ天気情報を取り出す
            if (null != items && 3 < items.length) {
                Context context = this.getApplicationContext();
                //1行目から日付部分を取得
                String day;
                String locale = context.getString(R.string.label_app_settings_locale_japanese);
                if (locale.equals(PreferenceUtils.getLanguageParameterValue(context))) {
                    //日本語の場合
                    day = items[0].split(" ")[0];
                } else {
                    //多言語の場合
                    day = items[0].split(" ")[0] + " " + items[0].split(" ")[1];
                }
                //日付と2行目を天気情報、3行目を天気コメントとして保持
                mWeatherForFacebook = day + " " + items[1];
                mWeatherCommentForFacebook = items[2];
            }
            //Facebookはキャプションを常に空欄にする
            mMessageView.setText("");
        } else {
            // mShareMessage may already have been shortened by cutUrl in initializeByAppNo, which
            // runs just before this.
            mMessageView.setText(mShareMessage);
        }
        //カーソルを末尾にセット
        mMessageView.setSelection(mMessageView.length());
    }

    /**
     * 文字数カウント用のTextWatcherのインスタンスを作成
     * @param app_no アプリ番号
     * @return TextWatcherのインスタンス（Facebookの場合はnull）
     */
    private TextWatcher createTextWatcher (int app_no) {
        // Callers check for null, so Facebook gets neither a listener nor a count update.
        if (app_no == 2) {//Facebookの場合は文字数カウントしない
            return null;
        }

        return new TextWatcher() {
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // リアルタイムに文字数カウントを実装
                int left_char_count = mInputMaxLength - s.length();
                // Example: with a limit of 117 and 120 characters, the counter shows -3 and the
                // share item is disabled; at 117 characters it shows 0 and stays enabled.
                mCountView.setText(String.valueOf(left_char_count));

                if (left_char_count < 0) {
                    //シェアアイコンを無効化
                    enableShareAction(false);
                } else {
                    //シェアアイコンを有効化
                    enableShareAction(true);
                }
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged (Editable s) {
            }
        };
    }

    /**
     * 共有を行うアプリケーションごとの初期化処理
     * @param app_no 起動しているアプリケーション
     * @param textWatcher TextWatcherのインスタンス（EditTextにセットする）
     */
    private void initializeByAppNo (int app_no, TextWatcher textWatcher) {
        //起動しているアプリケーションごとの初期化処理
        mExecAppNo = app_no;
        // For Twitter the limit is 117, the same value as TWITTER_MAX_LENGTH minus
        // MEDIA_URL_LENGTH (140 − 23). A longer message loses its download line; if it is still
        // too long, the counter goes negative.
        if (app_no == 2) {//Facebook
            //「次の文字を入力」を非表示
            mCountView.setVisibility(View.INVISIBLE);
        } else {//Twitter
            //文字数カウント
            mCountView.setVisibility(View.VISIBLE);
            //入力最大文字数をセット
            mInputMaxLength = 117;
            //最大文字数を越えている場合はダウンロードURLを省く
            mShareMessage = mShareMessage.length() > mInputMaxLength ? cutUrl(mShareMessage) : mShareMessage;
        }

        // The watcher is added before setupViews sets the text, so setText already updates the
        // counter. The menu may not exist yet, which is why onCreateOptionsMenu runs the watcher
        // again.
        if (null != textWatcher) {
            mMessageView.addTextChangedListener(textWatcher);
        }
    }

    /**
     * シェアアイコンの活性・非活性を制御する
     * @param enable true:エネーブル/false:ディスエネーブル
     */
    private void enableShareAction (boolean enable) {
        // Both checks are needed: the menu may not yet be created, and a repeated state would only
        // cause a redundant setEnabled.
        if (menu != null && shareIconEnabled != enable) {
            shareIconEnabled = enable;
            MenuItem item = menu.findItem(R.id.menu_share);
            item.setEnabled(enable);
        }
    }

    /**
     * Uri→ImageFile
     * @param uri 画像のUri
     * @return File 画像のFile
     */
    private File getFileByUri(Uri uri){
        // Looks up the file path in the MediaStore DATA column. Any exception is printed and
        // yields null, including a null cursor or an empty result (getString on an empty cursor
        // throws). The caller then treats null as "do nothing".
        File file = null;
        Cursor c = null;
        try {
            //ContentResolver
            ContentResolver cr = getContentResolver();

            //Cursor
            c = cr.query(uri,
                    new String[] { MediaStore.Images.Media.DATA },
                    null, null, null);
            c.moveToFirst();

            //ファイル取得
            file = new File(c.getString(0));
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when reading it failed.
            if (null != c) {
                c.close();
            }
        }

        return file;
    }

    /**
     * 画像とメッセージを投稿
     */
    private void doPostImageAndMesseage() {
        // Called from onWasReadyToPost after the upload flow. mShortUrl is expected to be built by
        // then, and any failure, including a missing image file, shows the share error dialog.
        if (null != mShareImageFile) {
            try {
                mFacebookUtils.doPostImageAndMessage(this.getApplicationContext(), mMessageView.getText().toString(),
                        mShortUrl.toString(), mWeatherForFacebook, mWeatherCommentForFacebook);
            } catch (FileNotFoundException e) {
                showErrorDialog();
            } catch (Exception e) {
                showErrorDialog();
            }
        }
    }

    /**
     * Facebookのバージョンが有効かチェック
     * @return true:有効 / false:アップグレード要求
     */
    private boolean isValidVersionCodeFacebook() {
        // Facebook not being installed counts as valid and lets the share go on. Only an installed
        // version code below FacebookUtils.VERSION_CODE brings up the upgrade dialog.
        try {
            Context context = this.getApplicationContext();
            //Facebookがインストールされているかどうか
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(FacebookUtils.PACKAGE_NAME, 0);
            // Only an installed package reaches this comparison; a missing one is handled by the
            // catch below.
            int version = pInfo.versionCode;

            //バージョンチェック
            if (version < FacebookUtils.VERSION_CODE) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Facebookのアップグレード起動
     */
    private void startVersionUpFacebook() {
        // Opens the Facebook app's store page; NEW_TASK starts it as a separate task from this
        // screen.
        Uri uri = Uri.parse("market://details?id=com.facebook.katana");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Facebookのアップグレードダイアログ表示
     */
    private void showVerdionUpFacebookDIalog() {
        // Dialog id 120: positive opens the store, while negative or cancel closes the dialog
        // through the base close listener.
        CustomDialogFragment fragment =
                DialogCollection.getVersionUpFacebookDialog(mContext, TAG,
                        true, 120);
        showCustomDialogFragment(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Density is reset before the menu is inflated, just as onResume re-initialises it.
        RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.share_edit_menu, menu);
        this.menu = menu;
        // Now that the menu exists, the watcher is run once with the current text so the share
        // item matches the initial length. Only the text argument is read by the watcher.
        if (null != messageTextWatcher) {
            messageTextWatcher.onTextChanged(mMessageView.getText(), 0, 0, mShareMessage.length());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean ret = false;
        //メニューが選択された時のイベント
        switch (item.getItemId()) {
        // The share item is the only menu action handled here; everything else goes to the base
        // activity.
        case R.id.menu_share:
            onPostButtonPressed();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * ツイートボタン or フェイスブックのシェアボタンが押された時の処理。
     */
    private void onPostButtonPressed () {
        // The path is resolved on each press; a null result leaves the button with no effect and
        // no dialog.
        mShareImageFile = getFileByUri(mShareImageUri);

        if (null != mShareImageFile) {
            // Only value 1 tweets; any other value takes the Facebook branch, which does nothing
            // without mFacebookUtils.
            if (mAppNo == 1) {// Twitter
                mExecAppNo = 1;

                // キーボードを非表示にする
                hideSoftKeyBoard();

                //=========================================================
                //Twitterでシェア
                //=========================================================
                shareTwitter();

            } else {// Facebook
                // Set so that onActivityResult sends results to FacebookUtils.
                mExecAppNo = 2;

                //Facebookのバージョンが古い場合はアップグレードダイアログを表示
                if (!isValidVersionCodeFacebook()) {
                    // キーボードを非表示にする
                    hideSoftKeyBoard();
                    showVerdionUpFacebookDIalog();
                } else {

                    // Each press starts with a fresh retry budget of MAX_RETRY_POST_FACEBOOCK.
                    mRetryCount = 0;
                    // Chain: the image URL API, then callbackGetImageUrl, the S3 PUT,
                    // callbackPutImage, preparePost, onWasReadyToPost and finally
                    // doPostImageAndMesseage.
                    if (null != mFacebookUtils) {
                        // キーボードを非表示にする
                        hideSoftKeyBoard();

                        //ローディング画面を表示
                        showLoading(50);
                        //画像アップロード先URLを取得
                        WeatherAPI.runGetImageUrl(this.getApplicationContext(), callbackGetImageUrl);
                    }
                }
            }
        }
    }

    /**
     * Twitterでシェア。ログインしている場合はそのままTweet。ログインしていない場合はログインしてからTweet。
     */
    private void shareTwitter () {
        // isEnable decides between tweeting right away and first going through the login flow.
        TwitterTokenData data = Store.loadTwitterToken(this.getBaseContext());
        // Loading is shown for both branches; each task closes it in onPostExecute.
        showLoading(50);

        if (data.isEnable()) {
            // tweet runs off the main thread; any exception is swallowed into a null Bundle, which
            // tweetCompleteDialog turns into error code -1 and the error dialog.
            AsyncTask<Void, Void, Bundle> task = new AsyncTask<Void, Void, Bundle>() {
                @Override
                protected Bundle doInBackground (Void... params) {
                    Bundle ret = null;
                    try {
                        ret = tweet();
                    } catch (Exception e) {
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute (Bundle bundle) {
                    // ローディング画面を閉じる
                    closeLoading();

                    tweetCompleteDialog(bundle);
                }
            };
            task.execute();
            // The area is taken from the parenthesised part of the original message, not from the
            // edited text.
            GoogleTrackerAccesser.trackSocial(getApplicationContext(), "Twitter", "Tweet", getAreaFromMessage(mShareMessage));
        } else {
            // Without a stored token, the authorization URL is fetched in the background before
            // the login screen can open.
            AsyncTask<Void, Void, String> requestURLTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground (Void... params) {
                    String ret = null;
                    try {
                        twitter = new TwitterUtils();
                        RequestToken requestToken = twitter.getRequestToken();
                        ret = requestToken.getAuthorizationURL();
                    } catch (Exception e) {
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute (String s) {
                    // ローディング画面を閉じる
                    closeLoading();
                    // A cancelled task leaves the screen as it is, with loading already closed.
                    if (isCancelled()) {// キャンセルされている場合
                        return;
                    }

                    // The login screen is opened with request code 1; its result comes back
                    // through onActivityResult to onActivityResultTwitter, since mExecAppNo is 1.
                    if (s != null) {
                        Intent intent = new Intent(ShareEditActivity.this, TwitterLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("auth_url", s);
                        startActivityForResult(intent, 1);
                    } else {
                        // A null URL, including one from a swallowed exception, shows the Twitter
                        // login error dialog (130).
                        CustomDialogFragment fragment = DialogCollection.getTwitterLoginDialog(
                                mContext, TAG, true, 130);
                        showCustomDialogFragment(fragment);
                    }
                }
            };

            addTask(requestURLTask);
            requestURLTask.execute();
            GoogleTrackerAccesser.trackSocial(getApplicationContext(), "Facebook", "Post", getAreaFromMessage(mShareMessage));
        }
    }

    /**
     * ツイートメッセージをつけて画像共有。
     * @return ツイートの結果
     */
    public Bundle tweet () {
        // Used both for an existing token and right after a new one is saved, so the token is read
        // again here. Returns null when no token data or image file is present.
        Bundle result = null;
        TwitterTokenData data = Store.loadTwitterToken(this);

        if (null != data && mShareImageFile != null) {
            result = TwitterUtils.upload(mShareImageFile, mMessageView.getText().toString(), data);
        }
        return result;
    }

    /**
     * A null bundle maps to -1 and the error dialog. A bundle without err_code reads as 0 through
     * Bundle.getInt's default, so it counts as success.
     */
    public void tweetCompleteDialog (Bundle bundle) {
        int errCode;
        if (bundle == null) {
            errCode = -1;
        } else {
            errCode = bundle.getInt("err_code");
        }
        switch (errCode) {
        case 0:
        case 187: //エラーコード187はステータス重複が原因なのでコンプリート扱い
            showTwitterFacebookToast();
            break;
        default:
            showErrorDialog();
            break;
        }
    }

    private void createShortUrl () {
        if (null != mPutImageUrlDto && mPutImageUrlDto.filename != null) {
            mShortUrl = new StringBuilder("\nhttp://");
            mShortUrl.append(S3Constants.getUploadBucketName(this)).append("/");
            mShortUrl.append(mPutImageUrlDto.filename);
        }
    }

    /**
     *  シェア完了のToastを表示。
     */
    private void showTwitterFacebookToast () {
        Context context = getApplicationContext();
        String message = context.getString(R.string.toast_share_send_text);
        boolean isDisplayed = false;

        // The first-share unlock applies only above FROYO with Japanese as the language; otherwise
        // the toast is shown and the screen closes at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO &&
                            CommonUtilities.isJapaneseLang(context)) {
            // The flag is set to 1 before any unlock work, so the unlock is tried only once, even
            // if a later step returns early.
            if (0 == PreferenceUtils.getInt(context, "share_first_twitter_facebook_", 0)) {
                //初回のシェアの場合
                PreferenceUtils.putInt(context, "share_first_twitter_facebook_", 1);
                //シェア時のおすすめコーデを解放
                List<ApiResponseRecommendationsDataRecommendationsDto> dtoList =
                        new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();

                // With no cached recommendation data, the share still completes with the toast,
                // but nothing is unlocked.
                ApiResponseRecommendationsDto recommendationsDto = DtoCache.getExtraRecommendDto(context);
                if (null == recommendationsDto || null == recommendationsDto.data || null == recommendationsDto.data.recommendations) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    //シェア画面を閉じる
                    finishShare();
                    return;
                }
                RecommendDao dao = new RecommendDao(context);
                // RecommendDao picks the share recommendation from the cached DTO; its isUnlocked
                // field decides whether a new unlock is recorded.
                ApiResponseRecommendationsDataRecommendationsDto recommendedDataDto = dao.getRecommendationShare(recommendationsDto);
                dtoList.add(recommendedDataDto);

                if (!recommendedDataDto.isUnlocked) {
                    //未解放の場合は解放を記録
                    UnlockDao categoryDao = new UnlockDao(context);
                    categoryDao.insert(recommendedDataDto.category_type, recommendedDataDto.wear_id);
                    // A second DAO instance handles the "dialog already shown" flag, keyed by
                    // category_type concatenated with wear_id.
                    UnlockDao unlockDao = new UnlockDao(context);

                    //ダイアログを表示していなければ表示
                    if (!unlockDao.isDisplayed(recommendedDataDto.category_type + recommendedDataDto.wear_id)) {
                        // The collection display name is used both for the analytics event and for
                        // the unlock dialog text.
                        String displayName = CoordinatesManager.getCollectionName(
                                context, recommendedDataDto.category_type, recommendedDataDto.wear_id);
                        //GAイベントトラッキング
                        GoogleTrackerAccesser.trackEventGA(context, "share", "unlock_share", displayName, null);

                        CustomDialogFragment uFragment = DialogCollection.getCoordUnlockedDialog(mContext, TAG,
                                true, displayName, null, 180);
                        showCustomDialogFragment(uFragment);
                        // When the unlock dialog is up, the activity stays open; closing dialog
                        // 180 calls finishShare instead.
                        isDisplayed = true;

                        //既に表示したことをDBにも記録しておく
                        unlockDao.updateDisplayed(
                                recommendedDataDto.category_type + recommendedDataDto.wear_id);
                    }
                }
            }

            // The completion toast is shown whether or not an unlock dialog appeared.
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            if (false) {
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                TextView contentTextView =  (TextView) linearLayout.getChildAt(0);
                //テキストを中寄せにする
                contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            toast.show();

            // Finish here only when no unlock dialog is waiting to be closed.
            if (!isDisplayed) {
                //シェア画面を閉じる
                finishShare();
            }
        } else {
            // Outside the unlock condition the share simply completes and closes.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            //シェア画面を閉じる
            finishShare();
        }

    }

    /**
     * シェア画面を閉じる
     */
    private void finishShare() {
        // The caller receives RESULT_OK with an empty intent whenever a share completes.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * エラーダイアログ表示 ネットワークに接続されていない場合にはネットワークに接続されていないエラーダイアログを表示させる
     */
    private void showErrorDialog () {
        // The connectivity check only chooses the message; a null message lets DialogCollection
        // use its default error text.
        if (!CommonUtilities.isConnected(this.getApplicationContext())) { //ネットワークに接続されていない場合
            String message = getResources().getString(R.string.popup_error_device_not_connected_network);
            showErrorMessageDialog(message);
        } else {
            showErrorMessageDialog(null);
        }
    }

    /**
     * Errors can arrive while loading is visible, so it is closed before the error dialog (id 70)
     * is shown.
     */
    private void showErrorMessageDialog (String message) {
        //ローディングダイアログが表示されている場合
        closeLoading();

        CustomDialogFragment fragment = DialogCollection.getShareSendErrorDialog(
                mContext, TAG, true, message, 70);
        showCustomDialogFragment(fragment);
    }

    /**
     * FacebookUtils reports progress here; results 101 and 201 get specific messages, and other
     * failures get the generic error dialog.
     */
    private FacebookUtils.FacebookUtilsListener mListener = new FacebookUtils.FacebookUtilsListener() {

        @Override
        public void onStateChange (FacebookResultDto dto) {
            // Results 0 and 2 are ignored on a state change; only the other codes produce a
            // dialog.
            if (dto.result == 0 || dto.result == 2) {
                return;
            }

            //エラーメッセージ用ダイアログを表示
            if (dto.result == 101) {
                // 101 shows the share-cancelled text, both here and in onCompleted.
                showErrorMessageDialog(getString(R.string.popup_error_share_canceled_text));
            } else if (dto.result == 201) {
                showErrorMessageDialog(getString(R.string.popup_error_share_not_login_facebook_text));
            } else {
                showErrorDialog();
            }
        }

        @Override
        public void onCompleted (FacebookResultDto dto) {
            // Only result 0 counts as success and leads to the toast and the unlock check.
            if (dto.result == 0) {
                //ローディングダイアログが表示されている場合
                closeLoading();
                //完了Toast表示
                showTwitterFacebookToast();
            } else if (dto.result == 401 &&
                    mRetryCount < MAX_RETRY_POST_FACEBOOCK) {
                // Example: if every attempt returns 401, retries run while the count is 0, 1 and
                // 2. The fourth 401 finds 3 < 3 false and shows the error dialog, giving four
                // preparePost calls in all.
                mRetryCount++;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFacebookUtils.preparePost();
                    }
                }, 500);
            } else if (dto.result == 101) {
                showErrorMessageDialog(getString(R.string.popup_error_share_canceled_text));
            } else {
                showErrorDialog();
            }
        }

        @Override
        public void onWasReadyToPost () {
            // The actual post is scheduled 10 ms later on the main looper rather than made inside
            // this callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPostImageAndMesseage();
                }
            }, 10);
        }

    };

    /*
     * 画像アップロード先URLを取得後におこなう処理
     */
    private Callback callbackGetImageUrl = new Callback() {
        @Override
        public void onFailure (Call call, IOException error) {
            // Analytics records the failure message joined with the API name for index 8; a null
            // error gives an empty message part.
            showErrorDialog();
            GoogleTrackerAccesser.trackCrash(getApplicationContext(),
                    (error != null ? error.getMessage() : "") + "_" + WeatherAPI.getApiName(8), false);
        }

        @Override
        public void onResponse (Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                // The body is read as a whole string and then parsed with Gson; a parse error is
                // treated like an empty result.
                String json = response.body().string();
                if (null != json) {
                    try {
                        mPutImageUrlDto = new Gson().fromJson(json, ApiResponsePutImageUrlDto.class);
                    } catch (JsonParseException e) {
                        mPutImageUrlDto = null;
                    }
                    // Both url and filename are needed: url for the PUT and filename for the short
                    // URL built after it.
                    if (null != mPutImageUrlDto && null != mPutImageUrlDto.url && null != mPutImageUrlDto.filename) {
                        S3Manager.runPutImageAPI(getApplicationContext(), callbackPutImage, mPutImageUrlDto.url, mShareImageFile);
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * On a successful PUT, the short URL is built before preparePost so it is ready when
     * doPostImageAndMesseage runs.
     */
    private Callback callbackPutImage = new Callback() {
        @Override
        public void onFailure (Call call, IOException error) {
            showErrorDialog();
        }

        @Override
        public void onResponse (Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                createShortUrl();
                mFacebookUtils.preparePost();
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * メッセージからアプリのダウンロードURLの行を取り除く。
     *
     * @param message シェアメッセージ
     * @return ダウンロードURLを除いたメッセージ
     */
    private String cutUrl (String message) {
        // Builds newline + download label + URL and removes every exact occurrence; if the label
        // text differs, the message is returned unchanged.
        StringBuilder sharetextUrl = new StringBuilder("");
        sharetextUrl.append("\n").append(getString(R.string.label_share_send_download_here));
        sharetextUrl.append(URL_OSHARETENKI);
        return message.replace(sharetextUrl.toString(), "");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // 各アプリの処理へ振り分け（1:Twitter / 2:Facebook）
        switch (mExecAppNo) {
        // The branch follows mExecAppNo rather than requestCode; a value other than 1 or 2 ignores
        // the result.
        case 1 :
            onActivityResultTwitter(data);
            break;
        case 2 :
            if (null != mFacebookUtils) {
                mFacebookUtils.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    /**
     * Activity結果を取得した後の処理。
     * @param intent
     */
    private void onActivityResultTwitter (final Intent intent) {
        // A missing result or a "cancel" response type ends the Twitter flow quietly; loading was
        // already closed by the request-token task.
        if (intent == null || intent.getExtras().getString("res_type").equals("cancel")) {
            return;
        }

        AsyncTask<Intent, Void, Bundle> task = new AsyncTask<Intent, Void, Bundle>() {
            @Override
            protected void onPreExecute () {
                // onPreExecute runs on the main thread, so loading is shown before the token
                // exchange starts.
                showLoading(50);
            }

            @Override
            protected Bundle doInBackground (Intent... params) {
                Bundle bundle = null;
                try {
                    // The oauth_verifier from the login screen is exchanged for an access token
                    // through the twitter instance that issued the request token.
                    AccessToken accessToken = twitter.getAccessToken(params[0].getExtras().getString("oauth_verifier"));

                    if (accessToken != null) {
                        // アクセストークン保存
                        if (!Store.saveTwitterToken(ShareEditActivity.this, accessToken.getToken(), accessToken.getTokenSecret())) {
                            // If the token cannot be saved, null is returned and the result
                            // becomes the error dialog.
                            return bundle;
                        }

                        // Tweets right away with the newly saved token, using the same tweet used
                        // for the stored-token path.
                        bundle = tweet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bundle;
            }

            @Override
            protected void onPostExecute (Bundle bundle) {
                // Loading is closed before the result dialog or toast is shown.
                closeLoading();
                tweetCompleteDialog(bundle);
            }

        };
        task.execute(intent);
    }

    /**
     * Takes the first text inside parentheses that follows whitespace. Example: "Sunny (Tokyo) 20"
     * gives "Tokyo". With no match, group throws and the empty string is returned; a null message
     * also gives "".
     */
    private String getAreaFromMessage(String message) {
        String area = "";
        try{
            String regex = "\\s\\((.+?)\\)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(message);
            m.find();
            area = m.group(1);
        }catch(Exception e) {
        }

        return area;
    }

    /**
     * The keyboard is hidden before pausing so it does not stay up over another screen.
     */
    @Override
    protected void onPause () {
        // キーボードを非表示にする
        hideSoftKeyBoard();
        super.onPause();
    }

    @Override
    public void onDestroy () {
        OkClient.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onCustomDialogPosiClick (CustomDialogDto dialogDto) {
        // Dialog ids: 70 is the share error, 130 the Twitter login error, 120 the Facebook upgrade
        // and 180 the coordinate unlock.
        switch (dialogDto.dialog_id) {
        case 70: // シェア送信エラー
            mCloseDialogListener.onClick();
            break;

        case 130: // Twitterログインエラー
            mCloseDialogListener.onClick();
            break;

        // Positive on the upgrade dialog opens the store but leaves this screen open.
        case 120:
            //Facebookのアップグレード画面へ
            startVersionUpFacebook();
            closeCustomDialogFragment();
            break;

        case 180: // コーデ解放
            mCloseUnlockedDialogListener.onClick();
            break;

        default:
            break;
        }
    }

    @Override
    public void onCustomDialogNegaClick (CustomDialogDto dialogDto) {
        // Declining the upgrade uses the same base close listener as the error dialogs.
        switch (dialogDto.dialog_id) {
        case 120: // Facebookアップグレード
            mCloseDialogListener.onClick();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCustomDialogCancel (CustomDialogDto dialogDto) {
        // Cancelling a dialog closes it the same way as its positive button, except 120, which
        // closes instead of opening the store.
        switch (dialogDto.dialog_id) {
        case 70: // シェア送信エラー
            mCloseDialogListener.onClick();
            break;
        case 120: // Facebookアップグレード
            mCloseDialogListener.onClick();
            break;
        case 130:
            // 閉じる
            mCloseDialogListener.onClick();
            break;
        case 180: // コーデ解放
            mCloseUnlockedDialogListener.onClick();
            break;
        default:
            break;
        }
    }
}
