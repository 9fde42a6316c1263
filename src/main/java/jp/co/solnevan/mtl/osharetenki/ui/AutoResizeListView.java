package jp.co.solnevan.mtl.osharetenki.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高さを画面の表示領域内に収めるListView
 */
public class AutoResizeListView extends ListView {
    private final Rect mRect = new Rect();
    private final int[] mCoords = new int[2];
	
	public AutoResizeListView(Context context) {
		this(context, null);
	}

	public AutoResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get the visible area's top and bottom Y coordinate
        getWindowVisibleDisplayFrame(mRect);
     
        // get the top Y coordinate of View
        // ListViewの表示開始位置を取得
        getLocationInWindow(mCoords);

        // This is the height from the view's top to the bottom of the visible frame. For example,
        // a bottom of 1800 and a top of 600 gives 1200.
        int availableHeight = mRect.bottom - mCoords[1];

		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// EXACTLY以外の場合は表示領域の高さを上限とする
		int heightSize = hSpecMode == MeasureSpec.UNSPECIFIED ? availableHeight
				: hSpecMode != MeasureSpec.EXACTLY ? Math.min(availableHeight, hSpecSize) : hSpecSize;
		int heightMode = hSpecMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : hSpecMode;
		// Only AT_MOST and UNSPECIFIED sizes are capped; UNSPECIFIED is measured as AT_MOST.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
	}
}
