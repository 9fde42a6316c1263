/*
 * Lets the user pick a weather area in one of three ways: current GPS location, a tapped area row,
 * or a typed or history keyword. Each lookup gets a timestamp id that is shared by the loading
 * dialog and the CanceledLoading map. The result JSON is stored in temporary preferences and opens
 * SearchAreaDetailFragment for result. Cancellation is tracked by cancelFlag, the searchers' own
 * flags and the CanceledLoading entry, and a result is dropped if any of them is set. onCreateView
 * reads the request code and resets mParent so that onResume's setupViews builds the contents
 * once. finish() turns the request code and the child results into this screen's result.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.lib.AreaSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.BaseLocationSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.LocationClientSearcher;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.sds.notification.CustomNotificationListener;
import jp.co.solnevan.mtl.osharetenki.ui.OnePaneController;
import jp.co.solnevan.mtl.osharetenki.util.CanceledLoading;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.util.NotificationUtil;

public class SearchAreaFragment extends SearchAreaJapanBaseFragment implements
        AreaSearcher.SearchAreaListener, LocationClientSearcher.LocationClientSearcherListener,
        AdapterView.OnItemClickListener, BaseFragment.BackPressedListener, BaseFragment.HomePressedListener,
        SingleFragmentManager.FragmentResultListener, OnePaneController.ExecuteSearchListener,
        CustomDialogFragment.CustomDialogListener, RecruitWeatherBaseActivity.SupportActionModeListener
{
    public static final String TAG = "SearchAreaFragment";
    /**
     * Maps the request code to an analytics category. Code 10 maps to an empty string and code 14
     * has no entry, so lookups for 14 give null.
     */
    private static final HashMap<Integer, String> GA_CATEGORY_HASH = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(10, "");
            put(11, "first_area");
            put(13, "area_add");
            put(15, "area_select");
            put(12, "forecast_area");
        }
    };

    /**
     * Kept from onCreateOptionsMenu so enableSearchButton can toggle the search item; while it is
     * null that method does nothing.
     */
    private Menu menu;

    /**
     * Kept so onItemClick can collapse the search action view after a history pick.
     */
    private MenuItem searchMenuItem;

    // GPSボタン
    private LinearLayout gpsBtn;

    /** ロケーション取得 */
    private BaseLocationSearcher mLocationSearcher;

    /**
     * onItemClick indexes this list by adapter position, so the suggestion list must show entries
     * in this order.
     */
    private List<String> historyArray;

    /**
     * Replaced on every area row click and set to null in onDestroyView; onExecuted treats null as
     * a gone view and only closes loading.
     */
    private AreaSearcher search;
    private String keyword = "";

    /**
     * Request code from the arguments, defaulting to 10. It picks the drawer mode, the title, the
     * row labels and which result finish() returns.
     */
    private int intentRequest;
    private int mResIdCurrentLocation;
    private int mResIdSelectedArea;
    /**
     * Set when a child screen returns RESULT_OK or 700. finish() reads it for codes 10, 13 and 15.
     */
    private boolean isListChanged = false;
    private List<AreaData> mAreaList = null;

    /**
     * The area a child returned for codes 12, 14 and 15; finish() puts it in the "area" extra.
     */
    private AreaData mAreaData = null;

    private View mActionModeDummyView = null;

    /**
     * Fragment-level cancel mark set by cancelLoadingArea. It is cleared when a new request starts
     * or when a cancelled result is consumed.
     */
    private boolean cancelFlag = false;

    public static SearchAreaFragment newInstance() {
        return new SearchAreaFragment();
    }

    @Override
    public String getGaCategoryName() {
        // Gives null for codes with no map entry, such as 14.
        return GA_CATEGORY_HASH.get(intentRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container before the superclass and this method add the new view tree.
        container.removeAllViews();
        super.onCreateView(inflater, container, savedInstanceState);

        // レイアウトセット
        ViewGroup drawerView = (ViewGroup) getActivity().findViewById(R.id.left_drawer);
        mBaseActivity.setDrawerWidth(mBaseActivity, drawerView);

        // The common parent receives the search-view toolbar header and the suggestion list; each
        // fills its slot.
        View parent = mInflater.inflate(R.layout.common_contents_parent, container, false);

        ViewGroup headerLayout = (ViewGroup) parent.findViewById(R.id.tool_bar_layout);
        ViewGroup header = (ViewGroup) mInflater.inflate(R.layout.actionbar_searchview, container, false);
        headerLayout.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup suggestionLayout = (ViewGroup) parent.findViewById(R.id.search_suggestion_parent);
        ViewGroup suggestion = (ViewGroup) mInflater.inflate(R.layout.search_suggestion_list, container, false);
        suggestionLayout.addView(suggestion, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Its visibility follows the support action mode in onSupportActionMode.
        this.mActionModeDummyView = parent.findViewById(R.id.action_mode_dummy_view);

        // Placeholder title used only for setupActionBar; the switch below decides the real title.
        String title = getString(R.string.textview_dummy);

        setupActionBar(parent, title);

        Bundle args = getArguments();
        // The arguments must be present, or this call throws.
        this.intentRequest = args.getInt("requestCode", 10);
        // Codes 11 and 14 keep the drawer locked closed. Other codes set up the drawer only when
        // the activity layout has left_drawer.
        if ((intentRequest == 11) || (intentRequest == 14)) {
            mBaseActivity.setDrawerLockModeLockedClosed();
        } else {
            if (drawerView != null) {
                mBaseActivity.setupNavigationDrawer();
                mBaseActivity.enableNavigationDrawer(true, false);
                mBaseActivity.setSimpleName(TAG);
            }
        }

        setHasOptionsMenu(true);

        mResIdCurrentLocation = R.string.label_select_area_current_location;
        mResIdSelectedArea = R.string.label_select_area_selected_area;
        // ActionBarの表示
        switch (intentRequest) {
            case 11:
                setHomeButtonEnabled(false);
            default:
                title = null;
                break;
            case 12:
            case 14:
                title = getString(R.string.header_title_forecast_area);
                break;
            case 13:
                title = getString(R.string.header_title_additional_area);

                mResIdCurrentLocation = R.string.label_select_area_add_current_location;
                mResIdSelectedArea = R.string.label_select_area_add_areas;
                break;
            case 15:
                title = getString(R.string.header_title_area_selection);
                break;
        };

        if(title != null){
            setActionBarTitle(title);
        }

        // The controller gets the parent view. mParent is cleared so that setupViews inflates the
        // contents on the next onResume.
        mBaseActivity.getController().onCreate(savedInstanceState, parent, this);
        mParent = null;
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the loading dialog from the activity's content height before any loading can be
        // shown.
        AreaLoadingDialogFragment.calcContentsHeightPx(mBaseActivity, RecruitWeatherBaseActivity.getContentsHeightPx());

        /* 必要に応じてデータ再取得 */
        setupViews();

        // 連打フラグfalseへ戻す
        isButtonPressed = false;

        /* 取得ボタン */
        CommonUtilities.setOnClickListeners(SearchAreaFragment.this, gpsBtn);

        setListAreaOnClickListenerAndTag();

        // One second after resuming, closes any loading indicator still shown, such as the one
        // kept up during the code 11 notification check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, 1000);
    }

    /* 各View設定 */
    private void setupViews() {
        // Skips setup when the activity is gone or finishing, or when the fragment has no view
        // yet.
        if (mBaseActivity == null || mBaseActivity.isFinishing()) return;

        View view = getView();
        if (view == null) return;
        // 既にセットアップ済みの場合何もせずに終了
        if (mParent != null) return;

        mParent = (ViewGroup) view.findViewById(R.id.contents_parent);
        // After this, mParent stays non-null, so later resumes skip the whole setup.
        mInflater.inflate(R.layout.fragment_contents_search_area, mParent);

        // An empty or null list blocks back and home for every code except 14, and makes finish()
        // refuse to leave for code 11.
        mAreaList = Store.loadAreaList(getWeatherActivity());

        // This fragment is passed as both listeners. showLoadingArea dereferences the searcher, so
        // setup must run before any loading-area request.
        mLocationSearcher = CommonUtilities.createLocationSearcher(TAG, this, this);

        TextView currentLocationTextView = (TextView) view.findViewById(R.id.search_area_current_location_textview);
        currentLocationTextView.setText(mResIdCurrentLocation);

        TextView selectedAreaTextView = (TextView) view.findViewById(R.id.search_area_selected_area_textview);
        selectedAreaTextView.setText(mResIdSelectedArea);

        // GPS
        gpsBtn = (LinearLayout) view.findViewById(R.id.gpsBtn);
        gpsBtn.setOnClickListener(SearchAreaFragment.this);

        historyArray = Store.loadHistoryList(mBaseActivity.getBaseContext());

        search = new AreaSearcher();

        // For the first-area code 11, loading stays up while the notification check runs. It
        // closes at once if the check returns false; otherwise mOnCallAfterNotificationListener
        // closes it.
        if(intentRequest == 11){
            showLoading();

            ConfigUtil.setDebug(mBaseActivity);
            CustomNotificationListener.setSimpleNameTag(TAG);
            CustomNotificationListener.setOnCallAfterNotificationListener(mOnCallAfterNotificationListener);

            boolean returnFlag = NotificationUtil.check(mBaseActivity, new CustomNotificationListener(mBaseActivity), mOnCallAfterNotificationListener);

            if(!returnFlag){
                closeLoading();
            }
        }

        setAccordionUis(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
        inflater.inflate(R.menu.search_area, menu);
        this.menu = menu;
        this.searchMenuItem = menu.findItem(R.id.menu_search_area);
    }

    /**
     * Posts the change to the handler and looks the item up again by id, so it acts on the menu as
     * it stands when the runnable runs.
     */
    private void enableSearchButton(final boolean enabled) {
        if (menu == null) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                MenuItem item = menu.findItem(R.id.menu_search_area);
                if (item != null) item.setEnabled(enabled);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu handling, including the search item, is delegated to the controller.
        return mBaseActivity.getController().onOptionsItemSelected(item);
    }

    /**
     * Children of list_area come in groups of three and the third of each group is the row
     * container. With 7 children, end is 6 and i takes 0 and 3, so children 2 and 5 are set up and
     * child 6 is skipped.
     */
    private void setListAreaOnClickListenerAndTag() {
        View view = getView();
        if (view == null) return;

        ViewGroup listArea = (ViewGroup) view.findViewById(R.id.list_area);
        if (listArea == null) return;

        int size = listArea.getChildCount();
        for (int i = 0, end = size -1; i < end; i += 3) {
            setListAreaOnClickListenerAndTag((ViewGroup) listArea.getChildAt(i + 2));
        }
    }

    @Override
    public void disappear() {
        // Drops this fragment's options menu when it stops being the visible screen.
        setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        /* 取得ボタン */
        CommonUtilities.setOnClickListeners(null, new View[] { gpsBtn });
    }

    @Override
    public void onClick(View v) {
        // isButtonPressed blocks repeated taps until a request ends or onResume clears it.
        if (isButtonPressed) return;

        // タグが有り場合、指定エリアを取得
        String areaCode = (String) v.getTag(R.string.view_tag_area_code);
        String areaName = (String) v.getTag(R.string.view_tag_area_name);
        if (areaCode != null && areaName != null) {
            onAreaRowClicked(areaCode, areaName);
            return;
        }

        if (v.equals(gpsBtn)) {
            // When offline, dialog 80 is shown and the tap guard is released so the user can
            // retry.
            Context context = getActivity().getApplicationContext();
            if (!CommonUtilities.isConnected(context)) {
                /* エラー表示 通信不可 */
                showCustomDialogFragment(DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80));

                isButtonPressed = false;
                return;
            }

            // With permission the search starts at once. If the user must grant it in system
            // settings, dialog 110 is shown; its positive button opens settings. Otherwise the
            // system prompt is requested and answered in onRequestPermissionsResult.
            if (CommonUtilities.hasLocationPermissions(context)) {
                startSearchLocation();
            } else {

                if (CommonUtilities.needsSettingsLocationPermissions(getActivity())) {
                    CustomDialogFragment dialog = DialogCollection.getNeedsSettingsPermissionsDialog(mContext, TAG,
                            getResources().getString(R.string.popup_area_needs_location_message),
                            getResources().getString(R.string.popup_area_needs_location_button),
                            110);
                    showCustomDialogFragment(dialog);
                } else {
                    CommonUtilities.requestLocationPermissions(this);
                }
            }
        }
    }

    /**
     * Marks the button as pressed, registers a new id as not cancelled, disables the search item
     * and posts the connection with zero delay so it runs after the loading dialog call returns.
     * If connectLocation fails, loading is closed; on success the reading arrives in
     * onGetLocation.
     */
    private void startSearchLocation() {
        isButtonPressed = true;
        cancelFlag = false;

        // The millisecond timestamp serves as the operation id for both the dialog and
        // CanceledLoading.
        long id = System.currentTimeMillis();

        // 取得中ダイアログ 表示開始
        showLoadingArea(getString(R.string.label_search_area_retrieving_current_location), id);

        CanceledLoading.getInstance().put(id, false);

        // 取得ボタン連打防止
        enableSearchButton(false);

        // 現在地取得開始
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLocationSearcher.connectLocation(SearchAreaFragment.this.getActivity())) {
                    mLocationSearcher.measureLocation();
                } else {
                    closeLoading();
                }
            }
        }, 0);
    }

    /**
     *  エリアを選択処理
     */
    private void onAreaRowClicked(String areaCode, String areaName) {
        isButtonPressed = true;

        // 国内
        if (areaName.equals(getString(R.string.label_top_area_j_japan))) {
            transitFragmentForResult(SearchAreaJapanFragment.newInstance(this.intentRequest), intentRequest);
            return;
        }

        Context context = getActivity().getApplicationContext();
        if (!CommonUtilities.isConnected(context)) {
            /* エラー表示 通信不可 */
            showCustomDialogFragment(DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80));

            isButtonPressed = false;

            return;
        }

        long id = System.currentTimeMillis();

        // A new searcher is not running, so onClickPreExecute below registers this fragment as its
        // listener.
        search = new AreaSearcher();

        // 高速で複リクエストを送信しないようにフラグ処理
        onClickPreExecute();

        // 取得中ダイアログ 表示開始
        showLoadingArea(getString(R.string.label_search_area_retrieving_area), id);

        // Cleared after showLoadingArea, which has already reset both searchers' flags, so a
        // previous cancel cannot discard this request.
        cancelFlag = false;

        CanceledLoading.getInstance().put(id, false);

        // 取得ボタン等連打防止
        enableSearchButton(false);

        if (search == null) return;

        // Japanese area codes are searched as prefectures; all others as wide areas.
        if (CommonUtilities.isJapan(areaCode)) {
            search.searchForPrefecture(getWeatherActivity(), areaName, areaCode, id);
        } else {
            search.searchForWideArea(getWeatherActivity(), areaName, areaCode, id);
        }
    }

    @Override
    public void onExecuteSearch(String query) {
        onSearchTextSubmitted(query);
    }

    /**
     * An empty query shows dialog 20, and no connection shows dialog 80; neither touches the tap
     * guard. Otherwise the query is kept in keyword for the detail screen and a word search runs
     * under a new timestamp id.
     */
    private void onSearchTextSubmitted(String query) {
        if (query.length() == 0){
            /* エラー表示 未入力 */
            showCustomDialogFragment(DialogCollection.getSearchEmptyAlertDialog(mContext, TAG, 20));
            return;
        }

        Context context = getActivity().getApplicationContext();
        if (!CommonUtilities.isConnected(context)) {
            /* エラー表示 通信不可 */
            showCustomDialogFragment(DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80));

            return;
        }

        //キーボードを閉じる
        closeKeyboad();

        // 連打フラグON
        isButtonPressed = true;
        cancelFlag = false;

        onClickPreExecute();

        // 取得ボタン等連打防止
        enableSearchButton(false);

        // タイムスタンプをコードのかわりにセット
        long id = System.currentTimeMillis();

        // 取得中ダイアログ 表示開始
        showLoadingArea(getString(R.string.label_search_area_retrieving_area), id);

        // Passed to the detail fragment in onExecuted and cleared there once the result is
        // handled.
        this.keyword = query;

        // APIへのエリア検索実施
        if (this.search != null) {
            this.search.searchForWord(getWeatherActivity(), "search", query, id);
        }

        CanceledLoading.getInstance().put(id, false);
    }

    /**
     * Registers this fragment as listener only when a searcher exists and is not already running.
     */
    private void onClickPreExecute() {
        if(search == null || search.isRunning()) return;
        search.setSearchListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isButtonPressed) return;

        String keyword = historyArray.get(position);

        //キーボードを閉じる
        closeKeyboad();
        MenuItemCompat.collapseActionView(this.searchMenuItem);

        onSearchTextSubmitted(keyword);
    }

    /* エリア検索結果の受信処理 */
    @Override
    public void onExecuted(String json, String type, String city, long id, int responseCode) {
        if (search == null) {
            closeLoading();
            return;
        }

        // Null when the id was never put or finish() cleared the map; the check below treats that
        // as cancelled.
        Boolean isCanceled = CanceledLoading.getInstance().get(id);

        // キャンセルされておらず画面表示中の場合のみ結果を処理
        if (!search.cancel_flg && !cancelFlag && isCanceled != null && !isCanceled && this.isResumed()) {
            if (json != null) {
                String requestCode = SearchAreaFragment.GA_CATEGORY_HASH.get(intentRequest);

                // A response without area items for this city becomes type "no_data" with null
                // JSON and city, and the detail screen still opens.
                if (!JSONParser.isAreaListItemsExist(json, city)) {
                    type = "no_data";
                    json = null;
                    city = null;
                }

                TempPreferenceUtils.setSearchAreaResultJson(getActivity().getApplicationContext(), json);
                transitFragmentForResult(SearchAreaDetailFragment.newInstance(type, this.keyword, city, requestCode), intentRequest);
            } else {
                closeLoadingArea();

                /* エラー表示 通信/サーバーエラー */
                showCustomDialogFragment(DialogCollection.getFailedReceiveDataErrorDialog(mContext, TAG, responseCode, 90));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ボタン押下許可
                        enableSearchButton(true);
                    }
                });
            }

            this.keyword = "";
            return;
        }

        // キャンセルフラグを戻す
        search.cancel_flg = false;
        cancelFlag = false;

        CanceledLoading.getInstance().remove(id);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        // For request 10001, RESULT_OK restarts the location search and RESULT_CANCELED closes
        // both loading indicators; nothing else runs for this code.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                startSearchLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                closeLoading();
                closeLoadingArea();
            }
            return;
        }

        hideLoadingProgress();
        // Reloaded for every other child result because the child may have saved or removed areas.
        mAreaList = Store.loadAreaList(getWeatherActivity());

        if (resultCode == Activity.RESULT_OK) {
            isListChanged = true;

            // RESULT_OK finishes for codes 11, 12, 14 and 15 but stays open for 10 and 13, so more
            // areas can be added.
            if (requestCode == 11) {
                finish();
            } else if ((requestCode == 12)
                    || (requestCode == 14)
                    || (requestCode == 15)) {
                // For these codes, data must be non-null and carry the chosen area under "area".
                mAreaData = (AreaData) data.getSerializableExtra("area");

                finish();
            }
        } else if ( resultCode == 700 ) {
            isListChanged = true;
            // Switching to 10 makes finish() take the 10/13 branch, which returns RESULT_OK
            // because isListChanged is now true.
            intentRequest = 10;
            finish();
        } else if ( resultCode == 600 ) {
            isListChanged = false;
            finish();
        } else {
            // With code 11, a cancelled child closes the loading indicator and the screen stays
            // open.
            if ( resultCode == Activity.RESULT_CANCELED && intentRequest == 11 ) {
                closeLoading();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_LOCATION is handled here. Every other code goes to the superclass.
        if (requestCode != CommonUtilities.REQUEST_CODE_LOCATION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // The first-time preference below is recorded whether the permission was granted or
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSearchLocation();
        }

        Context context = getActivity().getApplicationContext();
        PreferenceUtils.setRequestLocationPermissionsFirstTime(context, true);
    }

    @Override
    public void finish() {
        CanceledLoading.getInstance().clear();

        RecruitWeatherBaseActivity activity = getWeatherActivity();

        Intent intent = new Intent();
        switch (intentRequest) {
            case 10:
            case 13:
                // Codes 10 and 13 report RESULT_OK only if the area list changed.
                if (isListChanged) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }

                super.finish();

                break;
            case 11:
                // Returns without finishing when no area is saved, so the first-area screen cannot
                // be left empty.
                if (mAreaList == null || mAreaList.size() <= 0) return;

                // Code 11 starts the main activity with FLAG_ACTIVITY_CLEAR_TOP and normal_start,
                // forwarding any "area" extra from this activity's own intent.
                intent.setClass(activity.getApplication(), RecruitWeatherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("normal_start", true);

                Intent i = activity.getIntent();
                if (i != null) {
                    AreaData data = (AreaData) i.getSerializableExtra("area");
                    if (data != null) {
                        intent.putExtra("area", data);
                    }
                }

                setResult(Activity.RESULT_OK, intent);

                startActivityForResult(intent, 10);

                super.finish();

                break;
            case 12:
            case 14:
                // Codes 12 and 14 set a result only when an area was chosen.
                if (mAreaData != null) {
                    intent.putExtra("area", mAreaData);
                    setResult(Activity.RESULT_OK, intent);
                }

                super.finish();
                break;
            case 15:
                if (mAreaData != null) {
                    intent.putExtra("area", mAreaData);
                }

                // Code 15 reports RESULT_OK when an area was chosen or the list changed.
                if (mAreaData != null || isListChanged) {
                    setResult(Activity.RESULT_OK, intent);
                }

                super.finish();
                break;
            default:
                super.finish();
        }
    }

    @Override
    public void onGetLocation(String json) {
        closeLoadingAreaDialog();

        // ボタン押下許可
        enableSearchButton(true);

        if (mLocationSearcher == null) {
            closeLoading();
            return;
        }

        // キャンセルされていた場合は処理終了
        if (mLocationSearcher.mCancelFlg || cancelFlag) {
            // キャンセルフラグを戻す
            mLocationSearcher.mCancelFlg = false;
            if(search != null){
                search.cancel_flg = false;
            }
            cancelFlag = false;
            return;
        }

        hideLoadingProgress();

        // No location result shows dialog 60.
        if (json == null) {
            final CustomDialogFragment dialog = DialogCollection.getAreaSaveErrorDialog(mContext, TAG, 60);

            closeLoadingArea();

            /* エラー表示 通信/サーバーエラー */
            showCustomDialogFragment(dialog);
            return;
        }

        showLoading();

        String requestCode = SearchAreaFragment.GA_CATEGORY_HASH.get(intentRequest);

        String type;
        // A location result with area items is passed as type "here"; otherwise it becomes
        // "no_data" with null JSON, and there is no keyword or city.
        if (JSONParser.isAreaListItemsExist(json, null)) {
            type = "here";
        } else {
            type = "no_data";
            json = null;
        }

        TempPreferenceUtils.setSearchAreaResultJson(getActivity().getApplicationContext(), json);
        transitFragmentForResult(SearchAreaDetailFragment.newInstance(type, null, null, requestCode), intentRequest);
    }

    @Override
    public void showLoadingArea(String text, long id) {
        super.showLoadingArea(text, id);

        if (search != null) {
            search.cancel_flg = false;
        }

        mLocationSearcher.mCancelFlg = false;
    }

    @Override
    public void onLocationSearchCustomDialogClosed() {
        // 取得中ダイアログ 表示終了
        closeLoadingArea();

        // ボタン押下許可
        enableSearchButton(true);
    }

    @Override
    public void onGooglePlayServicesUnavailable() {
        closeLoadingArea();

        // ボタン押下許可
        enableSearchButton(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Controller state is saved only while the activity is still attached.
        if (mBaseActivity == null || mBaseActivity.getController() == null) return;
        mBaseActivity.getController().onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        if (mBaseActivity.getController().onBackPressed()) return false;

        if(loadingDialogFragment != null){
            cancelLoadingArea(operationId);
            return false;
        }

        if (intentRequest != 14) {
           if (mAreaList == null || mAreaList.size() <= 0) return false;
        }

        finish();
        return false;
    }

    @Override
    public boolean onHomePressed() {
        if(loadingDialogFragment != null){
            cancelLoadingArea(operationId);
            return false;
        }

        if (intentRequest != 14) {
            if (mAreaList == null || mAreaList.size() <= 0) return false;
        }

        finish();
        return false;
    }

    @Override
    protected void cancelLoadingArea(long id) {
        cancelFlag = true;

        if(search != null){
            search.cancel_flg = true;
        }

        CanceledLoading.getInstance().put(id, true);

        if(mLocationSearcher != null){
            mLocationSearcher.cancel();
        }

        closeLoadingArea();
        closeLoading();

        // ボタン押下許可
        enableSearchButton(true);
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void closeKeyboad() {
        View currentView = getActivity().getCurrentFocus();
        if (currentView == null) return;

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onStop() {
        // クリックリスナー破棄
        CommonUtilities.cleanupOnClickListeners(gpsBtn);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mBaseActivity != null) {
            mBaseActivity.getController().onDestroy();
        }
        mBaseActivity = null;
        gpsBtn = null;
        search = null;
        areaAccordions = null;
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onPrefClick(View view, String pref, String areaCode, String areaName) {
    }

    @Override
    public void onCustomDialogPosiClick(CustomDialogDto mDto) {
        switch (mDto.dialog_id) {
            case 20 :
                mCloseDialogListener.onClick();
                break;
            case 60 :
                mCloseDialogListener.onClick();
                break;
            case 80 :
                mCloseDialogListener.onClick();
                break;
            case 90 :
                mCloseDialogListener.onClick();
                break;
            case 240 :
                mLocationSearcher.onClickTurnOnLocationGpsDialog(mBaseActivity);
                break;
            case 110 :
                getGoToSettingsListener().onClick();
                break;

            case 1010:
            case 1020:
            case 1030:
            case 1040:
            	CustomNotificationListener.onCustomDialogPosiClick(mBaseActivity, mDto, mOnCallAfterNotificationListener);
        		break;
        }
    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto mDto) {
        switch (mDto.dialog_id) {
            case 110 :
                mCloseDialogListener.onClick();
                break;
            case 240 :
            	mLocationSearcher.onCloseCustomDialog();
            	break;
        
            case 1010:
            case 1020:
            case 1030:
            case 1040:
            	CustomNotificationListener.onCustomDialogNegaClick(mBaseActivity, mDto, mOnCallAfterNotificationListener);
        		break;
        
        }
    }

    @Override
    public void onCustomDialogCancel(CustomDialogDto mDto) {
        switch (mDto.dialog_id) {
            case 20 :
                mCloseDialogListener.onClick();
                break;
            case 60 :
                mCloseDialogListener.onClick();
                break;
            case 80 :
                mCloseDialogListener.onClick();
                break;
            case 90 :
                mCloseDialogListener.onClick();
                break;
            case 110 :
                mCloseDialogListener.onClick();
                break;
            case 240 :
            	mLocationSearcher.onCloseCustomDialog();
            	break;
        
            case 1010:
            case 1020:
            case 1030:
            case 1040:
            	CustomNotificationListener.onCustomDialogCancel(mBaseActivity, mDto, mOnCallAfterNotificationListener);
        		break;
        
        }
    }

    /**
     * Registered in setupViews for code 11; it ends the loading state once the notification flow
     * is done.
     */
    private NotificationUtil.OnCallAfterNotificationListener mOnCallAfterNotificationListener = new NotificationUtil.OnCallAfterNotificationListener() {

        @Override
        public void onCallAfterNotification() {
           closeLoading();
        }


    };

    @Override
    public void onSupportActionMode(ActionMode supportActionMode, int visibility) {
        if (mBaseActivity != null && !mBaseActivity.isFinishing() && this.mActionModeDummyView != null) {
            this.mActionModeDummyView.setVisibility(visibility);
        }
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
    }
}
