/*
 * Shows and edits the daily push notification timer: the area, the weekday selection, the weather
 * condition, the time of day, plus a switch that opens the system notification settings. onCreate
 * loads the saved timer into mPushSettings, and onResume builds the content once and fills it.
 * Sub-screens return their edits through onFragmentResult, and the menu check saves and schedules
 * the timer, then shows a result dialog. If there is no user id yet, the user is registered first
 * through an API and the pickers stay hidden until that succeeds. The shared Exclusive flag blocks
 * taps, back and home while a transition or save is in progress.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaCodeData;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.push.PushUtils;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.TimePicker;

import kankan.wheel.widget.WheelView;

import com.google.gson.Gson;

public class PushSettingsFragment extends BaseFragment implements View.OnClickListener,
        BaseFragment.BackPressedListener, BaseFragment.HomePressedListener, SingleFragmentManager.FragmentResultListener,
        CustomDialogFragment.CustomDialogListener {

    private static final String TAG = PushSettingsFragment.class.getSimpleName();

    /**
     * Shadow colours for the time wheels: the same colour with alpha stepping from 0xFF through
     * 0x10 to 0x00. They are passed to TimePicker.setup.
     */
    private static final int[] SHADOWS_COLORS = new int[] { 0xFFFFF6EF, 0x10FFF6EF,
            0x00FFF6EF };

    private static int WHEEL_TEXT_SIZE = 20;

    private ToggleButton mPushToggleButton;

    private LinearLayout checkPoint;
    private LinearLayout dayOfWeek;
    private LinearLayout condition;

    private TextView checkPointStr;
    private TextView dayOfWeekStr;
    private TextView conditionStr;

    private TimePicker timePicker;

    /**
     * Snapshot of the stored timer, taken only once the user is registered. It stays null until
     * then, and onNaviRightClicked ignores the save while it is null. It is compared with
     * mPushSettings to decide whether anything changed.
     */
    private TimerData initialTimerData;

    /**
     * Working copy of the settings, never null because it is created here. loadPreference fills
     * it, sub-screen results and the time wheels edit it, and savePreference writes it to Store.
     */
    private TimerData mPushSettings = new TimerData();

    /**
     * Time picker area and other-info block, kept invisible while user registration is still
     * pending.
     */
    private RelativeLayout mTimePickerBg = null;
    private LinearLayout mOtherInfo = null;

    @Override
    public String getGaCategoryName() {
        return "push_config";
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return new HashMap<>(Map.of(
                "FA_SCREEN_NAME", "プッシュ通知設定",
                "FA_SCREEN_CLASS", "push_config"
        ));
    }

    public static PushSettingsFragment newInstance() {
        return new PushSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the saved timer early so the values are ready before the views exist. If there is
        // no user id yet, it returns without changes, and registerPush calls it again after
        // registration.
        loadPreference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup)getActivity().findViewById(R.id.left_drawer));

        // The view returned by super is discarded; the common parent layout inflated here is the
        // real root.
        view = inflater.inflate(R.layout.common_contents_parent, container, false);

        setupActionBar(view, getString(R.string.header_title_push_settings));

        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true, false);
        mBaseActivity.setSimpleName(TAG);


        setHasOptionsMenu(true);
        // コンテンツ部の生成はonResumeで行う
        mParent = null;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setupViews must run first because updateView uses the labels and the timePicker it
        // creates.
        setupViews();
        updateView();
        
        // onClick and the save menu set this flag before opening another screen or saving. It is
        // cleared here, when the screen comes back, and where a save leaves the screen open, so
        // taps, back and home work again after returning.
        Exclusive.mOnClickExclusivePushFlag = false;
    }

    private void setupViews() {

        // パラメータチェック
        if(mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }
        View view = getView();
        if(view == null) {
            return;
        }

        // 二重処理防止
        if(mParent != null) {
            return;
        }

        // Assigning mParent before inflating is what the double-inflation guard above checks on
        // the next resume.
        mParent = view.findViewById(R.id.contents_parent);

        mInflater.inflate(R.layout.fragment_contents_push_settings, mParent);

        mTimePickerBg = view.findViewById(R.id.push_settings_time_picker_layout);

        mOtherInfo = view.findViewById(R.id.otherInfo);

        Activity activity = getWeatherActivity();
        Context appContext = activity.getApplicationContext();
        mPushToggleButton = view.findViewById(R.id.push_settings_push_togglebutton);
        mPushToggleButton.setFocusable(false);
        mPushToggleButton.setOnClickListener(this);
        checkPoint = view.findViewById(R.id.checkPoint);
        checkPoint.setOnClickListener(this);
        checkPointStr = view.findViewById(R.id.checkPointStr);

        dayOfWeek = view.findViewById(R.id.dayOfWeek);
        dayOfWeek.setOnClickListener(this);
        dayOfWeekStr = view.findViewById(R.id.dayOfWeekStr);

        condition = view.findViewById(R.id.condition);
        condition.setOnClickListener(this);
        conditionStr = view.findViewById(R.id.conditionStr);

        boolean is24Hours = DateFormat.is24HourFormat(appContext);
        WheelView ampmWheelView = view.findViewById(R.id.ampm_selection_wheelview);
        // With a 24-hour clock the AM/PM wheel is hidden, and null is passed to the TimePicker so
        // it sets up only hour and minute wheels.
        if (is24Hours) {
            ampmWheelView.setVisibility(View.GONE);
            ampmWheelView = null;
        }
        WheelView hourWheelView = view.findViewById(R.id.hour_selection_wheelview);
        WheelView minutesWheelView = view.findViewById(R.id.min_selection_wheelview);

        hourWheelView.setVisibleItems(3);
        minutesWheelView.setVisibleItems(3);
        if(ampmWheelView !=null) ampmWheelView.setVisibleItems(3);

        timePicker = new TimePicker(activity);
        // The wheels start at the loaded hour and minute. updateView sets them again from
        // mPushSettings on every resume.
        timePicker.setup(hourWheelView, minutesWheelView, ampmWheelView,
                mPushSettings.hour, mPushSettings.minute, WHEEL_TEXT_SIZE,
                getResources().getColor(R.color.common_original_blue),
                SHADOWS_COLORS);

        boolean checked = checkGoogleAccount(TAG, true);
        // A negative user id or a failed account check means registration is needed. The content
        // stays hidden behind the loading indicator, and after 100 ms the account is checked again
        // and the register-user API is called. Its answer arrives in mAPIResultListener.
        if(PreferenceUtils.getUserId(appContext) < 0 || !checked) {

            // 登録されていない場合ローディング表示してユーザー登録を行う
            mTimePickerBg.setVisibility(View.INVISIBLE);
            mOtherInfo.setVisibility(View.INVISIBLE);
            showLoading();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean checked = checkGoogleAccount(TAG, false);
                    if(!checked) {
                        return;
                    }
                    FCMUtil.callRegisterUserAPI(appContext, mAPIResultListener);
                }
            }, 100);
        } else {
            // Already registered: registerPush only acts on first launch. The snapshot is taken
            // after it, so a timer that registerPush just saved counts as the unchanged starting
            // state.
            registerPush(appContext);

            // 初期状態のチェック
            initialTimerData = Store.loadTimer(appContext);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
        inflater.inflate(R.menu.push_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_push_settings_check:
                // Shares its lock and flag with onClick, back and home, so a second tap is dropped
                // while a save or transition is running. onNaviRightClicked and the dialog
                // handlers clear the flag on the paths that keep the screen open.
                synchronized(Exclusive.mOnClickExclusiveLock) {
                    if(Exclusive.mOnClickExclusivePushFlag) {
                        return false;
                    }
                    Exclusive.mOnClickExclusivePushFlag = true;

                    onNaviRightClicked();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only on first launch. It builds a timer from the first stored area, with 127 for the
     * weekday value (the same default onFragmentResult uses for day_of_week). The push flag
     * follows whether the system allows notifications. It saves and schedules that timer, then
     * reloads it into mPushSettings.
     */
    public void registerPush(Context context) {

        // 初回起動時以外は登録しない
        if(!Store.isFirstLaunch(context)) {
            return;
        }

        // 初回起動時のみ自動でプッシュ登録
        AreaData areaData = Store.loadAreaList(context).get(0);
        TimerData timerData = new TimerData(false, areaData, 127, 0, 7, 0);
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        timerData.push_flg = enabled;

        Store.saveTimer(context, timerData);
        PushUtils.setPushTimer(context, timerData);

        loadPreference();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the wheel time in mPushSettings while a sub-screen is open. loadPreference does
        // not run again on resume, so updateView restores the wheels from these values.
        mPushSettings.hour = timePicker.getHour();
        mPushSettings.minute = timePicker.getMinute();
    }

    private void onNaviRightClicked() {

        // 初期状態のチェック
        if(initialTimerData == null) {
            Exclusive.mOnClickExclusivePushFlag = false;
            return;
        }

        // 設定された時間を保存
        mPushSettings.hour = timePicker.getHour();
        mPushSettings.minute = timePicker.getMinute();
        // The settings are written to Store before the comparison, so they are stored even when
        // nothing changed.
        savePreference();

        // 設定が変更されていない場合はダイアログなしで終了する
        if(mPushSettings.equals(initialTimerData)) {
            finish();
            return;
        }

        Activity activity = getWeatherActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialogFragment dialog = null;

        // PUSH登録
        boolean result = setPushTimer();
        if(result){
            dialog = DialogCollection.getAlarmSavedFinishDialog(mContext, TAG, 40);
        }else{
            dialog = DialogCollection.getAlarmNotSavedDialog(mContext, TAG, 50);
        }

        if(dialog != null) {
            showCustomDialogFragment(dialog);
        }
    }

    @Override
    synchronized public void onClick(View v) {

        // Taps are ignored while a custom dialog is on screen.
        if(Exclusive.mDialogFragment != null) return;

        if(Exclusive.mOnClickExclusivePushFlag) {
            return;
        }
        // Set before leaving for a sub-screen or the system settings, and cleared in onResume when
        // this screen returns. An unrecognised view clears it right away in the last branch.
        Exclusive.mOnClickExclusivePushFlag = true;

        if(v.equals(checkPoint)){

            // Request code 12 marks the area search. The weekday and condition screens both use 1
            // and are told apart by their "res_type" extra.
            transitFragmentForResult(SearchAreaFragment.newInstance(), 12);

        }else if(v.equals(dayOfWeek)){

            transitFragmentForResult(PushSettingsDayOfWeekFragment.newInstance(mPushSettings.day_of_week), 1);

        }else if(v.equals(condition)){

            transitFragmentForResult(PushSettingsConditionFragment.newInstance(mPushSettings.condition), 1);

        }else if(v.equals(mPushToggleButton)) {
            // 端末の設定画面へ遷移
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            getActivity().startActivity(intent);
        } else {
            Exclusive.mOnClickExclusivePushFlag = false;
        }
    }

    private void loadPreference() {

        Activity activity = getWeatherActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        Context appContext = activity.getApplicationContext();

        // Without a user id the stored timer is not read and mPushSettings keeps its defaults.
        if(PreferenceUtils.getUserId(appContext) < 0) {
                        return;
        }

        TimerData savedTimerData = Store.loadTimer(appContext);

        // エリアが未設定の場合のみ保存データで上書きする
        if(mPushSettings.area_data == null || mPushSettings.area_data.area_code.length() <= 0) {
            mPushSettings.area_data = savedTimerData.area_data;
        }

        // 都道府県名がない場合はAPIで取得する
        if(mPushSettings.area_data != null && mPushSettings.area_data.area_code != null) {
            if(mPushSettings.area_data.pref_name == null ||
                    mPushSettings.area_data.pref_name.length() <= 0) {
                getPushAreaName(appContext, mPushSettings.area_data.area_code, createApiResultListener());
            }
        }
        NotificationManagerCompat compat = NotificationManagerCompat.from(appContext);
        boolean enabled = compat.areNotificationsEnabled();

        // The push flag follows the system notification permission, not the stored value.
        // Weekdays, condition and time come from storage.
        mPushSettings.push_flg = enabled;
        mPushSettings.day_of_week = savedTimerData.day_of_week;
        mPushSettings.condition = savedTimerData.condition;

        mPushSettings.hour = savedTimerData.hour;
        mPushSettings.minute = savedTimerData.minute;

    }

    private void updateView() {

        // No area means registration is still pending; the labels and wheels stay as they are
        // until the registration callback calls this again.
        if(mPushSettings == null || mPushSettings.area_data == null) {
            return;
        }

        checkPointStr.setText(mPushSettings.area_data.area_name);
        dayOfWeekStr.setText(CommonUtilities.makeDayOfWeekStr(getWeatherActivity(), mPushSettings.day_of_week));
        conditionStr.setText(CommonUtilities.makeConditionStr(getWeatherActivity(), mPushSettings.condition));

        // Only non-Japanese areas change the layout here, disabling the condition row and
        // resetting the condition to 0. For Japan the inflated layout stays as it is.
        if(!CommonUtilities.isJapan(mPushSettings.area_data.area_code)) {
            changeViewByCountry(CommonUtilities.isJapan(mPushSettings.area_data.area_code));
        }

        timePicker.setTime(mPushSettings.hour, mPushSettings.minute);

        Context applicationContext = getActivity().getBaseContext();
        NotificationManagerCompat compat = NotificationManagerCompat.from(applicationContext);
        boolean enabled = compat.areNotificationsEnabled();
        // The toggle mirrors the system notification permission each time the screen is refreshed.
        mPushToggleButton.setChecked(enabled);
    }

    public void savePreference(){
        Context applicationContext = getActivity().getBaseContext();
        Store.saveTimer(applicationContext, mPushSettings);
    }

    public boolean setPushTimer(){
        // Any exception from scheduling is caught and reported as false, which makes
        // onNaviRightClicked show dialog 50 instead of crashing.
        try{
            Context applicationContext = getActivity().getBaseContext();
            PushUtils.setPushTimer(applicationContext, mPushSettings);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    // 戻ってきた時に行う処理
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled sub-screens leave the settings untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {

                // The chosen area replaces the current one, and the Japan check below then enables
                // or disables the condition row for it.
                mPushSettings.area_data = (AreaData)intent.getSerializableExtra("area");
                checkPointStr.setText(mPushSettings.area_data.area_name);

                changeViewByCountry(CommonUtilities.isJapan(mPushSettings.area_data.area_code));
            } else {
                String result = intent.getStringExtra("res_type");

                // The "res_type" extra tells which screen answered. A missing value extra falls
                // back to 127 for weekdays and 0 for the condition.
                if (result.equals("res_pref")) {
                    mPushSettings.day_of_week = intent.getIntExtra("pref_day_of_week", 127);
                    dayOfWeekStr.setText(CommonUtilities.makeDayOfWeekStr(getWeatherActivity(), mPushSettings.day_of_week));
                } else if (result.equals("res_condition")) {
                    mPushSettings.condition = intent.getIntExtra("pref_condition", 0);
					conditionStr.setText(CommonUtilities.makeConditionStr(getWeatherActivity(), mPushSettings.condition));
                }
            }
        }
    }

    public void changeViewByCountry(boolean isJapan) {

        View view = getView();
        if(view == null) {
            return;
        }

        // 日本以外の場合は条件設定を無効にする
        condition = view.findViewById(R.id.condition);
        ImageView hrImage = view.findViewById(R.id.hrImage);
        RelativeLayout messageArea = view.findViewById(R.id.messageArea);
        hrImage.setVisibility( isJapan ? View.VISIBLE : View.GONE);
        messageArea.setVisibility(isJapan ? View.VISIBLE : View.GONE);
        condition.setEnabled(isJapan);
        // Outside Japan the condition can't be chosen, so it is forced to 0 and its label is
        // redrawn. Switching back to a Japanese area does not restore the old value.
        if (!isJapan) {
            mPushSettings.condition = 0;
    
			conditionStr.setText(CommonUtilities.makeConditionStr(getWeatherActivity(), mPushSettings.condition));
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners and view references are dropped so the fields no longer point to the destroyed
        // view hierarchy. mParent is not reset here.
        if(mPushToggleButton != null){
            mPushToggleButton.setOnCheckedChangeListener(null);
        }
        mPushToggleButton =null;
        if (checkPoint != null) checkPoint.setOnClickListener(null);
        checkPoint = null;
        if (dayOfWeek != null) dayOfWeek.setOnClickListener(null);
        dayOfWeek = null;
        if (condition != null) condition.setOnClickListener(null);
        condition = null;

        checkPointStr =null;
        dayOfWeekStr =null;
        conditionStr =null;

        super.onDestroyView();

        System.gc();
    }

    @Override
    public void onDestroy() {
        if(mOtherInfo != null) {
            // Background drawables of the other-info block are cleared before the fragment is
            // destroyed.
            CompatibleUtils.clearBackgroundDrawables(mOtherInfo);
        }
        mOtherInfo = null;

        super.onDestroy();
    }

    /**
     * Listener for the area-name lookup. For apiType 1 it parses the response, and when the area
     * name is present it rebuilds the area with the same code, the returned name and a prefecture
     * name from AreaCodeData, then stores the timer. The label refresh is posted to the handler.
     * Both result and error clear the static BaseFragment.mAPIResultListener.
     */
    private APIResultListener createApiResultListener() {
        return new APIResultListener() {
            @Override
            public void onResult(int apiType, int appType, String result) {
                final Activity activity = getWeatherActivity();
                if(apiType == 1 && result != null && activity != null) {
                    Gson gson = new Gson();
                    ApiResponseTenkiDto parsedResult = gson.fromJson(result, ApiResponseTenkiDto.class);
                    if (parsedResult != null &&
                            parsedResult.data != null &&
                            parsedResult.data.weather != null &&
                            parsedResult.data.weather.area != null &&
                            parsedResult.data.weather.area.name != null) {

                        String prefName = AreaCodeData.AreaCode.name(parsedResult.data.weather.area.code);
                        mPushSettings.area_data = new AreaData(mPushSettings.area_data.area_code, parsedResult.data.weather.area.name, prefName);
                        Context appContext = activity.getBaseContext();
                        Store.saveTimer(appContext, mPushSettings);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(checkPointStr != null && mPushSettings.area_data != null) {
                                checkPointStr.setText(mPushSettings.area_data.area_name);
                            }
                        }
                    });
                }
                BaseFragment.mAPIResultListener = null;
            }

            @Override
            public void onError(int apiType, int appType, String message, int result) {
                BaseFragment.mAPIResultListener = null;
            }
        };
    }

    /**
     * Listener for user registration, passed to FCMUtil.callRegisterUserAPI in setupViews. Only
     * apiType 5 continues setup: first-launch push registration, the unchanged-state snapshot,
     * then revealing the pickers and filling them on the handler.
     */
    APIResultListener mAPIResultListener = new APIResultListener() {
        @Override
        public void onResult(int apiType, int appType, String result) {

            final Activity activity = getWeatherActivity();
            if(activity == null || activity.isFinishing()) {
                return;
            }

            closeLoading();

            // ユーザー登録完了時にプッシュ設定を行う
            if(apiType == 5) {
                final Context appContext = activity.getApplicationContext();
                registerPush(appContext);

                // 初期状態のチェック
                initialTimerData = Store.loadTimer(appContext);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mTimePickerBg != null) {
                            mTimePickerBg.setVisibility(View.VISIBLE);
                        }
                        if(mOtherInfo != null) {
                            mOtherInfo.setVisibility(View.VISIBLE);
                        }

                        updateView();
                    }
                });
            }
        }

        @Override
        public void onError(int apiType, int appType, String message, int result) {

            Activity activity = getWeatherActivity();
            if(activity == null || activity.isFinishing()) {
                return;
            }

            closeLoading();

            // A dialog chosen by result code is tried first, then one chosen by API type. Both
            // close the screen through mFinishListener.
            CustomDialogFragment dialog = RecruitWeatherFragment.onErrorDistributedByResultCode(
                    mContext, TAG, result, mFinishListener);

            if(dialog == null) {
                dialog = RecruitWeatherFragment.onErrorDistributedByAPIType(
                        activity, TAG, apiType, message, result, mFinishListener);
            }

            if(dialog != null) {
                showCustomDialogFragment(dialog);
            }
        }
    };

    @Override
    public boolean onHomePressed() {
        // Back and home are ignored while another action holds the flag; otherwise the screen
        // closes.
        synchronized(Exclusive.mOnClickExclusiveLock) {
            if(Exclusive.mOnClickExclusivePushFlag)
                return false;
        }

        finish();
        return false;
    }

    @Override
    public boolean onBackPressed() {
        synchronized(Exclusive.mOnClickExclusiveLock) {
            if(Exclusive.mOnClickExclusivePushFlag)
                return false;
        }

        finish();
        return false;
    }

    @Override
    public void onCustomDialogPosiClick(CustomDialogDto customDialogDto) {
        switch (customDialogDto.dialog_id) {
            case 30:
                mFinishListener.onClick();
                break;

            // 40 follows a successful save and closes the screen. 50 follows a failed save; it
            // releases the flag and only closes the dialog so the user can try again.
            case 40:
                mFinishListener.onClick();
                break;

            case 50:
                Exclusive.mOnClickExclusivePushFlag = false;
                mCloseDialogListener.onClick();
                break;

            case 90:
                mFinishListener.onClick();
                break;
        }

    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto customDialogDto) {
        // The negative button has no action for any dialog id.
        switch (customDialogDto.dialog_id) {
            case 30:
                break;

            case 40:
                break;

            case 50:
                break;

            case 90:
                break;
        }

    }

    @Override
    public void onCustomDialogCancel(CustomDialogDto customDialogDto) {
        switch (customDialogDto.dialog_id) {
            case 30:
                mFinishListener.onClick();
                break;

            // Cancelling the success dialog only releases the flag, leaving the saved screen open.
            // Cancelling the failure dialog also closes it.
            case 40:
                Exclusive.mOnClickExclusivePushFlag = false;
                break;

            case 50:
                Exclusive.mOnClickExclusivePushFlag = false;
                mCloseDialogListener.onClick();
                break;

            case 90:
                mFinishListener.onClick();
                break;
        }
    }
}
