/*
 * Shows the list of prefectures and, when a row is tapped, searches for that prefecture's areas
 * before opening the detail screen with the result. A tap checks connectivity and starts an
 * AreaSearcher whose search is keyed by a timestamp request number registered in CanceledLoading.
 * The searcher calls back onExecuted, which stores the returned JSON in temporary preferences and
 * opens SearchAreaDetailFragment, or shows an error dialog. A search is cancelled through three
 * marks: the cancelFlag field, the searcher's cancel_flg and the request number's entry in
 * CanceledLoading. The detail screen's result comes back through onFragmentResult and is passed to
 * the parent by finish.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.lib.AreaSearcher;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.CanceledLoading;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.widget.AccordionSet;

/**
 * 
 * 都道府県選択画面フラグメント
 * 
 */
public class SearchAreaJapanFragment extends SearchAreaJapanBaseFragment 
	implements AreaSearcher.SearchAreaListener, BaseFragment.BackPressedListener, BaseFragment.HomePressedListener, 
	SingleFragmentManager.FragmentResultListener, CustomDialogFragment.CustomDialogListener{
	
	/** 半透明ビューを閉じるまでの遅延時間(ms) */
	private static final long DELAY_TIME_CLOSE_HALF_TRANSPARENT_VIEW = 100L;
	
	/**
	 * Used as the dialog tag and as the drawer's simple name.
	 */
	private static final String TAG = "SearchAreaJapanFragment";

	/** リクエストコードごとのGAカテゴリ名 */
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

	@Override
	public String getGaCategoryName() {
		// intentRequest is only set in onCreateView, so before that it is 0, which has no entry
		// and gives null.
		return GA_CATEGORY_HASH.get(intentRequest);
	}
	 
	/** 都道府県検索キャンセルフラグ */
	private boolean cancelFlag = false;
		
	/** 都道府県検索クラスのインスタンス */
	private AreaSearcher search;
	
	/** 都道府県検索条件保持 */
	private String keyword = "";
	
	/** 親画面にセットするデータ */
	private AreaData mAreaData = null;

	/** 親画面に遷移するために必要なリクエスト */
	private int intentRequest;
	/** 親画面に遷移するために必要な結果 */
	private int mResultCode;
	
	/**
	 * The request code travels in the arguments and is read back in onCreateView, where it
	 * defaults to 10 if missing.
	 */
	public static SearchAreaJapanFragment newInstance(int request_code) {
		SearchAreaJapanFragment test_fragment = new SearchAreaJapanFragment();
		Bundle args = new Bundle();
		args.putInt("requestCode", request_code);
		test_fragment.setArguments(args);
		return test_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container.removeAllViews();
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup drawer = (ViewGroup) getActivity().findViewById(R.id.left_drawer);
		mBaseActivity.setDrawerWidth(mBaseActivity, drawer);
		View parent_view = inflater.inflate(R.layout.common_contents_parent, container, false);
		setupActionBar(parent_view, getString(R.string.header_title_japan));
		
		Bundle b = getArguments();
		int request_code = b.getInt("requestCode", 10);
		intentRequest = request_code;

		// Request codes 11 and 14 keep the drawer locked closed; any other code sets up the drawer
		// only when the activity has a left_drawer view.
		if (request_code == 11
				|| request_code == 14) {
			mBaseActivity.setDrawerLockModeLockedClosed();
		} else {
			if(drawer != null) {
				mBaseActivity.setupNavigationDrawer();
				mBaseActivity.enableNavigationDrawer(true, false);
				mBaseActivity.setSimpleName(TAG);
			}
		}
		// Resetting mParent lets setupViews inflate the content once on the next onResume; while
		// mParent is set, later resumes skip it.
		mParent = null;
		return parent_view;
	}

	@Override
	public void onResume() {
		super.onResume();

		setupViews();
		// ボタン押下フラグを解除
		isButtonPressed = false;

		// The loading overlay is closed 100 ms after resume rather than at once.
		handler.postDelayed(new Runnable() {
			public void run() {
				closeLoading();
			}
		}, DELAY_TIME_CLOSE_HALF_TRANSPARENT_VIEW);
	}

	/**
	 * レイアウトを構築する<br>
	 */
	private void setupViews(){
		if(mBaseActivity == null || mBaseActivity.isFinishing()){ return; }
		final View v = getView();
		if (v == null) { return; }
		if(mParent != null) { return; }
		
		mParent = (ViewGroup) v.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_search_area_japan, mParent);
		
		//都道府県リストにタッチイベントとタグを付ける
		setListAreaOnClickListenerAndTag();

		//地方アコーディオンにボタンや選択都道府県表示ラベルをセット
		setAccordionUis(v);
	}

	/**
	 * 都道府県リストにPressイベントとボタンタグをセットする.
	 */
	private void setListAreaOnClickListenerAndTag(){

		final View v = getView();

		final LinearLayout list_area_layout = (LinearLayout)v.findViewById(R.id.list_area);
		
		// The list holds groups of three children whose third child holds the prefecture rows, and
		// the last child is left out. For example, 10 children give ell_count 9, so i takes 0, 3
		// and 6 and children 2, 5 and 8 get listeners.
		final int ell_count = list_area_layout.getChildCount()-1;
		
		for(int i = 0; i < ell_count; i+=3) {
			ViewGroup prefecture_contents_layout = (ViewGroup) list_area_layout.getChildAt(i + 2);
			setListAreaOnClickListenerAndTag(prefecture_contents_layout);
		}
	}

	@Override
	public void onClick(View view) {
		// isButtonPressed is set when a search starts and cleared only in onResume, so repeated
		// taps start no second search.
		if (isButtonPressed) { return; }

		String code = (String)view.getTag(R.string.view_tag_area_code);
		String name = (String)view.getTag(R.string.view_tag_area_name);
		// Rows missing either tag are ignored.
		if(code != null && name != null) {
			onAreaRowClicked(code, name);
		}
	}

	@Override
	public void onPrefClick(View view, String code, String eventAction, String eventLabel) {
		//処理なし
	}
	
	/**
	 * 都道府県行がクリックされた時の動作.
	 * 
	 * @param code Area code string.
	 * @param name Area name string.
	 */
	private void onAreaRowClicked(String code, String name){
		// Without a connection, dialog 80 is shown and no search starts.
		if (!CommonUtilities.isConnected( getActivity().getApplicationContext() )){
			showCustomDialogFragment(DialogCollection.getNoConnectionErrorDialog(mContext, TAG, false, 80));
			return;
		}

		isButtonPressed = true;
		// The timestamp identifies this search to the loading dialog and to CanceledLoading, where
		// it is registered as not cancelled.
		final long request_no = System.currentTimeMillis();
		
		search = new AreaSearcher();
		onClickPreExecute();
		showLoadingArea(getString(R.string.label_search_area_retrieving_area), request_no);
		// Cleared after showLoadingArea, which in turn clears the searcher's flag, so no earlier
		// cancel blocks this search.
		cancelFlag = false;
		
		CanceledLoading.getInstance().put(request_no, false);
		search.searchForPrefecture(getWeatherActivity(), name, code, request_no);
	}
	
	/**
	 * 都道府県検索呼び出し前の設定.
	 * 
	 */
	private void onClickPreExecute() {
		// 都道府県リスト検索処理が実行中の場合は実行しない
		if(search.isRunning()) { return; }

		search.setSearchListener(this);
	}

	/**
	 * 都道府県リスト検索処理が完了し検索結果画面へ遷移する.
	 * 
	 * @param code Search result JSON string.
	 * @param search_kind Search kind.
	 * @param search_word Search word.
	 * @param request_no Request number.
	 * @param dialog_id Error dialog id.
	 */
	@Override
	public void onExecuted(final String code, final String search_kind, final String search_word, final long request_no, final int dialog_id) {
		// search is null after onDestroyView, so a late callback only closes the loading overlay.
		if (search == null) {
			closeLoading();
			return;
		}
		// The result is used only when neither flag is set and the request is registered as not
		// cancelled. A missing entry, for example after finish cleared the map, counts as
		// cancelled.
		Boolean is_canceled = CanceledLoading.getInstance().get(request_no);
		if(!search.cancel_flg && !cancelFlag && is_canceled != null && !is_canceled) {
			getWeatherActivity();
			if (code != null) {
				boolean is_exists = JSONParser.isAreaListItemsExist(code, search_word);
				final String _json;
				final String _word;
				final String _kind;
				// If the JSON has no items for the word, the detail screen gets kind "no_data",
				// and null JSON and word are stored.
				if(!is_exists){
					_json = null;
					_word = null;
					_kind = "no_data";
				}else{
					_json = code;
					_word = search_word;
					_kind = search_kind;
				}
				TempPreferenceUtils.setSearchAreaResultJson(getActivity().getApplicationContext(), _json);
				// Opened with intentRequest as its request code, so its result comes back to
				// onFragmentResult.
				transitFragmentForResult(SearchAreaDetailFragment.newInstance(_kind, keyword, _word, null), intentRequest);
			} else {
				// 都道府県リストが取得できないときは通信エラーダイアログを表示する
				closeLoadingArea();
				showCustomDialogFragment(DialogCollection.getFailedReceiveDataErrorDialog(mContext, TAG, dialog_id, 90));
			}
			keyword = "";
		}else{
			// A cancelled result resets both flags and drops the entry so the next search starts
			// clean.
			search.cancel_flg = false;
			cancelFlag = false;
			CanceledLoading.getInstance().remove(request_no);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		showLoading();
		hideLoadingProgress();
		mAreaData = null;
		// Only RESULT_OK, 600 and 700 close this screen and pass the result upward; any other code
		// leaves it open.
		if(resultCode == Activity.RESULT_OK || resultCode == 600 
				|| resultCode == 700){
			if(data != null){
				mAreaData = (AreaData) data.getSerializableExtra("area");
			}
			this.mResultCode = resultCode;
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Clearing every entry makes any callback that arrives later take the cancelled branch.
		CanceledLoading.getInstance().clear();
		Intent intent = new Intent();
		// Area data always yields RESULT_OK. Otherwise the stored code is sent, which is 0 if
		// onFragmentResult never stored one.
		if(mAreaData != null){
			intent.putExtra("area", mAreaData);
			setResult(Activity.RESULT_OK, intent);
		}else{
			setResult(mResultCode, intent);
		}
		super.finish();
	}

	@Override
	public void showLoadingArea(final String text, final long request_no) {
		String category = GA_CATEGORY_HASH.get(intentRequest);
		super.showLoadingArea(text, request_no);
		if(search != null) {
			// Clears a cancel mark left by an earlier search so the new search's result is not
			// dropped.
			search.cancel_flg = false;
		}
	}

	@Override
	public boolean onBackPressed() {
		// While the loading dialog is up, back cancels the search instead of leaving. Both
		// branches return false.
		if (loadingDialogFragment != null) {
			// The running search is stopped through the two cancel flags and the loading dialog's
			// request number.
			cancelLoadingArea(operationId);
			return false;
		} else {
			finish();
			return false;
		}
	}
	
	@Override
	public boolean onHomePressed() {
		if (loadingDialogFragment != null) {
			cancelLoadingArea(operationId);
			return false;
		} else {
			finish();
			return false;
		}
	}
	
	@Override
	protected void cancelLoadingArea(long request_no) {
		// Sets all three marks that onExecuted checks, so a result arriving afterwards is
		// discarded.
		cancelFlag = true;
		if(search != null) { search.cancel_flg = true; }
		CanceledLoading.getInstance().put(request_no, true);

		closeLoadingArea();
		closeLoading();
	}

	@Override
	public void onStop() {
		// Stopping counts as a cancel, so a search finishing after this takes the cancelled
		// branch.
		cancelFlag = true;
		closeLoadingArea();
		closeLoading();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		final View v = getView();
		//BG
        RelativeLayout bak_1 = (RelativeLayout) v.findViewById(R.id.bak_area_pink_pattern);
        View bak_2 = v.findViewById(R.id.bak_area_pink_bottom);
        CompatibleUtils.clearBackgroundDrawables(bak_1, bak_2);
        
        search = null;
        
        // Each accordion is torn down and the list released.
        if(areaAccordions != null) {
			for(AccordionSet accordionSet : areaAccordions) {
				if(accordionSet != null) {
					accordionSet.deleteAccordion();
				}
			}
			areaAccordions = null;
        }
        
		super.onDestroyView();
	}
	
	/*
	 *  ----------------------エラーダイアログ---------------------------------------
	 */
	
	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		// Both dialogs only close on the positive button, as there is nothing to retry.
		switch(dto.dialog_id){
			case 80:
				mCloseDialogListener.onClick();
				break;
			case 90:
				//リトライ処理がないので閉じる
				mCloseDialogListener.onClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		// The negative button needs no action for either dialog.
		switch(dto.dialog_id){
			case 80:
				break;
			case 90:
				break;
			default:
				break;
		}
	}
	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		// アラートダイアログのキャンセル処理を行う。
		switch(dto.dialog_id){
			case 80:
				mCloseDialogListener.onClick();
				break;
			case 90:
				mCloseDialogListener.onClick();
				break;
			default:
				break;
		}
	}

	@Override
	public HashMap<String, String> getFaScreenInfo() {
		return null;
	}
}
