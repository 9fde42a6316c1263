/*
 * Shows a full-screen loading overlay on top of an activity's content and later removes it. Every
 * view change runs in a Runnable posted to the Handler given at construction, so callers reach the
 * views only through that handler's thread. show inflates and adds the overlay only when none is
 * held. close detaches it and clears both view references, so a later show builds a new one. With
 * a null handler every method does nothing.
 */
package jp.co.solnevan.mtl.osharetenki.popup;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class CustomLoading {
	public static final String TAG = "CustomLoading";
	/**
	 * Treated as a dp value and multiplied by the stored "display_density" preference; with the
	 * default density of 0 no status bar height is subtracted.
	 */
	private static final int STATUS_BAR_HEIGHT = 25; // ステータスバーの高さを固定値で定義

	/**
	 * Null makes every public method a no-op; non-null, it is the only path by which the fields
	 * below are touched.
	 */
	private Handler handler = null;
	private RelativeLayout mLayout;
	private View mProgressView;

	public CustomLoading(Handler handler) {
		this.handler = handler;
	}

	/**
	 * ローディング画面を表示
	 * 
	 * @param activity
	 */
	public void show(final Activity activity) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A second show while the overlay is held does nothing, so the overlay is
					// never added twice.
					if (mLayout == null) {
						LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
						mLayout = (RelativeLayout) inflater.inflate(R.layout.loading, null);

						// The empty listener makes the overlay clickable, so it takes taps instead
						// of letting them reach the views underneath.
						mLayout.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {

							}
						});

						mProgressView = mLayout.findViewById(R.id.loading_progressbar);
						// ステータスバー分の分だけ、高さ（パディング）をつける
						double statusBarHeigh =  Math.ceil(STATUS_BAR_HEIGHT * PreferenceUtils.getFloat(activity.getBaseContext(), "display_density", 0));
						// プログレスバーの画面表示を、上下中央寄せにする
						mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						// Bottom padding that centers the spinner in the screen minus the status
						// bar. Example: display height 1920 and density 3 give a bar height of
						// ceil(75) = 75; (1920 - 75) / 2 = 922.5, cast to 922; a 144 px spinner
						// then gives 922 - 72 = 850.
						int layoutPadding = (int)((CompatibleUtils.getDisplayHeight(activity.getBaseContext()) - statusBarHeigh)/2.) - (mProgressView.getMeasuredHeight()/2);
						mLayout.setPadding(0, 0, 0, layoutPadding);

						// Show
						ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
						activity.addContentView(mLayout, layoutParamsControl);
					}
				}
			});
		}
	}

	/**
	 * ローディング画面を閉じる
	 */
	public void close() {
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mLayout != null) {
						// The parent may already be null if the view was detached elsewhere, so
						// removal is skipped in that case.
						ViewGroup decor = (ViewGroup) mLayout.getParent();
						if(decor != null) {
							decor.removeView(mLayout);
						}
						// Clearing the reference lets the next show inflate again.
						mLayout = null;
						if (mProgressView != null) {
							mProgressView.setVisibility(View.GONE);
							mProgressView = null;
						}
					}
				}
			});
		}
	}

	public void visibleProgressView() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Calls before show has run, or after close, do nothing.
					if (mProgressView == null) {
						return;
					}

					mProgressView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void hideProgressView() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressView == null) {
						return;
					}

					mProgressView.setVisibility(View.GONE);
				}
			});
		}
	}
}
