/*
 * Configures one home-screen app widget. It reads the widget id and an optional type from the
 * launching intent. It then loads saved settings for that id, or for a new widget falls back to
 * the first stored area and the chara_index preference. The user picks an area and a coordinate
 * style on two child screens started for a result. Saving happens in addWidget, reached from the
 * menu check item or the back key: it validates the area, stores a WidgetData, returns RESULT_OK
 * and asks the subclass to redraw. onDestroy releases the widget id unless mIsAdded was set.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.activity.SearchAreaActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.dm.extension.utils.DeployUtils;

/**
 * Abstract base for the size-specific configure screens; subclasses supply the layout, tag, redraw
 * and tracking, and forward the dialog listener callbacks to the protected handlers at the end.
 */
public abstract class WidgetConfigureActivity extends RecruitWeatherBaseActivity implements android.view.View.OnClickListener,
                        CustomDialogFragment.CustomDialogListener{
	private static final String TAG = WidgetConfigureActivity.class.getSimpleName();
	/**
	 * Request code for the coordinate screen; the area search screen uses the literal 14, and
	 * onActivityResult switches on both.
	 */
	private static final int REQUEST_COODINATE = 1;
	private LinearLayout checkPoint;
	private TextView checkPointStr;
	protected LinearLayout coodinateLayout;
	protected TextView coodinateStr;

	/**
	 * Index into COORDINATE_RES_IDS; a negative value shows the not-set label and a value past the
	 * array shows ---.
	 */
	protected int coodinate_id = 0;
	protected String pref_area_name = null;
	/**
	 * Set when no saved WidgetData exists for this id, so subclasses can detect a first setup in
	 * their onResume.
	 */
	protected boolean widget_first_flg = false;
	/**
	 * Widget type from the intent, -1 when absent; on first setup any non-negative value marks the
	 * widget as already added.
	 */
	private int mWidgetType = -1;
	private String pref_area_code = null;
	/**
	 * Set when no area list is stored yet; addWidget then saves the widget's area as the first
	 * list entry.
	 */
	private boolean main_first_flg = false;
	static final String INTENT_PARAM_COODINATE = "coodinate";
	/**
	 * When still false at onDestroy, the widget id is released through cancelAddWidget.
	 */
	private boolean mIsAdded = false;
	private int mAppWidgetId = 0;
	static final String INTENT_PARAM_WIDGET_TYPE = "widget_type";

    /**
     * Labels indexed by coodinate_id, 0 feminine through 3 mode, in the same order as the rows in
     * WidgetCoodinateActivity.
     */
    private static final int[] COORDINATE_RES_IDS = {
        R.string.label_widget_settings_coordinate_feminine,
        R.string.label_widget_settings_coordinate_natural,
        R.string.label_widget_settings_coordinate_office,
        R.string.label_widget_settings_coordinate_mode
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseActivity = this;
		// Default result, so a host that sees the screen close without a save drops the new
		// widget.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.activity_main);
		ViewGroup parent = (ViewGroup) findViewById(R.id.main);

		// Activity was dismissed while the screen was being set up
		if(parent == null) {
			return;
		}
		parent.removeAllViews();
		final ViewGroup default_parent =
				(ViewGroup) getLayoutInflater().inflate(R.layout.common_contents_parent, parent, false);
		parent.addView(default_parent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setupActionBar(getString(R.string.header_title_widget_settings), false);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Activity was dismissed while the screen was being set up
		if(mDrawerLayout == null) {
			return;
		}
		// Keeps the side drawer shut and unopenable on this screen.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Cleared so setupViews, which returns early once mParent is set, builds the contents on
		// the first onResume.
		mParent = null;

	}




	/**
	 * Runs on every resume, but setupViews builds the content once per instance, so returning from
	 * a child screen keeps the choices made there.
	 */
	public void onResume() {
		super.onResume();
		initDensity(mBaseActivity, TAG + ",onResume()");
		setupViews();
	}

	private void setupViews() {
		if(isFinishing()) {
			return;
		}
		if(mParent != null) {
			return;
		}
		mParent = (ViewGroup) findViewById(R.id.contents_parent);
		final ViewGroup content_parent =
				(ViewGroup) getLayoutInflater().inflate(R.layout.activity_contents_widget_settings, mParent, false);
		mParent.addView(content_parent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final Intent intent = getIntent();
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		// Falls back to reading the raw extras; if the id is absent there too, Bundle.getInt
		// yields 0.
		if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		mWidgetType = intent.getIntExtra(INTENT_PARAM_WIDGET_TYPE, -1);

		DeployUtils.d(TAG, "wiget_id = " + mAppWidgetId);
		final WidgetData widgetData = Store.loadWidgetData(getApplicationContext(), mAppWidgetId);
		if(widgetData != null) {
			// Reconfiguring an existing widget
			coodinate_id = widgetData.getCoodinateId();
			pref_area_code = widgetData.getArea().area_code;
			pref_area_name = widgetData.getArea().area_name;
			// The widget already exists, so onDestroy must not release its id.
			mIsAdded = true;
		} else {
			if(mWidgetType >= 0){
				mIsAdded = true;
			}
			widget_first_flg = true;
			final int result =
					RecruitWeatherWidget.getWidgetNumAndDelete(getApplicationContext(), mAppWidgetId);

			// When the helper returns 3 or more, the new widget is cancelled and a toast shows the
			// max-number message instead of building defaults.
			if(result>=3){
				cancelAddWidget();
				Toast.makeText(
						this,
						R.string.toast_widget_settings_max_number_widget_text,
						Toast.LENGTH_LONG).show();
				return;
			}
			// Defaults for a new widget are the first saved area and the chara_index preference (0
			// if unset); with no saved area the row shows the not-set label and main_first_flg is
			// raised.
			final List<AreaData> area = Store.loadAreaList(this);

			if (area.size() > 0) {
				pref_area_code = area.get(0).area_code;
				pref_area_name = area.get(0).area_name;
				coodinate_id =  PreferenceUtils.getInt(getApplicationContext(),"chara_index",0);
			} else {
				main_first_flg = true;
			}
		}
		checkPoint =
				(LinearLayout) findViewById(R.id.checkPoint);
		if(checkPoint != null){
			checkPoint.setOnClickListener(this);
		}
		checkPointStr =
				(TextView) findViewById(R.id.checkPointStr);
		if(checkPointStr != null){
			final String pref_area_name_str = (pref_area_name==null) ? getString(R.string.label_widget_settings_not_set) : pref_area_name;
			checkPointStr.setText(pref_area_name_str);
		}
		coodinateLayout =
				(LinearLayout) findViewById(R.id.coodinate);
		if(coodinateLayout != null){
			coodinateLayout.setOnClickListener(this);
		}
		coodinateStr =
				(TextView) findViewById(R.id.coodinateStr);
		String coodinate_str;

		// Example: coodinate_id 2 shows the office label, 4 shows --- and -1 shows the not-set
		// label.
		if (coodinate_id < 0) {
			coodinate_str = getString(R.string.label_widget_settings_not_set);
		} else if(coodinate_id >= COORDINATE_RES_IDS.length){
			coodinate_str = null;
		} else {
			coodinate_str = getString(COORDINATE_RES_IDS[coodinate_id]);
		}
		coodinateStr.setText((coodinate_str==null) ? "---" : coodinate_str);

		// When this free-space check fails, dialog id 210 is shown, whose positive or cancel
		// handler runs mFinishListener.
		if(!CommonUtilities.hasPhoneAvailableSpace(10485760L)){
			// show insufficient dialog
			final CustomDialogFragment dialog_fragment = DialogCollection.getErrorInsufficientStorageFinishDialog(mContext,
					getSimpleNameTag(), true,  210);
			// Posted to the main looper with zero delay, so the dialog is shown after the current
			// resume pass returns rather than inside it.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					showCustomDialogFragment(dialog_fragment);
				}
			}, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.widget_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The check item saves; the result of addWidget is ignored here, so a failed validation or
		// save just leaves the screen open.
		if (id == R.id.menu_push_settings_check) {
			addWidget();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true only when the area passed validation and the data was saved. On failure a
	 * dialog is shown and the screen stays open. The result is set before finish, and the
	 * first-launch area list and the redraw run after finish, which only schedules the close.
	 */
	private boolean addWidget() {
		if(!validation()){
			return false;
		}

		trackWidgetSettingFinished();

		// Only area code and name are kept; the third AreaData argument is null.
		final AreaData areaData = new AreaData(pref_area_code, pref_area_name, null);
		final WidgetData widgetData = new WidgetData(mAppWidgetId, areaData, coodinate_id);
		// A failed save shows dialog id 210, whose handlers run mFinishListener.
		if(!Store.saveWidgetData(this, mAppWidgetId, widgetData)){
			final CustomDialogFragment dialog_fragment = DialogCollection.getWidgetConfigFileNotSavedDialog(mContext,
					getSimpleNameTag(), true,
					210);
			showCustomDialogFragment(dialog_fragment);
			return false;
		}

        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// RESULT_OK with the widget id tells the host to keep the widget.
		setResult(RESULT_OK, intent);
        finish();

        // On first launch, register the widget's area as the home area
		if(main_first_flg){
			//First activation
			List<AreaData> area = Store.loadAreaList(this);
	        if (area.size() <= 0) {
	        	// No saved area yet: use the widget's area
	        	area.add(widgetData.getArea());
	        	Store.saveAreaList(getApplicationContext(), area);
	        }
		}
        //widget update
        updateWidget(widgetData);
		// Stops onDestroy from releasing the now-saved widget id.
		mIsAdded = true;

        return true;
    }

	public abstract void updateWidget(WidgetData widgetData);

	protected abstract String getSimpleNameTag();

	  /**
	   * Layout resource used both for the RemoteViews and by the provider's loading helper.
	   */
	  public abstract int getLayout();

	@Override
	public void onClick(View view) {
		final Intent intent;

		// Compared with the two rows found in setupViews; any other view does nothing.
		if (view.equals(coodinateLayout)) {
			intent =
					new Intent(this, WidgetCoodinateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The current index is passed so the coordinate screen can mark it; that screen treats
			// -1 as 0.
			intent.putExtra(INTENT_PARAM_COODINATE, coodinate_id);
			DeployUtils.d(TAG, "intent_data send = " + coodinate_id);
			startActivityForResult(intent, REQUEST_COODINATE);
			overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
		} else if(view.equals(checkPoint)) {
			// Open the area search screen
			intent =
					new Intent(this, SearchAreaActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 14 is matched in onActivityResult, which reads a Serializable extra
			// named area from the result.
			startActivityForResult(intent, 14);
			overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    DeployUtils.d("Intent action"," Pushsetting result code = " + resultCode + "request: " + requestCode);

		// Results other than RESULT_OK change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_COODINATE:
				//Coodinate selection screen
				coodinate_id = data.getIntExtra(INTENT_PARAM_COODINATE, -1);
				String coodinate_str;
				if (coodinate_id >= COORDINATE_RES_IDS.length) {
					coodinate_str = null;
				} else {
					coodinate_str = getString(COORDINATE_RES_IDS[coodinate_id]);
				}
				coodinateStr.setText((coodinate_str==null) ? "---" : coodinate_str);

				break;
			case 14:
				// Area search screen
				final AreaData areaData = (AreaData) data.getSerializableExtra("area");
				pref_area_code = areaData.area_code;
				pref_area_name = areaData.area_name;
				checkPointStr.setText(pref_area_name);
				break;
			default:
				break;
			}
        }
	}

	@Override
	public void onBackPressed() {
		// Back saves like the check item; if validation or saving fails, the screen stays open
		// instead of closing.
		if (addWidget()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Both area code and name must be set; otherwise dialog id 230 is shown, whose handlers run
	 * mCloseDialogListener, and false is returned.
	 */
	public boolean validation(){
		if(pref_area_code == null || pref_area_name == null){
			final CustomDialogFragment dialog_fragment = DialogCollection.getWidgetSetUpForecastAreaDialog(mContext,
					getSimpleNameTag(), true,
					230);
			showCustomDialogFragment(dialog_fragment);
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Broadcasts the finish action first, then releases the id of a widget that was never
		// saved or reconfigured.
		sendBroadcast(new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL"));
		if(!mIsAdded){
			// Release the widget ID
			cancelAddWidget();
		}
		super.onDestroy();
	}

	/**
	 * Deletes the pending widget id through an AppWidgetHost built with that id as its host id,
	 * then returns RESULT_CANCELED with the id and closes.
	 */
	protected void cancelAddWidget() {
		// Release the widget ID
		final AppWidgetHost host = new AppWidgetHost(this, mAppWidgetId);
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			host.deleteAppWidgetId(mAppWidgetId);
		}
		final Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	protected abstract void trackWidgetSettingFinished();

    /**
     * Positive-button routing by dialog id: 210 runs mFinishListener, 230 runs
     * mCloseDialogListener and 220 cancels the widget; any other id does nothing.
     */
    protected void onClickCustomDialogPosi(final CustomDialogDto dto) {
        final int dialog_id = dto.dialog_id;
        switch (dialog_id) {
		case 210:
		    mFinishListener.onClick();
		    break;
		case 230:
            mCloseDialogListener.onClick();
		    break;
		case 220:
		    cancelAddWidget();
		    break;
        }
    }

    /**
     * No dialog id has a negative-button action.
     */
    protected void onClickCustomDialogNega(final CustomDialogDto dto) {
        final int dialog_id = dto.dialog_id;
        switch (dialog_id) {
        }
    }

    /**
     * Cancelling a dialog acts like its positive button, with the same id mapping.
     */
    protected void onCancelCustomDialogCancel(final CustomDialogDto dto) {
        final int dialog_id = dto.dialog_id;
        switch (dialog_id) {
		case 210:
		    mFinishListener.onClick();
		    break;
		case 230:
            mCloseDialogListener.onClick();
		    break;
		case 220:
		    cancelAddWidget();
		    break;
        }

    }

}
