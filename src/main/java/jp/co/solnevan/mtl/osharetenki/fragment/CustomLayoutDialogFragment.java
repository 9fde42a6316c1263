/*
 * Builds a full-screen dialog from a layout resource chosen by the caller. The arguments bundle
 * carries the layout id, the view ids of the title, message, positive, negative and cancel
 * controls, a numeric dialog id and two optional popup DTOs. onCreateView sets that layout on the
 * dialog and fills its texts from the PopupDto when one is given. It wires each control found in
 * the layout to dismiss the dialog and report to a listener. The listener lives only in a field;
 * if it is missing at click time, it is looked up from a host fragment chosen by the dialog id's
 * range. Exclusive is notified on create and on dismiss.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

/**
 * カスタムダイアログ.
 */
public class CustomLayoutDialogFragment extends DialogFragment {

	public static final String TAG = "CustomLayoutDialogFragment";

	/**
	 * Holds getDialog() from onCreateView, where every control and key handler is attached to it.
	 */
	private Dialog mDialog;

	/** ダイアログのid */
	private int dialogId;

	/** リスナ */
	private CustomLayoutDialogListener listener;

	/** ダイアログ：ID */
	private static final String ARG_ID = "id";

	/** ダイアログ：タイトル */
	private static final String ARG_TITLE = "title";

	/** ダイアログ：レイアウトID */
	private static final String ARG_LAYOUT = "layout";

	/** ダイアログ：メッセージ */
	private static final String ARG_MESSAGE = "message";

	/** ダイアログ：ポジティブボタン(OKとか登録など) */
	private static final String ARG_POSITIVE = "positive";

	/** ダイアログ：ネガティブボタン */
	private static final String ARG_NEGATIVE = "negative";

	/** ダイアログ：キャンセルボタン(NOT ネガティブ) */
	private static final String ARG_CANCEL = "cancel";

	/** ダイアログ：ポップアップ */
	private static final String ARG_POPUPS = "popups";

	/** ダイアログ：ポップアップ */
	private static final String ARG_POPUP = "popup";

	/**
	 * This constructor is used when the framework recreates the fragment. The listener field is
	 * not in the arguments, so after recreation it stays null until setListener or the click-time
	 * lookup fills it.
	 */
	public CustomLayoutDialogFragment() {

	}

	/** リクルート天気用ダイアログID最大値 */
	public static final int ID_DIALOG_RECRUIT_WEATHER_MAX = 99;

	/** メインドロワー用ダイアログID最大値 */
	public static final int ID_DIALOG_MAIN_DRAWER_MAX = 149;


	/**
	 * Ids 1 to 5 are all below ID_DIALOG_RECRUIT_WEATHER_MAX, so the listener lookup sends them to
	 * the fragment tagged RecruitWeatherFragment.TAG.
	 */
	public static final int ID_DIALOG_RECOMMEND_COORDINATE = 1;

	// 期限切れダイアログ
	public static final int ID_DIALOG_EXPIRED = 2;

	// アプリ評価ダイアログ
	public static final int ID_DIALOG_EVALUATE  = 3;
	// アプリ評価催促ダイアログ
	public static final int ID_DIALOG_EVALUATE_REQUEST = 4;
	// アプリレビュー催促ダイアログ
	public static final int ID_DIALOG_EVALUATE_REVIEW = 5;

	public static CustomLayoutDialogFragment newInstance(
			int dialogId,
			int layoutId,
			int titleTextViewId,
			int messageTextViewId,
			int positiveTextViewId,
			int negativeTextViewId,
			int cancelViewId,
			boolean cancelable,
			CustomLayoutDialogListener listener) {

		// This short form passes null for both popup DTOs, so every text shown is whatever the
		// layout itself defines.
		return newInstance(dialogId, layoutId, titleTextViewId, messageTextViewId,
			positiveTextViewId, negativeTextViewId, cancelViewId, cancelable, listener, null, null);
	}

