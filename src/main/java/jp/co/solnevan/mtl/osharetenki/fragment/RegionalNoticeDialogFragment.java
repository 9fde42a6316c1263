/*
 * Shows a regional notice popup from a parcelable popup DTO and an integer id, which newInstance
 * stores in the fragment arguments and onCreateView reads back. onCreateView puts the title, two
 * captions, an optional image and the OK button into the dialog's own content view. Text views
 * whose field is null or empty are hidden. Image, OK and close clicks each dismiss the dialog and
 * then call the matching listener method. onCreate sets Exclusive.displayingAnyPopup and onDismiss
 * hands this instance to Exclusive.initDisplayingAnyPopup, so the shared Exclusive state follows
 * the popup's lifetime.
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
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.widget.ImageViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.TextSizeAutoAdjustTextView;

/**
 * 地域別お知らせダイアログ
 */
public class RegionalNoticeDialogFragment extends DialogFragment {

	public static final String TAG = RegionalNoticeDialogFragment.class.getSimpleName();

	private static final String ARG_ID = "id";
	private static final String ARG_POPUP = "popup";

	/**
	 * Set only by newInstance and not kept in the arguments, so an instance built by the
	 * no-argument constructor starts with null. The click handlers then fall back to
	 * getRecruitWeatherFragmentListener and cache its result here.
	 */
	private RegionalNoticeDialogListener listener;

	/** ダイアログインタフェース通知用。 */
	public interface RegionalNoticeDialogListener {
		/**
		 * 画像クリック時の処理
		 * @param dto 地域別お知らせ情報
		 */
		void onImageClick(int id, ApiResponsePopupsDataPopupsDto dto);
		/**
		 * 確認ボタンクリック時の処理
		 * @param dto 地域別お知らせ情報
		 */
		void onSubmit(int id, ApiResponsePopupsDataPopupsDto dto);
		/**
		 * 閉じるボタンクリック時の処理
		 * @param dto 地域別お知らせ情報
		 */
		void onClose(int id, ApiResponsePopupsDataPopupsDto dto);
	}

	/**
	 * 地域別お知らせダイアログ生成
	 * @param id ポップアップID
	 * @param popup 地域別お知らせ情報
	 * @param listener リスナー
	 */
	public static RegionalNoticeDialogFragment newInstance(int id, ApiResponsePopupsDataPopupsDto popup, RegionalNoticeDialogListener listener) {

		RegionalNoticeDialogFragment dialog = new RegionalNoticeDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);

		args.putParcelable(ARG_POPUP, popup);
		dialog.setArguments(args);
		// Cancelable must stay true for the back-key handler in onCreateView, which checks
		// isCancelable() before cancelling.
		dialog.setCancelable(true);

		dialog.listener = listener;
		return dialog;

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Exclusive.displayingAnyPopup = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Touches outside the popup do not close it; only the back key, the image, the OK button
		// and the close button do.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// 別のダイアログを表示中判定用ハッシュ
		Exclusive.mTempHashCode = RegionalNoticeDialogFragment.this.hashCode();
		// The Window is configured and the layout is set on this Dialog directly, so every view
		// below is looked up with dialog.findViewById rather than inflated into a returned view.
		final Dialog dialog = getDialog();
		RecruitWeatherBaseActivity.initDensity(dialog.getContext(), TAG + ",onCreateView()");

