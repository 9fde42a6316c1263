/*
 * Shows one recommended outfit collection and keeps it locked until the unlock condition for its
 * lockType is met: installing an app (3), opening a web page (5) or sharing to Twitter or Facebook
 * (2). onResume takes the recommendation from the activity and calls setupViews, which inflates
 * the content only once. checkAppAndLockCheck then recomputes the unlocked state and posts view
 * and action-button updates to the handler. In share mode a snapshot of a layout is saved as a
 * JPEG and exposed as a MediaStore Uri; in app mode a scroll-up button is faded in and out by a
 * set of flags and a Timer. Web unlocks go through startBrowser and bootBrowserApp, which records
 * the unlock in UnlockDao.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.ShareAppAdapter;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.data.InstallClickHistoryManager;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.db.dao.TwitterDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.InstallClickHistoryDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.share.ShareTarget;
import jp.co.solnevan.mtl.osharetenki.share.ShareToFacebook;
import jp.co.solnevan.mtl.osharetenki.share.ShareToTwitter;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GaPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SdFileUtils;
import jp.co.solnevan.mtl.osharetenki.util.ShareMessageCreator;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.widget.CustomImageBtnView;
import jp.co.solnevan.mtl.osharetenki.widget.CustomImageButtonView;
import jp.co.solnevan.mtl.osharetenki.widget.ScrollViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.ShareImageLinearLayout;

import calvizo.core.view.EllipsizingTextView;

/**
 * 服の追加フラグメント
 * 
 * 解放アプリのインストール、お天気予報の共有、Webチェックの解放方法に対応
 *
 */
