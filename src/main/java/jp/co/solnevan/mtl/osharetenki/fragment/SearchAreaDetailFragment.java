/*
 * Shows a list of areas built from a JSON search result held in temporary preferences, in one of
 * several modes chosen by the title argument: keyword search, current location, or a region code
 * that is either domestic or overseas. onCreateView reads the arguments and init loads state.
 * onResume then calls setupViews, which fills mItemDtoList with header rows (item_view_type 0),
 * group rows (1) and area rows (2) for SearchAreaDetailAdapter. Row taps go through onClick to
 * onPrefClick, which toggles an entry in a multi-select list capped at five or records a single
 * area, and finish returns the outcome to the caller. A new search word runs AreaSearcher, and
 * onExecuted rebuilds the list unless its request id was cancelled; syncObject keeps that check
 * and cancelLoadingArea from overlapping.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.SearchAreaDetailAdapter;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaCommDataItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaCommDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaWideDataMidAreaDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaWideDto;
import jp.co.solnevan.mtl.osharetenki.lib.AreaSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.ui.OnePaneController;
import jp.co.solnevan.mtl.osharetenki.util.CanceledLoading;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.widget.ExpandAnimListView;

import com.google.gson.Gson;

/**
 * 検索で絞り込みした地域リストフラグメント
 * 
 * 国内　宮城県を選択　→　検索ワードから
 * 海外　「押上」→　押上類似　
 * GPS　
 * 
 */
