/*
 * Swaps an ImageView between a normal and a pressed image resource as its pressed state changes,
 * and remembers the normal one passed to setImageResource.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 過去のコーデのタブボタン。押下中はsetPushImgResourceの画像を表示する。
 */
public class PastFashionTabBtnView extends ImageView {

	/** 通常の画像 */
	private int mImgResId;
	/** 押下中の画像 */
	private int mPushImgResId;

	public PastFashionTabBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPushImgResource(int resId) {
		mPushImgResId = resId;
	}

	@Override
	public void setImageResource(int resId) {
		mImgResId = resId;
		// If set while pressed, the pressed image shows now and the normal one is kept for the
		// release.
		super.setImageResource(isPressed() && mPushImgResId != 0 ? mPushImgResId : resId);
	}

	@Override
	public void setPressed(boolean pressed) {
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		// The image reloads only on a real change and only once a normal image is known, so
		// resource 0 is never loaded here.
		if (changed && mImgResId != 0) {
			super.setImageResource(pressed && mPushImgResId != 0 ? mPushImgResId : mImgResId);
		}
	}
}
