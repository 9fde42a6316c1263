/*
 * Shows recommended collections in a RecyclerView, with an image, a name and a locked or unlocked
 * overlay. setList posts the replacement to a Handler tied to the thread that built the adapter,
 * so the list copy and the notify both happen on that thread. onBindViewHolder chooses which
 * overlay gets the DTO as its tag and the shared click listener. It also hides the row until Glide
 * reports success or failure. cleanup drops all references and leaves the list null, which
 * getItemCount and onBindViewHolder treat as empty.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;

public class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.ViewHolder> {

    private static final String TAG = "CollectionListAdapter";

    private Context
            context;
    private LayoutInflater
            layoutInflater;
    private ArrayList<ApiResponseRecommendationsDataRecommendationsDto> list = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * Handler() binds to the Looper of the constructing thread.
     */
    private Handler handler = new Handler();

    public CollectionListAdapter(final Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    public void setList(final List<ApiResponseRecommendationsDataRecommendationsDto> list) {
        // The change is deferred, so a bind that runs before this runnable still sees the old
        // items.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After cleanup the list is null and the posted update does nothing.
                if (null != CollectionListAdapter.this.list) {
                    // Copies into the adapter's own list, so the caller's list is not kept; a null
                    // argument leaves the list empty.
                    CollectionListAdapter.this.list.clear();
                    if (null != list) {
                        CollectionListAdapter.this.list.addAll(list);
                    }
                    CollectionListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecruitWeatherBaseActivity.initDensity(context, TAG);
        // A null root means layout_* attributes on the item's root element are not applied at
        // inflate time.
        View view = this.layoutInflater.inflate(R.layout.collection_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions beyond the list leave the holder's previous content untouched.
        if (null != this.list && position < this.list.size()) {
            ApiResponseRecommendationsDataRecommendationsDto collection = this.list.get(position);
            holder.collectionName.setText(collection.collection_name);
            // Locked: the lock mask and its cover show and only the cover takes clicks; the
            // unlocked cover is hidden so it cannot be tapped.
            if (!collection.isUnlocked) {
                // 未解除だった場合
                holder.lock.setVisibility(View.VISIBLE);
                // レコメンドのものを解除待ち被せる
                holder.lockCover.setVisibility(View.VISIBLE);
                // The listener reads the collection from the tapped view's tag.
                holder.lockCover.setTag(collection);
                holder.lockCover.setOnClickListener(onClickListener);
                // コレクションのものは伏せう
                holder.cover.setVisibility(View.INVISIBLE);
            } else {
                // 解除済みだった場合
                holder.lock.setVisibility(View.INVISIBLE);
                // lockType 1 hides the unlock badge; any other value shows it.
                if (1 != collection.lockType.intValue()) {
                    holder.unlock.setVisibility(View.VISIBLE);
                } else {
                    holder.unlock.setVisibility(View.INVISIBLE);
                }

                // コレクションのみを表示するようにする
                holder.cover.setVisibility(View.VISIBLE);
                holder.cover.setTag(collection);
                holder.cover.setOnClickListener(onClickListener);
                // レコメンドの解除待ちを伏せう
                holder.lockCover.setVisibility(View.INVISIBLE);
            }

            // 画像の読み込みが完了するまでviewを伏せておく
            holder.item.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(collection.signedImageUrl)) {
                // Both callbacks make the row visible again, so a failed load still shows the
                // name; returning false lets Glide update the target as usual.
                GlideWrapper.cancelAndLoad(this.context, collection.signedImageUrl, collection.imageFileName, holder.collectionImage, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (null != holder.item) {
                            holder.item.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (null != holder.item) {
                            holder.item.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
            } else {
                // Without a URL no load is started and the row shows at once.
                holder.item.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == this.list) {
            return 0;
        } else {
            return this.list.size();
        }
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // コレクションイメージ
        ImageView collectionImage;
        // コレクション名
        TextView collectionName;
        // 解除待ちのmask
        LinearLayout lock;
        // 解除待ちのmaskに被せう用
        View lockCover;
        // 解除後のもの
        View unlock;
        // 解除後のものに被せう用
        View cover;
        // 表示するview全体
        View item;

        public ViewHolder(View view) {
            super(view);
            this.item = view;
            this.collectionImage = view.findViewById(R.id.collection_list_item_glance_imageview);
            this.collectionName = view.findViewById(R.id.collection_list_item_name_textview);
            this.unlock = view.findViewById(R.id.collection_list_item_unlock_view);
            this.cover = view.findViewById(R.id.ollection_list_item_cover_view);
            this.lock = view.findViewById(R.id.collection_list_item_lock_layout);
            this.lockCover = view.findViewById(R.id.collection_list_item_lock_cover_view);
        }

    }

    /**
     * Nulls the handler too, so it must run after all setList calls.
     */
    public void cleanup() {
        this.context = null;
        this.layoutInflater = null;
        this.list.clear();
        this.list = null;
        this.onClickListener = null;
        this.handler = null;
    }


}
