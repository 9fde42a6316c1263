/*
 * Shows a full-screen dialog for picking one of twelve signs and saves the chosen one in
 * preferences. onCreateView gives the dialog its layout, tags each numbered image view with a sign
 * string and attaches one shared click listener to all of them. A tap closes the dialog, saves the
 * tapped view's tag through PreferenceUtils, and passes the view and the contents DTO from the
 * arguments to the timeline listener. Exclusive popup state is shared across the app: it is marked
 * when the dialog is created and reset through Exclusive.initDisplayingAnyPopup when it is
 * dismissed.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import calvizo.core.util.StringUtil;

public class DivinationSignSelectDialogFragment extends DialogFragment {
	public static final String	TAG = DivinationSignSelectDialogFragment.class.getSimpleName();

	private static final String	ARG_CONTENTS	= "contents";

	private static final String			HEAD_RES_NAME	= "popup_divination_selection_imageview_";
	/**
	 * Twelve sign strings whose array order matches the image views numbered 01 to 12 in the
	 * layout; the string on the tapped view is what gets saved as the user's sign.
	 */
	private static final String[]		TBL_SIGNS		= { "牡羊座", "牡牛座", "双子座", "蟹座", "獅子座", "乙女座", "天秤座", "蠍座", "射手座", "山羊座", "水瓶座", "魚座" };

	/**
	 * Set only by newInstance and not stored in the arguments; when it is null, a tap still saves
	 * the sign but shows no content.
	 */
	private TimeLineManager.TimeLineListener	timeLineListener;

	public static DivinationSignSelectDialogFragment newInstance(ApiResponseTimeLineDataContentsDto contents, TimeLineManager.TimeLineListener timeLineListener) {

		DivinationSignSelectDialogFragment fragment = new DivinationSignSelectDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_CONTENTS, contents);
		fragment.setArguments(args);
		fragment.timeLineListener = timeLineListener;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks that a popup is on screen; onDismiss clears this through
		// Exclusive.initDisplayingAnyPopup.
		Exclusive.displayingAnyPopup = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stores this instance's hash code in the shared Exclusive state next to the displaying
		// flag.
		Exclusive.mTempHashCode = this.hashCode();

		final Dialog popupDialog = getDialog();
		RecruitWeatherBaseActivity.initDensity(popupDialog.getContext(), TAG + ",onCreateView()");

		// The no-title feature must be requested before setContentView below, which Android
		// requires for requestFeature.
		if (popupDialog.getWindow() != null) {
			popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}

		popupDialog.setContentView(R.layout.popup_divination_selection);

		// 引数取得
		final ApiResponseTimeLineDataContentsDto contentsDto = getArguments().getParcelable(ARG_CONTENTS);

		// クリックリスナーを生成
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = popupDialog.getContext();
				// The context is captured before dismiss, and dismiss comes before every check, so
				// each tap closes the dialog even when nothing is saved.
				dismiss();

				if (context == null) {
					return;
				}

				if (v == null) {
					return;
				}

				// タグを取得
				final String sign = (String) v.getTag();

				// ユーザーの誕生星座取得
				final String horoscopeSign = PreferenceUtils.getDivinationHoroscopeSign(context);
				StringUtil.isBlank(horoscopeSign);

				// 選択された星座を保存
				PreferenceUtils.setDivinationHoroscopeSign(context, sign);

				if (timeLineListener != null) {
					// 本コンテンツ表示
					timeLineListener.onClick(v, contentsDto);
				}
			}
		};

		// クリックリスナーをセット
		int i = 0;
		int resId;
		for (String sing : TBL_SIGNS) {
			// i is incremented before the test, so the first pass builds
			// "popup_divination_selection_imageview_01" and the tenth builds "..._10" with no
			// padding.
			String resName = HEAD_RES_NAME + (++i < 10 ? "0" : "") + i;
			resId = CommonUtilities.getResourceId(popupDialog.getContext(), resName);
			// A name that yields no positive id is skipped, and its sign gets no clickable view.
			if (resId > 0) {
				View v = popupDialog.findViewById(resId);
				v.setTag(sing);
				v.setOnClickListener(clickListener);
			}
		}

		// Event listener to handle processing of the back key.
		popupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Only the release of the back key counts, so one press cancels once; cancel leads
				// to onCancel and from there to dismiss.
				if (isCancelable() && (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)) {
					dialogInterface.cancel();
					return true;
				}

				return false;
			}
		});

		CommonUtilities.setScrollViewFadingEdgeLength(popupDialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling dismisses explicitly so that onDismiss runs and the shared popup state is
		// reset.
		dismiss();
	}

	public void show(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			ft.add(this, null);
			// Allowing state loss lets the dialog be added even after the activity has saved its
			// state; nothing is shown for a finishing activity.
			ft.commitAllowingStateLoss();
		}
	}

	public void show(Fragment fragment) {
		if (fragment != null && fragment.isAdded()) {
			FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
			ft.add(this, null);
			// Uses the host fragment's manager, and only while that fragment is attached.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Exclusive.initDisplayingAnyPopup(this);
		super.onDismiss(dialog);
	}
}
