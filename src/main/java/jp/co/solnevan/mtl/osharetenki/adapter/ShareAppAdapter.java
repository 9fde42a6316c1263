/*
 * Shows share-target apps as rows of icon and app name, one row per ResolveInfo. The icon and
 * label are loaded through the PackageManager passed to the constructor. Rows are recycled through
 * a ViewHolder stored in each view's tag, so only new views are inflated and searched for their
 * children.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

public class ShareAppAdapter extends ArrayAdapter<ResolveInfo> {

    private static final String TAG = "ShareAppAdapter";

	/** レイアウトインフレーター */
    private LayoutInflater inflater;

    /** パッケージ管理 */
    private PackageManager packageManager;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param resolveInfoList パッケージ情報のリスト
	 */
    public ShareAppAdapter(Context context, List<ResolveInfo> resolveInfoList, PackageManager packageManager) {
        // The -1 resource id is never used for inflation, because getView below builds every row
        // from share_list_row itself.
        super(context, -1, resolveInfoList);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packageManager = packageManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecruitWeatherBaseActivity.initDensity(getContext(), TAG + ",getView()");

        // ViewHolderのロード、またはnewViewHolder
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null root, layout attributes on the row layout's root element are not
            // applied, and the ListView supplies default layout params.
            convertView = inflater.inflate(R.layout.share_list_row, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.app_icon_image);
            holder.appNameView = (TextView)convertView.findViewById(R.id.app_name_text);
            convertView.setTag(holder);

        } else {
            // A recycled row always carries the holder attached when it was first inflated.
            holder = (ViewHolder)convertView.getTag();
        }

        // 表示データ
        ResolveInfo info = getItem(position);

        // アイコン
        holder.iconView.setImageDrawable(info.loadIcon(packageManager));

        // アプリ名
        holder.appNameView.setText(info.loadLabel(packageManager));


        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView iconView;
        TextView appNameView;
    }
}
