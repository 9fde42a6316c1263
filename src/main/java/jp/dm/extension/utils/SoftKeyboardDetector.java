/*
 * A LinearLayout that, on every measure pass, compares the screen height with its own height plus
 * the window's top offset. It tells the listener the keyboard is shown when the unexplained gap
 * exceeds 100 dip. The context must be an Activity, because onMeasure casts it.
 */
package jp.dm.extension.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;

import calvizo.core.util.DisplayUtil;

/**
 * ソフトキーボード表示通知用コンポーネント.<br>
 * <p>
 * Activityでキーボードの表示/非表示を捕まえるためのもの．
 * </p>
 */
public class SoftKeyboardDetector extends LinearLayout {
	public interface OnSoftKeyShownListener {
		public void onSoftKeyShown(boolean shown);
	}
	
	private final OnSoftKeyShownListener listener;
	private final Rect rect = new Rect();

	public SoftKeyboardDetector(final Context context, OnSoftKeyShownListener l) {
		super(context);
		this.listener = l;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int actualHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Throws ClassCastException for a non-Activity context.
		final Activity activity = (Activity) getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		final int offset = rect.top;
		final int screenHeight = CompatibleUtils.getDisplayHeight(activity.getApplicationContext());
		// Example: screen 1920 px, top offset 75, height 1000 leaves 845 px, about 281 dip at
		// density 3, so shown is true.
		final int diff = DisplayUtil.pxToDip(activity, screenHeight - offset - actualHeight);
		// Called on every measure pass, so the listener can receive the same value many times.
		if (listener != null) {
			listener.onSoftKeyShown(100 < diff);// キーボード分とわかる差
		}
	}
}