public class AddCoordinateFragment extends BaseFragment
		implements View.OnClickListener, ScrollViewEx.ScrollViewListener, AdapterView.OnItemClickListener, SingleFragmentManager.FragmentResultListener,
							CustomDialogFragment.CustomDialogListener, AppChooseDialogFragment.AppChooseDialogListener {

    /**
     * Used as the tag for every dialog this fragment opens, as the screen name given to the
     * activity, and as the caller tag passed to the share targets.
     */
    public static final String TAG = AddCoordinateFragment.class.getSimpleName();

	/**
	 * JPEG quality handed to SdFileUtils.saveBitmapToSd when the share snapshot is written.
	 */
	private static final int COMPRESS_QUALITY = 95;
	// スクロールアップボタン非表示までの待ち時間(ミリ秒)
	private static final int AUTO_DISPOSE_TIMER_DELAY = 1000;
	/**
	 * Target size in pixels of the share snapshot. captureShareImage scales each axis by its own
	 * ratio, so a 1080x900 capture uses factors 600/1080 and 600/900 and always comes out 600x600.
	 */
	private static final int SHARE_IMAGE_WIDTH = 600;
	private static final int SHARE_IMAGE_HEIGHT = 600;
	
	/**
	 * Wrapper around the sponsor details; hidden in setupViews when the posting period is invalid
	 * or kind is missing.
	 */
	private LinearLayout mBackgroundInfoLayout;
	private TextView mMessageTextView;
	/**
	 * Written only by captureShareImage. A non-null mShareImageUri marks the snapshot as done, so
	 * later calls return early, and it is the image handed to the Twitter share.
	 */
	private File mShareImageFile;
	private Uri mShareImageUri;
	/**
	 * mShareMessage is built once in initShareInfoViews; when it is empty, setupViews shows dialog
	 * 70, which closes the screen.
	 */
	private String		mCollectionName,mShareMessage;
	private ImageButton mActionButton;
	private View mActionButtonOtherLayout;
	private TextView mActionButtonOtherLabel;
	private ImageView mActionButtonOtherKey;
	private CustomImageButtonView mTwitterImageBtnView,mFacebookImageBtnView;
	private CustomImageBtnView mInstallImageBtnView;
	/**
	 * Gate for onClick. App mode sets it at once; share mode sets it on the first global layout,
	 * which also triggers the delayed snapshot exactly once.
	 */
	private	boolean 	isWindowsAppeared = false;
	private ImageView mCollectionDetailImageView,mLaceTopImageview,mLaceBottomImageview,mLockImageView;
	private View mAppParentLayout,mShareParentLayout;
	private ImageButton mScrollUpButton;
	private	ScrollViewEx	mScroll;
	/**
	 * Both animations share animationListener, which compares the instance it receives against
	 * these two fields to decide what to do when one ends.
	 */
	private	Animation	disposeButtonAnimation,showButtonAnimation;
	/**
	 * Holds at most one pending auto-hide task. Each scheduler cancels the old Timer before
	 * creating a new one.
	 */
	private	Timer	disposeButtonTimer;
	private ApiResponseRecommendationsDataRecommendationsDto mRecommendedDataDto;
	/**
	 * Scroll offset in pixels from the margin_display_floating_button dimension. Above it the
	 * scroll-up button may appear; below it the button is hidden.
	 */
	private int marginDisplayFloatingButton;
	private EllipsizingTextView mUnlockGuidance;

	private AppChooseDialogFragment mDialogFragment;
	private List<ResolveInfo> mAppInfo;

	/**
	 * The first onResume skips checkAppAndLockCheck because setupViews already ran it. Later
	 * resumes, such as returning from the store or a browser, run it again.
	 */
	private boolean 	mIsFirstResume = true;
	/**
	 * achieved mirrors UnlockDao.isUnlocked for the current collection; uninstalled is true only
	 * for an install unlock whose app is no longer installed.
	 */
	private boolean achieved = false;
	private boolean uninstalled = false;
	
	private TwitterDao twitterDao;
	private UnlockDao unlockDao;

	// UIアニメーションのスレッドセーフの事情を保持。今のところメインスレッドからしか触らないはずだが。
	private	boolean isAnimationRunning = false;
	// ボタンの表示状態を保持。visibilityを使わないのはanimation終了の初期化タイミングがわからないから。
	private boolean scrollUpButtonShown = false;
	
	/**
	 * Set when scrolling stops while an animation is running; onAnimationEnd for the show
	 * animation then starts the auto-hide timer.
	 */
	private boolean hasPendingDisposeAnimation = false;

	/**
	 * Registered lazily in checkAppAndLockCheck and unregistered in onDestroy.
	 */
	private InstallCheckReceiver mReceiver;
    /**
     * mNotInstall is the last result of checkApp. mWebIntent is the VIEW intent built by
     * startBrowser and later pointed at the chosen browser by bootBrowserApp.
     */
    private boolean mNotInstall = false;
    private Intent mWebIntent = null;
	/**
	 * Tracks whether an animation is running. After fade-in it runs any deferred auto-hide; after
	 * fade-out it hides the button, because an Animation alone does not change visibility.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			isAnimationRunning = false;
			if (animation.equals(showButtonAnimation)) {
				// Once the fade-in is finished the scroll view is told to start its state check,
				// which leads to onScrollStopped being used for the auto-hide.
				mScroll.startStateCheck();
				// 表示が終わったとき、非表示処理を要求中だったら非表示用のタイマーを起動
				if (hasPendingDisposeAnimation) {
					hasPendingDisposeAnimation = false;
					if(disposeButtonTimer!=null) disposeButtonTimer.cancel(); // 念のため。来ないはず
					// Same scheduling as onScrollStopped. After the button finishes appearing it
					// fades out AUTO_DISPOSE_TIMER_DELAY milliseconds (1000) later unless
					// scrolling cancels the timer.
					disposeButtonTimer = new Timer();
					disposeButtonTimer.schedule(new DisposeButtonTimerTask(),AUTO_DISPOSE_TIMER_DELAY);
				}
			}
			if (animation.equals(disposeButtonAnimation)) {
				mScrollUpButton.setVisibility(View.INVISIBLE);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			isAnimationRunning = true;
		}
	};

	public static AddCoordinateFragment newInstance() {
		AddCoordinateFragment fragment = new AddCoordinateFragment();
		return fragment;
	}

	/**
	 * Builds only the common shell (action bar, navigation drawer). The collection content is
	 * inflated later by setupViews during onResume, once the recommendation is known.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever the container already holds before this shell is inflated into it.
		container.removeAllViews();
		super.onCreateView(inflater, container, savedInstanceState);

		unlockDao = new UnlockDao(mContext);
		twitterDao = new TwitterDao(mContext);
		
		mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));

		View v = inflater.inflate(R.layout.common_contents_parent, container, false);
		setupActionBar(v, getString(R.string.header_title_app_coordinates));
		mBaseActivity.setupNavigationDrawer();
		mBaseActivity.enableNavigationDrawer(true, false);
		mBaseActivity.setSimpleName(TAG);
		// Resetting mParent lets setupViews, which returns early while mParent is set, inflate the
		// content again for this new view.
		mParent = null;

		return v;
	}

	private void trackGA() {
		if (mRecommendedDataDto == null) {
			return;
		}
		String label = null;
		if (mRecommendedDataDto.lockType!=3) {
			// インストール以外
			label = mRecommendedDataDto.app_name;
		} else {
			// インストール
            boolean firstTime = GaPreferenceUtils.isFirstTimeDisplay(mContext, mRecommendedDataDto.package_name);
			if (firstTime) {
				label = mRecommendedDataDto.package_name;
			} else {
				label = mRecommendedDataDto.package_name;
			}
		}

	}

    /**
     * Every resume reloads the recommendation from the activity. Without a lockType the screen
     * cannot choose between share and app mode, so it finishes instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is RecruitWeatherActivity; any other host throws ClassCastException
        // here.
        RecruitWeatherActivity activity = (RecruitWeatherActivity) mBaseActivity;
        mRecommendedDataDto = activity.getRecommendationDataDto();
        if (mRecommendedDataDto == null || mRecommendedDataDto.lockType == null) {
            finish();
            return;
        }

        setupViews();
        if (!mIsFirstResume) {
            checkAppAndLockCheck();
        }
        mIsFirstResume = false;
    }

	/**
	 * The listener is never removed, so it fires on every layout pass, but isWindowsAppeared lets
	 * only the first pass post updateShareImage. The 300 ms delay leaves time for the share layout
	 * to be drawn before it is captured.
	 */
	private void startUpdateShareImage(View v) {
		// レイアウト確定後、初回のみ少し待ってから共有画像を更新する
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!isWindowsAppeared) {
					handler.postDelayed(new Runnable() {
						public void run() {
							updateShareImage();
						}
					}, 300);
				}
				isWindowsAppeared = true;
			}
		});
	}

	/**
	 * Runs on every resume but does its work only once per view, because mParent is set to the
	 * inflated parent. Branches on lockType for share or app layouts and on kind for the sponsor
	 * block, then runs the first lock check.
	 */
	private void setupViews() {
		// Skips work while the activity is finishing or before the view exists; a later onResume
		// retries.
		if (mBaseActivity == null || mBaseActivity.isFinishing()) return;
		View v = getView();
		if (v == null) return;
		if (mParent != null) return;
		trackGA();
		mParent = (ViewGroup) v.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_add_coordinate, mParent);
		
		marginDisplayFloatingButton = getWeatherActivity().getResources()
				.getDimensionPixelSize(R.dimen.margin_display_floating_button);

		Resources r = getResources();
		
		// inScaled=false decodes the lock mask at its stored pixel size instead of scaling it for
		// screen density.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPurgeable = true;

		mCollectionName = CoordinatesManager.getCollectionName(mContext, mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);

		// 親ビューの写像
		mAppParentLayout = v.findViewById(R.id.outer_app_download_app_parent_layout);
		mShareParentLayout = v.findViewById(R.id.outer_app_download_share_parent_layout);

		mLaceTopImageview = (ImageView)v.findViewById(R.id.outer_app_download_lace_top_imageview);
		mLaceBottomImageview = (ImageView)v.findViewById(R.id.outer_app_download_lace_bottom_imageview);
		
		mBackgroundInfoLayout = (LinearLayout) v.findViewById(R.id.outer_app_download_background_info_layout);
		// 表示期間チェック
		if(mRecommendedDataDto.kind==null || !new PostPeriodControl(mRecommendedDataDto.start,mRecommendedDataDto.end,mRecommendedDataDto.deletedAt).isValid(mContext)) {
			// 範囲外なら、アプリの方の情報と詳細だけに戻す
			mRecommendedDataDto.kind = 0;
			// アプリの方の言及を非表示
			mBackgroundInfoLayout.setVisibility(View.GONE);
		}
		
		// 解放方法に合わせてシェアか解放アプリのレイアウトを表示
		// 起動時のみなので変数で100%表示非表示管理ではなくvisibilityいににじかに入れても良い
		if (mRecommendedDataDto.lockType.equals(2)) {
			// 共有のレイアウト
			mAppParentLayout.setVisibility(View.GONE);
			mShareParentLayout.setVisibility(View.VISIBLE);
		} else {
			// アプリとwebのレイアウト
			mAppParentLayout.setVisibility(View.VISIBLE);
			mShareParentLayout.setVisibility(View.GONE);
		}
		
		mLockImageView = (ImageView)v.findViewById(R.id.mask);
		mLockImageView.setImageDrawable(new BitmapDrawable(r, BitmapFactory
				.decodeResource(r, R.drawable.tsuika_install_lock, options)));

		mScroll = (ScrollViewEx)v.findViewById(R.id.scroll);
		mScroll.setOnScrollViewListener(this);

		if (mRecommendedDataDto.lockType.equals(2)) {
			// シェア
			initShareInfoViews(v);

			// Dialog id 70 is handled in onCustomDialogPosiClick and onCustomDialogCancel by
			// finishing, so a missing share message closes the screen.
			if (mShareMessage == null || mShareMessage.length() == 0) {
				String message = getString(R.string.popup_error_failed_receive_updates_weather_info_text);
				CustomDialogFragment osharetenkiOnly = DialogCollection.getShareSendErrorDialog(
						mContext, TAG, false, message, 70);
				mBaseActivity.showCustomDialogFragment(osharetenkiOnly);
			}
			// The snapshot is only started once storage is allowed. With permission it starts now;
			// if the user must go to settings, dialog 110 is shown; otherwise the system request
			// leads to onRequestPermissionsResult.
			if(CommonUtilities.hasStoragePermissions(mContext)){
				startUpdateShareImage(v);
			}else{
				if(CommonUtilities.needsSettingsStoragePermissions(getActivity())){
					showCustomDialogFragment(DialogCollection.getNeedsSettingsPermissionsDialog(mContext, TAG, getResources().getString(R.string.popup_share_needs_storage_message), getResources().getString(R.string.popup_share_needs_storage_button), 110));
				}else{
					CommonUtilities.requestStoragePermissions(this);
				}
			}
			
		} else {
			// アプリ解放
			isWindowsAppeared = true;
			initAppInfoViews(v);
		}		
		mCollectionDetailImageView = (ImageView)v.findViewById(R.id.collection_detail);

		String[] collectionNames=CoordinatesManager.getCollections(mContext, mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);

		// An empty or null detail message from the API is replaced by the collection's own message
		// from CoordinatesManager.
		if(mRecommendedDataDto.detail_message_android==null || mRecommendedDataDto.detail_message_android.length()<=0) {
			mRecommendedDataDto.detail_message_android = CoordinatesManager.getCollectionMessage(mContext, mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
		}
		mMessageTextView = (TextView) v.findViewById(R.id.outer_app_download_message_textview);
		
		// For Japanese the message view wraps its content instead of keeping the layout width.
		if(CommonUtilities.isJapaneseLang(mContext)) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mMessageTextView.getLayoutParams();
			params.width=FrameLayout.LayoutParams.WRAP_CONTENT;
			mMessageTextView.setLayoutParams(params);
		}

		mMessageTextView.setText(mRecommendedDataDto.detail_message_android);
		
		checkAppAndLockCheck();

		if(mLaceTopImageview.getVisibility()==View.VISIBLE) {
			v.findViewById(R.id.outer_app_download_detail_layout).setVisibility(View.INVISIBLE);
		}

		// Element 1 of the collection array names the detail image, so the loaded file is that
		// name plus ".png"; a null array leaves the image view unloaded.
		if(collectionNames!=null) {
			String file_name = collectionNames[1] + ".png";
			String url = CoordinatesManager.generateUrlCoordinateFolderImage(mContext, file_name);
			GlideWrapper.cancelAndLoad(mContext, url, file_name, mCollectionDetailImageView);
		}

		final ShareImageLinearLayout share_send_share_image_layout = (ShareImageLinearLayout) v.findViewById(R.id.share_send_share_image_layout);
		share_send_share_image_layout.createView(mBaseActivity, mInflater, null, null);
		
		/**
		 * raw html
		 */
		final TextView headline = (TextView)v.findViewById(R.id.headline);
		final View company_area = v.findViewById(R.id.company_area);
		final View description_divider = v.findViewById(R.id.description_divider);
		final TextView description = (TextView)v.findViewById(R.id.description);
		final ImageView description_image = (ImageView)v.findViewById(R.id.description_image);

		final ImageView company_logo = (ImageView)v.findViewById(R.id.company_logo);
		// kind 0 hides the whole sponsor block. kinds 1 and 2 show each part only when its data is
		// present. Any other value leaves the layout defaults.
		switch(mRecommendedDataDto.kind) {
		case 0:
			headline.setVisibility(View.GONE);
			company_area.setVisibility(View.GONE);
			description_divider.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			description_image.setVisibility(View.GONE);
			break;
		case 1:
		case 2:
			if(mRecommendedDataDto.headline==null || mRecommendedDataDto.headline.length()==0) {
				headline.setVisibility(View.GONE);
			} else {
				headline.setText(mRecommendedDataDto.headline);
			}
			// Without a company object both the company area and the divider above the description
			// are hidden; otherwise its name, description and logo are each hidden when empty.
			if(mRecommendedDataDto.company==null) {
				company_area.setVisibility(View.GONE);
				description_divider.setVisibility(View.GONE);
			} else {
				if(mRecommendedDataDto.company.name==null || mRecommendedDataDto.company.name.length()==0) {
					v.findViewById(R.id.company_name).setVisibility(View.GONE);
				} else {
					((TextView)v.findViewById(R.id.company_name)).setText(mRecommendedDataDto.company.name);
				}
				if(mRecommendedDataDto.company.description==null || mRecommendedDataDto.company.description.length()==0) {
					v.findViewById(R.id.company_description).setVisibility(View.GONE);
				} else {
					((TextView)v.findViewById(R.id.company_description)).setText(mRecommendedDataDto.company.description);
				}
				if(mRecommendedDataDto.company.image_url==null || mRecommendedDataDto.company.image_url.length()==0) {
					company_logo.setVisibility(View.GONE);
				} else {
					// The logo becomes visible only when Glide delivers it and is hidden on
					// failure. Returning false lets Glide still apply the result to the view.
					GlideWrapper.cancelAndLoad(mContext, mRecommendedDataDto.company.image_url, company_logo, new RequestListener<Bitmap>() {

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							company_logo.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							company_logo.setVisibility(View.VISIBLE);
							return false;
						}
					});

				}
			}
			if(mRecommendedDataDto.description==null || mRecommendedDataDto.description.length()==0) {
				description_divider.setVisibility(View.GONE);
				description.setVisibility(View.GONE);

			} else {
				// Newlines become <br> so Html.fromHtml keeps the line breaks, and
				// LinkMovementMethod makes links in the HTML clickable.
				description.setText(Html.fromHtml(mRecommendedDataDto.description.replaceAll("\n", "<br>")));
				description.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// A present image with a null url throws here; an empty url hides the image.
			if(mRecommendedDataDto.image==null || mRecommendedDataDto.image.url.length()==0) {
				description_image.setVisibility(View.GONE);
			} else {
				DisplayMetrics dispmetrics = getResources().getDisplayMetrics();
				// Scales the API image size by density/3. A 900x600 image shows as 900x600 px at
				// density 3.0 and as 600x400 px at density 2.0.
				int width = (int)(mRecommendedDataDto.image.width * dispmetrics.density / 3);
				int height = (int)(mRecommendedDataDto.image.height * dispmetrics.density / 3);
				ViewGroup.LayoutParams para = description_image.getLayoutParams();
				para.width=width;
				para.height=height;
				description_image.setLayoutParams(para);


				GlideWrapper.cancelAndLoad(mContext, mRecommendedDataDto.image.url, description_image, new RequestListener<Bitmap>() {

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						description_image.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						description_image.setVisibility(View.VISIBLE);
						return false;
					}
				});

			}
			break;
		}
	}

	/*
	 * 解放方法ごとに解放状態を確認し、表示を更新する
	 */
	private void checkAppAndLockCheck() {
		// Recomputes achieved for the unlock type, then refreshes views and button. lockType 3
		// checks installation, 5 only reads UnlockDao, and 2 first stores the unlock when the
		// share preference is 1. Other types leave achieved unchanged.
		switch (mRecommendedDataDto.lockType) {
		case 3:
			checkApp();
			break;
		case 5:
			achieved = unlockDao.isUnlocked(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
			break;
		case 2:
			// 共有済みなら解放する
			if (1 == PreferenceUtils.getInt(mContext, "share_first_twitter_facebook_", 0)) {
				unlockDao.insert(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);	
			}
			achieved = unlockDao.isUnlocked(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
		default:
			break;
		}
		// Both updates are posted to the handler, so they run after this method returns and read
		// achieved and uninstalled as set above.
		updateCoordinateViews();
		changeActionButtonResource();

		// アプリのインストール待機のbroadcastReceiver
		if (mLockImageView.getVisibility() == View.VISIBLE) {
			if (mReceiver == null) {
				mReceiver = new InstallCheckReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				getActivity().registerReceiver(mReceiver, filter);
			}
		}
	}

    /**
     * Share mode: guidance text naming the collection, click handling for both share buttons, and
     * the share message from ShareMessageCreator.
     */
    private void initShareInfoViews(View v) {
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		
		mUnlockGuidance = (EllipsizingTextView)v.findViewById(R.id.app_dl_str);
		String	unlockGuidance = getString(R.string.label_add_coordinate_share_unlock, mCollectionName);
		mUnlockGuidance.setText(unlockGuidance);

		mTwitterImageBtnView = (CustomImageButtonView)v.findViewById(R.id.outer_app_download_twitter_image_button_view);
        mTwitterImageBtnView.setOnClickListener(this);
		mFacebookImageBtnView = (CustomImageButtonView)v.findViewById(R.id.outer_app_download_facebook_image_button_view);
        mFacebookImageBtnView.setOnClickListener(this);

		ShareMessageCreator smc = new ShareMessageCreator(activity, activity.getResources());
		mShareMessage = smc.getMessage();
		
	}
   
	/**
	 * App/web mode: guidance and app name/description for lockType 3 or 5 (empty for any other),
	 * icon, action buttons and the scroll-up button. loadAnimations runs only here, so share mode
	 * has no scroll-up button.
	 */
	private void initAppInfoViews(View v) {
		
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		
		mUnlockGuidance = (EllipsizingTextView)v.findViewById(R.id.app_dl_str);
		
		// Passed as format arguments, so the guidance strings receive the app name first and the
		// collection name second.
		Object[] argsgString = {mRecommendedDataDto.app_name, mCollectionName};

		int lockType = mRecommendedDataDto.lockType;
		String	unlockGuidance = "";
		switch (lockType) {
			case 3:
				unlockGuidance = getString(R.string.label_add_coordinate_download_app_unlock, argsgString);
				break;
			case 5:
				unlockGuidance = getString(R.string.label_add_coordinate_web_check_unlock, argsgString);
				break;
			default:
				unlockGuidance = "";
				break;
		}

		mUnlockGuidance.setText(unlockGuidance);

		ImageView icon = (ImageView) v.findViewById(R.id.app_icon);
		String url = ApiResponseRecommendationsDataRecommendationsDto.getIconUrl(mRecommendedDataDto);
		if (url != null) {
			GlideWrapper.cancelAndLoad(mContext, url, icon);
		}

		TextView appName = (TextView) v.findViewById(R.id.app_name);
		EllipsizingTextView appDescription = (EllipsizingTextView) v
				.findViewById(R.id.app_description);

		switch (lockType) {
			case 3:
			case 5:
				appName.setText(mRecommendedDataDto.app_name);
				appDescription.setText(mRecommendedDataDto.app_description);
				break;
			default:
				break;
		}
		loadAnimations();

		mInstallImageBtnView = (CustomImageBtnView) v
				.findViewById(R.id.outer_app_download_install_imagebtnview);
		mInstallImageBtnView.setOnClickListener(this);

		mActionButton = (ImageButton)v.findViewById(R.id.add_coordinate_action_button);
		mActionButton.setOnClickListener(this);
		mActionButtonOtherLayout = v.findViewById(R.id.add_coordinate_action_other_button);
		mActionButtonOtherLayout.setOnClickListener(this);
		mActionButtonOtherLabel = (TextView)v.findViewById(R.id.add_coordinate_action_other_label);
		mActionButtonOtherKey = (ImageView)v.findViewById(R.id.add_coordinate_action_other_key);
		mScrollUpButton = (ImageButton) v.findViewById(R.id.scroll_up_button);
		mScrollUpButton.setOnClickListener(this);
		
	}
    
	/**
	 * アプリがインストールされているかチェックする
	 */
	public void checkApp() {
		// Without a recommendation or package name nothing changes. An installed package stores an
		// unlock, and achieved is then read back from UnlockDao. Because the stored unlock
		// outlives the app, unlocked plus not installed marks the uninstalled state.
		if (mRecommendedDataDto != null && mRecommendedDataDto.package_name != null) {

			mNotInstall = false;
			if (CommonUtilities.isAppInstalled(mContext, mRecommendedDataDto.package_name)) {
				unlockDao.insert(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
			} else {
				mNotInstall = true;
			}
			achieved = unlockDao.isUnlocked(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
			if ( achieved && mNotInstall ) {
				uninstalled = true;
			} else {
				uninstalled = false;
			}
		}
	}

	/**
	 * ロック解除状態に合わせて表示を切り替える
	 */
	private void updateCoordinateViews() {
		
		// Posted to the handler. Unlocked shows laces, hides the mask and guidance, and titles the
		// action bar with the collection name. Locked shows only the mask.
		handler.post(new Runnable() {

			public void run() {
				if (achieved) {
					// 解除
					mLockImageView.setVisibility(View.GONE);
					mUnlockGuidance.setVisibility(View.GONE);
					
					mLaceTopImageview.setVisibility(View.VISIBLE);
					mLaceBottomImageview.setVisibility(View.VISIBLE);
					setActionBarTitle(mCollectionName);
					
					List<ApiResponseRecommendationsDataRecommendationsDto> recommendationList = new ArrayList<>();
					recommendationList.add(mRecommendedDataDto);
					LockStateCoordeManager.getUnlockCollectionNameMap(mContext,recommendationList);

					// Key is the category and wear id joined as text, e.g. category 1 and wear 23
					// give "123". The unlock dialog (id 180) is shown once per key and only while
					// the fragment is resumed; updateDisplayed marks the key so it is not shown
					// again.
					String displayedKey = "" + mRecommendedDataDto.category_type + mRecommendedDataDto.wear_id;
					if (isResumed()
							&& unlockDao.isUnlocked(mRecommendedDataDto.category_type,mRecommendedDataDto.wear_id)
							&& !unlockDao.isDisplayed(displayedKey)) {
						CustomDialogFragment dialog = DialogCollection.getCoordUnlockedDialog (
									mContext, TAG, false, mCollectionName,
									null, 180);
						showCustomDialogFragment(dialog);
						unlockDao.updateDisplayed(displayedKey);
						ReproUtils.track("unlock_finish");
					}
				} else {
					// ロックされている
					mLockImageView.setVisibility(View.VISIBLE);
					mLaceTopImageview.setVisibility(View.GONE);
					mLaceBottomImageview.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Only in share mode: captures the snapshot if needed, then shows mShareImageUri in the
	 * thumbnail with a 150 ms fade-in. A null Uri leaves the thumbnail empty.
	 */
	private void updateShareImage() {
		// シェアのプレビュー
		if (mRecommendedDataDto.lockType.equals(2)) {
			// キャプチャ
			boolean success = captureShareImage();
			
			// プレビュー画像表示
			View parent = getView();
			if (parent != null) {
				ImageView imageView = (ImageView)parent.findViewById(R.id.outer_app_download_thumbnail_image_view);
				imageView.setImageURI(mShareImageUri);
				
				// ふわっと表示
				AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
				fadeInAnimation.setDuration(150);
				imageView.startAnimation(fadeInAnimation);
			}
		} 
	}

    /**
     * Clicks before isWindowsAppeared is set are dropped, so sharing cannot start before the
     * snapshot has been scheduled.
     */
    public void onClick(View v) {

    	if(!isWindowsAppeared) return;
    	
        switch (v.getId()) {
        case R.id.add_coordinate_action_button:
        case R.id.add_coordinate_action_other_button: 
        	// The posting period is checked again on each tap, so an expired recommendation shows
        	// the expiry popup instead of acting.
        	if(!(new PostPeriodControl(mRecommendedDataDto.start,mRecommendedDataDto.end,mRecommendedDataDto.deletedAt).isValid(mContext))) {
				// 掲載期間外
				CustomLayoutDialogFragment.newInstance(0, R.layout.popup_expired_post, 
					R.id.popup_title, 0, R.id.popup_close, 0,
					0, true, null).show(getWeatherActivity());

        		return;
        	}

        	switch (mRecommendedDataDto.lockType){
        	case 3:
        		// For an install unlock, a stored unlock with the app still present launches the
        		// app. Otherwise the API install URL is opened, or a store details page for the
        		// package when the URL is empty, and the click is recorded.
        		if(achieved && !uninstalled) {
        			// インストール済みならアプリを起動
        			Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mRecommendedDataDto.package_name);
        			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(launchIntent);
        		} else {
        			Uri uri = null;
        			if(mRecommendedDataDto.app_install_url!=null && mRecommendedDataDto.app_install_url.length()>0) {
        				uri = Uri.parse(mRecommendedDataDto.app_install_url);
        			} else {
        				uri = Uri.parse("market://details?id=" + mRecommendedDataDto.package_name + "&referrer=tenki_201303");
        			}
        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);

        			InstallClickHistoryManager.addInstallClickHistory(mContext, new InstallClickHistoryDataDto(mRecommendedDataDto));
        		}
        		
        		break;
        		
        	case 5:
        		// A web unlock without web data does nothing. Once unlocked, the page opens
        		// without a connectivity check; before that, no connection shows dialog 80. Only
        		// transition values 1 or 2 open a browser.
        		if (mRecommendedDataDto.web == null) break;
        		if(achieved) {
					if (1 == mRecommendedDataDto.web.transition || 2 == mRecommendedDataDto.web.transition) {
						startBrowser(Uri.parse(mRecommendedDataDto.web.url));
					}
        		} else {

					if (!CommonUtilities.isConnected(mContext)) {
						showCustomDialogFragment(
								DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80));
						return;
					}
					
					if (1 == mRecommendedDataDto.web.transition || 2 == mRecommendedDataDto.web.transition) {
						startBrowser(Uri.parse(mRecommendedDataDto.web.url));
					}
        		}
        		break;
        		
        	default:
        		break;
        	}
        	break;
        // Both share targets run with execution enabled. Twitter also gets the prepared message
        // and the snapshot Uri, which is still null if the capture has not run.
        case R.id.outer_app_download_facebook_image_button_view: {
			ShareTarget shareTarget = new ShareToFacebook(
					(RecruitWeatherBaseActivity) getActivity(), this,
					"https://share.example/r?referrer=ss");
			shareTarget.setExecution(true);
			shareTarget.share(TAG, false);
			break;
		}
        case R.id.outer_app_download_twitter_image_button_view: {
			ShareTarget shareTarget = new ShareToTwitter(
					(RecruitWeatherBaseActivity) getActivity(), this,
					mShareMessage, mShareImageUri);
			shareTarget.setExecution(true);
			shareTarget.share(TAG, false);
			break;
		}
        // Scrolls to the top and, if the button is shown and idle, cancels the auto-hide timer and
        // fades the button out at once.
        case R.id.scroll_up_button:
        	mScroll.smoothScrollTo(0, 0);
			// 表示状態とアニメーション処理中状態で処理が異なる。
			if(!isAnimationRunning && scrollUpButtonShown) { // 表示してるときだけ、逐次非表示にする
				if(disposeButtonTimer!=null) disposeButtonTimer.cancel(); // いらないかもだけどキャンセル
				mScrollUpButton.startAnimation(disposeButtonAnimation); // ここではisAnimationRunningのチェックが不要。
				scrollUpButtonShown = false;
			}
			break;
        }
    }

    /**
     * Drops the package receiver registered by checkAppAndLockCheck; nulling it allows a fresh
     * registration later.
     */
    @Override public void onDestroy() {
    	super.onDestroy();
    	if(mReceiver!=null) {
    		getActivity().unregisterReceiver(mReceiver);
    		mReceiver = null;
    	}
    }
    
	/**
	 * Renders share_send_share_image_layout through its drawing cache, scales it to 600x600, saves
	 * it as osharetenki_share.jpg and keeps the file and its MediaStore Uri. Returns false only
	 * when the view is gone or the retry runs out of memory, after showing the finishing error
	 * dialog.
	 */
	private boolean captureShareImage() {
		// 多重起動されたとき用のセーフティ
		if (mShareImageUri != null) {
			return true;
		}

		View parent = getView();
		if (parent == null) return false;
		View v = parent.findViewById(R.id.share_send_share_image_layout);

		// Turning the cache off then on discards any earlier cached bitmap, so getDrawingCache
		// draws the current layout.
		v.setDrawingCacheEnabled(false);
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = v.getDrawingCache(true);

		Bitmap shrinkBitmap = null;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale((float) SHARE_IMAGE_WIDTH / bitmap.getWidth(),
					(float) SHARE_IMAGE_HEIGHT / bitmap.getHeight());
			try {
				shrinkBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			// One retry after System.gc(); a second OutOfMemoryError ends the capture.
			if (shrinkBitmap == null) {
				try {
					shrinkBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} catch (OutOfMemoryError e) {
					System.gc();
					showOutOfMemoryErrorFinishDialog(TAG);
					return false;
				}
			}
			// The source bitmap is recycled once the scaled copy exists, and the scaled copy is
			// recycled after saving, since only the file and Uri are kept.
			final boolean bitmapRecycled = bitmap.isRecycled();
			if (!bitmapRecycled) {
				bitmap.recycle();
			}
		}

		if (shrinkBitmap != null) {
			RecruitWeatherBaseActivity activity = getWeatherActivity();
			String path = SdFileUtils.saveBitmapToSd(activity, shrinkBitmap, "osharetenki_share.jpg",
					COMPRESS_QUALITY);

			if (path != null) {

				mShareImageFile = new File(path);
				mShareImageUri = SdFileUtils.insertMediaStore(activity, mShareImageFile);
			}

			final boolean shrinkBitmapRecycled = shrinkBitmap.isRecycled();
			if (!shrinkBitmapRecycled) {
				shrinkBitmap.recycle();
			}
		}

		v.destroyDrawingCache();
		return true;
	}

    /**
     * Loaded with the application context, and both animations report to animationListener, whose
     * end handler tells them apart by identity.
     */
    private void loadAnimations(){
    	showButtonAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scrollup_button_fadein);
    	showButtonAnimation.setAnimationListener(animationListener);
    	disposeButtonAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scrollup_button_fadeout);
    	disposeButtonAnimation.setAnimationListener(animationListener);
    }
    
	/**
	 * Drives the scroll-up button for the scroll view only. Scrolling down hides it, scrolling up
	 * past marginDisplayFloatingButton shows it, and being above the threshold hides it or cancels
	 * the timer. Changes start only when no animation is running.
	 */
	public void onScrollChanged(View v, int x, int y, int oldx, int oldy) {
		// リソースIDチェック
		if (R.id.scroll == v.getId()) {
			if (mScrollUpButton == null) {
				// null時はスクロールアップボタンの表示／非表示処理はやらない
				return;
			}
			if(y>oldy) { // 下方向スクロール
	            // 表示状態でアニメーション処理中でないとき、即時ボタン消去（タイマー含め、全キャンセル）
	            // それ以外(インビジブルな状態など)ならなにもしない
				if(!isAnimationRunning && scrollUpButtonShown) {
					// 即時消去処理
					if(disposeButtonTimer!=null) disposeButtonTimer.cancel();
					mScrollUpButton.startAnimation(disposeButtonAnimation);
					scrollUpButtonShown = false;
				}
			} else if(y<oldy) { // 上方向スクロール
	            // 非表示状態で非アニメーション処理中で、スクロールアップ閾値を超えていたならば、フェイドイン表示
	            // そうでないならなにもしない(タイマーセットすら不要)
				if(!isAnimationRunning && !scrollUpButtonShown && marginDisplayFloatingButton<=y) {
					// Set before startAnimation so a second scroll event arriving before
					// onAnimationStart cannot start another fade-in.
					isAnimationRunning = true;
					mScrollUpButton.startAnimation(showButtonAnimation);
					mScrollUpButton.setVisibility(View.VISIBLE);
					scrollUpButtonShown = true;
				}
			} // それ以外なにもしない
			// Example with a 200 px threshold: scrolling up at y=500 shows the button, and
			// reaching y=150 hides it or, if already hidden, cancels the timer.
			if(!isAnimationRunning && marginDisplayFloatingButton>y) { // 上端までスクロールアップしたときは隠すだけ
				if(scrollUpButtonShown) {
					mScrollUpButton.startAnimation(disposeButtonAnimation); // 消滅リクエスト
					scrollUpButtonShown = false;
				} else { // 消滅状態だったらタイマーキャンセルするだけで良い
					if(disposeButtonTimer!=null) {
						disposeButtonTimer.cancel();
						disposeButtonTimer = null;
					}
				}
			}
		}
	}

    // 非表示タイマー タイムアウト時処理
    private class DisposeButtonTimerTask extends TimerTask {
    	/**
    	 * Timer callbacks run on the Timer's own thread, so the fade-out is posted to the handler;
    	 * it is skipped if the button was already hidden by then.
    	 */
    	@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					if(scrollUpButtonShown) {
						mScrollUpButton.startAnimation(disposeButtonAnimation);
						scrollUpButtonShown = false;
					}
				}
			});
		}
    }
    
	/**
	 * When scrolling stops with the button shown and idle, a single auto-hide timer is started.
	 * During an animation the request is deferred through hasPendingDisposeAnimation and run in
	 * onAnimationEnd.
	 */
	public void onScrollStopped(View v) {
		if (!isAnimationRunning) {
            // アニメーション中でないときだけ、表示中なら非表示用のタイマーを起動する
			if(scrollUpButtonShown) {
				if(disposeButtonTimer!=null) disposeButtonTimer.cancel(); // タイマーは2つ以上存在してはいけない
				disposeButtonTimer = new Timer();
				disposeButtonTimer.schedule(new DisposeButtonTimerTask(),AUTO_DISPOSE_TIMER_DELAY);
			}
		} else {
			// アニメーション中ならば、処理予約フラグを立てる
			hasPendingDisposeAnimation = true;
		}
	}

	/**
	 * Posted after checkAppAndLockCheck. Install unlock has three backgrounds: locked, unlocked,
	 * and unlocked but uninstalled. Web unlock uses the text button with API labels when both
	 * labels exist, hiding the key icon once unlocked, and otherwise switches the image button
	 * background.
	 */
	private void changeActionButtonResource(){
		handler.post(new Runnable() {

			public void run() {
				if(mActionButton==null || mRecommendedDataDto==null) return;
				switch(mRecommendedDataDto.lockType) {
				case 3:
					mActionButton.setBackgroundResource((achieved) ? 
							(uninstalled) ? R.drawable.btn_action_install_no_lock_selector : R.drawable.btn_action_install_achieved_selector 
							: R.drawable.btn_action_install_selector);
					break;
				case 5:
					if(mRecommendedDataDto.web != null) {
						if(mRecommendedDataDto.web.button_label!=null && mRecommendedDataDto.web.button_label_complete!=null) {
							mActionButton.setVisibility(View.GONE);
							mActionButtonOtherLayout.setVisibility(View.VISIBLE);
							mActionButtonOtherLayout.setBackgroundResource(achieved ? 
									R.drawable.btn_action_other_achieved_selector : R.drawable.btn_action_other_selector);
							mActionButtonOtherLabel.setText(achieved ? mRecommendedDataDto.web.button_label_complete : mRecommendedDataDto.web.button_label);					
							mActionButtonOtherLabel.setTextColor(getResources().getColorStateList(achieved ? 
									R.color.btn_action_other_text_color_achieved_selector : R.color.btn_action_other_text_color_selector));					
							mActionButtonOtherKey.setVisibility(achieved ? View.GONE : View.VISIBLE);					
						} else {
							mActionButton.setBackgroundResource(achieved ? 
									R.drawable.btn_action_web_check_achieved_selector : R.drawable.btn_action_web_check_selector);
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

    /**
     * Dismisses the browser chooser so it is not left pointing at a paused fragment.
     */
    @Override public void onPause() {
        super.onPause();
        cancelAppChoose();
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
    }

    /**
     * Fixed analytics category name for this screen.
     */
    @Override
    public String getGaCategoryName() {
        return "coordinate_add";
    }

    /**
     * Reacts only when the added package's data string contains the recommended package name. It
     * reruns checkApp, and refreshes the views only while this fragment is the activity's current
     * fragment.
     */
    private class InstallCheckReceiver extends BroadcastReceiver {
    	@Override public void onReceive(Context context, Intent intent) {
    		if (intent == null || mRecommendedDataDto == null) {
    			return;
    		}
    		String dataString = intent.getDataString();
    		if (dataString == null || mRecommendedDataDto.package_name == null) {
    			return;
    		}

    		if (dataString.indexOf(mRecommendedDataDto.package_name) == -1) {
    			return;
    		}

    		checkApp();

    		RecruitWeatherBaseActivity activity = getWeatherActivity();

            if (activity.getCurrentFragment().equals(AddCoordinateFragment.this)) {
            	updateCoordinateViews();
            	changeActionButtonResource();
            }
    	}
    }

    /**
     * Also used by onPause; nulling the field keeps a second dismiss from running.
     */
    public void cancelAppChoose() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }

    /**
     * ApiLevel23以上のパーミッションリクエストが可能な時だけ呼ばれるメソッド
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Storage permission granted starts the snapshot; denied or empty results close the screen
        // through mFinishListener. Either way a preference records that the request was made once.
        switch (requestCode) {
            case CommonUtilities.REQUEST_CODE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startUpdateShareImage(getView());
                } else {
                    mFinishListener.onClick();
                }
                //パーミッションの許可要求を1回したことがある記録をする
                PreferenceUtils.setRequestStoragePermissionsFirstTime(getActivity().getApplicationContext(),true);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 設定画面から戻った時に呼ばれるメソッド(singleFragmentManagerからの時のみ呼ばれる)
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // 10130 is the request code given to getGoToSettingsListener for dialog 110; on return the
        // permission is checked again, and without it the screen closes.
        if(requestCode == 10130) {
            if (CommonUtilities.hasStoragePermissions(mContext)) {
                startUpdateShareImage(getView());
            }else{
                mFinishListener.onClick();
            }
        }
    }

    /**
     * Lists the browsers found by startBrowser in mAppInfo with a 1 px grey divider; a tap is
     * handled by onItemClick with the same index.
     */
    public ListView createAppList() {
        ListView appList = new ListView(getWeatherActivity());
        appList.setAdapter(new ShareAppAdapter(
                getWeatherActivity(), mAppInfo, getWeatherActivity().getPackageManager()));
        appList.setDivider(new ColorDrawable(0xFF444444));
        appList.setDividerHeight(1);
        appList.setScrollingCacheEnabled(false);
        appList.setOnItemClickListener(this);
        return appList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the chosen browser, which also stores the unlock, then closes the chooser.
        bootBrowserApp(mAppInfo.get(position));
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }

	/**
	 * Positive buttons by dialog id: 70, 250 and 270 close the screen, 80, 160 and 180 only close
	 * the dialog, and 110 opens the settings with request code 10130.
	 */
	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		switch(dto.dialog_id) {
		case 70:
			mFinishListener.onClick();
			break;
		case 80:
			mCloseDialogListener.onClick();
			break;
		case 110:
			getGoToSettingsListener(10130).onClick();
			break;
		case 160:
            mCloseDialogListener.onClick();
            break;
		case 180:
			mCloseDialogListener.onClick();
			break;
		case 250:
			mFinishListener.onClick();
			break;
		case 270:
			mFinishListener.onClick();
			break;
		}
	}

	/**
	 * Only the storage-settings dialog (110) has a negative action; declining closes the screen
	 * since no snapshot can be made.
	 */
	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		switch(dto.dialog_id) {
		case 110:
			mFinishListener.onClick();
			break;
		}
	}

	/**
	 * Cancelling matches the positive action except for 110, where it closes the screen like the
	 * negative button.
	 */
	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		switch(dto.dialog_id) {
		case 70:
			mFinishListener.onClick();
			break;
		case 80:
			mCloseDialogListener.onClick();
			break;
		case 110:
            mFinishListener.onClick();
			break;
		case 160:
            mCloseDialogListener.onClick();
            break;
		case 180:
			mCloseDialogListener.onClick();
			break;
		case 250:
			mFinishListener.onClick();
			break;
		case 270:
			mFinishListener.onClick();
			break;
		}
	}

    /**
     * Finds the activities that can view the URI. None shows dialog 160; exactly one is opened
     * directly; otherwise a default browser is used if present, and the chooser dialog is shown
     * only when no default exists.
     */
    private void startBrowser(Uri uri) {
    	
    	mWebIntent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager manager = getWeatherActivity().getPackageManager();

        mAppInfo = manager.queryIntentActivities(mWebIntent, 0);
        if (mAppInfo.isEmpty()) {
            showNotFoundAppErrorDialog();
            return;
        }

        if (mAppInfo.size() <= 0) {
            showNotFoundAppErrorDialog();
            return;
        }

        if (!mAppInfo.isEmpty() && mAppInfo.size() == 1) {
            // mAppInfoの要素数が1のときはダイアログを出さず直に起動する
            bootBrowserApp(mAppInfo.get(0));
        } else {
            // デフォルトアプリがあればそれを使用する
            for(ResolveInfo info : mAppInfo) {
                if (CommonUtilities.isDefaultApp(getWeatherActivity(), info.activityInfo.packageName)) {
                    // このブラウザが常に選択されている
                    bootBrowserApp(info);
                    return;
                }
            }

            // ブラウザ選択ダイアログ
            mDialogFragment = new AppChooseDialogFragment();
            // The chooser's target is this fragment, which builds the list and handles cancel (a helper
            // fragment outside the FragmentManager makes show() throw on Android 8+).
            Bundle args = new Bundle();
            args.putBoolean("not_display_cancel", true);
            mDialogFragment.setArguments(args);

            mDialogFragment.setTargetFragment(this, 0);
            mDialogFragment.show(getFragmentManager(), AppChooseDialogFragment.TAG);
        }
    }

    private void showNotFoundAppErrorDialog() {
        showCustomDialogFragment(
                DialogCollection.getNotFoundAppErrorDialog(
                        mContext, TAG,
                        mContext.getResources().getString(R.string.popup_error_not_found_app_text),
                        160));
    }

    /**
     * Points mWebIntent at the chosen activity and starts it. The unlock is stored only after
     * startActivityForResult returns without throwing; ActivityNotFoundException shows dialog 160,
     * and any other failure shows the finishing error message.
     */
    private void bootBrowserApp(ResolveInfo info) {
        if (info == null) {
            showFinishErrorMessage(TAG, mContext.getResources().getString(R.string.popup_common_error_other_text));
            return;
        }
        if (mWebIntent == null) {
            showFinishErrorMessage(TAG, mContext.getResources().getString(R.string.popup_common_error_other_text));
            return;
        }
        mWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mWebIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            startActivityForResult(mWebIntent, 0);
            unlockDao.insert(mRecommendedDataDto.category_type, mRecommendedDataDto.wear_id);
        } catch (ActivityNotFoundException e) {
            showNotFoundAppErrorDialog();
        } catch (Exception e) {
            showFinishErrorMessage(TAG, mContext.getResources().getString(R.string.popup_common_error_other_text));
        }
    }
}
