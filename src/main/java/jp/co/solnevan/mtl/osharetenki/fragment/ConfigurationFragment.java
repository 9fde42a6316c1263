/*
 * Builds the settings screen: onCreateView inflates an empty content shell, and onResume fills it
 * once through setupViews with the fortune sign, push time, language, temperature unit and
 * version, wiring the rows to onClick. Row clicks share the Exclusive lock and flag, so one action
 * runs at a time and none while a dialog is showing. A temperature change is stored first, then
 * either re-registered with the server when push is on, or applied directly to the toggle and
 * widgets. Opening push settings may first need an accounts permission, which resumes through
 * onRequestPermissionsResult or, after dialog 110, through onFragmentResult with code 10110.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.activity.LanguageActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegisterUserDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

/**
 * 設定画面を表示するFragment
 */
public class ConfigurationFragment extends BaseFragment implements View.OnClickListener, SingleFragmentManager.FragmentResultListener, CustomDialogFragment.CustomDialogListener {

	/**
	 * Also passed as the activity's simple name and as the tag of the permissions dialog.
	 */
	public static final String TAG = "ConfigurationFragment";

	private static final long DELAY_TIME_ON_CREATE = 50;

	private static int START_PUSH_SETTINGS_DELAY_MILLIS = 200;

	// ===================================
	// AppNo.
	// ===================================
	private static final class AppNo {
		public static final int TWITTER = 1;
	}

	private final boolean TOGGLE_BUTTON_ON = true;
	private final boolean TOGGLE_BUTTON_OFF = false;

	/**
	 * Loading overlay on the temperature row; while it is VISIBLE the toggle listener ignores
	 * changes. It is given this fragment as click listener, and onClick has no case for its id.
	 */
	private View mLoadingTemperature;
	private ToggleButton mTwitterLoginToggleButton;
	private ToggleButton mTemperatureToggleButton;
	private boolean switchChangeCancel = false;
	private LinearLayout mPushButton;
	private LinearLayout mLanguageButton;
	private LinearLayout mFortuneButton;
	private LinearLayout agreement_button;
	private LinearLayout privacy_button;
	private TextView version;
	private LinearLayout licenses_button;

	private int mLoginAppNo;

	@Override
	public HashMap<String, String> getFaScreenInfo() {
		// Map.of returns an immutable map, so it is copied into a new HashMap to match the return
		// type.
		return new HashMap<>(Map.of("FA_SCREEN_NAME", "設定", "FA_SCREEN_CLASS", "setting"));
	}

