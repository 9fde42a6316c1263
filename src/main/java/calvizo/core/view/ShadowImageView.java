/*
 * Draws a filled rectangle with a shadow layer behind the displayed image. The view pads itself by
 * the shadow width so the shadow fits inside it. The rectangle follows the image as placed by the
 * image matrix, so it tracks the scale type.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import calvizo.core.R;

/**
 * 画像の周りに影を描くImageView. 影の太さ分のpaddingを取る。
 */
public class ShadowImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mShadowWidth;

	public ShadowImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowImageView, defStyle, 0);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.ShadowImageView_shadowWidth, 0);
		final int color = a.getColor(R.styleable.ShadowImageView_shadowColor, 0x80000000);
		// The blur radius defaults to the shadow width.
		final float radius = a.getDimension(R.styleable.ShadowImageView_shadowRadius, mShadowWidth);
		final float dx = a.getDimension(R.styleable.ShadowImageView_shadowDx, 0);
		final float dy = a.getDimension(R.styleable.ShadowImageView_shadowDy, 0);
		a.recycle();
		mPaint.setColor(color);
		if (radius > 0) {
			mPaint.setShadowLayer(radius, dx, dy, color);
		}
		// Paint shadow layers on shapes other than text are drawn by the software pipeline, hence
		// the software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// Adds the shadow width to any padding already set from XML, on all four sides.
		setPadding(getPaddingLeft() + mShadowWidth, getPaddingTop() + mShadowWidth,
				getPaddingRight() + mShadowWidth, getPaddingBottom() + mShadowWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable d = getDrawable();
		if (d != null && mShadowWidth > 0) {
			mRect.set(d.getBounds());
			// Maps the drawable bounds through the image matrix to find where the image lands.
			// Then shifts by the padding, because that matrix works in content coordinates.
			getImageMatrix().mapRect(mRect);
			mRect.offset(getPaddingLeft(), getPaddingTop());
			// Grows the rectangle by half the shadow width on each side; for example, width 8
			// turns a 100x100 image rect into 108x108.
			mRect.inset(-mShadowWidth / 2f, -mShadowWidth / 2f);
			canvas.drawRect(mRect, mPaint);
		}
		// Drawn after the rectangle, so the image covers its middle.
		super.onDraw(canvas);
	}
}
