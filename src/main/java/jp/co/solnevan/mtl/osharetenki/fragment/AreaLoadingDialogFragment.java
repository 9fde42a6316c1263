/*
 * Shows a full-screen loading dialog on a transparent background, with a message and a cancel
 * button. newInstance packs the message and a content height into the arguments, and setupView
 * applies them when the view is inflated. Cancelling with the button or the back key dismisses the
 * dialog and then notifies the target fragment through FragmentResultListener.
 * calcContentsHeightPx stores a height in a static field shared by all instances, which
 * getContentsHeightPx reads back.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.widget.CustomImageButtonView;

public class AreaLoadingDialogFragment extends DialogFragment {

	private static final String TAG = AreaLoadingDialogFragment.class
			.getSimpleName();

	static final String ARG_MESSAGE = "message";
	static final String ARG_DISPLAY_HEIGHT = "display_height";

	/**
	 * Holds either a pixel height or WRAP_CONTENT, and stays 0 until calcContentsHeightPx runs.
	 */
	private static int mContentsHeightPx;

	public static int getContentsHeightPx() {
		return mContentsHeightPx;
	}

	/**
	 * スクロールビューの高さを計算します。
	 * 
	 * @param context
	 * @param height
	 */
	public static void calcContentsHeightPx(Context context, int height) {
		int totalHeightPx = context.getResources().getDimensionPixelSize(
				R.dimen.area_loading_lace_top_height)
				+ context.getResources().getDimensionPixelSize(
						R.dimen.area_loading_lace_bottom_height)
				+ context.getResources().getDimensionPixelSize(
						R.dimen.area_loading_image_height)
				+ context.getResources().getDimensionPixelSize(
						R.dimen.area_loading_text_button_height);

		// If the given height cannot fit the four stacked parts, WRAP_CONTENT (-2) is stored
		// instead. For example, with parts of 20+20+100+60=180 px, a height of 150 gives
		// WRAP_CONTENT and a height of 200 gives 200.
		if (height < totalHeightPx) {
			mContentsHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			mContentsHeightPx = height;
		}
	}

	public static AreaLoadingDialogFragment newInstance(String message,
			int height) {
		AreaLoadingDialogFragment instance = new AreaLoadingDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_DISPLAY_HEIGHT, height);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.LoadingDialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		RecruitWeatherBaseActivity.initDensity(getDialog().getContext(), TAG
				+ ",onCreateView()");
		View view = inflater.inflate(R.layout.area_loading, container, false);
		// view設定
		setupView(view);
		// イベントハンドラ設定
		setupKeyEventHandler(view);
		CommonUtilities
				.setScrollViewFadingEdgeLength(getDialog(),
						R.id.popup_scroll_view,
						R.dimen.popup_scroll_view_fading_edge_length);
		return view;
	}

	private void setupView(View view) {
		String message = getArguments().getString(ARG_MESSAGE);

		TextView actionStr = (TextView) view.findViewById(R.id.actionStr);
		actionStr.setText(message);

		CustomImageButtonView actionCancel = (CustomImageButtonView) view
				.findViewById(R.id.actionCancel);

		actionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		int height = getArguments().getInt(ARG_DISPLAY_HEIGHT);
		View contentsLayout = view
				.findViewById(R.id.contents_layout);
		// The height may be WRAP_CONTENT when taken from calcContentsHeightPx; a missing argument
		// reads as 0.
		contentsLayout.getLayoutParams().height = height;
	}

	private void setupKeyEventHandler(View view) {
		// ダイアログ表示中は端末のバックキーでキャンセルする
		setCancelable(false);

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// ボタンを押した時
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					cancel();
					return true;
				}

				return false;
			}
		});
		// Lets the root view take focus so that it receives the key events handled above.
		view.setFocusableInTouchMode(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if(dialog == null){
        	return;
        }

        final Window window = dialog.getWindow();
        if(window == null){
        	return;
        }

    	// Clears the window background and stretches the window to the full screen, so only the
    	// inflated layout defines what is seen.
    	window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

	private void cancel() {
		// Dismisses first and then tells the target fragment; nothing is reported if there is no
		// target or if it does not implement the listener.
		dismiss();

		// 親Fragmentへレスポンス
		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof FragmentResultListener) {
			((FragmentResultListener) fragment).onAreaLoadingCancelled();
		}
	}

	public void close() {
		// Looks itself up by its own tag in the fragment manager and returns quietly if it is not
		// added.
		DialogFragment dialog = (DialogFragment) getFragmentManager()
				.findFragmentByTag(getTag());
		if (dialog == null) {
			return;
		}
		if (dialog.getShowsDialog() && dialog.getDialog() != null) {
			// Calls onDismiss directly rather than dismiss(), and only when shown as a dialog;
			// unlike cancel(), this does not notify the target fragment.
			onDismiss(dialog.getDialog());
		}
	}

	public interface FragmentResultListener {
		void onAreaLoadingCancelled();
	}
}