	public static ConfigurationFragment newInstance() {
		ConfigurationFragment f = new ConfigurationFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears whatever the container still holds before the base class sets up this screen's
		// views.
		container.removeAllViews();
		super.onCreateView(inflater, container, savedInstanceState);

		mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));
		View layout = mInflater.inflate(R.layout.common_contents_parent, container, false);

		setupActionBar(layout, getString(R.string.header_title_configuration));
		mBaseActivity.setupNavigationDrawer();
		mBaseActivity.enableNavigationDrawer(true);
		mBaseActivity.syncDrawerToggle();
		mBaseActivity.setSimpleName(TAG);
		// Resetting mParent lets the next setupViews call inflate the content rows into this newly
		// created layout.
		mParent = null;
		return layout;
	}
	@Override
	public void onResume() {
		super.onResume();
		setupViews();
		// Clears the shared click flag on every resume, so row clicks are accepted again after
		// coming back from another screen.
		Exclusive.mOnClickExclusiveInfoFlag = false;
	}

	private void setupViews() {
		if (mBaseActivity == null || mBaseActivity.isFinishing()) {
			return;
		}
		View root = getView();
		if (root == null) {
			return;
		}

		// Content is inflated only once per created view; later resumes return here and keep the
		// rows and texts already shown.
		if (mParent != null) {
			return;
		}
		mParent = (ViewGroup) root.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_configuration, mParent);
		String currentFortuneSetting = PreferenceUtils.getDivinationHoroscopeSign(mContext);
		// A missing horoscope sign is shown as a fixed "not set" label.
		currentFortuneSetting = currentFortuneSetting == null ? "未設定" : currentFortuneSetting;
		TextView appSettingFortuneSetting = (TextView) mParent.findViewById(R.id.app_settings_fortune_setting_textview);
		appSettingFortuneSetting.setText(currentFortuneSetting);

		TimerData time = Store.loadTimer(mContext);
		boolean is24Hours = DateFormat.is24HourFormat(mContext);
		String pushTime = getPushTimeString(mContext, time, is24Hours);
		TextView pushSettingTextView = (TextView) mParent.findViewById(R.id.app_settings_push_setting_textview);
		pushSettingTextView.setText(pushTime);

		String languageParameter = CommonUtilities.getLanguageParameterValue(getWeatherActivity());
		String appLanguage = getString(R.string.label_app_settings_language_english);
		// Any language parameter other than the Japanese locale value is shown as English.
		if (languageParameter.equals(getString(R.string.label_app_settings_locale_japanese))) {
			appLanguage = getString(R.string.label_app_settings_language_japanese);
		}

		TextView languageTextView = (TextView) mParent.findViewById(R.id.app_settings_language_textview);
		languageTextView.setText(appLanguage);

		mLoadingTemperature = mParent.findViewById(R.id.app_settings_temperature_loading_layout);
		mLoadingTemperature.setOnClickListener(this);
		mLoadingTemperature.setVisibility(View.GONE);

		mTemperatureToggleButton = (ToggleButton) mParent.findViewById(R.id.app_settings_temperature_togglebutton);
		// Checked means Celsius, matching unit 0 in the preferences.
		mTemperatureToggleButton.setChecked(CommonUtilities.isCelsius(getWeatherActivity()));
		mTemperatureToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignores changes while a registration is running, including the setChecked that
				// setTemperatureView makes while the overlay is still visible.
				if (mLoadingTemperature.getVisibility() == View.VISIBLE) {
					return;
				}
				// Without Play Services nothing is saved; setTemperatureView puts the toggle back
				// to the unit still stored.
				if(!FCMUtil.checkPlayServices(getWeatherActivity())){
					setTemperatureView();
					return;
				}
				// ON:摂氏(0) OFF:華氏(1)
				int readyUnitTemp = (isChecked) ? 0 : 1;
				// The new unit is stored before any network call, so onFailureRegisterUser can
				// flip it back if registration fails.
				PreferenceUtils.setUnitTemp(getWeatherActivity(), readyUnitTemp);

				//プッシュがオンの場合
				if (Store.isPushOn(getWeatherActivity().getApplicationContext())) {
					//登録IDの再取得
					FCMUtil.checkRegistrationId(getWeatherActivity());
					//処理中ローディングを表示
					mLoadingTemperature.setVisibility(View.VISIBLE);
					// With push on, the server must learn the new unit, so the view is only
					// updated once registration answers.
					startRegisterUserAPI();
				} else {
					// With push off there is nothing to register, so the toggle and widgets are
					// refreshed at once.
					startChangeTemperature();
				}
				
			}
		});

		mLanguageButton = (LinearLayout) mParent.findViewById(R.id.app_settings_language);
		mLanguageButton.setOnClickListener(this);

		mPushButton = (LinearLayout) mParent.findViewById(R.id.app_settings_push_setting);
		mPushButton.setOnClickListener(this);

		mFortuneButton = (LinearLayout) mParent.findViewById(R.id.app_settings_fortune_setting);
		mFortuneButton.setOnClickListener(this);


		// 利用規約押下イベント
		agreement_button = (LinearLayout) mParent.findViewById(R.id.agreement);
		agreement_button.setOnClickListener(this);

		privacy_button = (LinearLayout) mParent.findViewById(R.id.privacy_policy);

		// The privacy policy row works only for Japanese; otherwise it and its divider, when
		// present, are hidden.
		if (CommonUtilities.isJapaneseLang(getWeatherActivity().getApplicationContext())) {
			privacy_button.setOnClickListener(this);
		} else {
			//外国語対応の非表示
			privacy_button.setVisibility(View.GONE);
			View privacyDivider = mParent.findViewById(R.id.privacy_policy_divider);
			if (privacyDivider != null) {
				privacyDivider.setVisibility(View.GONE);
			}
		}
		// バージョン
		version = (TextView) mParent.findViewById(R.id.version);
		String versionName = CommonUtilities.getVersionName(mContext);
		version.setText(versionName);

		// ライセンス押下イベント
		licenses_button = (LinearLayout) mParent.findViewById(R.id.licenses);
		licenses_button.setOnClickListener(this);

	}

	/**
	 * 温度単位切り替え処理開始
	 */
	private void startChangeTemperature() {

		setTemperatureView();

		// ウィジェットにも通知
		Intent intent = new Intent("jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE");
		intent.putExtra("extra_data_get", false);
		RecruitWeatherWidget.sendBroadcast(getActivity(), "jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE", intent.getExtras());

	}

	/**
	 * Sends the current registration ID to user_register; success adopts the unit returned by the
	 * server, and both an error status and a transport failure go to onFailureRegisterUser.
	 */
	private void startRegisterUserAPI(){

		Activity act = getWeatherActivity();
		if (act == null || act.isFinishing()) {
			return;
		}
		Context context = act.getApplicationContext();

		//登録ID取得
		String registrationId = FCMUtil.getRegistrationId(context);

		//user_register通信開始
		WeatherAPI.registerUserAPI(context, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(response.isSuccessful()){

					Activity act = getWeatherActivity();
					if(act == null || act.isFinishing()){
						// The response is closed when the screen is gone, since its body is never
						// read on that path.
						response.close();
						return;
					}
					Context context = act.getApplicationContext();

					//API:user_register レスポンス取得
					String body = response.body().string();
					Gson gson = new Gson();
					ApiResponseRegisterUserDto registerUserData = gson.fromJson(body, ApiResponseRegisterUserDto.class);

					//SharedPreferencesにユーザIDと現在の温度単位を保存
					PreferenceUtils.setUserId(context, registerUserData.data.user_id);
					// The server's is_fahrenheit value replaces the unit stored by the toggle
					// listener: true becomes 1, false becomes 0.
					int readyUnitTemp = (registerUserData.data.is_fahrenheit) ? 1 : 0;
					PreferenceUtils.setUnitTemp(context, readyUnitTemp);
					// 温度単位切り替え処理開始
					startChangeTemperature();
				}else{
					// The message is read before the response is closed, then passed to the
					// rollback.
					String erroMessage = response.message();
					response.close();
					onFailureRegisterUser(erroMessage);
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				// A null exception yields an empty message.
				String message = "";
				if(e != null){
					message = e.getMessage();
				}				
				onFailureRegisterUser(message);
			}
		}, registrationId);
	}

	/**
	 * Undoes the unit stored by the toggle listener by flipping it: if the user switched from
	 * Fahrenheit to Celsius, 0 was stored, isCelsius is now true, so 1 is written back. The
	 * message argument is not used.
	 */
	private void onFailureRegisterUser(String message){
		Activity act = getWeatherActivity();
		if(act == null || act.isFinishing()){
			return;
		}
		Context context = act.getApplicationContext();

		//温度単位切り替え中断
		int readyUnitTemp = (CommonUtilities.isCelsius(context)) ? 1 : 0;
		PreferenceUtils.setUnitTemp(context, readyUnitTemp);

		//温度単位のトグルボタンを組み込み前の値にセット
		setTemperatureView();
	}

	/**
	 * Syncs the toggle with the stored unit and hides the overlay through handler.post, so callers
	 * such as the network callbacks leave the view changes to the handler. setChecked runs before
	 * the overlay is hidden, so the listener it may trigger returns early instead of storing the
	 * unit again.
	 */
	private void setTemperatureView(){

		if(getActivity().isFinishing()){
			return;
		}

		if(mTemperatureToggleButton != null && mLoadingTemperature != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					//温度単位のトグルボタンの状態を変更
					mTemperatureToggleButton.setChecked(CommonUtilities.isCelsius(getWeatherActivity()));
					//処理中ローディングを非表示
					mLoadingTemperature.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		Context context = activity.getApplicationContext();
		// Holds the shared lock while checking and setting the flag, so two rapid taps cannot both
		// pass the check.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			if (Exclusive.mDialogFragment != null) {
				return;
			}
			if (Exclusive.mOnClickExclusiveInfoFlag) {
				return;
			}
			// Set before the switch and cleared after it; any early return inside must clear it
			// itself.
			Exclusive.mOnClickExclusiveInfoFlag = true;
			switch (v.getId()) {
				case R.id.app_settings_language:
					// Clears the flag here because this return skips the reset at the end of the
					// method.
					if(!FCMUtil.checkPlayServices(activity)){
						Exclusive.mOnClickExclusiveInfoFlag = false;
						return;
					}
					//登録IDの再取得
					FCMUtil.checkRegistrationId(getWeatherActivity());
					Intent intent = new Intent(activity, LanguageActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing LanguageActivity forward and
					// closes activities above it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case R.id.app_settings_push_setting:{
					if(!FCMUtil.checkPlayServices(activity)){
						Exclusive.mOnClickExclusiveInfoFlag = false;
						return;
					}
					// hasAccountsPermissions is evaluated only without GCM permission. When it
					// returns false, it has already shown the settings dialog or requested the
					// permission. Push settings then continue from onRequestPermissionsResult
					// (REQUEST_CODE_ACCOUNTS) or onFragmentResult (code 10110).
					if (CommonUtilities.hasGcmPermission(context) || hasAccountsPermissions(context)) {
						startPushSettings();
					}
					break;
				}
				case R.id.app_settings_fortune_setting:{
					// After the dialog's positive action the row re-reads the stored sign; the
					// null checks cover a view destroyed while the dialog was open.
					DialogCollection.FortuneSettingDialogListener listener = new DialogCollection.FortuneSettingDialogListener() {
						@Override
						public void onPositive() {
							if(mContext == null || mParent == null){ return; }
							String currentFortuneSetting = PreferenceUtils.getDivinationHoroscopeSign(mContext);
							currentFortuneSetting = currentFortuneSetting == null ? "未設定" : currentFortuneSetting;
							TextView fortuneSettingTextView = (TextView) mParent.findViewById(R.id.app_settings_fortune_setting_textview);
							fortuneSettingTextView.setText(currentFortuneSetting);
						}

						@Override
						public void onCancel() { }
					};
					DialogCollection.getFortuneSettingDialog(activity, listener).show(activity);
					break;
				}

				case R.id.agreement:
					// Terms and privacy open a URL in InfoBrowserFragment, while the licenses row
					// passes "file" with its resource.
					transitFragment(InfoBrowserFragment.newInstance(getString(R.string.header_title_agreement), "url", getString(R.string.app_terms_url), false));
					break;

				case R.id.privacy_policy:
					transitFragment(InfoBrowserFragment.newInstance(getString(R.string.header_title_privacy), "url", getString(R.string.app_privacy_url), false));
					break;

				case R.id.licenses:
					transitFragment(InfoBrowserFragment.newInstance(getString(R.string.header_title_licenses), "file", getString(R.string.licenses_url), false));
					break;
			}
			Exclusive.mOnClickExclusiveInfoFlag = false;
		}
	}

	private void startPushSettings() {
		// Even with zero delay the work is posted, so it runs after the current onClick, and its
		// flag reset, has finished.
		startPushSettings(0);
	}

	private void startPushSettings(long delayMillis) {
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				//登録IDの再取得
				FCMUtil.checkRegistrationId(getWeatherActivity());
				transitFragment(PushSettingsFragment.newInstance());
			}
		};
		handler.postDelayed(runnable, delayMillis);
	}
	
	/**
	 * Returns true only when the accounts permission is already granted. Otherwise it starts a
	 * detour and returns false: dialog 110 when the permission must be turned on in settings, or a
	 * runtime permission request.
	 */
	private boolean hasAccountsPermissions(Context context) {

		if (CommonUtilities.hasAccountsPermissions(context)) {
			return true;
		}

		if (CommonUtilities.needsSettingsAccountsPermissions(getActivity())) {
			showCustomDialogFragment(DialogCollection.getNeedsSettingsPermissionsDialog(
					mContext, TAG,
					getResources().getString(R.string.popup_push_needs_contacts_message),
					getResources().getString(R.string.popup_push_needs_contacts_button),
					110));
		} else {
			CommonUtilities.requestAccountsPermissions(this);
		}
		return false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (getActivity() == null || getActivity().isFinishing() || mContext == null) { return; }

		switch (requestCode) {
			// アカウント権限の要求結果
			case CommonUtilities.REQUEST_CODE_ACCOUNTS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Opens push settings after a 200 ms delay, and only when the first result is
					// a grant.
					startPushSettings(START_PUSH_SETTINGS_DELAY_MILLIS);
				}
				// Recorded whether or not the permission was granted.
				PreferenceUtils.setRequestAccountsPermissionsFirstTime(mContext, true);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (getActivity() == null || getActivity().isFinishing() || mContext == null) { return; }
		Context context = getWeatherActivity().getApplicationContext();
		
		switch (requestCode) {
			// 設定画面からの戻り
			case 10110:
				// 10110 is the code given when dialog 110 sends the user to settings; push
				// settings open only if the permission was granted there.
				if (CommonUtilities.hasAccountsPermissions(context)) {
					startPushSettings(START_PUSH_SETTINGS_DELAY_MILLIS);
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView() 000");

		// Listeners are removed and references dropped so the destroyed view is not kept alive by
		// this fragment.
		if (mLoadingTemperature != null) {
			mLoadingTemperature.setOnClickListener(null);
			mLoadingTemperature = null;
		}
		if (mTwitterLoginToggleButton != null) {
			mTwitterLoginToggleButton.setOnCheckedChangeListener(null);
		}
		mTwitterLoginToggleButton = null;

		if (mTemperatureToggleButton != null) {
			mTemperatureToggleButton.setOnCheckedChangeListener(null);
		}

		mTemperatureToggleButton = null;

		if (agreement_button != null) {
			agreement_button.setOnClickListener(null);
		}
		agreement_button = null;

		if (privacy_button != null) {
			privacy_button.setOnClickListener(null);
		}
		privacy_button = null;

		if (licenses_button != null) {
			licenses_button.setOnClickListener(null);
		}
		licenses_button = null;

		version = null;

		super.onDestroyView();
	}


	/**
	 * プッシュ時刻文字列を取得
	 */
	public static String getPushTimeString(Context context, TimerData timerData, boolean is24hours) {

		// With notifications disabled the "off" label is returned and timerData is never read.
		boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		if(!isEnabled){
			return context.getString(R.string.label_app_settings_push_setting_off);
		}

		String ret = "";
		if (is24hours) {
			ret = String.format(Locale.getDefault(), "%d:%02d", timerData.hour, timerData.minute);
		} else {
			// Converts to 12-hour form: hour 0 gives 12 AM, hour 13 with minute 5 gives "1:05 PM";
			// in 24-hour mode the same time is "13:05".
			int hour = timerData.hour % 12 == 0 ? 12 : timerData.hour % 12;
			String indicator = timerData.hour < 12 ? "AM" : "PM";
			ret = String.format(Locale.getDefault(), "%d:%02d %s", hour, timerData.minute, indicator);
		}
		return ret;
	}

	private void onClickTwitterLiginErrorPU() {
		switchChangeCancel = mTwitterLoginToggleButton.isChecked();
		if (mTwitterLoginToggleButton.isChecked()) {
			mTwitterLoginToggleButton.setChecked(TOGGLE_BUTTON_OFF);
		}
		closeCustomDialogFragment();
	}

	private void onClickTwitterLigoutErrorPU() {
		switchChangeCancel = !mTwitterLoginToggleButton.isChecked();
		if (!mTwitterLoginToggleButton.isChecked()) {
			mTwitterLoginToggleButton.setChecked(TOGGLE_BUTTON_ON);
		}
		closeCustomDialogFragment();
	}

	// リスナー
	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dialogDto) {
		// The positive button of dialog 110 sends the user to settings, with 10110 as the code
		// that onFragmentResult checks on return.
		switch (dialogDto.dialog_id) {
			case 110:
				getGoToSettingsListener(10110).onClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dialogDto) {
		switch (dialogDto.dialog_id) {
			case 110:
				// Declining or cancelling dialog 110 just closes it, so push settings do not open.
				mCloseDialogListener.onClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dialogDto) {
		switch (dialogDto.dialog_id) {
			case 110:
				mCloseDialogListener.onClick();
				break;
			default:
				break;
		}
	}
	@Override
	public String getGaCategoryName() {
		// Category name used for this screen's analytics events.
		return "setting";
	}
}
