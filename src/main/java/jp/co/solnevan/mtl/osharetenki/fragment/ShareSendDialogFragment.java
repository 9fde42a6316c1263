/*
 * Shows a full-screen share menu that scales and fades open from the caller's tap point and closes
 * the same way, reporting back to the target fragment. A tap on a row runs onClick, which blocks
 * re-entry through the current share target and the shared Exclusive flag, builds the message,
 * then checks storage permission. If permission is held, startShare picks a ShareTarget subclass
 * from the stored view id and calls share. Otherwise the permission comes either from a runtime
 * request answered in onRequestPermissionsResult, or from the app settings screen, whose return
 * arrives in onFragmentResult with code 10131. Closing goes through the close animation, whose end
 * reports RESULT_CANCELED to the target fragment and then dismisses.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.share.ShareTarget;
import jp.co.solnevan.mtl.osharetenki.share.ShareToFacebook;
import jp.co.solnevan.mtl.osharetenki.share.ShareToLine;
import jp.co.solnevan.mtl.osharetenki.share.ShareToMail;
import jp.co.solnevan.mtl.osharetenki.share.ShareToTwitter;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ShareMessageCreator;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.widget.ShareImageLinearLayout;

public class ShareSendDialogFragment extends DialogFragment implements View.OnClickListener, SingleFragmentManager.FragmentResultListener, CustomDialogFragment.CustomDialogListener {

	/**
	 * Passed as the caller label to initDensity, the custom dialogs and each share target's share
	 * call.
	 */
	public static final String TAG = "ShareSendDialogFragment";

	/**
	 * Set in onAttach and cleared in onCancel; the click, dialog and result handlers all
	 * dereference it.
	 */
	private RecruitWeatherBaseActivity mActivity;

	//==============================================================================
	// Constants
	//==============================================================================
	private static final String KEY_PARENT_X = "parentX";
	/**
	 * Bundle keys for the tap coordinates stored by newInstance and read back in onCreateView.
	 */
	private static final String KEY_PARENT_Y = "parentY";

	//==============================================================================
	// View
	//==============================================================================
	private View contentView;

	/** Views */
	// 親画面の座標位置
	private int parentX;
	/**
	 * Tap point on the parent screen, used as the pivot of both the open and the close scale
	 * animation.
	 */
	private int parentY;
	// 黒半透明のマスクVIEW
	private View maskView;
	// シェアメニューVIEW
	private View dialogView;

	// Twitter
	private LinearLayout rowTwitter;
	// facebook
	private LinearLayout rowFacebook;
	// LINE
	private LinearLayout rowLine;
	//メール
	private LinearLayout rowMail;

	//==============================================================================
	// 共有関連
	//==============================================================================
	private String mShareMessage;
	private String mShareSubject;
	/**
	 * The share currently in progress. Each new share and each onResume releases the previous one,
	 * and while its execution flag is set onClick ignores taps.
	 */
	private ShareTarget shareTarget;

	//==============================================================================
	// アニメーション系
	//==============================================================================
	private AnimationSet openAnimation;
	private AnimationSet closeAnimation;
	/**
	 * Read from a resource and applied to every part of both animation sets.
	 */
	private int mAnimDuration;

	//==============================================================================
	// mViewId
	//==============================================================================
	private int mViewId;


	/**
	 * シェアメニューのFragmentのインスタンス生成
	 */
	public static ShareSendDialogFragment newInstance(int x, int y) {
		// The coordinates travel in the arguments bundle, which the framework restores when it
		// recreates the fragment, instead of in fields.
		ShareSendDialogFragment f = new ShareSendDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_PARENT_X, x);
		bundle.putInt(KEY_PARENT_Y, y);
		f.setArguments(bundle);
		return f;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity is not a
		// RecruitWeatherBaseActivity.
		mActivity = (RecruitWeatherBaseActivity) activity;
	}

	//==============================================================================
	// 標準メソッド
	//==============================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL;
		int theme = R.style.ShareSendDialogTheme;
		// setStyle has to run before the dialog is created, so it belongs in onCreate and not in
		// onCreateView.
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Dialog dialog = getDialog();
		super.onCreateView(inflater, container, savedInstanceState);

		//画面密度を取得します。
		RecruitWeatherBaseActivity.initDensity(getDialog().getContext(), TAG + ",onCreateView()");

		if (dialog.getWindow() != null) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Fragmentのレイアウトファイルを読み込む
		contentView = inflater.inflate(R.layout.share_send, container, false);

		// 親画面のタップ座標を取得
		Bundle bundle = getArguments();
		// getArguments is used without a null check, so the fragment must be created through
		// newInstance.
		parentX = bundle.getInt(KEY_PARENT_X);
		parentY = bundle.getInt(KEY_PARENT_Y);

		// アニメーション時間の取得
		mAnimDuration = getActivity().getApplicationContext().getResources().getInteger(R.integer.anim_duration_short);

		// open animation
		openAnimation = new AnimationSet(false);
		// Scale 0 to 1 around the tap point combined with alpha 0 to 1, so the menu grows out of
		// the tapped spot.
		openAnimation.addAnimation(CommonUtilities.createScaleAnimation(getActivity(), parentX, parentY, 0.0f, 1.0f, mAnimDuration));
		openAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		// A duration set on the AnimationSet overrides the durations of its child animations.
		openAnimation.setDuration(mAnimDuration);

		// close animation
		closeAnimation = new AnimationSet(false);
		closeAnimation.addAnimation(CommonUtilities.createScaleAnimation(getActivity(), parentX, parentY, 1.0f, 0.0f, mAnimDuration));
		closeAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		closeAnimation.setDuration(mAnimDuration);
		// The close animation is the single close path used by both the back key and the mask tap;
		// its end hides the view, notifies the caller and dismisses.
		closeAnimation.setAnimationListener(new Animation.AnimationListener() {
			// Menu CloseAnimation
			public void onAnimationStart(Animation paramAnimation) {
			}

			public void onAnimationRepeat(Animation paramAnimation) {
			}

			public void onAnimationEnd(Animation arg0) {
				// 閉じるアニメーションの終了時にViewを非表示にする
				getView().setVisibility(View.INVISIBLE);

				// 呼び元に結果を通知する
				notifyToCaller(Activity.RESULT_CANCELED);

				// Dismissal is posted 10 ms later on the main looper so it runs after this
				// animation callback has returned, not from inside it.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 10);
			}
		});

		// Fragmentの内容をセット
		setup(inflater, contentView, savedInstanceState);
		// キー設定
		setupKeyEventHandler(contentView);

		// スクロールエリアのフェージングエッジ長を調整
		CommonUtilities.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// DialogにWindow属性を適応
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 背景にオープンアニメーションをかける
		openAnimation(contentView);
	}

	/**
	 * キー設定
	 */
	private void setupKeyEventHandler(View v) {

		// With cancel disabled the system does not close the dialog on back; the key listener
		// below plays the close animation instead.
		this.setCancelable(false);
		// set the key listener for handling the back button
		v.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one back press starts the close once rather than
				// again on key up.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}

				//バックキーは何を行っても無効としてクローズアニメーションを行う
				closeAnimation(getView());

				return true;
			}
		});
		// The view must be focusable in touch mode to receive key events at all.
		v.setFocusableInTouchMode(true);
	}

	/**
	 * アニメーションを開始する
	 */
	private void openAnimation(View v) {

		// Clearing first stops any running animation before the open animation starts.
		v.clearAnimation();
		v.startAnimation(openAnimation);
	}

	/**
	 * アニメーションを開始する
	 */
	private void closeAnimation(View v) {

		// Once the close animation has started, further back presses or mask taps do nothing, so
		// the caller is notified and the dialog dismissed only once.
		if (closeAnimation.hasStarted()) {
			return;
		}
		v.clearAnimation();
		v.startAnimation(closeAnimation);
	}

	/**
	 *
	 * Fragmentの内容をセットする。
	 *
	 * @param inflater
	 * @param view
	 * @param savedInstanceState
	 */
	private void setup(LayoutInflater inflater, View view, Bundle savedInstanceState) {

		// Activityの取得
		RecruitWeatherBaseActivity mActivity = (RecruitWeatherBaseActivity)getActivity();

		// VIEWのフィールドへの設定
		maskView = view.findViewById(R.id.mask);
		// dialogView also gets this fragment as its click listener. Its id matches no case in
		// startShare, so a tap on it creates no share target.
		dialogView = view.findViewById(R.id.share_menu);

		rowTwitter = (LinearLayout) view.findViewById(R.id.share_send_twitter_row);
		rowFacebook = (LinearLayout) view.findViewById(R.id.share_send_facebook_row);
		rowLine = (LinearLayout) view.findViewById(R.id.share_send_line_row);
		rowMail = (LinearLayout) view.findViewById(R.id.share_send_mail_row);

		// startShare looks this layout up again and hands it to the Twitter, LINE and mail
		// targets.
		ShareImageLinearLayout fsl = (ShareImageLinearLayout) contentView.findViewById(R.id.share_send_share_image_layout);
		fsl.createView(mActivity, inflater, null, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listeners are attached only while the fragment is resumed; onPause detaches them with a
		// null listener.
		CommonUtilities.setOnClickListeners(this, rowTwitter, rowFacebook, rowLine, rowMail, maskView, dialogView);

		// Returning here, for example from an external share screen, clears the shared click lock
		// and releases the finished share target, so a new tap can start a share.
		Exclusive.mOnClickExclusiveShareFlag = false;

		releaseShareTarget();
	}

	@Override
	public void onPause() {
		super.onPause();

		CommonUtilities.setOnClickListeners(null, rowTwitter, rowFacebook,rowLine, rowMail, maskView, dialogView);
	}

	@Override
	public void onStop() {
		// After stopping, the shared static reference to this menu is cleared.
		super.onStop();

		//シェアメニューのフラグメントを保持する変数をnullにする
		Exclusive.mShareDialogFragment = null;
	}

	@Override
	public synchronized void onCancel(DialogInterface dialog) {
		//mActivityがnullの場合は処理を終了する。
		if(mActivity == null) {
			// A null mActivity means the cancel was already handled, so the caller is not notified
			// twice.
			return;
		}

		// 呼び元に結果を通知する
		notifyToCaller(Activity.RESULT_CANCELED);

		mActivity = null;
		super.onCancel(dialog);
	}

	/**
	 * Builds a listener that opens the system app-details screen for this package, using
	 * RETURN_CODE as the request code, and closes the custom dialog.
	 */
	protected final CustomDialogFragment.CustomListener getGoToSettingsListener(final int RETURN_CODE) {
		return new CustomDialogFragment.CustomListener() {
			@Override
			public void onClick() {
				//設定画面で権限を許可できるようにするIntent
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// Builds a URI of the form package:<package name>, which the app-details settings
				// action expects.
				Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
				intent.setData(uri);
				getActivity().startActivityForResult(intent, RETURN_CODE);
				mActivity.closeCustomDialogFragment();
			}
		};
	}


	/**
	 * シェアメニュー表示時のクリックイベント制御Listener<BR>
	 *
	 */
	@Override
	public synchronized void onClick(View view) {

		// Taps are ignored while a share is running or while another click holds the shared
		// Exclusive flag.
		if(shareTarget != null && shareTarget.isExecution() == true) {
			return;
		}

		if(Exclusive.mOnClickExclusiveShareFlag == true) {
			return;
		}
		// The flag is cleared again at the end of this method. The mask-tap and empty-message
		// returns leave it set until onResume clears it.
		Exclusive.mOnClickExclusiveShareFlag = true;

		// タップしたVIEWが背後のマスクの場合は画面を閉じる
		if(view.equals(maskView)) {
			closeAnimation(getView());
			return;
		}

		//メッセージが取得できなかった時はエラーダイアログを表示して閉じる
		ShareMessageCreator shareMessageCreator = new ShareMessageCreator(getActivity(), getResources());
		// A null or empty message shows error dialog id 70 and dismisses the menu without sharing.
		mShareMessage = shareMessageCreator.getMessage();

		if(mShareMessage == null || mShareMessage.length() == 0) {
			String dialogMsg = getResources().getString(R.string.popup_error_failed_receive_updates_weather_info_text);
			CustomDialogFragment dialogFragment = DialogCollection.getShareSendErrorDialog(getDialog().getContext(), TAG, false, dialogMsg, 70);
			mActivity.showCustomDialogFragment(dialogFragment);
			dismiss();
			return;
		}
		mShareSubject = shareMessageCreator.getSubject();

		// The id is stored because startShare may run later, from the permission or settings
		// callbacks, and not only from this tap.
		mViewId = view.getId();

		//権限が許可済みかチェック
		if(CommonUtilities.hasStoragePermissions(mActivity.getApplicationContext()) == true) {
			startShare();

		} else if(CommonUtilities.needsSettingsStoragePermissions(getActivity()) == true) {
			String dialogMsg = getResources().getString(R.string.popup_share_needs_storage_message);
			String dialogPosi = getResources().getString(R.string.popup_share_needs_storage_button);
			CustomDialogFragment dialogFragment = DialogCollection.getNeedsSettingsPermissionsDialog(getDialog().getContext(), TAG, dialogMsg, dialogPosi, 110);
			mActivity.showCustomDialogFragment(dialogFragment);
		} else {
			// The answer arrives in onRequestPermissionsResult with REQUEST_CODE_STORAGE.
			CommonUtilities.requestStoragePermissions(this);
		}

		Exclusive.mOnClickExclusiveShareFlag = false;
	}

	private void startShare() {
		releaseShareTarget();

		View shareImageLayout = contentView.findViewById(R.id.share_send_share_image_layout);

		//選択した共有先を生成
		switch (mViewId) {
		case R.id.share_send_twitter_row:
		case R.id.share_send_twitter_image_button_view:
			shareTarget = new ShareToTwitter(mActivity, this, mShareMessage, shareImageLayout);
			break;
		case R.id.share_send_facebook_row:
		case R.id.share_send_facebook_image_button_view:
			// The Facebook target receives a fixed URL instead of the generated message and
			// subject.
			shareTarget = new ShareToFacebook(mActivity, this, "https://share.example/r?referrer=ss");
			break;
		case R.id.share_send_line_row:
		case R.id.share_send_line_image_button_view:
			shareTarget = new ShareToLine(mActivity, this, mShareMessage, shareImageLayout);
			break;
		case R.id.share_send_mail_row:
		case R.id.share_send_mail_image_button_view:
			shareTarget = new ShareToMail(mActivity, this, mShareMessage, mShareSubject, shareImageLayout);
			break;
		default:
			//何もしない
		}

		if(shareTarget != null) {
			// The execution flag is set before share so that onClick rejects taps until the target
			// is released.
			shareTarget.setExecution(true);
			shareTarget.share(TAG, false);
		}
	}

	private void releaseShareTarget() {
		if(shareTarget == null) {
			return;
		}
		shareTarget.destroy();
		shareTarget = null;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//受け取った結果で、呼び元Fragmentに結果を渡す
		notifyToCaller(resultCode);
		// The child activity's result code is passed to the caller unchanged before the menu
		// closes.
		dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case CommonUtilities.REQUEST_CODE_STORAGE:
			// An empty grantResults array, as for an interrupted request, is treated as not
			// granted and no share starts.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startShare();
			}
			// Records that the first request has been made, whether or not it was granted.
			PreferenceUtils.setRequestStoragePermissionsFirstTime(getActivity().getApplicationContext(),true);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 10131 is the code that dialog 110's positive button passes to getGoToSettingsListener.
		// Permission is checked again because the user may have left settings without granting it.
		case 10131:
			//設定画面から戻ってきた場合
			//アクセス許可をもらっていた場合
			if(CommonUtilities.hasStoragePermissions(mActivity.getApplicationContext()) == true) {
				startShare();
			}
			break;
		default:
			break;
		}
	}

	private void notifyToCaller(int resultCode) {
		// Nothing is sent when no target fragment was set or the target does not implement
		// FragmentResultListener; the data Intent is always null.
		Fragment target = getTargetFragment();
		if(target != null) {
			if(target instanceof SingleFragmentManager.FragmentResultListener) {
				((SingleFragmentManager.FragmentResultListener)target).onFragmentResult(getTargetRequestCode(), resultCode, null);
			}
		}
	}

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		// Dialog 70 is the empty-message error and 110 the settings prompt, both shown by onClick.
		switch (dto.dialog_id) {
		case 70:
			mActivity.mCloseDialogListener.onClick();
			// 呼び元に結果を通知する
			notifyToCaller(Activity.RESULT_CANCELED);
			break;
		case 250:
			mActivity.mFinishListener.onClick();
			break;
		case 110:
			// The positive button of the settings prompt opens app settings, whose return is
			// handled in onFragmentResult.
			getGoToSettingsListener(10131).onClick();
			break;
		case 160:
			mActivity.mCloseDialogListener.onClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		switch (dto.dialog_id) {
		case 110:
			mActivity.mCloseDialogListener.onClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		// Cancelling dialog 160 both closes the dialog and runs the activity's finish listener.
		switch (dto.dialog_id) {
		case 70:
			mActivity.mCloseDialogListener.onClick();
			// 呼び元に結果を通知する
			notifyToCaller(Activity.RESULT_CANCELED);
			break;
		case 250:
			mActivity.mFinishListener.onClick();
			break;
		case 110:
			mActivity.mCloseDialogListener.onClick();
			break;
		case 160:
			mActivity.mCloseDialogListener.onClick();
			mActivity.mFinishListener.onClick();
			break;
		default:
			break;
		}
	}
}
