/*
 * Shows a full-screen dialog with a transparent window background. Its title, message, button
 * labels and minimum height come from a parcelable DTO kept in the fragment arguments. onCreate
 * marks a popup as showing in Exclusive and counts creations on the DTO. onCreateView fills the
 * layout and finds the listener, either from the host activity or from a fragment looked up by the
 * DTO's tag. Its buttons dismiss the dialog first and then post the callback to the main looper.
 * onActivityCreated stretches the window and can dismiss a repeat creation; onDismiss reports this
 * instance to Exclusive.initDisplayingAnyPopup.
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

import calvizo.core.util.DisplayUtil;

public class CustomDialogFragment extends DialogFragment {

	private static final String TAG = "CustomDialogFragment";

	public static final int MINIMUM_HEIGHT_OLD_PU = 200;

	/**
	 * Bundle key for the DTO; newInstance writes it, and both onCreate and onCreateView read it
	 * back.
	 */
	static final String ARG_DIALOG_DTO = "dialog_dto";

	// イベント通知先
	private CustomDialogListener mListener;
	// Dialog DTO
	private CustomDialogDto mDialogDto;
	// Dialog Fragment
	private CustomDialogFragment mDialogFragment;

	// 背景の最低限の高さ(dip)
	public int mMinimumHeight;

	/**
	 * Dialogのid.
	 */
	public class DialogId {
		public static final int AREA_ADD_ALERT = 10;
		public static final int SEARCH_EMPTY_ALERT = 20;
		public static final int GOOGLE_CHECK_ACCOUNT = 30;
		public static final int ALARM_SAVED_FINISH = 40;
		public static final int ALARM_NOT_SAVED = 50;
		public static final int AREA_SAVE_ERROR = 60;
		public static final int SHARE_SEND_ERROR = 70;
		public static final int NO_CONNECTION_ERROR = 80;
		public static final int FAILED_RECEIVE_DATA_ERROR = 90;
		public static final int FAILED_RECEIVE_DATA_ERROR_FINISH = 100;
		public static final int NEEDS_SETTINGS_PERMISSIONS = 110;
		public static final int VERSION_UP_FACEBOOK = 120;
		public static final int COORD_UNLOCKED = 180;
		public static final int NOT_FOUND_APP_ERROR = 160;
		public static final int NO_AREA_SETTING = 170;
		public static final int SEARCH_AREA_WORD_NO_RESULTS_FINISH = 190;
		public static final int SEARCH_AREA_WORD_NO_RESULTS_CLOSE = 191;
		public static final int OUT_OF_MEMORY_ERROR_FINISH = 250;
		public static final int LANGUAGE_SAVED_FINISH = 200;
		public static final int WIDGET_CONFIG_FILE_NOT_SAVED = 220;
		public static final int WIDGET_SETUP_FORECAST_AREA = 230;
		public static final int TURN_ON_LOCATION_GPS = 240;
		public static final int LOW_MEMORY_ERROR = 260;
		public static final int FINISH_ERROR_MESSAGE = 270;

		public static final int ERROR_INSUFFICIENT_STORAGE_FINISH = 210;
		public static final int SDS_UPGRADE_NOTIFIED = 1010;
		public static final int SDS_FORCE_UPGRADE_NOTIFIED = 1020;
		public static final int SDS_STOP_SERVICE_NOTIFIED = 1030;
		public static final int SDS_NOTIFICATION_NOTIFIED = 1040;
	}

	/**
	 * Fragments need a public no-arg constructor so the framework can recreate them; all
	 * per-dialog state travels in the arguments bundle set by newInstance.
	 */
	public CustomDialogFragment() {
		/* ignore */
	}

	public static CustomDialogFragment createDialogFragment(CustomDialogDto dto) {
		return newInstance(dto);
	}

	public static CustomDialogFragment newInstance(CustomDialogDto dialogDto) {
		CustomDialogFragment customDialogFragment = new CustomDialogFragment();
		Bundle bundle = new Bundle();
		// The DTO goes into the arguments rather than a field, so it is still available when the
		// framework rebuilds the fragment.
		bundle.putParcelable(ARG_DIALOG_DTO, dialogDto);
		customDialogFragment.setArguments(bundle);
		return customDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is raised here, before any view exists, and is handed back to Exclusive in
		// onDismiss.
		Exclusive.displayingAnyPopup = true;

		CustomDialogDto dto = getArguments().getParcelable(ARG_DIALOG_DTO);
		if(dto!=null) {
			// onActivityCreated compares this counter against 1 to spot a second creation when
			// next_dismiss is set.
			dto.num_create++;
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Outside touches never close the dialog; the only close paths are the buttons and the
		// back key handled in onKey below.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// set hashCode
		Exclusive.mTempHashCode = hashCode();

		Dialog dialog = getDialog();

		RecruitWeatherBaseActivity.initDensity(dialog.getContext(),
				TAG + ",onCreateView()");

		if (dialog.getWindow() != null) {
			// Android requires requestFeature before any content is added, so this must stay ahead
			// of setContentView.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		}

		dialog.setContentView(R.layout.custom_dialog_fragment);

		//Argument と DTO を取得
		String title = null, message = null, labelPosiClick = null,
				labelNegaClick = null;
		CustomDialogDto dialogDto = getArguments().getParcelable(ARG_DIALOG_DTO);
		mDialogDto = dialogDto;

		if (mDialogDto != null) {
			title = mDialogDto.title;
			message = mDialogDto.message;
			labelPosiClick = mDialogDto.label_positive;
			labelNegaClick = mDialogDto.label_negative;
			// A null minimum_height becomes 0, and 0 skips the minimum-height step below.
			mMinimumHeight =  mDialogDto.minimum_height==null ? 0 : mDialogDto.minimum_height;
		}

		// 背景の最低限の高さ設定
		View viewBg = dialog.findViewById(R.id.custom_dialog_fragment_back_layout);

		if( mMinimumHeight > 0 ) {
			// The DTO value is in dip and is converted to pixels with the dialog's context before
			// it is applied.
			viewBg.setMinimumHeight(DisplayUtil.dipToPx(dialog.getContext(), mMinimumHeight));
		}

		// 見出し、表示
		TextView tvTitle = (TextView) dialog.findViewById(R.id.custom_dialog_fragment_title);
		// INVISIBLE rather than GONE, so a dialog with no title still keeps the title's space in
		// the layout.
		tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.INVISIBLE);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		//メッセージ表示
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.custom_dialog_fragment_message);
		tvMessage.setText(message);

		//EventListeners
		mListener = getCustomDialogListener(mDialogDto);

		//POSI button.
		if (!TextUtils.isEmpty(labelPosiClick)) {
			TextView tvPositive = (TextView) dialog
					.findViewById(R.id.custom_dialog_fragment_positive_button);
			tvPositive.setText(labelPosiClick);
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click dismisses first, then posts the callback with zero delay. The
					// listener therefore runs on a later main-loop pass, after this click handler
					// has returned.
					dismiss();
					// Exec callback(DELAYED)
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onCustomDialogPosiClick(mDialogDto);
							}
						}
					}, 0);
				}
			});
		}

		//NEGA button.
		TextView tvNegative = (TextView) dialog
				.findViewById(R.id.custom_dialog_fragment_negative_button);
		// GONE removes the negative button from the layout entirely when it has no label.
		tvNegative
				.setVisibility(!TextUtils.isEmpty(labelNegaClick) ? View.VISIBLE
						: View.GONE);
		if (!TextUtils.isEmpty(labelNegaClick)) {
			tvNegative.setText(labelNegaClick);
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Exec callback(DELAYED)
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onCustomDialogNegaClick(mDialogDto);
							}
						}
					}, 0);
				}
			});
		}

		//ボタンリスナーをセット.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only ACTION_UP is matched, so one back press cancels once. cancel() leads to
				// onCancel, which notifies the listener; returning true consumes the key.
				if (isCancelable() && keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP ) {

					dialog.cancel();
					return true;
				}
				return false;
			}
		});


        CommonUtilities.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

		// The content was set directly on the dialog, so the fragment just returns whatever the
		// superclass gives.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Customized Listener取得.
	 *
	 * @param dialogDto
	 * @return
	 */
	private CustomDialogListener getCustomDialogListener(final CustomDialogDto dialogDto) {
		// With a null DTO there is no listener, and clicks only dismiss. When is_actiity is set,
		// the host activity is used if it implements the interface. Otherwise the fragment
		// registered under dto.tag in the same FragmentManager is used. Any mismatch yields null.
		if (dialogDto == null) {
			return null;
		}

		if (dialogDto.is_actiity) {
			if (getActivity() != null && getActivity() instanceof CustomDialogListener) {
				return (CustomDialogListener) getActivity();
			} else {
				return null;
			}
		} else {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager == null || TextUtils.isEmpty(dialogDto.tag)) {
				return null;
			} else {
				Fragment targetFragment = fragmentManager
						.findFragmentByTag(dialogDto.tag);
				if (targetFragment == null) {
					return null;
				} else if (targetFragment instanceof CustomDialogListener) {
					return (CustomDialogListener) targetFragment;
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * ダイアログを表示.
	 *
	 * @param activity
	 */
	public void show(Activity activity, CustomDialogFragment dialogFragment) {
		if (dialogFragment == null) {
			return;
		}

		// The reference is stored even when the activity is null or finishing, so close can still
		// act on it. The fragment that gets added is the argument, under TAG, not necessarily this
		// instance.
		mDialogFragment = dialogFragment;
		if (activity != null && activity.isFinishing() == false) {
			FragmentManager fragmentManager = activity.getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(mDialogFragment, TAG);
			// commitAllowingStateLoss lets the add go through after the activity has saved its
			// state instead of throwing.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without a dialog, showsDialog is turned off so that super.onActivityCreated skips its
		// dialog setup.
		if (getDialog() == null) {
			setShowsDialog(false);
		}

		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		if (dialog != null) {
			if (dialog.getWindow() != null) {

				ViewGroup.LayoutParams params = dialog.getWindow()
						.getAttributes();
				// Together with the fullscreen flag and the transparent background, MATCH_PARENT
				// in both directions makes the layout cover the screen.
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;

				dialog.getWindow().setAttributes(
						(android.view.WindowManager.LayoutParams) params);

				// 2回目以降の生成時は閉じる(next_dismiss指定時)
				if(mDialogDto!=null) {
					if(mDialogDto.next_dismiss ) {
						// Example: a first creation leaves num_create at 1 and the dialog stays; a
						// second creation of the same DTO makes it 2, and the dialog is closed at
						// once.
						if (mDialogDto.num_create>1) {
							dismiss();
						}
					}

				}
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mListener!=null) {
			mListener.onCustomDialogCancel(mDialogDto);
		}

	}

	/**
	 * イベント用リスナー.
	 *
	 */
	public interface CustomDialogListener {
		public void onCustomDialogPosiClick(CustomDialogDto dto);
		public void onCustomDialogNegaClick(CustomDialogDto dto);
		public void onCustomDialogCancel(CustomDialogDto dto);
	}

	public interface CustomListener {
		public void onClick();
	}

	/**
	 * ダイアログを閉じる.
	 */
	public void close() {
		// close does nothing unless show stored a fragment on this instance. It passes that
		// fragment's dialog to this instance's onDismiss, then drops the reference.
		if (mDialogFragment == null) {
			return;
		}
		if (mDialogFragment.getShowsDialog()) {
			if (mDialogFragment.getDialog() != null) {
				onDismiss(mDialogFragment.getDialog());
			}
		}
		mDialogFragment = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The popup flag is handed to Exclusive before the superclass handles the dismissal.
		Exclusive.initDisplayingAnyPopup(this);
		super.onDismiss(dialog);
	}
}
