package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 操作ロック用のView。表示中は下のViewへのタッチを全て止める。
 */
public class LockView extends View {

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch ends here while the view is shown.
		return true;
	}
}
