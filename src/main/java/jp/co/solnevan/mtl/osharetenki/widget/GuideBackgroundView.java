/*
 * Draws a dimmed guide overlay from a bitmap of the view's full size, filled with the guide
 * background colour. Transparent holes are cut into it: one circle for the menu or the nabi
 * rectangle, an optional circle for the other-info button, and a half-ellipse along the bottom
 * edge for scrolling. onLayout stores view-local bounds and rebuilds the bitmap when the layout
 * changed. recreateForChangingOtherInfoGuide updates the hole settings and rebuilds only once
 * bounds exist. onDraw just copies the cached bitmap.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * ガイドの背景画像
 */
public class GuideBackgroundView extends View {
	 /** ガイド表示時の背景色 */
	private int backgroundColor ;
	private Bitmap backgroundBitmap = null;
	private Canvas backgroundCanvas;
	private Paint paint = new Paint();
	/**
	 * In CLEAR mode, shapes drawn with paint erase pixels to transparent instead of adding colour.
	 */
	private PorterDuffXfermode clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * Converts each dp constant below to pixels. For example, at density 2 the menu hole has a
	 * radius of 60px.
	 */
	private float density;
	private Rect bounds;
	/** メニュー用ガイドの半径[dp] */
	private final static float MENU_GUIDE_RADIUS = 30;
	/** メニュー用ガイドの中心のX位置[dp] */
	private final static float MENU_GUIDE_OFFSET_X = 25;
	/** メニュー用ガイドの中心のY位置[dp] */
	private final static float MENU_GUIDE_OFFSET_Y = 30;
	/** その他情報用ガイドの半径[dp] */
	private final static float OTHER_INFO_GUIDE_RADIUS = 20;
	/** その他情報用ガイドの中央からのX位置[dp] */
	private final static float OTHER_INFO_GUIDE_OFFSET_X = 50;
	/** その他情報を表示するボタンのY座標調整対応値*/
	private float positionAdjustOtherInfoGuideY = 0;
	/** スクロール用ガイドの左の位置[dp] */
	private final static float SCROLL_GUIDE_OFFSET_LEFT = 10;
	/** スクロール用ガイドの右の位置[dp] */
	private final static float SCROLL_GUIDE_OFFSET_RIGHT = -10;
	/** スクロール用ガイドの上の位置[dp] */
	private final static float SCROLL_GUIDE_OFFSET_TOP = -33;
	/** スクロール用ガイドの下の位置[dp] */
	private final static float SCROLL_GUIDE_OFFSET_BOTTOM = 50;
	/**　その他情報を表示するボタンのviewの高さ */
	private int otherInfoArrowHeight;
	/**　その他情報のガイドを表示するか */
	private boolean visibilityOtherInfoGuide = true;
	/**
	 * When set, the middle of this rectangle's top edge becomes the centre of the first hole
	 * instead of the fixed menu position.
	 */
	private Rect mRectNabi;

	/** コンストラクタ */
	public GuideBackgroundView(Context context) {
		super(context);
		init();
	}
	/** コンストラクタ */
	public GuideBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/** コンストラクタ */
	public GuideBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
 		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(null);
		density = getResources().getDisplayMetrics().density;
		backgroundColor = getResources().getColor(R.color.guide_background);
		otherInfoArrowHeight = getResources().getDimensionPixelSize(R.dimen.main_other_info_page_arrow_height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		// bounds stays null until the first onLayout, and no bitmap exists before then, so nothing
		// is drawn.
		if (bounds != null) {
			canvas.drawBitmap(backgroundBitmap, bounds.left, bounds.top, null);
		}
		canvas.restore();
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(bounds == null){
        	bounds = new Rect();
        }
	    // The bounds use the view's own coordinates, starting at 0,0, so they line up with the
	    // bitmap pixel for pixel.
	    bounds.left=0;
	    bounds.top=0;
	    bounds.right=right - left;
	    bounds.bottom=bottom - top;

        // The bitmap is rebuilt only when layout reports a change. An unchanged layout keeps the
        // previous bitmap.
        if(changed){
        	createBackgroundBitmap(right - left,bottom - top);
        }
		super.onLayout(changed, left, top, right, bottom);
    }

