/*
 * Sets an ImageView's background from a "res" URI string by looking the resource up by type and
 * name.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * タイムラインの提供元アイコン。setUriで指定した画像をアイコンの下地(背景)に表示する。
 */
public class ProviderIconImageViewEx extends ImageView {

	public ProviderIconImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 下地の画像を設定する。"res://&lt;type&gt;/&lt;name&gt;" はアプリのリソース、それ以外は下地なし。
	 * @param uri 例: res://drawable/recommend_blue
	 */
	public void setUri(String uri) {
		Uri u = uri == null ? null : Uri.parse(uri);
		int resId = 0;
		if (u != null && "res".equals(u.getScheme()) && u.getLastPathSegment() != null) {
			resId = getResources().getIdentifier(u.getLastPathSegment(), u.getHost(), getContext().getPackageName());
		}
		// Id 0 comes from null, from other schemes or from unknown names, and it clears the
		// background.
		setBackgroundResource(resId);
	}
}