public class SearchAreaDetailFragment extends SearchAreaJapanBaseFragment implements View.OnClickListener,
		AreaSearcher.SearchAreaListener, BaseFragment.BackPressedListener, BaseFragment.HomePressedListener,
		OnePaneController.ExecuteSearchListener, CustomDialogFragment.CustomDialogListener,
		RecruitWeatherBaseActivity.SupportActionModeListener {
	/**
	 * Used as the dialog tag, the log label in defaultDensity calls and the simple name given to
	 * the activity.
	 */
	public static final String TAG = SearchAreaDetailFragment.class.getSimpleName();

	/**
	 * Values matched against mTitle; any title other than these is shown as the header text and
	 * treated as a region list.
	 */
	public static final class Title {
		/** 検索のタイトル */
		static final String SEARCH = "search";
		/** 検索結果0件のタイトル */
		static final String NODATA = "no_data";
		/** GPSのタイトル */
		static final String HERE = "here";

		/**
		 * "here" maps to the GPS category; every other title, including search and no_data, maps
		 * to the list category. The title must be non-null, since equals is called on it.
		 */
		static String getCategoryNameGA(String title) {
			if (title.equals(HERE)) {
				return "area_gps";
			} else {
				return "area_list";
			}
		}
	}

	@Override
	public String getGaCategoryName() {
		return Title.getCategoryNameGA(mTitle);
	}

	/** キャンセル処理と検索結果処理の排他用オブジェクト（synchronized内部で使用） */
	private static final Object syncObject = new Object();

	/** パラメータ：遷移用 */
	private static final String PARAM_KEY_TITLE = "title";

	/** パラメータ：遷移用 */
	private static final String PARAM_KEY_KEYWORD = "keyword";

	/** パラメータ：遷移用 */
	private static final String PARAM_KEY_CODE = "code";

	/** パラメータ：遷移用 */
	private static final String PARAM_KEY_FROM = "from_activity";

	private ExpandAnimListView mListView;

	private SearchAreaDetailAdapter mCitySelectionAdapter;

	private AreaSearcher search;

	private boolean isMultiSelectMode = false;

	/** マルチ選択時のリスト */
	private List<AreaData> mAreaList;

	/** リストが変更されたか */
	private boolean isListChanged = false;

	/** 遷移タイトル */
	private String mTitle = "title";

	/** 検索ワード */
	private String mKeyword;

	/** 北海道、関東などの地方コード */
	private String mCode;

	/**
	 * Only the value "first_area" matters here: init then sends an extra screen view.
	 */
	private String mFromActivity;

	/** 結果内容のJSON */
	private String mResultJson;

	private List<String> historyArray;

	/**
	 * Read from the "requestCode" argument and defaults to 10. newInstance never puts that key, so
	 * a fragment built only through newInstance runs as request 10, which is multi-select.
	 */
	private int intentRequest;

	/**
	 * Set only by the save menu item; it makes finish report result code 700 instead of RESULT_OK.
	 */
	private boolean mIsSave = false;

	/**
	 * コンストラクタ
	 */
	public SearchAreaDetailFragment() {
	}

	/**
	 * フラグメントが表示されているかのチェックフラグ
	 */
	private boolean isWindowsAppeared = false;

	/** 汎用listener */
	private AreaSearcher.SearchAreaListener mSearchAreaListener;

	/** 地域リスト */
	private List<ApiResponseSearchAreaCommDataItemDto> mItemDtoList;

	/** マップ：広域選択用マップ */
	private Map<String, List<ApiResponseSearchAreaCommDataItemDto>> mMidAreaMap;

	/** 言語判別フラグ 日本語 = true */
	private boolean mIsJapaneseLang = true;

	/** 新しい検索ワード */
	private String mNewKeyword;

	/** 選択したエリアデータ　終了時にセットして返す */
	private AreaData mAreaData = null;

	/** searchItem */
	private MenuItem searchMenuItem;

	/** ActionModeを出した時に暗幕を出す用 */
	private View mActionModeDummyView = null;

	/**
	 * インスタンスの生成
	 * 
	 * @param title
	 *            遷移タイトル
	 * @param keyword
	 *            検索ワード（検索の場合のみ値が必要）
	 * @param code
	 *            北海道、関東などの地方コード（広域選択の場合のみ値が必要）
	 * @param fromActivity
	 *            遷移元のアクティビティー
	 * @return 生成したフラグメント
	 */
	public static SearchAreaDetailFragment newInstance(String title, String keyword, String code, String fromActivity) {
		// Only non-null values are put, so absent keys read back as null in onCreateView; a null
		// title there leads setupViews into the no-result dialog.
		final SearchAreaDetailFragment fragment = new SearchAreaDetailFragment();
		final Bundle bundle = new Bundle();
		if (title != null) {
			bundle.putString(PARAM_KEY_TITLE, title);
		}
		if (keyword != null) {
			bundle.putString(PARAM_KEY_KEYWORD, keyword);
		}
		if (code != null) {
			bundle.putString(PARAM_KEY_CODE, code);
		}
		if (fromActivity != null) {
			bundle.putString(PARAM_KEY_FROM, fromActivity);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// intentRequest and mKeyword are already set from the arguments when this runs, because
		// init enables the options menu only after onCreateView has read them.
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
		inflater.inflate(R.menu.search_area_detail_menu, menu);
		// マルチ選択（10, 13）の場合のみ保存ボタンを残す
		if (intentRequest != 10 && intentRequest != 13) {
			// Outside multi-select requests 10 and 13 there is nothing to save, so the save item
			// is removed.
			menu.removeItem(R.id.menu_push_settings_check);
		}
		if (TextUtils.isEmpty(mKeyword)) {
			menu.removeItem(R.id.menu_search_area);
		} else {
			// Kept so that onSearchTextSubmitted and onExecuted can collapse the search view.
			searchMenuItem = menu.findItem(R.id.menu_search_area);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The controller gets the first chance at the item; if it consumes it, nothing below runs.
		if (mBaseActivity.getController().onOptionsItemSelected(item)) {
			return true;
		}

		int id = item.getItemId();
		if (id == R.id.menu_push_settings_check) {
			// The shared flag blocks a second save while one is in progress. Setting isListChanged
			// and mIsSave makes finish save the list and return 700 even when no row was tapped.
			synchronized (Exclusive.mOnClickExclusiveLock) {
				if (Exclusive.mOnClickExclusiveSearchAreaDetailFlag) {
					return false;
				}
				Exclusive.mOnClickExclusiveSearchAreaDetailFlag = true;
				//	チェックが入った状態で保存して戻る
				isListChanged = true;
				mIsSave = true;
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Clears any views left in the container before this fragment's layout is added.
		container.removeAllViews();

		super.onCreateView(inflater, container, savedInstanceState);

		// ドロワーの幅を端末にあわせて調整する
		final ViewGroup leftDrawer = (ViewGroup) getActivity().findViewById(R.id.left_drawer);
		mBaseActivity.setDrawerWidth(mBaseActivity, leftDrawer);

		//	parentView取得
		final View view = mInflater.inflate(R.layout.common_contents_parent, container, false);

		final ViewGroup toolBar = (ViewGroup) view.findViewById(R.id.tool_bar_layout);
		final ViewGroup toolbarLayout = (ViewGroup) mInflater.inflate(R.layout.actionbar_searchview, container, false);
		toolBar.addView(toolbarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final ViewGroup searchSuggestionGroup = (ViewGroup) view.findViewById(R.id.search_suggestion_parent);
		final ViewGroup searchSuggestionView = (ViewGroup) mInflater.inflate(R.layout.search_suggestion_list, container, false);
		searchSuggestionGroup.addView(searchSuggestionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mActionModeDummyView = view.findViewById(R.id.action_mode_dummy_view);

		setupActionBar(view, "");

		//argument 受け取り
		final Bundle bundle = getArguments();
		mTitle = bundle.getString(PARAM_KEY_TITLE);
		mKeyword = bundle.getString(PARAM_KEY_KEYWORD);
		mCode = bundle.getString(PARAM_KEY_CODE);
		mFromActivity = bundle.getString(PARAM_KEY_FROM);
		// Default 10 selects multi-select mode in init; 11 and 14 lock the drawer closed below.
		intentRequest = bundle.getInt("requestCode", 10);

		if (intentRequest == 11 || intentRequest == 14) {
			mBaseActivity.setDrawerLockModeLockedClosed();
		} else {
			// The drawer is set up only when the activity layout contains it.
			if (leftDrawer != null) {
				mBaseActivity.setupNavigationDrawer();
				mBaseActivity.enableNavigationDrawer(true, false);
				mBaseActivity.setSimpleName(TAG);
			}
		}

		mBaseActivity.getController().onCreate(savedInstanceState, view, this);

		init();
		// A null mParent is the signal for setupViews, run from onResume, to inflate and build the
		// list; once it is set, later resumes skip the rebuild.
		mParent = null;
		return view;
	}

	private void init() {
		hideLoadingProgress();
		setHasOptionsMenu(true);
		search = new AreaSearcher();

		// Multi-select starts from the saved area list, which onPrefClick edits and finish saves
		// back.
		if (intentRequest == 10 || intentRequest == 13) {
			isMultiSelectMode = true;
			mAreaList = Store.loadAreaList(mContext);
		}

		//日本語か検査.
		mIsJapaneseLang = CommonUtilities.isJapaneseLang(mBaseActivity);

		// The JSON of the search that led here, stored earlier; every make*List call below parses
		// it.
		mResultJson = TempPreferenceUtils.getSearchAreaResultJson(mContext);

		// onClick and onPrefClick ignore taps until this is true.
		isWindowsAppeared = true;
		if ("first_area".equals(mFromActivity)) {
			FirebaseAnalyticsAccessor.sendScreenView("\u521d\u56de\u5730\u57df\u8a2d\u5b9a", "first_area");
		}
	}

	private void setupViews() {

		// Stops early if the activity is finishing or the view is gone; onDestroyView sets
		// mBaseActivity to null.
		if (mBaseActivity == null || mBaseActivity.isFinishing()) {
			return;
		}

		View v = getView();

		if (v == null) {
			return;
		}
		if (mParent != null) {
			return;
		}

		mParent = (ViewGroup) v.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_search_area_detail_new, mParent);

		// A null or no_data title means the earlier search found nothing: the keyword is shown and
		// dialog 190 is opened, whose positive and cancel handlers finish the screen. mListView
		// and the adapter stay null in this case.
		if (mTitle == null || mTitle.equals(Title.NODATA)) {
			//検索ワードの結果0件の時のエラー処理
			//文字を表示
			setHeaderText(mKeyword);
			CustomDialogFragment dialog = DialogCollection.getSearchAreaWordNoResultsFinishDialog(mContext, TAG, 190);
			showCustomDialogFragment(dialog);
			return;
		}

		mListView = (ExpandAnimListView) getView().findViewById(R.id.sadScroll);

		mCitySelectionAdapter = new SearchAreaDetailAdapter(mBaseActivity, this, intentRequest, isMultiSelectMode, mAreaList);
		// onClick dispatches pref taps through this field, so they reach this fragment's own
		// onPrefClick.
		mSearchAreaListener = this;

		// The footer is added only if none exists yet, so a second pass does not stack footers.
		if (mListView.getFooterViewsCount() <= 0)
			mListView.addFooterView(mCitySelectionAdapter.getFooterView(mListView), null, false);
		mListView.setAdapter(mCitySelectionAdapter);
		mListView.setExpandAnimListener(mCitySelectionAdapter); // アニメーションリスナー
		mCitySelectionAdapter.setListViewInterface(mListView);
		mItemDtoList = new ArrayList<ApiResponseSearchAreaCommDataItemDto>();

		// mTitle is non-null here because of the check above.
		switch (mTitle) {
		case Title.SEARCH:
			//検索ワード履歴保存
			saveHistoryList(mKeyword);
			setHeaderText(mKeyword);
			makeWordAreaList(mResultJson);
			break;
		case Title.HERE:
			setHeaderText(getString(R.string.header_title_here));
			makeLocationAreaList(mResultJson);
			break;
		default:
			setHeaderText(mTitle);
			// isJapan(mCode) picks the domestic list with suffix headers; otherwise the overseas
			// list with collapsible country groups is built.
			if (CommonUtilities.isJapan(mCode)) {
				makeLPrefAreaList(mCode, mResultJson);
				mCitySelectionAdapter.setIsPrefArea(true);
			} else {
				makeWideAreaList(mCode, mResultJson);
				mCitySelectionAdapter.setIsWideArea(true);
			}
			break;
		}

		// The adapter holds this list object; later rebuilds clear and refill the same object, so
		// notifyDataSetChanged is enough to refresh.
		mCitySelectionAdapter.setSearchAreaCommDataItemDto(mItemDtoList);
	}

	private void setHeaderText(String text) {
		setActionBarTitle(text);

	}

	/**
	 * Returns null when parsing gives nothing, or when data or item is missing or empty, so every
	 * caller returns early and leaves the list empty.
	 */
	public ApiResponseSearchAreaCommDto getSearchAreaCommDto(String response) {

		ApiResponseSearchAreaCommDto dto = new Gson().fromJson(response, ApiResponseSearchAreaCommDto.class);
		// リストが空の場合はnullを返す
		if (dto != null && dto.data != null && dto.data.item != null && dto.data.item.size() > 0) {
			return dto;
		}
		return null;
	}

	/**
	 * 検索ワードの結果リストを作成する。<br>
	 * keywordに値がなかったら何もしない。ヒット種類ごとに頭にラベルをつける。
	 * 
	 * is_japan: true 日本 / false 国外
	 * hit_type: 0 市区町村(City) ; 1 都府県(Country) ; その他はキーワード一致
	 */
	public void makeWordAreaList(String response) {
		//ヘッダーのvalueがひとしい場合(重複した場合)は、２回以上ヘッダーを表示しない。
		ApiResponseSearchAreaCommDto searchAreaCommDto = getSearchAreaCommDto(response);
		if (searchAreaCommDto == null) {
			return;
		}

		// With no keyword in the response nothing is added, even when items exist.
		if (searchAreaCommDto.data.keyword == null || searchAreaCommDto.data.keyword.length() <= 0) {
			return;
		}

		ApiResponseSearchAreaCommDataItemDto headerDto;

		// lastLabelId starts at 0 and headerId is never 0 after the fallback below, so the first
		// item always gets a header.
		int lastLabelId = 0;
		boolean sameFlg = false;
		for (ApiResponseSearchAreaCommDataItemDto dto : searchAreaCommDto.data.item) {
			int headerId = 0;
			if (dto.is_japan) {
				if (dto.hit_type == 0) {
					headerId = R.string.label_section_match_shikuchoson_name;
				} else if (dto.hit_type == 1) {
					headerId = R.string.label_section_match_pref_name;
				}
			} else {
				if (dto.hit_type == 0) {
					headerId = R.string.label_section_match_city_name;
				} else if (dto.hit_type == 1) {
					headerId = R.string.label_section_match_country_name;
				}
			}

			// Any hit_type other than 0 or 1 falls to the keyword-match label.
			if (headerId == 0) {
				headerId = R.string.label_section_match_keyword;
			}

			// A header is added only when the label differs from the previous item's label.
			// Domestic hit types [0,0,1,5] give: header, row, row, header, row, header, row. Types
			// [0,1,0] give three headers, because a label repeated after a different one is not
			// merged.
			if (lastLabelId != headerId) {
				lastLabelId = headerId;
				sameFlg = false;
			} else {
				sameFlg = true;
			}

			if (!sameFlg) {
				headerDto = new ApiResponseSearchAreaCommDataItemDto();
				headerDto.item_view_type = 0;
				headerDto.name = getString(headerId);
				mItemDtoList.add(headerDto);
			}

			dto.item_view_type = 2;
			mItemDtoList.add(dto);
		}
	}

	/**
	 * 国内用の地域リストを作成する
	 * 
	 * @param code
	 *            地方コード
	 * @param response
	 *            APIから取得したjson
	 */
	public void makeLPrefAreaList(String code, String response) {
		ApiResponseSearchAreaCommDto searchAreaCommDto = getSearchAreaCommDto(response);
		if (searchAreaCommDto == null) {
			return;
		}

		// キャッシュに保存
		PreferenceUtils.setResponsePrefAreaJson(getWeatherActivity(), code, response);

		String searchKu = getString(R.string.label_section_search_ku);
		String searchShi = getString(R.string.label_section_search_shi);
		String searchCho = getString(R.string.label_section_search_cho);
		String searchMachi = getString(R.string.label_section_search_machi);
		String searchSon = getString(R.string.label_section_search_son);
		String ku = getString(R.string.label_section_city_ku);
		String shi = getString(R.string.label_section_city_shi);
		String cho = getString(R.string.label_section_city_cho);
		String son = getString(R.string.label_section_city_son);
		String keyHeader = null;
		String tags = null;
		for (ApiResponseSearchAreaCommDataItemDto dto : searchAreaCommDto.data.item) {
			// In Japanese the grouping key is the name's last character. In other languages it is
			// the first search label the name contains, checked in the order ku, shi, cho or machi
			// (both mapped to cho), and otherwise son.
			if (mIsJapaneseLang) {
				//           判断文字:末尾の一文字（市など）
				keyHeader = dto.name.substring(dto.name.length() - 1, dto.name.length());
			} else {
				if (dto.name.contains(searchKu)) {
					keyHeader = searchKu;
				} else if (dto.name.contains(searchShi)) {
					keyHeader = searchShi;
				} else if (dto.name.contains(searchCho) || dto.name.contains(searchMachi)) {
					keyHeader = searchCho;
				} else {
					keyHeader = searchSon;
				}
			}

			// ヘッダーの表示判断
			if (tags == null || !(tags.equals(keyHeader))) {
				ApiResponseSearchAreaCommDataItemDto headerDto = new ApiResponseSearchAreaCommDataItemDto();
				headerDto.item_view_type = 0;

				// A key containing none of the ku, shi or cho search labels gets the son header
				// text.
				if (keyHeader.contains(searchKu)) {
					headerDto.name = ku;
				} else if (keyHeader.contains(searchShi)) {
					headerDto.name = shi;
				} else if (keyHeader.contains(searchCho)) {
					headerDto.name = cho;
				} else {
					headerDto.name = son;
				}
				mItemDtoList.add(headerDto);
				// タグを保存
				tags = keyHeader;
			}
			dto.item_view_type = 2;
			mItemDtoList.add(dto);
		}
	}

	/**
	 * 現在位置用
	 */
	public void makeLocationAreaList(String response) {
		ApiResponseSearchAreaCommDto searchAreaCommDto = getSearchAreaCommDto(response);
		if (searchAreaCommDto == null) {
			return;
		}

		// Location results get one unnamed header row and then every item as a plain row, in
		// response order.
		ApiResponseSearchAreaCommDataItemDto headerDto = new ApiResponseSearchAreaCommDataItemDto();
		headerDto.item_view_type = 0;
		mItemDtoList.add(headerDto);

		for (ApiResponseSearchAreaCommDataItemDto dto : searchAreaCommDto.data.item) {
			dto.item_view_type = 2;
			mItemDtoList.add(dto);
		}
	}

	/**
	 * 海外用広域選択処理
	 * 
	 * @param code
	 *            地方コード
	 * @param response
	 *            広域選択APIから取得したjson
	 */
	private void makeWideAreaList(String code, String response) {
		ApiResponseSearchAreaWideDto dto = new Gson().fromJson(response, ApiResponseSearchAreaWideDto.class);
		// With no mid_area list the method returns before caching and adds no rows.
		if (dto == null || dto.data == null || dto.data.mid_area == null) {
			return;
		}

		// キャッシュに保存
		PreferenceUtils.setResponseWideAreaJson(getWeatherActivity(), code, response);

		String tags = null;
		ArrayList<ApiResponseSearchAreaCommDataItemDto> list = null;
		// Keyed by pref_code, with insertion order kept; it holds the area rows of each country
		// group, which expandListView inserts on demand.
		mMidAreaMap = new LinkedHashMap<String, List<ApiResponseSearchAreaCommDataItemDto>>();
		for (ApiResponseSearchAreaWideDataMidAreaDto midAreaDto : dto.data.mid_area) {
			// 中エリアを加える
			ApiResponseSearchAreaCommDataItemDto headerDto = new ApiResponseSearchAreaCommDataItemDto();
			headerDto.item_view_type = 0;
			headerDto.name = midAreaDto.mid_area_name;
			headerDto.mid_area_code = midAreaDto.mid_area_code;
			// Each mid area adds a header row carrying its code.
			mItemDtoList.add(headerDto);
			// 国エリアを加える
			for (ApiResponseSearchAreaCommDataItemDto child : midAreaDto.item) {
				// tags carries over between mid areas, so a country group starts whenever
				// pref_name differs from the previous child. put replaces any earlier list stored
				// under the same pref_code.
				if (tags == null || !tags.equals(child.pref_name)) {
					ApiResponseSearchAreaCommDataItemDto prefDto = new ApiResponseSearchAreaCommDataItemDto();
					prefDto.item_view_type = 1;
					prefDto.name = child.pref_name;
					prefDto.pref_code = child.pref_code;
					mItemDtoList.add(prefDto);
					// 選択用マップでも追加しておく
					list = new ArrayList<ApiResponseSearchAreaCommDataItemDto>();
					mMidAreaMap.put(prefDto.pref_code, list);
					// タグを保存
					tags = child.pref_name;
				}

				// Area rows go only into the map list, not mItemDtoList, so the overseas list
				// first shows only mid-area and country rows.
				child.item_view_type = 2;
				list.add(child);
			}
		}
	}

	/**
	 * 行全体を覆うViewのクリックイベント
	 */
	@Override
	public synchronized void onClick(View v) {

		// Taps are ignored before init has run, while a dialog is open, or while another tap or
		// save is being handled.
		if (isWindowsAppeared == false) {
			return;
		}
		if (Exclusive.mDialogFragment != null) {
			return;
		}
		if (Exclusive.mOnClickExclusiveSearchAreaDetailFlag) {
			return;
		}
		Exclusive.mOnClickExclusiveSearchAreaDetailFlag = true;

		ApiResponseSearchAreaCommDataItemDto dto = null;
		Object tag = v.getTag();
		// The row's DTO comes from the view tag; any other tag leaves dto null.
		if (tag != null && tag instanceof ApiResponseSearchAreaCommDataItemDto) {
			dto = (ApiResponseSearchAreaCommDataItemDto) tag;
		}
		switch (v.getId()) {
		case R.id.search_area_row_parent_cover_view:
			// ヘッダー押下の展開対応
			if (dto == null) {
				return;
			}
			// The parent cover view opens or closes a country group.
			expandListView(dto);
			break;
		case R.id.search_area_pref_row_cover_view:
			if (dto == null) {
				Exclusive.mOnClickExclusiveSearchAreaDetailFlag = false;
				return;
			}
			// Arguments go by position: mets_code becomes encCode, name becomes areaCode and
			// pref_name becomes areaName in onPrefClick.
			mSearchAreaListener.onPrefClick(v, dto.mets_code, dto.name, dto.pref_name);
			break;
		}

		// Clears the flag so that the next tap is accepted.
		Exclusive.mOnClickExclusiveSearchAreaDetailFlag = false;
	}

	private synchronized void expandListView(ApiResponseSearchAreaCommDataItemDto dto) {
		// 開閉フラグを反転
		dto.is_expand = !dto.is_expand;
		if (dto.is_expand) {
			// Header and group rows have a null mets_code and are skipped; area rows of this group
			// that are already listed are removed first, so re-expanding does not duplicate them.
			Iterator<ApiResponseSearchAreaCommDataItemDto> iter = mItemDtoList.iterator();
			ApiResponseSearchAreaCommDataItemDto tmp = null;
			while (iter.hasNext()) {
				tmp = iter.next();
				if (tmp.mets_code == null) {
					continue;
				}
				if (tmp.pref_code.equals(dto.pref_code)) {
					iter.remove();
				}
			}

			// 選択用マップからデータを取得
			List<ApiResponseSearchAreaCommDataItemDto> stack = mMidAreaMap.get(dto.pref_code);
			// Rows are inserted right after the group row, which needs dto.position to equal the
			// group's index in mItemDtoList. With position 3 and three stored rows they land at
			// indexes 4, 5 and 6.
			int currPos = dto.position;
			for (ApiResponseSearchAreaCommDataItemDto d : stack) {
				mItemDtoList.add(++currPos, d);
			}
		} else {
			Iterator<ApiResponseSearchAreaCommDataItemDto> iter = mItemDtoList.iterator();
			ApiResponseSearchAreaCommDataItemDto tmp = null;
			// i counts this group's rows in list order. Only rows whose count is above the visible
			// child count are removed now. With 8 children and 12 rows, counts 0 to 8 stay and 9
			// to 11 are removed.
			int i = 0;
			while (iter.hasNext()) {
				tmp = iter.next();
				if (tmp.mets_code == null) {
					continue;
				}
				if (tmp.pref_code.equals(dto.pref_code)) {
					// 表示中の行数を超えた分だけここで削除する
					if (i > mListView.getChildCount()) {
						iter.remove();
					}
					i++;
				}
			}
		}

		mCitySelectionAdapter.notifyDataSetChanged();
		// The animation is keyed by the group's pref_code and told whether it is opening or
		// closing.
		mListView.setTargetKeyAnim(dto.pref_code, dto.is_expand);
		mListView.startAnimation();

	}

	/**
	 * 県のクリックイベント.<br>
	 * 画面間変数セット
	 */
	@Override
	public void onPrefClick(View view, String encCode, String areaCode, String areaName) {
		if (!isWindowsAppeared) {
			return;
		}
		AreaData ad = new AreaData(encCode, areaCode, areaName);

		//リストが変化した
		isListChanged = true;
		//マルチ行選択
		if (isMultiSelectMode) {
			if (mCitySelectionAdapter != null && mCitySelectionAdapter.isAreaContained(encCode)) {
				// A selected area is removed only while more than one remains, so the last area
				// cannot be deselected here.
				if (mAreaList.size() > 1) {
					//選択済みの市選択の場合、リストから削除
					removeAreaData(encCode);
					isListChanged = true;
					mCitySelectionAdapter.notifyDataSetChanged();
				}
			} else {
				// 5件上限、超えたらエラーメッセージ表示
				if (mAreaList.size() < 5) {
					mAreaList.add(new AreaData(encCode, areaCode, areaName));
					isListChanged = true;
					mCitySelectionAdapter.notifyDataSetChanged();
					
				} else {
					CustomDialogFragment dialog = DialogCollection.getAreaAddAlertDialog(mContext, TAG, 10);
					showCustomDialogFragment(dialog);
				}
			}
			//単独行選択
		} else {
			// Request 11 saves a one-area list and closes. 12, 14, 15 and 16 hand back the area
			// through mAreaData. Any other code closes nothing.
			if (intentRequest == 11) {
				// 選択した地域をリストとして保存して戻る
				mAreaList = new ArrayList<AreaData>();
				mAreaList.add(ad);
				Store.saveAreaList(getWeatherActivity(), mAreaList);
				finish();
			} else if (intentRequest == 12 || intentRequest == 14) {
				mAreaData = ad;
				finish();
			} else if (intentRequest == 15 || intentRequest == 16) {
				mAreaData = ad;
				finish();
			}
		}
	}

	@Override
	public void finish() {

		//初期化：必須
		CanceledLoading.getInstance().clear();

		if (isListChanged) {
			final Intent intent = new Intent();
			// Only single-select requests set mAreaData; in multi-select the result is the saved
			// list.
			if (mAreaData != null) {
				intent.putExtra("area", mAreaData);
			}

			if (isMultiSelectMode) {
				if (mAreaList != null) {
					Store.saveAreaList(getWeatherActivity(), mAreaList);
				}
			}
			if (mIsSave) {
				setResult(700, intent);
			} else {
				setResult(Activity.RESULT_OK, intent);
			}
		} else {
			// キャンセル時
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	/**
	 * マルチ選択リストから選択した市を削除
	 * 
	 * @param encCode
	 *            市のエンコードコード
	 */
	private void removeAreaData(String encCode) {
		// Matches on area_code and removes only the first match; the break also avoids reading
		// past the shortened list.
		AreaData ad;
		for (int i = 0, size = mAreaList.size(); i < size; i++) {
			ad = mAreaList.get(i);
			if (encCode.equals(ad.area_code)) {
				mAreaList.remove(i);
				break;
			}
		}
	}

	/**
	 * 検索終了後
	 */
	@Override
	public void onExecuted(final String rawJson, final String title, final String categoryCode, long requestId, int rid) {
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onExecuted()");
		synchronized (syncObject) {

			// A missing entry counts as cancelled, the same as true. Either way the entry is
			// removed and the result dropped; this check runs under syncObject, which
			// cancelLoadingArea also takes.
			Boolean cancel = CanceledLoading.getInstance().get(requestId);
			if (cancel == null || cancel) {
				CanceledLoading.getInstance().remove(requestId);
				return;
			}

			// When the category has no items, the loading view is closed and dialog 191, which
			// only closes itself, opens after 100 ms; the current list stays.
			if (!JSONParser.isAreaListItemsExist(rawJson, categoryCode)) {
				//プログレス消す
				closeLoadingArea();

				final CustomDialogFragment dialog = DialogCollection.getSearchAreaWordNoResultsFinishDialog(mContext, TAG, 191);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showCustomDialogFragment(dialog);
					}
				}, 100);

				return;
			}

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// These fields are nulled in onDestroyView, so a result that arrives after the
					// view is destroyed is ignored.
					if (mItemDtoList == null || mCitySelectionAdapter == null) {
						return;
					}
					// The new keyword is applied only now, so a failed or cancelled search keeps
					// the old keyword and list.
					mKeyword = mNewKeyword;

					mResultJson = rawJson;

					// Only search and here titles rebuild rows; other titles leave the list empty
					// after this clear.
					mItemDtoList.clear();
					if (title.equals(Title.SEARCH)) {
						setHeaderText(mKeyword);
						makeWordAreaList(rawJson);
					} else if (title.equals(Title.HERE)) {
						makeLocationAreaList(rawJson);
					}
					mCitySelectionAdapter.notifyDataSetChanged();

					MenuItemCompat.collapseActionView(searchMenuItem);

					saveHistoryList(mKeyword);

					//プログレス消す
					closeLoadingArea();
				}
			}, 0);
		}
	}

	private void saveHistoryList(String word) {
		// An empty word changes nothing; the history is loaded once if it has not been loaded yet.
		if (TextUtils.isEmpty(word)) {
			if (historyArray == null) {
				historyArray = Store.loadHistoryList(mBaseActivity.getBaseContext());
			}
			return;
		} else {
			if (historyArray != null) {
				historyArray.clear();
			}
			// Reloading first keeps the stored history authoritative. With history [a,b,c] and
			// word b, the remove and insert give [b,a,c]. The list is then cut to 100 entries
			// before it is saved.
			historyArray = Store.loadHistoryList(mBaseActivity.getBaseContext());
			//すでに含まれていたら、いったん消去する
			historyArray.remove(word);
			//先頭に追加
			historyArray.add(0, word);
			//最大履歴数で切る
			while (historyArray.size() > 100) {
				historyArray.remove(100);
			}

			//保存
			Store.saveHistoryList(getActivity().getBaseContext(), historyArray);

		}
	}

	@Override
	public void disappear() {
		setHasOptionsMenu(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the list on the first resume only, because setupViews returns once mParent is
		// set.
		setupViews();

		// Clears a flag left set by a save or by a tap that returned early, so taps work again
		// after resuming.
		Exclusive.mOnClickExclusiveSearchAreaDetailFlag = false;
	}

	@Override
	public void onDestroyView() {
		// Releases the controller, then drops references that posted runnables and callbacks check
		// for null.
		if (mBaseActivity != null) {
			mBaseActivity.getController().onDestroy();
		}

		mBaseActivity = null;
		if (historyArray != null) {
			historyArray.clear();
		}
		historyArray = null;

		mSearchAreaListener = null;
		mListView = null;
		mCitySelectionAdapter = null;
		mAreaList = null;
		mMidAreaMap = null;
		mItemDtoList = null;

		super.onDestroyView();

		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mBaseActivity must still be set here; it is nulled in onDestroyView.
		mBaseActivity.getController().onSaveInstanceState(outState);
	}

	/*************************************
	 * BaseFragment.BackPressedListener / HomePressedListener
	 *************************************/

	@Override
	public boolean onBackPressed() {
		// While a tap or save holds the flag, back is ignored.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			//オプションメニュー
			if (Exclusive.mOnClickExclusiveSearchAreaDetailFlag) {
				return false;
			}
		}

		// If the controller consumes back, the screen stays open; otherwise finish reports the
		// result. Either way false is returned.
		if (mBaseActivity.getController().onBackPressed()) {
			return false;
		}

		finish();

		return false;
	}

	@Override
	public boolean onHomePressed() {
		// Same flag check as back, but home skips the controller and finishes directly.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			//オプションメニュー
			if (Exclusive.mOnClickExclusiveSearchAreaDetailFlag) {
				return false;
			}
		}
		finish();
		return false;
	}

	/************************************
	 * OnePaneController.ExecuteSearchListener
	 *************************************/

	@Override
	public void onExecuteSearch(String searchWord) {
		if (isButtonPressed) {
			return;
		}

		// With no connection, dialog 80 is shown and no search starts.
		if (!CommonUtilities.isConnected(mContext)) {
			CustomDialogFragment dialog = DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80);
			showCustomDialogFragment(dialog);
			isButtonPressed = false;
			return;
		}

		onSearchTextSubmitted(searchWord);
	}

	private void onSearchTextSubmitted(String word) {
		// Kept until onExecuted accepts the result; mKeyword stays unchanged until then.
		mNewKeyword = word;

		MenuItemCompat.collapseActionView(searchMenuItem);

		// ロード中表示＆処理キャンセル
		final long currentTimeMillis = System.currentTimeMillis();
		showLoadingArea(getString(R.string.label_search_area_retrieving_area), currentTimeMillis);

		search.setSearchListener(this);
		search.searchForWord(getWeatherActivity(), mTitle, word, currentTimeMillis);

		// Registers the id as not cancelled; onExecuted accepts a result only while this entry
		// reads false.
		CanceledLoading.getInstance().put(currentTimeMillis, false);
	}

	@Override
	public void showLoadingArea(String message, long requestId) {
		super.showLoadingArea(message, requestId);

		// A new load clears the flag that cancelLoadingArea sets on the searcher.
		search.cancel_flg = false;
	}

	@Override
	protected void cancelLoadingArea(long lid) {
		// Marking the id and closing the loading view under syncObject means onExecuted either
		// sees the cancel or finishes its check first.
		synchronized (syncObject) {
			CanceledLoading.getInstance().put(lid, true);

			search.cancel_flg = true;
			closeLoadingArea();
		}
	}

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		// Dialog 190 closes the screen; 80, 191 and 10 only close the dialog.
		switch (dto.dialog_id) {
		case 80:
			//ネットワークエラー
			mCloseDialogListener.onClick();
			break;
		case 190:
			//結果０件の時の画面閉じる。
			mFinishListener.onClick();
			break;
		case 191:
			//結果０件の時はエラーメッセージ表示のみ
			mCloseDialogListener.onClick();
			break;
		case 10:
			//地域追加の上限アラート
			mCloseDialogListener.onClick();
			break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		int dialogId = dto.dialog_id;
		switch (dialogId) {
		case 190:
			//何もしない
			break;
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		// Cancelling a dialog acts the same as its positive button, so dismissing dialog 190 also
		// closes the screen.
		switch (dto.dialog_id) {
		case 80:
			//ネットワークエラー
			mCloseDialogListener.onClick();
			break;
		case 190:
			//結果０件の時の画面閉じる。
			mFinishListener.onClick();
			break;
		case 191:
			//結果０件の時はエラーメッセージ表示のみ
			mCloseDialogListener.onClick();
			break;
		case 10:
			//地域追加の上限アラート
			mCloseDialogListener.onClick();
			break;
		}
	}

	@Override
	public void onSupportActionMode(ActionMode mode, int visibility) {
		if (mBaseActivity == null || mBaseActivity.isFinishing()) {
			return;
		}
		if (mActionModeDummyView != null) {
			// The dimming view takes whatever visibility the activity passes when the action mode
			// starts or ends.
			mActionModeDummyView.setVisibility(visibility);
		}
	}

	@Override
	public HashMap<String, String> getFaScreenInfo() {
		return null;
	}
}