		// Android requires requestFeature to run before any content is added, so these calls must
		// stay ahead of setContentView.
		if(dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setContentView(R.layout.popup_regional_notice);

		final int contentsMaxWidth = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.popup_regional_contents_max_width);
		final int imageMaxHeight = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.popup_regional_image_max_height);
		final int dialogId = getArguments().getInt(ARG_ID);
		// popupDto must be non-null, because its fields are read below without a null check.
		final ApiResponsePopupsDataPopupsDto popupDto = getArguments().getParcelable(ARG_POPUP);

		TextView title = (TextView) dialog.findViewById(R.id.popup_title);
		if (title != null) {
			if (popupDto.title != null && popupDto.title.length() > 0) {
				title.setText(popupDto.title);
			} else {
				title.setVisibility(View.GONE);
			}
		}

		TextView message = (TextView) dialog.findViewById(R.id.popup_message);
		if(message != null){
			if(popupDto.caption != null && popupDto.caption.length() > 0){
				message.setText(popupDto.caption);
			} else {
				message.setVisibility(View.GONE);
			}
		}

		TextView message2 = (TextView) dialog.findViewById(R.id.popup_message2);
		if(message2 != null){
			if(popupDto.lower_caption != null && popupDto.lower_caption.length() > 0){
				message2.setText(popupDto.lower_caption);
			} else {
				message2.setVisibility(View.GONE);
			}
		}

		ImageViewEx imageview = (ImageViewEx)dialog.findViewById(R.id.popup_image);
		if (imageview != null) {
			if (popupDto.image == null || popupDto.image.url== null || popupDto.image.url.length() <= 0) {
				imageview.setVisibility(View.GONE);
			} else {

				// 画像の幅と高さを調整
				int width = contentsMaxWidth;
				int height = imageMaxHeight;
				// With "horizontal" the width is fixed to contentsMaxWidth and the height keeps
				// the aspect ratio: a 600x300 image with a 900 px max width gets height
				// 300*900/600 = 450. Any other scale fixes the height to imageMaxHeight instead: a
				// 400x800 image with a 600 px max height gets width 400*600/800 = 300. Both
				// results are truncated to int.
				if ("horizontal".equals(popupDto.image.scale)) {
					height = (int)(popupDto.image.height * width / popupDto.image.width);
				} else {
					width = (int)(popupDto.image.width * height / popupDto.image.height);
				}
				// The computed size overrides the layout's size before the image is loaded, and
				// requestLayout applies it.
				imageview.getLayoutParams().width = width;
				imageview.getLayoutParams().height = height;
				imageview.requestLayout();

				GlideWrapper.cancelAndLoad(dialog.getContext(), popupDto.image.url, imageview);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click handler dismisses first and then notifies, so a null listener
						// only skips the callback and the dialog still closes.
						dismiss();	// close dialog.
						if (listener == null) listener = getRecruitWeatherFragmentListener();
						if (listener != null) listener.onImageClick(dialogId, popupDto);
					}
				});
			}
		}

		final TextSizeAutoAdjustTextView btn = (TextSizeAutoAdjustTextView)dialog.findViewById(R.id.popup_submit);
		if (btn != null) {
			if(popupDto.button_label_ok != null){
				btn.setText(popupDto.button_label_ok);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();	// close dialog.
					if (listener == null) listener = getRecruitWeatherFragmentListener();
					if (listener != null) listener.onSubmit(dialogId, popupDto);
				}
			});
		}

		ImageButton close = (ImageButton)dialog.findViewById(R.id.popup_close);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();	// close dialog.
					if (listener == null) listener = getRecruitWeatherFragmentListener();
					if (listener != null) listener.onClose(dialogId, popupDto);
				}
			});
		}


		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			/**
			 * バックキーでダイアログをキャンセル
			 */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the ACTION_UP of the back key is handled and consumed, so the key's DOWN
				// event does not cancel the dialog a second time.
				if (isCancelable() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// Cancelling goes through onCancel, which dismisses; no listener method is
					// called for a back-key close.
					dialog.cancel();
					return true;
				}
				return false;
			}
		});

		// スクロールのフェード幅調整
		CommonUtilities.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

		// Fragment's default onCreateView returns null, so the content view set on the dialog
		// above is kept.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Searches this fragment's own FragmentManager for the fragment tagged
	 * RecruitWeatherFragment.TAG. Returns null when there is no manager, no such fragment, or the
	 * fragment does not implement the listener.
	 */
	private RegionalNoticeDialogListener getRecruitWeatherFragmentListener() {
		RegionalNoticeDialogListener listener = null;
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = null;
		if(fragmentManager != null) {
			fragment = fragmentManager.findFragmentByTag(RecruitWeatherFragment.TAG);
		}
		if (fragment != null && fragment instanceof RegionalNoticeDialogListener) {
			listener = (RegionalNoticeDialogListener) fragment;
		}
		return listener;
	}

	/**
	 * Activityからダイアログ表示。
	 * @param activity アクティビティ
	 */
	public void show(Activity activity) {
		// A null or finishing activity makes this a no-op. commitAllowingStateLoss lets the dialog
		// be added even after the activity's state has been saved.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		FragmentTransaction fragTrans = activity.getFragmentManager().beginTransaction();
		fragTrans.add(this, null);
		fragTrans.commitAllowingStateLoss();
	}

	/**
	 * Fragmentからダイアログ表示。
	 * @param fragment フラグメント
	 */
	public void show(Fragment fragment) {
		// The fragment must be added so that its FragmentManager exists. The dialog joins that
		// manager, which is where getRecruitWeatherFragmentListener searches later.
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		FragmentTransaction fragTrans = fragment.getFragmentManager().beginTransaction();
		fragTrans.add(this, null);
		fragTrans.commitAllowingStateLoss();
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel, whether from the back key or elsewhere, always ends in dismiss, so onDismiss
        // runs its Exclusive reset on this path too.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Counterpart to onCreate, which sets displayingAnyPopup, and onCreateView, which records
        // this instance's hashCode in Exclusive.mTempHashCode.
        Exclusive.initDisplayingAnyPopup(this);
		super.onDismiss(dialog);
    }

}
