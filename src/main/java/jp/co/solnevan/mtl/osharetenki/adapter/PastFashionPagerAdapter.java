/*
 * Supplies a fixed set of five pull-to-refresh list pages to a looping pager, one slot per entry
 * of the past outfit list. Each pager position maps to a slot in pageHolder, where the refresh
 * layout is inflated once and reused, while the list view lookup and a new list adapter are set up
 * on every instantiateItem call. The holder array is state shared with the later calls
 * (refreshList, resetScrollPosition, setScrollListener, setSelectedPosition, onScrolled), so those
 * only act on slots already instantiated and quietly skip the rest. selectedPosition decides which
 * slot's adapter is flagged as displaying.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.PastFashionActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.db.dto.PastFashionDto;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeProgressBarEx;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeRefreshLayoutEx;

/**
 * 過去のコーデページアダプタ
 * 
 */
public class PastFashionPagerAdapter extends LoopPagerAdapter {

    /**
     * Per-slot views and adapter; every field starts null and is filled by instantiateItem, or
     * lazily by refreshList and resetScrollPosition.
     */
    public static class ViewHolder {
        public SwipeRefreshLayoutEx refresh;
        public ListView listView;
        public PastFashionListAdapter adapter;
    }

    public static final String TAG = PastFashionPagerAdapter.class.getSimpleName();
    
    // コンテキスト
    private Context context;
    // メインスレッドのハンドラ
    private Handler handler;
    // リスト
    private ArrayList<PastFashionDto> list;
    // データ表示のためのレイアウト
    private ViewHolder[] pageHolder = new ViewHolder[PAGE_COUNT];
    // 選択されているポジション
    private int selectedPosition;
    // 各種リスナ
    private SwipeRefreshLayoutEx.OnRefreshListener refreshListener;
    /**
     * Listeners are handed to each page when its layout is first inflated, and to its list view's
     * touch and refresh handling.
     */
    private SwipeProgressBarEx.SwipeProgressListener progressListener;
    private SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener;
    private TimeLineManager.TimeLineListener timeLineListener;
    private View.OnTouchListener touchListener;

    /**
     * 固定のタブの数
     */
    public static final int PAGE_COUNT = 5;

    /**
     * コンストラクタ
     * @param context_ コンテキスト
     * @param list_ リスト
     */
    public PastFashionPagerAdapter(Context context_, Handler handler_, ArrayList<PastFashionDto> list_, 
    		SwipeRefreshLayoutEx.OnRefreshListener refreshListener_, SwipeProgressBarEx.SwipeProgressListener progressListener_, 
            SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener_,
			TimeLineManager.TimeLineListener timeLineListener_, View.OnTouchListener touchListener_) {
        context = context_;
        handler = handler_;
        // リストの設定
        list = list_;
        refreshListener = refreshListener_;
        progressListener = progressListener_;
        synchronizeIndicatorListener = synchronizeIndicatorListener_;
        timeLineListener = timeLineListener_;
        touchListener = touchListener_;
        
        // ViewHolder生成
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Holders are created up front so pageHolder[i] is never null and the other methods
            // only need to null-check its fields.
            pageHolder[i] = new ViewHolder();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecruitWeatherBaseActivity.initDensity(context, TAG + ",instantiateItem()");

        // Positions wrap onto the five slots, e.g. position 7 gives 7 % 5 = 2, so it reuses slot
        // 2's cached layout and list data.
        int loopPosition = position % PAGE_COUNT;

        // 過去のコーデページベースを生成
        SwipeRefreshLayoutEx view = pageHolder[loopPosition].refresh;
        // The cached layout is reused when present; if it is still attached to a parent, the
        // addView below is skipped.
        if (view == null) {
            view = (SwipeRefreshLayoutEx) LayoutInflater.from(context).inflate(R.layout.past_fashion_base, null);
            // コンポーネント生成
            view.setOnRefreshListener(refreshListener);
            view.setSwipeProgressListener(progressListener);
            view.setSynchronizeIndicatorListener(synchronizeIndicatorListener);
            // インジケータの高さを0に設定
            view.setProgressBarHeight(0);
            // Caches the inflated layout so destroyItem and a later instantiateItem for the same
            // slot keep the same view.
            pageHolder[loopPosition].refresh = view;
        }
        
        // リストの取得
        pageHolder[loopPosition].listView = (ListView)view.findViewById(R.id.past_fashion_list);
        pageHolder[loopPosition].listView.setOnTouchListener(touchListener);
        
        // Slots past the end of the list get no adapter, e.g. a list of 3 entries leaves slots 3
        // and 4 with a null adapter, so refreshList, setSelectedPosition and onScrolled skip them.
        if ((list != null) && (loopPosition < list.size())) {
            PastFashionDto dto = list.get(loopPosition);
            // アダプタ生成
            pageHolder[loopPosition].adapter = new PastFashionListAdapter(context, handler, dto.wearId, timeLineListener);
            // Restores the displaying flag from selectedPosition, because the adapter is replaced
            // on every instantiation.
            pageHolder[loopPosition].adapter.setDisplaying(selectedPosition == loopPosition);
            pageHolder[loopPosition].adapter.setData(PastFashionActivity.GA_TAB_NAMES[loopPosition]);

            // アダプタの設定
            pageHolder[loopPosition].listView.setAdapter(pageHolder[loopPosition].adapter);
        }
        
        // ViewPagerに過去のコーデページを追加
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the holder keeps its reference, so the layout is reused on the
        // next instantiateItem.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT ;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the
        // match.
        return view.equals(object);
    }
    
