/*
 * Provides the base for the Japan area-search screens. It builds accordions from the header and
 * prefecture id pairs in kAreaResourceIds, tags prefecture rows with an area code and name, and
 * keeps at most one AreaLoadingDialogFragment open. onPause saves accordion open states and the
 * scroll position into the fragment arguments, and these are restored after the first layout pass
 * set up by setAccordionUis. onPause also calls cancelLoadingArea(0). A cancel from the loading
 * dialog passes the stored operationId instead.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.widget.AccordionSet;

/**
 * 地域検索用Fragmentの基底クラス
 */
abstract class SearchAreaJapanBaseFragment extends BaseFragment implements View.OnClickListener, AreaLoadingDialogFragment.FragmentResultListener {

	@SuppressWarnings("unused")
	private static final String TAG = SearchAreaJapanBaseFragment.class.getSimpleName();

	/**
	 * Row i pairs a header layout id with its content layout id, and i is also the suffix of the
	 * "accordion" key saved in the arguments.
	 */
	protected static final int[][] kAreaResourceIds = {
		{R.id.area1, R.id.pref1},
		{R.id.area2, R.id.pref2},
		{R.id.area3, R.id.pref3},
		{R.id.area4, R.id.pref4},
		{R.id.area5, R.id.pref5},
		{R.id.area6, R.id.pref6},
		{R.id.area7, R.id.pref7},
		{R.id.area8, R.id.pref8},
	};

	protected boolean isButtonPressed = false;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		saveAccordionStatus();

		cancelLoadingArea(0);
	}

	protected AccordionSet[] areaAccordions;
	protected void setAccordionUis(View v) {
		final View view = v;
		final View listAreaView = v.findViewById(R.id.list_area);
		// Builds the accordions only once per instance, and only if the view has a list_area. A
		// missing header or content view leaves a null entry at that index.
		if (areaAccordions == null && listAreaView != null) {
			areaAccordions = new AccordionSet[kAreaResourceIds.length];
			for (int i=0;i<areaAccordions.length;i++) {
				LinearLayout headerLayout = (LinearLayout)view.findViewById(kAreaResourceIds[i][0]);
				LinearLayout contentLayout = (LinearLayout)view.findViewById(kAreaResourceIds[i][1]);
				if (headerLayout != null && contentLayout != null)
					areaAccordions[i] = new AccordionSet(headerLayout, contentLayout);
			}

			// A one-element array serves as a mutable flag inside the anonymous listener. The
			// listener stays registered, but it restores the state only on the first layout.
			final boolean[] initialized = { false };
			listAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (initialized[0]) return;
					initialized[0] = true;
					restoreAccordionStatus();
				}
			});
		}
	}

	private void saveAccordionStatus() {
		if (areaAccordions == null) return;

		// Values go into the arguments bundle, so they survive view recreation while this fragment
		// instance lives. The arguments must be non-null.
		Bundle bundle = getArguments();
		for (int i=0;i<areaAccordions.length;i++) {
			if (areaAccordions[i] != null)
				bundle.putBoolean("accordion" + i, areaAccordions[i].isOpened());
		}

		if (getView() != null) {
			bundle.putInt("scrollY", ((ScrollView)getView().findViewById(R.id.scroll)).getScrollY());
		}
	}

	private void restoreAccordionStatus() {
		if (areaAccordions == null) return;

		final Bundle bundle = getArguments();
		for (int i=0;i<areaAccordions.length;i++) {
			// Accordions start closed, so only indices saved as open need action. Only non-null
			// entries were ever saved as true.
			if (bundle.getBoolean("accordion" + i, false)) {
				areaAccordions[i].open();
			}
		}

		// 少し遅延させてからスクロール位置を復元する
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The position saved as "scrollY" in saveAccordionStatus defaults to 0 when none
				// was saved.
				int scrollY = bundle.getInt("scrollY", 0);

				View view = getView();
				// The view may be gone by the time the delayed task runs.
				if (view == null) return;

				((ScrollView)view.findViewById(R.id.scroll)).setScrollY(scrollY);
			}
		}, 50);
	}

	protected void setListAreaOnClickListenerAndTag(ViewGroup list_View) {
		if (list_View == null)
			return;

		int childCount = list_View.getChildCount();
		if (childCount <= 0)
			return;

		// Only even-index children are treated as clickable rows and odd-index children are
		// skipped. Each row's first child must be a TextView with an id.
		for (int index = 0; index < childCount; index += 2) {
			LinearLayout layout = (LinearLayout) list_View.getChildAt(index);
			TextView textView = (TextView) layout.getChildAt(0);
			String resName = textView.getResources().getResourceEntryName(textView.getId());
			// The code is the id's entry name minus its first three characters, uppercased with
			// Locale.US, so an entry named "txtabc" gives "ABC".
			String areaCode = resName.substring(3); // 先頭3文字を除く

			// 都道府県名取得
			String areaName = textView.getText().toString();

			layout.setOnClickListener(this);
			layout.setTag(R.string.view_tag_area_code, areaCode.toUpperCase(Locale.US));
			layout.setTag(R.string.view_tag_area_name, areaName);
		}
	}

	abstract protected void cancelLoadingArea(long operationId);

	protected AreaLoadingDialogFragment loadingDialogFragment;
	protected long operationId;
	protected void showLoadingArea(String areaName, long deviceOperationId) {
		// A second call while a dialog is showing does nothing, and its deviceOperationId is not
		// stored.
		boolean notShown = (loadingDialogFragment == null);
		if (notShown) {
			loadingDialogFragment = AreaLoadingDialogFragment.newInstance(areaName, AreaLoadingDialogFragment.getContentsHeightPx());
			// The target is this fragment, which implements FragmentResultListener to receive
			// onAreaLoadingCancelled.
			loadingDialogFragment.setTargetFragment(this, 0);
			loadingDialogFragment.show(getFragmentManager(), "loading");
			this.operationId = deviceOperationId;
		}
	}

	protected void closeLoadingArea() {
		closeLoadingAreaDialog();
		isButtonPressed = false;
	}

	protected void closeLoadingAreaDialog() {
		if (loadingDialogFragment != null) {
			loadingDialogFragment. dismissAllowingStateLoss();
			loadingDialogFragment.dismiss();
			// Clearing the field lets the next showLoadingArea create a new dialog.
			loadingDialogFragment = null;
		}
	}

	/**
	 * Cancels the load started by the last shown dialog, using the operationId saved in
	 * showLoadingArea.
	 */
	@Override
	public void onAreaLoadingCancelled() {
		// ロード中のものをキャンセル
		cancelLoadingArea(operationId);
	}

}
