/*
 * Shows the saved areas as a list that can be reordered by dragging and shortened by swiping,
 * capped at five entries, and lets the user pick an area, add one through a search screen, or look
 * up the current location. setupViews builds the views once from onResume. mAreaList is the model;
 * onAreaListUpdated copies it into MyListAdapter, which is wrapped by AreaListSwipeUndoAdapter to
 * hold rows that are waiting to be deleted. Edits set needSaveAreaList, and
 * storeAreaListIfModified commits pending deletions and saves on onPause and on finish. Clicks,
 * drags and swipes are serialized through the shared Exclusive lock and flag, which the resume,
 * cancel and error paths clear.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnCancelCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.lib.BaseLocationSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.LocationClientSearcher;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.AreaListSwipeUndoAdapter;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

/**
 * 地点選択フラグメント
 */
public class SelectAreaFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, LocationClientSearcher.LocationClientSearcherListener,
        SingleFragmentManager.FragmentResultListener,
        BaseFragment.BackPressedListener, BaseFragment.HomePressedListener,
        AreaLoadingDialogFragment.FragmentResultListener,
        CustomDialogFragment.CustomDialogListener {

    /**
     * Passed as the tag to the activity's simple name, the location searcher and the dialogs
     * created here.
     */
    public static final String TAG = "SelectAreaFragment";

    /** 高速読み込み時にHalfTransparentViewを閉じるまでの待機時間(msec) */
    private static final long DELAY_TIME_CLOSE_HALF_TRANSPARENT_VIEW = 100;

    /** 地点登録の上限値 */
    private static final long MAX_REGISTER_AREA = 5;

    /** DynamicListViewのスワイプ後の自動削除を待つ期間(ミリ秒) */
    private static final int SWIPE_AUTO_DELETION_MSEC = 10000;

    /** 地点リスト */
    private List<AreaData> mAreaList = new ArrayList<AreaData>();

    /** 地点リスト用のListView */
    private DynamicListView areaListView = null;

    /** 地点リスト用のListAdapter */
    private MyListAdapter areaListAdapter;

    /** 地点リストのリアルタイム削除に対応する為のデコレータ */
    private AreaListSwipeUndoAdapter simpleSwipeUndoAdapter;

    /** 地点リストの保存が必要か否か */
    private boolean needSaveAreaList = false;

    /** 地点リストに変化があったか否か */
    private boolean isListChanged = false;

    /** 現在地の取得のボタン */
    private LinearLayout gpsBtn;

    /** 地点の追加ボタン */
    private LinearLayout addListBtn;

    /** 地名を選択ボタン */
    private LinearLayout mBtnAreaSelection;

    /** 地点リストの変更をレイアウトに反映するか否か */
    private boolean requestApplyListChange = false;

    /** ボタンが押されたか否か */
    private boolean isButtonPressed = false;

    /**
     * Area handed back to the caller by putSelectedAreaData; set by a list tap or a search result,
     * and cleared when a location search starts.
     */
    private AreaData selectedAreaData = null;

    /**
     * Created in setupViews; its mCancelFlg and cancel() decide whether a late location result is
     * processed.
     */
    private BaseLocationSearcher mLocationSearcher;
    /**
     * Set in onStop so a location result that arrives after the screen stops is dropped in
     * onGetLocation.
     */
    private boolean isGpsCanceled = false;

    /** 地点読み込み中の独自ダイアログ */
    private AreaLoadingDialogFragment loadingDialogFragment = null;

    /**
     * Pixel height of one list row plus its separator, used by updateAddListButtonVisibility to
     * size the list container.
     */
    private float mRowHeight;

    /**
     * インスタンスを作成する。
     *
     * @return インスタンス
     */
    public static SelectAreaFragment newInstance() {
        return new SelectAreaFragment();
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        // Map.of gives an immutable map, so it is copied into a HashMap to satisfy the return
        // type.
        return new HashMap<>(
                Map.of("FA_SCREEN_NAME", "\u30a8\u30ea\u30a2\u8a2d\u5b9a",
                        "FA_SCREEN_CLASS", "area_setting"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
            Bundle savedInstanceState) {

        // Clears the container so views from the previous screen do not stay under this one.
        root.removeAllViews();
        super.onCreateView(inflater, root, savedInstanceState);
        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));

        // common/contents_parentを利用する場合、このように実装する（全ての画面で実装してね）
        View parent = mInflater.inflate(R.layout.common_contents_parent, root, false);
        setupActionBar(parent, getString(R.string.header_title_area_settings));

        // ナビゲーションドロワーの設定
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true);
        mBaseActivity.syncDrawerToggle();
        mBaseActivity.setSimpleName(TAG);

        // Reset so that setupViews, which returns early while mParent is set, builds the contents
        // on the next onResume.
        mParent = null;

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        AreaLoadingDialogFragment.calcContentsHeightPx(mBaseActivity, RecruitWeatherBaseActivity.getContentsHeightPx());
        // Does nothing after the first build, because mParent is then non-null.
        setupViews();
        // Clears the shared click flag so that returning from a sub-screen re-enables clicks,
        // drags and swipes.
        Exclusive.mOnClickExclusiveSelectAreaFlag = false;
        // The boolean guard keeps the receiver from being registered twice; onDestroyView
        // unregisters it and resets the guard.
        if (!mIsAreaNameChangedReceiver) {
            mIsAreaNameChangedReceiver = true;
            // 地点名変更ブロードキャスト
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.solnevan.mtl.osharetenki.ACTION_AREA_NAME_CHANGED");
            getWeatherActivity().registerReceiver(mAreaNameChangedReceiver, filter);
        }
        isButtonPressed = false;
        if (requestApplyListChange) {
            requestApplyListChange = false;
        }
        // Listeners are attached on every resume because onPause detaches them by passing null.
        CommonUtilities.setOnClickListeners(this, addListBtn, gpsBtn, mBtnAreaSelection);
    }

    /**
     * Builds the list and buttons once per view, and skips the build when the activity is
     * finishing, there is no view, or the contents already exist.
     */
    private void setupViews() {
        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }

        final View view = getView();
        if (view == null) {
            return;
        }

        if (mParent != null) {
            return;
        }

        // For example, a 60px row and a 1px separator give 61px per list row.
        mRowHeight = getResources().getDimension(R.dimen.select_area_list_row_height) + getResources().getDimension(R.dimen.select_area_list_separator_height);

        // コンテンツリソースの初期化
        mParent = (ViewGroup) view.findViewById(R.id.contents_parent);
        mInflater.inflate(R.layout.fragment_contents_select_area, mParent);

        // 地点リスト
        mAreaList = Store.loadAreaList(mContext);

        this.areaListView = (DynamicListView) view.findViewById(R.id.dynamiclistview);
        this.areaListAdapter = new MyListAdapter(mBaseActivity);
        // Fills the plain adapter from mAreaList before the swipe-undo wrapper is created around
        // it.
        this.onAreaListUpdated();

        OnDismissCallback dismissCallback = new OnDismissCallback() {
            @Override
            public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {

                for (int position : reverseSortedPositions) {
                    if (0 <= position && position < mAreaList.size()) {
                    }
                }

                // Positions arrive in descending order, so each removal leaves the indices still
                // to be processed unchanged; removal stops once a single area remains, so the list
                // is never emptied.
                for (int position : reverseSortedPositions) {
                    if (1 < mAreaList.size()) {
                        if (position < mAreaList.size()) {
                            mAreaList.remove(position);
                        }
                        // The undo adapter is told of each position, even one that is past the end
                        // of mAreaList.
                        simpleSwipeUndoAdapter.onDismiss(position);
                    }
                }
                onAreaListUpdated();
                // Marks the list dirty so that onPause or finish persists the deletion.
                needSaveAreaList = true;
            }
        };

        // Both callbacks re-run the sizing and add-button update, because a row showing undo
        // counts differently toward the five-area limit.
        AreaListSwipeUndoAdapter.Listener undoListener = new AreaListSwipeUndoAdapter.Listener() {
            @Override
            public void onUndoShown(int position) {
                if (0 <= position && position < mAreaList.size()) {
                }
                updateAddListButtonVisibility();
            }

            @Override
            public void onUndo(int position) {
                if (0 <= position && position < mAreaList.size()) {
                }
                updateAddListButtonVisibility();
            }
        };

        // The initial item count and the 10-second auto-delete delay are passed to the wrapper
        // along with both callbacks.
        this.simpleSwipeUndoAdapter = new AreaListSwipeUndoAdapter(
                this.areaListAdapter, getWeatherActivity(),
                dismissCallback, undoListener, mAreaList.size(), SWIPE_AUTO_DELETION_MSEC);

        this.simpleSwipeUndoAdapter.setAbsListView(this.areaListView);
        this.areaListView.setAdapter(this.simpleSwipeUndoAdapter);
        this.areaListView.enableDragAndDrop();
        this.areaListView.setDraggableManager(
                new TouchViewDraggableManager(R.id.drag_knob) {
                    @Override
                    public boolean isDraggable(View view, int position, float x,
                            float y) {
                        // Drags are refused while another click action holds the shared flag.
                        if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                            return false;
                        }
                        // Counts the rows that are not awaiting deletion, and with one or none
                        // left nothing can be dragged; for example, 2 areas with 1 pending undo
                        // gives 2-1=1, so dragging is refused.
                        boolean retVal = (mAreaList.size() - simpleSwipeUndoAdapter.getUndoCount()) <= 1;
                        return retVal
                                ? false : super.isDraggable(view, position, x, y);
                    }
                });
        this.areaListView.setOnItemMovedListener(
                new OnItemMovedListener() {
                    @Override
                    public void onItemMoved(int origPos, int newPos) {
                        // Copies the view's reorder into mAreaList so the saved order matches what
                        // the user sees.
                        ListUtils.moveElemTo(mAreaList, origPos, newPos);
                        needSaveAreaList = true;
                    }
                });
        this.areaListView.enableSimpleSwipeUndo();
        this.areaListView.setDismissableManager(new DismissableManager() {
            @Override
            public boolean isDismissable(long itemId, int position) {
                if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                    return false;
                }
                // A row that is already showing undo may always be swiped again.
                if (simpleSwipeUndoAdapter.isUndo(position)) {
                    return true;
                }
                // Otherwise at least two live rows must remain. With 3 areas and 1 pending undo,
                // 3-1=2 allows the swipe; with 2 areas and 1 pending, 2-1=1 refuses it.
                return 2 <= mAreaList.size() - simpleSwipeUndoAdapter.getUndoCount();
            }
        });

        final Context context = getWeatherActivity().getApplicationContext();
        this.areaListView.setOnCancelCallback(new OnCancelCallback() {
            @Override
            public void onCancel(int position, boolean discardUndo) {
                // Shows the warning that the last area cannot be deleted, unless discardUndo is
                // true.
                if (!discardUndo) {
                    String msg = getString(R.string.label_select_area_warning_of_deleting_last_one_area);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        });

        this.areaListView.setOnItemClickListener(this);

        this.addListBtn = (LinearLayout) view.findViewById(R.id.addAreaBtn);
        this.gpsBtn = (LinearLayout) view.findViewById(R.id.gpsBtn);

        // The searcher is created only here, so showLoadingArea and the location callbacks rely on
        // setupViews having run first.
        mLocationSearcher = CommonUtilities.createLocationSearcher(TAG, this, this);

        this.mBtnAreaSelection = (LinearLayout) view.findViewById(R.id.buttonAreaSelection);

        // Hides the add button at the limit, for example when 5 of 5 areas are saved.
        if (mAreaList.size() >= MAX_REGISTER_AREA) {
            this.addListBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // HalfTransparentViewを少し待った後閉じる
        handler.postDelayed(new Runnable() {
            public void run() {
                closeLoading();
            }
        }, DELAY_TIME_CLOSE_HALF_TRANSPARENT_VIEW);
    }

    @Override
    public void finish() {
        // 変更があれば地点リストを保存
        storeAreaListIfModified();

        Intent data = new Intent();

        // RESULT_OK carries the chosen area when one exists; a changed list with no selection
        // returns OK with no extras.
        if (isListChanged) {
            putSelectedAreaData(data);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED, data);
        }

        super.finish();
    }

    /**
     * 選択した地点データをIntentへ格納する
     *
     * @param data 格納先のIntent
     */
    private void putSelectedAreaData(Intent data) {
        // Nothing is added when no area was chosen, so the caller can receive RESULT_OK without
        // the area extra.
        if (selectedAreaData != null) {
            data.putExtra("area", selectedAreaData);
            data.putExtra("select_area", true);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10002 reports whether the user turned location on. Every other code,
        // including 13, 15 and 16 used by this class, is handled as a search result.
        switch (requestCode) {
        case 10002:
            if (resultCode == Activity.RESULT_OK) {
                // GPSをONにしたのでこの地点からの検索と表示
                this.startSearchLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                this.closeLoading();

                this.closeLoadingArea();
            }
            break;

        // 地名の検索から受け取ったデータ
        default:
            showLoading();
            hideLoadingProgress();

            if (resultCode == Activity.RESULT_OK) {
                // Replaces the in-memory list with the stored one before the list is redrawn.
                this.mAreaList = Store.loadAreaList(getWeatherActivity());
                this.selectedAreaData = (AreaData) intent.getSerializableExtra("area");
                this.isListChanged = true;

                // A returned area ends the screen at once; otherwise the reloaded list is shown
                // and the add button is set against the limit.
                if (selectedAreaData != null) {
                    finish();
                } else {
                    requestApplyListChange = true;
                    onAreaListUpdated();
                    if (mAreaList.size() < MAX_REGISTER_AREA) {
                        this.addListBtn.setVisibility(View.VISIBLE);
                    } else {
                        this.addListBtn.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
    }

    /**
     * Sizes the list container to its number of rows and shows the add button while a slot is free
     * or a deletion is pending.
     */
    private void updateAddListButtonVisibility() {
        final View view = getView();
        // 地点リストの高さを調整する
        if (view != null) {
            final ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.list_area);
            ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();

            // Worked example: 3 areas give n = 4, three rows plus the add row. 5 areas give n = 5,
            // plus one more while an undo row is shown, so the height is 6 × mRowHeight.
            boolean hasAddButton = mAreaList.size() < MAX_REGISTER_AREA;
            int n = mAreaList.size() + (hasAddButton ? 1 : 0);

            boolean hasUndoRow = false;
            if (mAreaList.size() >= MAX_REGISTER_AREA && simpleSwipeUndoAdapter != null) {
                if (simpleSwipeUndoAdapter.getUndoCount() > 0) {
                    hasUndoRow = true;
                }
            }

            lp.height = (int) (mRowHeight * (n + (hasUndoRow ? 1 : 0)) );

            viewGroup.setLayoutParams(lp);
            viewGroup.requestLayout();
        }

        // 追加ボタンの可視状態を更新
        if (this.addListBtn != null && this.simpleSwipeUndoAdapter != null) {
            // At the limit the button stays visible only while an undo is pending, because that
            // deletion will free a slot.
            boolean v = true;
            if (mAreaList.size() >= MAX_REGISTER_AREA) {
                if (this.simpleSwipeUndoAdapter.getUndoCount() <= 0) {
                    v = false;
                }
            }
            this.addListBtn.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the adapter contents from mAreaList and refreshes the sizing; it must run after
     * every change to mAreaList for the screen to match.
     */
    private void onAreaListUpdated() {
        areaListAdapter.clear();
        for (AreaData data: mAreaList) {
            areaListAdapter.add(data);
        }
        areaListAdapter.notifyDataSetChanged();
        updateAddListButtonVisibility();
    }

    /**
     * 地点リストをクリック
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // 排他制御
        synchronized (Exclusive.mOnClickExclusiveLock) {
            // Taps are ignored while a shared dialog is showing, while another click is in
            // progress, or when the tapped row is showing undo.
            if (Exclusive.mDialogFragment != null) {
                return;
            }
            if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                return;
            }
            if (this.simpleSwipeUndoAdapter.isUndo(position)) {
                return;
            }
            // The flag stays set through finish, so further taps are dropped until onResume clears
            // it.
            Exclusive.mOnClickExclusiveSelectAreaFlag = true;
            this.selectedAreaData = mAreaList.get(position);
            this.isListChanged = true;
            finish();
        }
    }

    /**
     * 地点の追加、現在地の取得か地名の選択ボタン処理
     */
    @Override
    public void onClick(View v) {
        // 排他制御
        synchronized (Exclusive.mOnClickExclusiveLock) {
            if (Exclusive.mDialogFragment != null) {
                return;
            }
            if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                return;
            }
            // Set before branching so a second tap cannot start another action; the final branch
            // clears it when no button matched.
            Exclusive.mOnClickExclusiveSelectAreaFlag = true;

            if (v.equals(gpsBtn)) {
                // 現在地を取得（GPS使用）
                if (this.isButtonPressed) {
                    return;
                }

                Context context = getActivity().getApplicationContext();

                // 通信系環境のチェック
                final boolean conneted = CommonUtilities.isConnected(context);
                if (!conneted) {
                    // モーダルを表示
                    CustomDialogFragment dialog = DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false,
                            80);
                    showCustomDialogFragment(dialog);
                    return;
                }

                boolean hasPermissions = CommonUtilities.hasLocationPermissions(context);

                // パーミッションが許可されているか
                if (hasPermissions) {
                    // 位置情報取得開始
                    startSearchLocation();
                }
                // パーミッションが許可されていない場合
                else {
                    // パーミッション許可画面設定依頼判定
                    boolean isRequested = CommonUtilities.needsSettingsLocationPermissions(getActivity());

                    // パーミッション許可画面設定依頼ダイアログを表示
                    if (isRequested) {
                        // With dialog id 110, the positive button opens settings and the negative
                        // or cancel action closes the dialog.
                        CustomDialogFragment dialog = DialogCollection.getNeedsSettingsPermissionsDialog(
                                mContext,
                                TAG,
                                getResources().getString(R.string.popup_area_needs_location_message),
                                getResources().getString(R.string.popup_area_needs_location_button),
                                110);
                        showCustomDialogFragment(dialog);
                    }
                    // パーミッション許可画面を表示
                    else {
                        // The user's answer arrives in onRequestPermissionsResult.
                        CommonUtilities.requestLocationPermissions(this);
                    }
                }

                // 名前からエリアを選択ボタン
            } else if (v.equals(mBtnAreaSelection)) {
                // 地名リストの取得から開始する選択画面を呼び出す
                transitFragmentForResult(SearchAreaFragment.newInstance(), 15);

                // 追加ボタン（上限値未満か、undoのobjectがある場合のみ）
            } else if (v.equals(this.addListBtn)
                    && (mAreaList.size() < MAX_REGISTER_AREA || this.simpleSwipeUndoAdapter.getUndoCount() > 0)) {
                // 地名リストの取得から開始する選択画面を呼び出す
                transitFragmentForResult(SearchAreaFragment.newInstance(), 13);
            } else {
                // 上記ボタンいずれでもない場合排他制御フラグを戻す
                Exclusive.mOnClickExclusiveSelectAreaFlag = false;
            }
        }
    }

    private void startSearchLocation() {
        // Marks the GPS search as in progress, clears any earlier selection and shows the loading
        // dialog before connecting.
        this.isButtonPressed = true;
        this.selectedAreaData = null;
        this.showLoadingArea(getString(R.string.label_search_area_retrieving_current_location));

        // Posted with zero delay, so connecting runs in a later message-loop turn than showing the
        // dialog; isGpsCanceled is reset only when the search actually starts.
        handler.postDelayed(new Runnable() {
            public void run() {
                isGpsCanceled = false;
                // If connecting fails, the loading view is closed and clicks are re-enabled; on
                // success the result comes back through onGetLocation.
                if (mLocationSearcher.connectLocation(getActivity())) {
                    mLocationSearcher.measureLocation();
                } else  {
                    closeLoading();
                    Exclusive.mOnClickExclusiveSelectAreaFlag = false;
                }
            }
        }, 0);
    }

    /**
     * 該当あれば、地点リストを保存する
     */
    private void storeAreaListIfModified() {
        // Walks backward so each removal leaves the indices still to be checked unchanged; each
        // pending-undo row that is removed counts as a change to save.
        for (int i = mAreaList.size() - 1; i >= 0; i--) {
            if (this.simpleSwipeUndoAdapter.isUndo(i)) {
                this.simpleSwipeUndoAdapter.remove(i);
                this.needSaveAreaList = true;
            }
        }
        if (!this.needSaveAreaList) {
            return;
        }
        // Cleared before saving so that a second call, for example finish after onPause, does not
        // save again.
        this.needSaveAreaList = false;

        Store.saveAreaList(getWeatherActivity(), mAreaList);
        // Makes finish return RESULT_OK after a save.
        isListChanged = true;
    }

    /*
     * アプリ側の地点読み込みダイアログを表示
     */
    public void showLoadingArea(String mes) {
        // 既存のダイアログが無い場合だけ新規に作成する
        if (loadingDialogFragment == null) {

            // ダイアログの作成
            loadingDialogFragment = AreaLoadingDialogFragment.newInstance(mes, AreaLoadingDialogFragment.getContentsHeightPx());
            loadingDialogFragment.setTargetFragment(this, 0);

            // ダイアログ表示
            loadingDialogFragment.show(getFragmentManager(), "loading");
        }
        // Clears the searcher's cancel flag so the next result is not dropped by onGetLocation.
        mLocationSearcher.mCancelFlg = false;
    }

    /*
     * アプリ側の地点読み込みダイアログを閉じる
     */
    public void closeLoadingArea() {
        // Also re-allows the GPS button by clearing isButtonPressed.
        this.isButtonPressed = false;
        this.closeLoadingAreaDialog();
    }

    /*
     * アプリ側の地点読み込みダイアログを閉じる
     */
    protected void closeLoadingAreaDialog() {
        // The reference is cleared even when the dialog is not visible, so the next
        // showLoadingArea creates a new one and the back and home handlers stop treating loading
        // as active.
        if (loadingDialogFragment != null) {
            // ダイアログを閉じる
            if (loadingDialogFragment.isVisible()) {
                loadingDialogFragment.dismiss();
            }

            // インスタンスクリア
            loadingDialogFragment = null;
        }
    }

    @Override
    public void onLocationSearchCustomDialogClosed() {
        this.closeLoadingArea();
        Exclusive.mOnClickExclusiveSelectAreaFlag = false;
    }

    /*
     * Google Play Services 利用不可時に呼ばれる処理
     */
    @Override
    public void onGooglePlayServicesUnavailable() {
        this.closeLoadingArea();
        Exclusive.mOnClickExclusiveSelectAreaFlag = false;
    }

    /*
     * 位置情報取得結果
     */
    @Override
    public void onGetLocation(String json) {
        // インスタンスがnull
        if (mLocationSearcher == null) {
            closeLoading();
            return;
        }

        // The result of a cancelled search is dropped, and both cancel flags are reset so the next
        // search is processed.
        if (mLocationSearcher.mCancelFlg) {
            mLocationSearcher.mCancelFlg = false;
            isGpsCanceled = false;
            return;
        }

        // キャンセル済の場合
        if (isGpsCanceled) {
            mLocationSearcher.mCancelFlg = false;
            isGpsCanceled = false;
            return;
        }

        hideLoadingProgress();

        getWeatherActivity();
        // err becomes 0 for any non-null json and stays -1 for null, which selects the error
        // dialog.
        int err = -1;
        if (json != null) {
            err = 0;
        }
        if (err == 0) {
            showLoading();
            String map_type = "here";
            // When the json has no area items, null is stored and the detail screen opens in
            // no_data mode instead of here.
            if (!JSONParser.isAreaListItemsExist(json, null)) {
                // ロケーションデータなし
                map_type = "no_data";
                json = null;
            }
            TempPreferenceUtils.setSearchAreaResultJson(getActivity().getApplicationContext(), json);
            // Request code 16 comes back through the default branch of onFragmentResult.
            transitFragmentForResult(
                    SearchAreaDetailFragment.newInstance(map_type, null, null, "area_select"),
                    16);
        } else {
            // Dialog id 60 is closed through the positive-button and cancel callbacks.
            CustomDialogFragment dialog = DialogCollection.getAreaSaveErrorDialog(mContext, TAG,
                    60);
            this.closeLoadingArea();
            showCustomDialogFragment(dialog);
            Exclusive.mOnClickExclusiveSelectAreaFlag = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // 位置情報パーミッション許可画面
        case CommonUtilities.REQUEST_CODE_LOCATION:
            // 許可された場合
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSearchLocation();
            }

            // 位置情報パーミッション許可画面を表示したことを保持
            PreferenceUtils.setRequestLocationPermissionsFirstTime(getActivity().getApplicationContext(), true);

            break;

        // その他のパーミッション許可画面
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

    }

    @Override
    public void disappear() {
        if (mParent != null) {
            mParent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * スワイプで削除したアイテムのUndo Viewを有するAdapter。
     */
    private static class MyListAdapter extends ArrayAdapter<AreaData> implements UndoAdapter, Swappable {

        /** Dynamic list view用のsyncオブジェクト */
        private static final Object mSyncItemObject = new Object();

        private final Context mContext;
        /**
         * Cached screen density, passed back into initDensity each time a row is built.
         */
        private float mDensity;

        /**
         * Create a new instance.
         *
         * @param context コンテキスト
         */
        MyListAdapter(Context context) {
            // Resource id 0 is never used for inflation, because getView and getUndoView inflate
            // their own layouts.
            super(context, 0);
            mContext = context;
        }

        @Override
        public long getItemId(int position) {
            synchronized (mSyncItemObject) {
                AreaData data = getItem(position);
                if (position < 0 || position >= getCount() || data == null) {
                    return 0;
                }
                // The id is the item's hashCode, so the stable ids depend on AreaData.hashCode not
                // changing while the item is listed, and two items with equal hashes share an id.
                return data.hashCode();
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized (mSyncItemObject) {
                mDensity = RecruitWeatherBaseActivity.initDensity(mContext, mDensity, TAG + ",getView()");

                View rowView = convertView;
                // Recycled rows are reused, and only the area name is refreshed on them.
                if (rowView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    rowView = inflater.inflate(
                            R.layout.select_area_row,
                            parent,
                            false);
                }

                TextView areaNameText = (TextView) rowView.findViewById(R.id.area_name);
                AreaData data = getItem(position);
                if (areaNameText != null && data != null) {
                    areaNameText.setText(data.area_name);
                }

                return rowView;
            }
        }

        @Override
        public View getUndoView(int position, View convertView, ViewGroup parent) {
            synchronized (mSyncItemObject) {
                mDensity = RecruitWeatherBaseActivity.initDensity(mContext, mDensity, TAG + ",getUndoView()");

                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view = inflater.inflate(R.layout.select_area_dismissed_row,
                            parent,
                            false);
                }
                return view;
            }
        }

        @Override
        public View getUndoClickView(View view) {
            synchronized (mSyncItemObject) {
                // Returns the button inside the dismissed row that restores the item.
                return view.findViewById(R.id.undo_row_undobutton);
            }
        }

        @Override
        public void swapItems(int position1, int position2) {
            // Only neighbouring rows are swapped; a jump of more than one position is ignored.
            if (Math.abs(position1 - position2) > 1) {
                return;
            }
            synchronized (mSyncItemObject) {
                AreaData data1 = getItem(position1);
                AreaData data2 = getItem(position2);
                // Either way the item at the lower position moves up by one; for example, swapping
                // 1 and 2 removes item 1 and inserts it at 2. Only the adapter's copy changes
                // here, and mAreaList is reordered by the OnItemMovedListener.
                if (position1 < position2) {
                    remove(data1);
                    insert(data1, position2);
                } else {
                    remove(data2);
                    insert(data2, position1);
                }
            }
        }
    }

    /*
     * 前の画面へ戻る
     */
    @Override
    public boolean onHomePressed() {
        synchronized (Exclusive.mOnClickExclusiveLock) {
            // While the loading dialog is up, the press cancels the search instead of leaving, and
            // while another action holds the flag the press is ignored.
            if (loadingDialogFragment != null) {
                cancelLoadingArea();
                return false;
            }
            if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                return false;
            }
        }

        // Otherwise finish saves and returns the result; false is returned on every path.
        this.finish();
        return false;
    }

    /*
     * 前の画面へ戻る
     */
    @Override
    public boolean onBackPressed() {
        synchronized (Exclusive.mOnClickExclusiveLock) {
            // Follows the same rules as onHomePressed.
            if (loadingDialogFragment != null) {
                cancelLoadingArea();
                return false;
            }
            if (Exclusive.mOnClickExclusiveSelectAreaFlag) {
                return false;
            }
        }

        this.finish();
        return false;
    }

    /*
     * 地点読み込みをキャンセル
     */
    private void cancelLoadingArea() {
        // Stops the searcher, closes both loading views and re-enables clicks.
        if (mLocationSearcher != null) {
            mLocationSearcher.cancel();
        }
        this.closeLoadingArea();
        this.closeLoading();
        Exclusive.mOnClickExclusiveSelectAreaFlag = false;
    }

    @Override
    public void onAreaLoadingCancelled() {
        cancelLoadingArea();
    }

    /*
     * ダイアログの肯定ボタン押下時の処理
     */
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto dto) {
        int dialogId = dto.dialog_id;
        // Ids match the dialogs created in this class: 80 for no connection, 110 for permission
        // settings and 60 for a failed location result. 240 is not created here, and its buttons
        // are passed on to mLocationSearcher.
        switch (dialogId) {
        // 通信エラー
        case 80:
            // 地名選択編集画面へ戻る
            mCloseDialogListener.onClick();
            break;
        // パーミッション許可画面設定依頼ダイアログ
        case 110:
            getGoToSettingsListener().onClick();
            break;
        // 地点情報取得エラー
        case 60:
            // 地名選択編集画面へ戻る
            mCloseDialogListener.onClick();
            break;
        // 位置情報ON依頼ダイアログ
        case 240:
            // GPSの切替え画面へ移行
            mLocationSearcher.onClickTurnOnLocationGpsDialog(mBaseActivity);
            break;

        default:
            break;
        }
    }

    /*
     * ダイアログの否定ボタン押下時の処理
     */
    @Override
    public void onCustomDialogNegaClick(CustomDialogDto dto) {
        int dialogId = dto.dialog_id;
        // The negative button is handled only for ids 110 and 240.
        switch (dialogId) {
        // パーミッション許可画面設定依頼ダイアログのキャンセルボタン
        case 110:
            mCloseDialogListener.onClick();
            break;
        // 位置情報ON依頼ダイアログ
        case 240:
            // ダイアログのキャンセルを行う
            mLocationSearcher.onCloseCustomDialog();
            break;

        default:
            break;
        }
    }

    /*
     * ダイアログのキャンセル時の処理
     */
    @Override
    public void onCustomDialogCancel(CustomDialogDto dto) {
        int dialogId = dto.dialog_id;
        // Cancelling dialog 80, 110 or 60 closes it the same way.
        switch (dialogId) {
        // 通信エラー
        case 80:
            // 地名選択編集画面へ戻る
            mCloseDialogListener.onClick();
            break;
        // パーミッション許可画面設定依頼ダイアログ
        case 110:
            mCloseDialogListener.onClick();
            break;
        // 地点情報取得エラー
        case 60:
            // 地名選択編集画面へ戻る
            mCloseDialogListener.onClick();
            break;
        // 位置情報ON依頼ダイアログ
        case 240:
            // ダイアログのキャンセルを行う
            mLocationSearcher.onCloseCustomDialog();
            break;

        default:
            break;
        }
    }

    /*
     * 各画面共通のGoogle Analytics 用のCategory Nameを文字列の形式で取得します。
     */
    @Override
    public String getGaCategoryName() {
        return "area_setting";
    }

    /*
     * (non-Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Unregisters only when registered, matching the guard in onResume.
        if (mIsAreaNameChangedReceiver) {
            mIsAreaNameChangedReceiver = false;
            getWeatherActivity().unregisterReceiver(mAreaNameChangedReceiver);
        }
        gpsBtn = null;
        addListBtn = null;
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Saves before detaching the listeners and cancelling any running location search, so
        // edits persist even if the screen is never resumed.
        storeAreaListIfModified();

        CommonUtilities.setOnClickListeners(null, addListBtn, gpsBtn, mBtnAreaSelection);
        cancelLoadingArea();
    }

    /*
     * (non-Javadoc)
     * @see jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment#onStop()
     */
    @Override
    public void onStop() {
        // Set before cancelling so that a location result arriving after the stop is dropped in
        // onGetLocation.
        isGpsCanceled = true;
        if (mLocationSearcher != null) {
            mLocationSearcher.cancel();
        }
        this.closeLoading();
        super.onStop();
    }

    /*
     * 地点変更をブロードキャストで受信するためのレシーバ
     */
    private boolean mIsAreaNameChangedReceiver = false;
    private BroadcastReceiver mAreaNameChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a name change the list is reloaded and redrawn; the redraw is skipped when the
            // store returns null or before setupViews has created the list view.
            if (intent.getAction().equals("jp.co.solnevan.mtl.osharetenki.ACTION_AREA_NAME_CHANGED")) {
                mAreaList = Store.loadAreaList(getWeatherActivity());
                if (mAreaList != null && areaListView != null) {
                    onAreaListUpdated();
                }
            }
        }
    };
}