	public static CustomLayoutDialogFragment newInstance(
			int dialogId,
			int layoutId,
			int titleTextViewId,
			int messageTextViewId,
			int positiveTextViewId,
			int negativeTextViewId,
			int cancelViewId,
			boolean cancelable,
			CustomLayoutDialogListener listener,
			ApiResponsePopupsDataPopupsDto popupsDto,
			PopupDto popupDto) {

		CustomLayoutDialogFragment fragment = new CustomLayoutDialogFragment();
		Bundle bundle = new Bundle();
		// View ids are stored as plain ints; an id that findViewById cannot find in the layout
		// yields null, and that control is skipped.
		bundle.putInt(ARG_ID, dialogId);
		bundle.putInt(ARG_LAYOUT, layoutId);
		bundle.putInt(ARG_TITLE, titleTextViewId);
		bundle.putInt(ARG_MESSAGE, messageTextViewId);
		bundle.putInt(ARG_POSITIVE, positiveTextViewId);
		bundle.putInt(ARG_NEGATIVE, negativeTextViewId);
		bundle.putInt(ARG_CANCEL, cancelViewId);
		bundle.putParcelable(ARG_POPUPS, popupsDto);
		bundle.putParcelable(ARG_POPUP, popupDto);
		fragment.setArguments(bundle);
		// The cancelable flag is what onKey checks before a back press may cancel the dialog.
		fragment.setCancelable(cancelable);
		fragment.listener = listener;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Exclusive.displayingAnyPopup = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// set hashCode
		Exclusive.mTempHashCode = hashCode();
		mDialog = getDialog();

		RecruitWeatherBaseActivity.initDensity(mDialog.getContext(), TAG + ",onCreateView()");

		if (mDialog.getWindow() != null) {
			mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		}

		// The layout resource from the arguments becomes the dialog's content; requestFeature
		// above must come before this call.
		mDialog.setContentView(getArguments().getInt(ARG_LAYOUT));

		final ApiResponsePopupsDataPopupsDto dtoPopup = getArguments().getParcelable(ARG_POPUPS);
		final PopupDto popup = getArguments().getParcelable(ARG_POPUP);
		dialogId = getArguments().getInt(ARG_ID);


		////コンテンツ設定////
		// タイトル
		TextView viewTitle = (TextView) mDialog.findViewById(getArguments().getInt(ARG_TITLE));
		if (viewTitle != null) {
			if(popup!=null) {
				if(popup.popupTitle!=null) {
					viewTitle.setText(popup.popupTitle);
				}
			}
			// The title is hidden with GONE when neither the popup nor the layout supplied any
			// text.
			if(viewTitle.getText()==null || viewTitle.getText().length()==0) {
				// タイトル文未設定は非表示
				viewTitle.setVisibility(View.GONE);
			}
		}
		// メッセージ
		TextView viewMessage = (TextView) mDialog.findViewById(getArguments().getInt(ARG_MESSAGE));
		if (viewMessage != null) {
			if(popup!=null) {
				if(popup.popupMessage!=null) {
					viewMessage.setText(popup.popupMessage);
				}
			}
		}
		// ポジティブボタン
		TextView viewPositive = (TextView) mDialog.findViewById(getArguments().getInt(ARG_POSITIVE));
		if (viewPositive != null) {
			if(popup!=null){
				if(popup.popupPositive!=null) {
					viewPositive.setText(popup.popupPositive);
				}
			}
			viewPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog is dismissed before the callback runs. A missing listener is
					// looked up by dialogId and cached in the field for later clicks.
					dismiss();
					if (listener == null) {
						listener = getCustomLayoutDialogListener(dialogId);
					}
					if (listener != null) {
						listener.onPositive(dialogId, dtoPopup, popup);
					}
				}
			});
		}

		// ネガティブボタン
		TextView viewNegative = (TextView) mDialog.findViewById(getArguments().getInt(ARG_NEGATIVE));
		if (viewNegative != null) {
			if(popup!=null){
				if(popup.popupNegative!=null) {
					viewNegative.setText(popup.popupNegative);
				}
			}
			viewNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener == null) {
						listener = getCustomLayoutDialogListener(dialogId);
					}
					if (listener != null) {
						listener.onNegative(dialogId, dtoPopup, popup);
					}

				}
			});
		}

		// キャンセルボタン
		TextView viewCancel = (TextView) mDialog.findViewById(getArguments().getInt(ARG_CANCEL));
		if (viewCancel != null) {

			viewCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener == null) {
						listener = getCustomLayoutDialogListener(dialogId);
					}
					if (listener != null) {
						// The cancel control reports through onCancel, the same callback used by
						// the back key, and not through onNegative.
						listener.onCancel(dialogId);
					}

				}
			});
		}

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode,
					KeyEvent event) {
				if (isCancelable() &&
					keyCode == KeyEvent.KEYCODE_BACK &&
					event.getAction() == KeyEvent.ACTION_UP ) {

					dialog.cancel();
					return true;
				}
				return false;
			}
		});

        CommonUtilities.setScrollViewFadingEdgeLength(mDialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

		// カスタムイベント
		if (listener != null){
			listener.onCreateViews(mDialog);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * リスナ取得.
	 *
	 * @param dialogId
	 * @return
	 */
	private CustomLayoutDialogListener getCustomLayoutDialogListener(final int dialogId) {

		// 0 is also what getInt returns when ARG_ID is absent, so no lookup happens in that case.
		if (dialogId == 0){
			return null;
		}

		Fragment fragment = null;

		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null) {
			return null;

		} else {
			// Example: id 2 is below 99, so RecruitWeatherFragment.TAG is used. Ids 99 to 148 use
			// MainDrawerFragment.TAG, and 149 or above finds no fragment and returns null.
			if (dialogId < ID_DIALOG_RECRUIT_WEATHER_MAX) {
				// リクルート天気用ダイアログ
				fragment = fragmentManager.findFragmentByTag(RecruitWeatherFragment.TAG);

			} else if (dialogId < ID_DIALOG_MAIN_DRAWER_MAX) {
				// メインドロワー用ダイアログ
				fragment = fragmentManager.findFragmentByTag(MainDrawerFragment.TAG);
			}
		}

		if (fragment == null) {
			return null;
		}

		if (fragment instanceof CustomLayoutDialogListener) {
			return (CustomLayoutDialogListener) fragment;
		} else {
			return null;
		}
	}

	/**
	 * ダイアログ表示.
	 *
	 * @param activity
	 */
	public void show(Activity activity) {
		// A null or finishing activity gets nothing added. The fragment is added with a null tag,
		// so it cannot be found by tag afterwards.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		RecruitWeatherBaseActivity.initDensity(activity, TAG + ",show()");
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(this,null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * ダイアログ表示.
	 *
	 * @param fragment
	 */
	public void show(Fragment fragment) {
		// The given fragment must be added, so that its FragmentManager can host this dialog.
		if (fragment == null || fragment.isAdded() == false) {
			return;
		}
		FragmentManager fragmentManager = fragment.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(this,null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Exclusive.initDisplayingAnyPopup(this);
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the listener field is notified here; unlike the click handlers, no lookup is tried,
		// so with no listener a back-key cancel reports nothing.
		dismiss();

		if(listener!=null) {
			listener.onCancel(dialogId);
		}
	}

	/**
	 * リスナを設定.
	 *
	 * @param listener
	 */
	public void setListener(CustomLayoutDialogListener listener) {
		this.listener = listener;
	}

	/**************************************************************************
	 * イベント用リスナー.
	 **************************************************************************/
	public interface CustomLayoutDialogListener {
		public void onPositive(int dialogId, ApiResponsePopupsDataPopupsDto dtoPopup, PopupDto popupDto);
		public void onNegative(int dialogId, ApiResponsePopupsDataPopupsDto dtoPopup, PopupDto popupDto);
		public void onCancel(int dialogId);
		public void onCreateViews(Dialog dialog);
	}
}
