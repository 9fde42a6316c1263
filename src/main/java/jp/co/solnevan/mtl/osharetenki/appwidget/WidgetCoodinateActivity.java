/*
 * Lets the user pick one of four coordinate styles for a widget and hands the choice back as an
 * index. The starting index comes from the caller's intent. Each row gets a listener holding its
 * check-mark id and index, and checkCondition shows the check for the selected row while hiding
 * the previous one. Back and the home button both return the index with RESULT_OK, so leaving this
 * screen always counts as a selection.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.dm.extension.utils.DeployUtils;

public class WidgetCoodinateActivity extends RecruitWeatherBaseActivity {

	private static final String TAG = WidgetCoodinateActivity.class.getSimpleName();
	/**
	 * Value checkCondition compares against its target: a row view id after setupViews, and a
	 * cood_constants value after a click.
	 */
	private int coodinate;
	/**
	 * Index sent back to the caller; after any click it is the clicked row's position, 0 to 3.
	 */
	private int coodinate_index;
	/**
	 * View id of the check mark currently shown, 0 before any is shown.
	 */
	private int cur_cood_resource = 0;

	/**
	 * Parallel arrays indexed 0 to 3: row view ids, check-mark view ids and the values stored on
	 * click.
	 */
	private static int[] cood_resources = { R.id.feminine, R.id.natural,
		R.id.office, R.id.mode };
	private static int[] cood_check_resources = { R.id.feminine_check,
		R.id.natural_check, R.id.office_check, R.id.mode_check };
	private static int[] cood_constants = { 0, 1, 2, 3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseActivity = this;
		setContentView(R.layout.activity_main);
		final ViewGroup parent = (ViewGroup) findViewById(R.id.main);

		// Activity was dismissed while the screen was being set up
		if(parent == null) {
			return;
		}
		parent.removeAllViews();
		final ViewGroup default_parent =
				(ViewGroup) getLayoutInflater().inflate(R.layout.common_contents_parent, parent, false);
		parent.addView(default_parent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setupActionBar(getString(R.string.header_title_widget_coordinate));

		final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Activity was dismissed while the screen was being set up
		if(mDrawerLayout == null) {
			return;
		}
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Cleared so setupViews builds the contents on the first onResume only.
		mParent = null;
	}

	public void onResume() {
		super.onResume();
		initDensity(mBaseActivity, TAG + ",onResume()");
		setupViews();
	}

	private void setupViews() {
		if (isFinishing()) {
			return;
		}
		if (mParent != null) {
			return;
		}
		mParent = (ViewGroup) findViewById(R.id.contents_parent);

		final LayoutInflater inflater = getLayoutInflater();
		final ViewGroup default_parent = (ViewGroup) inflater.inflate(
				R.layout.activity_contents_widget_coodinate, mParent, false);
		mParent.addView(default_parent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final Intent intent = getIntent();
		// Defaults to 1 when the extra is missing; -1 is mapped to 0 before it indexes
		// cood_resources.
		coodinate_index = intent
				.getIntExtra(WidgetConfigureActivity.INTENT_PARAM_COODINATE, 1);
		if (coodinate_index == -1) {
			coodinate_index = 0;
		}
		coodinate = cood_resources[coodinate_index];
		// Example: with index 2, coodinate is the office row id, so only office_check becomes
		// visible and every row gets a listener for its own position.
		for (int i = 0, length = cood_resources.length; i < length; i++) {
			final LinearLayout ll =
					(LinearLayout) findViewById(cood_resources[i]);

			checkCondition(cood_check_resources[i], cood_resources[i]);

			ll.setOnClickListener(new CoodinateListerner(cood_check_resources[i],
					cood_constants[i], i));
		}
	}

	/**
	 * Shows the check view when coodinate equals target and records it as current; otherwise hides
	 * it.
	 */
	public void checkCondition(int check_res, int target) {
		final ImageView check_iv = (ImageView) findViewById(check_res);
		DeployUtils.d(TAG, "coodinate = " + coodinate);
		DeployUtils.d(TAG, "target = " + target);
		if (coodinate == target) {
			check_iv.setVisibility(ImageView.VISIBLE);
			// Hides the earlier check only when one was already shown (not 0) and it is a
			// different view.
			if (check_res != cur_cood_resource && cur_cood_resource != 0) {
				final ImageView prev_check_iv =
						(ImageView) findViewById(cur_cood_resource);
				prev_check_iv.setVisibility(ImageView.INVISIBLE);
			}
			cur_cood_resource = check_res;
		} else {
			check_iv.setVisibility(ImageView.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		CompatibleUtils.clearBackgroundDrawables((LinearLayout) findViewById(R.id.week_bak));
		super.onDestroy();
	}

	class CoodinateListerner implements View.OnClickListener {

		private int check_res;
		private int const_res;
		private int index;

		public CoodinateListerner(int check_res, int const_res, int index) {
			this.check_res = check_res;
			this.const_res = const_res;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Stores the constant, then passes that same constant as target, so the match holds
			// and this row's check replaces the previous one.
			coodinate = const_res;
			coodinate_index = index;
			checkCondition(check_res, const_res);
		}
	}

	/**
	 * Writes the index into the intent that started this screen and returns that intent as the
	 * result; the fade transition is applied after finish.
	 */
	private void onNaviLeftPressed() {
		final Intent intent = getIntent();
		intent.putExtra(WidgetConfigureActivity.INTENT_PARAM_COODINATE,
				coodinate_index);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
	}

	@Override
	public void onBackPressed() {
		onNaviLeftPressed();
	}

    @Override
    protected void onHomeButtonClicked(){
        onNaviLeftPressed();
    }

}