	/** 背景画像を生成します */
	private void createBackgroundBitmap(int width, int height){
    	if(backgroundBitmap != null){
    		backgroundBitmap.recycle();
    	}
    	// ARGB_4444 keeps an alpha channel, which the cleared holes need in order to stay
    	// transparent, at two bytes per pixel.
    	backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		backgroundCanvas = new Canvas(backgroundBitmap);
		paint.setColor(backgroundColor);
		backgroundCanvas.drawRect(bounds, paint);
    	// Every shape drawn from here on erases. The mode is reset to null at the end, so that the
    	// next rebuild's fill rectangle paints colour again.
    	paint.setXfermode(clear);

        // nabiの矩形があればその位置を、なければメニュー位置を円形にくり抜く
        if(mRectNabi == null){
        	backgroundCanvas.drawCircle(bounds.left+(MENU_GUIDE_OFFSET_X * density),bounds.top+(MENU_GUIDE_OFFSET_Y * density) , MENU_GUIDE_RADIUS * density, paint);
        }else{
        	// The radius is six sevenths of the rectangle's width. For example, a width of 70
        	// gives a radius of 60, centred on the middle of the top edge.
        	float radius = (mRectNabi.width() / 7.0f ) * 6;
		float halfWidth = (mRectNabi.width() / 2.0f);
		backgroundCanvas.drawCircle(bounds.left + mRectNabi.left + halfWidth, bounds.top + mRectNabi.top, radius, paint);
        }

    	if(visibilityOtherInfoGuide){
    	// The centre sits 50dp right of the horizontal middle. Its Y is the adjustment value plus
    	// half the arrow view's height in pixels, and neither part is scaled by density.
    	backgroundCanvas.drawCircle((bounds.width()/2)+(OTHER_INFO_GUIDE_OFFSET_X * density),positionAdjustOtherInfoGuideY+(otherInfoArrowHeight/2), OTHER_INFO_GUIDE_RADIUS * density, paint);
    	}
    	// The oval reaches 10dp in from each side, and from 33dp above the bottom edge to 50dp
    	// below it.
    	RectF rect = new RectF(bounds.left+(SCROLL_GUIDE_OFFSET_LEFT * density),
				bounds.bottom+(SCROLL_GUIDE_OFFSET_TOP * density),
						bounds.right+(SCROLL_GUIDE_OFFSET_RIGHT * density),
								bounds.bottom+(SCROLL_GUIDE_OFFSET_BOTTOM * density));

		// Sweeping 180 degrees from 180 covers the oval's upper half. With useCenter false and
		// FILL style, the area between the arc and its chord is cleared.
		backgroundCanvas.drawArc(rect, 180, 180, false, paint);
    	paint.setXfermode(null);
    }

	/**
	 * その他情報ガイドの設定を変更し、必要に応じて背景画像を再生成する
	 * @param positionAdjustOtherInfoGuideY　Y座標の調整対応値
	 */
    public void recreateForChangingOtherInfoGuide(int positionAdjustOtherInfoGuideY, boolean visibilityOtherInfoGuide, Rect rect) {
    	// The settings are stored even before layout, so the first rebuild from onLayout already
    	// uses them.
    	this.positionAdjustOtherInfoGuideY = positionAdjustOtherInfoGuideY;
    	this.visibilityOtherInfoGuide = visibilityOtherInfoGuide;
    	mRectNabi = rect;
    	// boundsがある場合のみ再生成
    	if (bounds != null) {
    		createBackgroundBitmap(bounds.width(), bounds.height());
    	}
    }
}
