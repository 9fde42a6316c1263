/*
 * Hosts the main weather screen and passes JSON-completion broadcasts on to its fragments. On
 * first creation it places a RecruitWeatherFragment built from the launch intent's extras and
 * registers that fragment with PushUtils. A receiver is registered for five JSON-completion
 * actions, and each broadcast starts a new thread that hands the action to the drawer fragment and
 * to the current fragment. onDestroy undoes this setup: it unregisters the receiver, cancels
 * OkClient requests and clears drawer listeners before calling super. The activity also keeps one
 * recommendations DTO for other code to set and read, and closes through mFinishListener when
 * dialog 270 is confirmed or cancelled.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.push.PushUtils;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalListViewEx;

public class RecruitWeatherActivity extends RecruitWeatherBaseActivity implements CustomDialogFragment.CustomDialogListener {
    private static final String TAG = "RecruitWeatherActivity";

    private static final String APP_VERSION_CONFIG_KEY = "android_app_version";

    private ApiResponseRecommendationsDataRecommendationsDto recommendedDataDto;

    /**
     * Each broadcast starts its own thread, so onGetCompleteJson runs off the main thread, and two
     * actions that arrive close together can be handled at the same time.
     */
    private BroadcastReceiver mGetCompleteJsonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new OnGetCompleteJsonThread(intent.getAction()).start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // JSON取得完了を通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.solnevan.mtl.osharetenki.ActionGetCoordinatesJson");
        filter.addAction("jp.co.solnevan.mtl.osharetenki.ActionGetRecommendationsJson");
        filter.addAction("jp.co.solnevan.mtl.osharetenki.ActionGetExtraRecommendationsJson");
        filter.addAction("jp.co.solnevan.mtl.osharetenki.ActionGetPopupsJson");
        filter.addAction("jp.co.solnevan.mtl.osharetenki.ActionGetRegionalNoticesJson");
        // Registered on every create and paired with the unregister in onDestroy, so each activity
        // instance holds exactly one registration.
        registerReceiver(mGetCompleteJsonReceiver, filter);

        // When state is being restored, the platform restores the fragment itself. Adding it again
        // here would stack a second weather fragment, and PushUtils is not given a new reference.
        if (savedInstanceState == null) {
            //	天気画面のフラグメントをのせる
            final RecruitWeatherFragment weatherFragment = RecruitWeatherFragment.newInstance(getIntent().getExtras());
            transitFragment(weatherFragment, false);

            PushUtils.setWeatherFragment(weatherFragment);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged only while the weather fragment is the one in R.id.main, so
        // resuming with another fragment shown logs nothing.
        if (getFragmentManager().findFragmentById(R.id.main) instanceof RecruitWeatherFragment) {
            FirebaseAnalyticsAccessor.sendScreenView("メイン", "main");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps late broadcasts from starting threads for an
        // activity that is being torn down.
        unregisterReceiver(mGetCompleteJsonReceiver);

        //通信中のタスクをキャンセルする
        OkClient.cancelAll();
        //ドロワーからのリスナを解除
        clearDrawer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item only when the toggle exists and navigationDrawerEnabled
        // is set. If it consumes the item, the superclass never sees it.
        if (mDrawerToggle != null && navigationDrawerEnabled
                && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the reference as given, null included. The getter returns that same reference.
     */
    public void setRecommendationDataDto(ApiResponseRecommendationsDataRecommendationsDto recommendationDataDto) {
        this.recommendedDataDto = recommendationDataDto;
    }

    public ApiResponseRecommendationsDataRecommendationsDto getRecommendationDataDto() {
        return recommendedDataDto;
    }

    /** JSON取得直後に処理するスレッド */
    private class OnGetCompleteJsonThread extends Thread {
        private String action = null;

        OnGetCompleteJsonThread(String theAction) {
            super();
            action = theAction;
        }

        /**
         * Runs on the worker thread. The drawer fragment and the current fragment are each skipped
         * when null. The cast requires the current fragment to be a BaseFragment.
         */
        @Override
        public void run() {
            if (mDrawerFragment != null) {
                mDrawerFragment.onGetCompleteJson(action);
            }
            if (singleFragmentManager != null) {
                BaseFragment f = (BaseFragment) singleFragmentManager.getCurrentFragment();
                if (f != null) {
                    f.onGetCompleteJson(action);
                }
            }
        }
    }

    @Override
    public void onCustomDialogPosiClick(CustomDialogDto customDialogDto) {
        // Only dialog_id 270 has a positive action. Any other id falls through to an empty default
        // and is ignored.
        switch (customDialogDto.dialog_id){
            case 270 :
                mFinishListener.onClick();
                break;
            default :
        }
    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto customDialogDto) {
        // No dialog id has a negative action, so this is a no-op for all ids.
        switch (customDialogDto.dialog_id){
            default :
        }
    }

    @Override
    public void onCustomDialogCancel(CustomDialogDto customDialogDto) {
        // Cancelling dialog 270 is handled the same way as confirming it, so both paths end in
        // mFinishListener.onClick().
        switch (customDialogDto.dialog_id){
            case 270 :
                mFinishListener.onClick();
                break;
            default :
        }
    }


    /**
     * Callbacks that the weather screen's parts receive for area, day, visibility, touch and
     * detail-scroll changes. onTouchEvent returns whether the event was consumed.
     */
    public interface RecruitWeatherListener{
        // 選択地点が変わった
        void onAreaNameChanged(AreaData area);
        // 日付が変わった
        void onDayChanged(boolean isNight);
        // ビューの表示状態が変化した
        void onVisibilityChanged(MainActivityViewManager viewManager, boolean isShowAreaAddButton);

        boolean onTouchEvent(MotionEvent ev);

        void onDetailScrollStateChanged(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState state);
    }
}
