/*
 * Shows a dark-themed alert dialog whose body is a list view supplied by a listener, looked up
 * first on the target fragment and otherwise on the activity. A negative cancel button is added
 * unless the arguments set NOT_DISPLAY_CANCEL. Both that button and a back-press or outside cancel
 * report to the listener through cancelAppChoose.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

public class AppChooseDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	public final static String TAG = AppChooseDialogFragment.class
			.getSimpleName();
	public static final String NOT_DISPLAY_CANCEL = "not_display_cancel";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RecruitWeatherBaseActivity.initDensity(getActivity()
				.getApplicationContext(), TAG + ",onCreateDialog()");

		Bundle args = getArguments();
		// Arguments must have been set before the dialog is shown; a missing key reads as false,
		// so the cancel button appears by default.
		boolean notDisplayCancel = args.getBoolean(NOT_DISPLAY_CANCEL);

		if (getTargetFragment() instanceof AppChooseDialogListener) {
			mListener = (AppChooseDialogListener) getTargetFragment();
		} else if (getActivity() instanceof AppChooseDialogListener) {
			mListener = (AppChooseDialogListener) getActivity();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.popup_share_app_choose_title);
		// Relies on a listener having been found by the lookup above.
		builder.setView(mListener.createAppList());

		if (!notDisplayCancel) {
			builder.setNegativeButton(getString(android.R.string.cancel), this);
		}
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button is wired to this listener, so other button values are ignored.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (mListener != null) {
				mListener.cancelAppChoose();
			}
			dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mListener != null) {
			mListener.cancelAppChoose();
		}
		super.onCancel(dialog);
	}

	public interface AppChooseDialogListener {
		/**
		 * アプリ選択ダイアログのリストを生成します。
		 * 
		 * @return アプリ選択リスト
		 */
		public ListView createAppList();

		/**
		 * アプリ選択ダイアログをキャンセルします。
		 */
		public void cancelAppChoose();
	}

	private AppChooseDialogListener mListener;
}