    /**
     * リストを取得します
     * @return リスト
     */
    public ArrayList<PastFashionDto> getList() {
        return list;
    }
    
    /**
     * リストの更新
     */
    public void refreshList(int position, Handler handler_) {
        // position must be a slot index 0 to 4 because the array is indexed without a bounds
        // check; an uninstantiated slot is skipped.
        if (pageHolder[position].refresh != null) {
            if (pageHolder[position].listView == null) {
                // リストの取得
                pageHolder[position].listView = (ListView)pageHolder[position].refresh.findViewById(R.id.past_fashion_list);
                pageHolder[position].listView.setOnTouchListener(touchListener);
            }
            // アダプタの存在チェック
            if (pageHolder[position].adapter != null) {
                pageHolder[position].adapter.setData(PastFashionActivity.GA_TAB_NAMES[position]);
            }
        }
    }
    
    /**
     * スクロール位置をリセットします
     */
    public void resetScrollPosition(int position) {
        if (pageHolder[position].refresh != null) {
            if (pageHolder[position].listView == null) {
                // リストの取得
                pageHolder[position].listView = (ListView)pageHolder[position].refresh.findViewById(R.id.past_fashion_list);
                pageHolder[position].listView.setOnTouchListener(touchListener);
            }
            // Jumps the list back to its first row.
            pageHolder[position].listView.setSelection(0);
        }
    }

    /**
     * スクロールリスナの設定
     * @param position
     * @param listener
     */
    public void setScrollListener(int position, AbsListView.OnScrollListener listener) {
        // Has no effect until instantiateItem or resetScrollPosition has looked up the slot's list
        // view.
        if (pageHolder[position].listView != null) {
            pageHolder[position].listView.setOnScrollListener(listener);
        }
    }

    /**
     * 選択されているページを設定します
     * @param position
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (pageHolder[i].adapter != null) {
                pageHolder[i].adapter.setDisplaying(i == position);
            }
        }
    }
    
    /**
     * リストがスクロールされた時の処理
     */
    public void onScrolled() {
        // Only the upper bound is checked, so selectedPosition is expected to be non-negative.
        if (selectedPosition < pageHolder.length) {
            if (pageHolder[selectedPosition].adapter != null) {
                pageHolder[selectedPosition].adapter.onScrolled(pageHolder[selectedPosition].listView);
            }
        }
    }
    
    /**
     * 外からViewHolderにアクセスするためのメソッド
     * @return holder
     */
    public ViewHolder getViewHolder(int position) {
        ViewHolder holder = null;

        // Returns null for a position of PAGE_COUNT or more instead of throwing.
        if (position < pageHolder.length) {
            holder = pageHolder[position];
        }

        return holder;
    }

}
