/*
 * Shows one category's article list as a tab page and loads more pages as the user scrolls near
 * the end. The category DTO and the scroll listener are stored in the arguments. The DTO's
 * selected flag decides whether scroll events are forwarded and impression logs are written.
 * Article taps write a click log once per article through FashionChannelActivity, open the detail
 * screen and send tracking events. A next page is taken first from the FashionChannelDao cache,
 * otherwise from FashionChannelAccessor; it is parsed with Gson and appended on the UI thread, and
 * newly fetched JSON is cached through SingleLineOperator. isAddLoading keeps loads from
 * overlapping, and isNeedLoad stops paging after a short page.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.mediano_ltd.util.ListViewUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.FashionChannelActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.FashionChannelListAdapter;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.db.dao.FashionChannelDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.FashionChannelDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelArticleDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelArticlesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelCategoryDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelErrorDto;
import jp.co.solnevan.mtl.osharetenki.lib.FashionChannelAccessor;
import jp.co.solnevan.mtl.osharetenki.lib.OnModeChangeButtonScrollListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import calvizo.core.util.StringUtil;

public class FashionChannelFragment extends Fragment {
	public static final String TAG = FashionChannelFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and used afterwards by the click, scroll and DAO code.
	 */
	private Context context;
	// 単体テストモード
	private boolean isUnitTest = false;

	/**
	 * Both the category DTO and the listener go into the arguments, so every later read goes
	 * through getArguments().
	 */
	public static FashionChannelFragment newInstance(ApiResponseFashionChannelCategoryDto apiResponseFashionChannelCategoryDto, OnModeChangeButtonScrollListener listener) {

		FashionChannelFragment fragment = new FashionChannelFragment();

		Bundle args = new Bundle();
		args.putParcelable("data", apiResponseFashionChannelCategoryDto);
		args.putParcelable("listener", listener);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Returns no view when the activity, the category DTO, the listener or the article list is
	 * missing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		if (activity == null)
			return null;
		else
			context = activity;

		if (activity == null)
			return null;

		RecruitWeatherBaseActivity.initDensity(activity, TAG + ",onCreateView()");

		final Bundle args = getArguments();

		final ApiResponseFashionChannelCategoryDto apiResponseFashionChannelCategoryDto = args.getParcelable("data");
		if (apiResponseFashionChannelCategoryDto == null)
			return null;

		final OnModeChangeButtonScrollListener onModeChangeButtonScrollListener = (OnModeChangeButtonScrollListener) args.getParcelable("listener");
		if (onModeChangeButtonScrollListener == null)
			return null;

		final List<ApiResponseFashionChannelArticleDto> list = apiResponseFashionChannelCategoryDto.getArticles();
		if (list == null)
			return null;

		final FashionChannelListAdapter adapter = new FashionChannelListAdapter(context);
		adapter.setList(apiResponseFashionChannelCategoryDto.getCategory_id(), list);

		View v = inflater.inflate(R.layout.fragment_contents_fashion_channel, container, false);

		// ListViewのセット
		final ListView listView = (ListView) v.findViewById(R.id.articles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 通信状態チェック
				if (!CommonUtilities.isConnected(context)) {
					return;
				}

				FashionChannelActivity activity = (FashionChannelActivity) getActivity();
				if (activity == null)
					return;

				final ApiResponseFashionChannelArticleDto articleDto = (ApiResponseFashionChannelArticleDto) parent.getItemAtPosition(position);

				// The click log is sent at most once per article, because a flag is set on the
				// article DTO itself.
				if (!articleDto.isSendClickLog()) {
					WeatherAPI.LogClick logClick = new WeatherAPI.LogClick();
					logClick.setArticle_id(articleDto.getArticle_id());
					logClick.setLog_date(activity.getLogDate());
					// view_type 1 is logged as "lar"; any other value is logged as "sma".
					logClick.setType(articleDto.getView_type() == 1 ? "lar" : "sma");
					logClick.setOs(1);
					logClick.setView_no(articleDto.getView_no());
					activity.setLogArticleClicks(logClick);
					articleDto.setSendClickLog(true);
				}

				activity.invokeDetail(articleDto.getArticle_id());

				ReproUtils.trackViewContent("article_detail_tap", articleDto.getArticle_id(), apiResponseFashionChannelCategoryDto.getCategory_id());
				ReproUtils.trackViewContent("article_detail_imp", articleDto.getArticle_id(), apiResponseFashionChannelCategoryDto.getCategory_id());
				ReproUtils.track("article_detail_" + apiResponseFashionChannelCategoryDto.getCategory_id() + "_imp");
			}
		});
		ListViewUtils.setOnExScrollListener(listView, new ListViewUtils.ExScrollListener() {
			// Paging state for this list: isAddLoading is true while a page is being fetched, and
			// isNeedLoad becomes false once a page comes back short. The counts are in items: 20
			// on the first page, 20 per added page, at most 80 added, and the load starts once the
			// view is within 10 items of the end.
			private boolean isNeedLoad = true;
			private boolean isAddLoading = false;
			private int loadTiming = 10;
			private int loadMaxCount = 80;
			private int loadOneCount = 20;
			private int loadInitCount = 20;

			// Scroll events reach the mode-change listener only while this tab's category is
			// selected.
			private boolean isValid() {
				if (onModeChangeButtonScrollListener == null)
					return false;

				if (!isSelected())
					return false;

				return true;
			}

			@Override
			public void onScrollTop() {
				if (!isValid())
					return;

				onModeChangeButtonScrollListener.onScrollTop();
			}

			@Override
			public void onScrollUp() {
				if (!isValid())
					return;

				onModeChangeButtonScrollListener.onScrollUp();
			}

			@Override
			public void onScrollDown() {
				if (!isValid())
					return;

				onModeChangeButtonScrollListener.onScrollDown();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isValid())
					return;

				onModeChangeButtonScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter == null)
					return;

				if (isValid()) {
					onModeChangeButtonScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}

				// インプレッションログ
				if (visibleItemCount > 0 && isSelected()) {
					// Each visible item is impression-logged once, tracked by its sendImpLog flag;
					// if the activity is gone, the rest of the pass is skipped.
					for (int listPosition = firstVisibleItem; listPosition < firstVisibleItem + visibleItemCount; listPosition++) {

						final ApiResponseFashionChannelArticleDto temp = (ApiResponseFashionChannelArticleDto) adapter.getItem(listPosition);
						if (!temp.isSendImpLog()) {
							final FashionChannelActivity activity = (FashionChannelActivity) getActivity();
							if (activity == null)
								return;

							WeatherAPI.LogImp logImp = new WeatherAPI.LogImp();
							// Ad items (ad_id != 0) are logged under the negated category id, so
							// category 3 is logged as -3; other items use their article id.
							logImp.setArticle_id((temp.getAd_id() == 0) ? temp.getArticle_id() : getCategoryId() * -1);
							logImp.setLog_date(activity.getLogDate());
							logImp.setOs(1);
							logImp.setView_no(temp.getView_no());
							activity.setLogArticleImps(logImp);
							temp.setSendImpLog(true);
						}
					}
				}

				if (isAddLoading)
					return;

				final List<ApiResponseFashionChannelArticleDto> nowArticleList = adapter.getList();
				if (nowArticleList == null)
					return;

				final int currentSize = nowArticleList.size();
				// A load is considered only when the list holds whole pages: with 20 initial items
				// and 20 per page, sizes 20, 40 and 60 qualify, while 35 does not.
				boolean needLoad = isNeedLoad && ((currentSize - loadInitCount) % loadOneCount == 0) && (currentSize != 0);

				// currentSize - 20 must stay below 80, so the last load starts at size 80 and the
				// list can reach 100. At size 20 the load fires once firstVisibleItem +
				// visibleItemCount reaches 10.
				if (needLoad && ((currentSize - loadInitCount) < loadMaxCount) && ((currentSize - loadTiming) <= (firstVisibleItem + visibleItemCount))) {

					isAddLoading = true;

					// Page number from the current size: 20 items gives page 1 and 40 gives page
					// 2. The page number is the cache key used by extract and insert.
					final int loadPage = ((currentSize - loadInitCount) / loadOneCount) + 1;

					FashionChannelDao dao = new FashionChannelDao(context);

					// A page already cached for this category is used directly, and no request is
					// made.
					ApiResponseFashionChannelArticlesDto apiResponseFashionChannelArticlesDto = dao.extract(apiResponseFashionChannelCategoryDto.getCategory_id(), loadPage);

					if (apiResponseFashionChannelArticlesDto != null) {
						update(apiResponseFashionChannelArticlesDto);
					} else {


						FashionChannelAccessor.FashionChannelListener listener = new FashionChannelAccessor.FashionChannelListener() {
							@Override
							public void onSuccess(final String rawJson) {

								// Blank JSON only clears the loading flag. Non-blank JSON is
								// cached under the category and page only if loadJSON parses it.
								if (StringUtil.isBlank(rawJson)) {
									isAddLoading = false;
								}
								if (!StringUtil.isBlank(rawJson)) {
									if (loadJSON(rawJson)) {
										// 追加URLで取得できたら、データベースに登録
										SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
											@Override
											public void operate() {
												if (context == null) {
													return;
												}

												// データを追加
												FashionChannelDao dao = new FashionChannelDao(context);
												FashionChannelDto dto = new FashionChannelDto();
												dto.categoryId = apiResponseFashionChannelCategoryDto.getCategory_id();
												dto.page = loadPage;
												dto.json = rawJson;
												dao.insert(dto);
											}
										});

									}
								}

							}

							@Override
							public void onError(int statusCode) {
								isAddLoading = false;
							}
						};

						if (isUnitTest) {
							// 単体テスト用のJSONをロード
							listener.onSuccess(JSONLoader.getUnitTestJSON(context, "fashionChannelArticles_test.json"));
						} else {
							// The request passes the id of the last article in the list,
							// totalItemCount + 1 and loadOneCount, together with the category id.
							ApiResponseFashionChannelArticleDto temp = (ApiResponseFashionChannelArticleDto) adapter.getItem(totalItemCount - 1);

							// 記事一覧を追加取得
							FashionChannelAccessor.getArticles(context, 1, apiResponseFashionChannelCategoryDto.getCategory_id(), temp.getArticle_id(), totalItemCount + 1, loadOneCount, listener);
						}
					}
				}
			}

			private boolean loadJSON(String rawJSON) {
				ApiResponseFashionChannelArticlesDto addArticle = null;

				try {
					// Only fields marked @Expose are read. On a syntax error addArticle stays null
					// and is handled below.
					addArticle = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(rawJSON, ApiResponseFashionChannelArticlesDto.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				// 読み込み出来なかった場合はここでリターン
				if (addArticle == null) {
					isAddLoading = false;
					return false;
				}

				update(addArticle);

				return true;
			}

			private void update(ApiResponseFashionChannelArticlesDto addArticle) {
				if (addArticle == null) {
					isAddLoading = false;
					return;
				}

				// A result of -1 marks an error payload; its code and message are logged and
				// nothing is appended.
				if (addArticle.getData().getResult() == -1) {
					final ApiResponseFashionChannelErrorDto error = addArticle.getData().getError();
					Log.e(TAG, error.getError_code() + " : " + error.getMessage());
					isAddLoading = false;
					return;
				}

				final ArrayList<ApiResponseFashionChannelArticleDto> addArticleList = (ArrayList<ApiResponseFashionChannelArticleDto>) addArticle.getData().getArticles();
				if (addArticleList == null) {
					isAddLoading = false;
					return;
				}

				// listに紛れた不要なデータを削除する(動作に影響はないがnullエラーが発生するため)
				addArticleList.removeAll(Collections.singleton(null));

				final View fragmentView = getView();
				if (fragmentView == null) {
					isAddLoading = false;
					return;
				}

				final ListView l = (ListView) fragmentView.findViewById(R.id.articles);

				final FashionChannelListAdapter adapter = (FashionChannelListAdapter) l.getAdapter();
				if (adapter == null) {
					isAddLoading = false;
					return;
				}

				final List<ApiResponseFashionChannelArticleDto> nowArticleList = adapter.getList();
				if (nowArticleList == null) {
					isAddLoading = false;
					return;
				}

				if (activity == null) {
					return;
				}

				// The adapter list is changed and refreshed on the UI thread, and the loading flag
				// is cleared only after the append.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nowArticleList.addAll(addArticleList);
						adapter.notifyDataSetChanged();
						// A full page of 20 means more may follow; a shorter page turns off
						// further loading for this list.
						boolean needNext = addArticleList.size() == loadOneCount;

						isNeedLoad = needNext;
						isAddLoading = false;
					}
				});
			}
		});

		return v;
	}

	/**
	 * Stores the flag on the category DTO in the arguments, which is what isSelected reads for
	 * scroll forwarding and impression logging.
	 */
	public void setSelected(boolean isSelected) {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return;

		data.setSelected(isSelected);
	}

	public boolean isSelected() {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return false;

		return data.isSelected();
	}

	/**
	 * The category impression flag is kept on the same DTO in the arguments; the getter returns
	 * false when there is no data.
	 */
	public void setSendCategoryImpLog(boolean isSendCategoryImpLog) {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return;

		data.setSendCategoryImpLog(isSendCategoryImpLog);
	}

	public boolean isSendCategoryImpLog() {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return false;

		return data.isSendCategoryImpLog();
	}

	/**
	 * Returns 0 when there is no data; the impression log for ad items uses this value.
	 */
	public int getCategoryId() {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return 0;

		return data.getCategory_id();
	}

	public String getTabTitle() {
		final ApiResponseFashionChannelCategoryDto data = getArguments().getParcelable("data");
		if (data == null)
			return "";

		return data.getCategory_name();
	}

	/**
	 * Redraws the list from the adapter's current data and does nothing before the view exists.
	 */
	public void refreshList() {
		final View view = getView();
		if (view == null)
			return;

		final ListView l = (ListView) view.findViewById(R.id.articles);

		final FashionChannelListAdapter adapter = (FashionChannelListAdapter) l.getAdapter();
		if (adapter == null)
			return;

		adapter.notifyDataSetChanged();
	}
}
