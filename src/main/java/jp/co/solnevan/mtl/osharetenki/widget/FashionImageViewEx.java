/*
 * Resizes one side of the view's layout params so that the view keeps the aspect ratio of each new
 * image. The constructor reads the plain attribute baseSideForResize, which names the side that
 * stays fixed. Both setImageBitmap and setImageDrawable measure the incoming image and call
 * adjustLayout only when its size differs from the last size applied. adjustLayout records that
 * size and requests a layout before the superclass receives the image.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Fashionリサイズ用 ImageViewEx
 */
public class FashionImageViewEx extends ImageViewEx {

	private int drawingImageWidth;
	private int drawingImageHeight;
	private String attributeBaseSide;
	private static final String BASE_WIDTH = "width";
	private static final String BASE_HEIGHT = "height";

	public FashionImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is read with no namespace. When it is absent or empty, both setters skip
		// resizing and only pass the image on.
		attributeBaseSide = attrs.getAttributeValue(null, "baseSideForResize");

	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// レイアウトの修正
		if (null != bitmap && false == TextUtils.isEmpty(attributeBaseSide)) {
			int newWidth = bitmap.getWidth();
			int newHeight = bitmap.getHeight();
			// Comparing against the cached size avoids a relayout when an image of the same size
			// is set again.
			if (drawingImageWidth != newWidth || drawingImageHeight != newHeight) {
				adjustLayout(newWidth, newHeight);
			}
		}

		super.setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawing) {
		// レイアウトの修正
		if (null != drawing && false == TextUtils.isEmpty(attributeBaseSide)) {
			int newWidth = drawing.getIntrinsicWidth();
			int newHeight = drawing.getIntrinsicHeight();
			if (drawingImageWidth != newWidth || drawingImageHeight != newHeight) {
				adjustLayout(newWidth, newHeight);
			}
		}

		super.setImageDrawable(drawing);
	}

	private void adjustLayout(int newWidth, int newHeight) {
		int viewWidth = getLayoutParams().width;
		int viewHeight = getLayoutParams().height;

		if (BASE_WIDTH.equals(attributeBaseSide)) {
			// Example: a width of 300 with a 200x100 image gives a height of 300*100/200 = 150,
			// and integer division truncates any remainder.
			getLayoutParams().height = viewWidth * newHeight / newWidth;
		}

		if (BASE_HEIGHT.equals(attributeBaseSide)) {
			getLayoutParams().width = viewHeight * newWidth / newHeight;
		}

		// The size is cached even when attributeBaseSide matches neither constant. In that case
		// neither side changes, but a layout is still requested.
		drawingImageWidth = newWidth;
		drawingImageHeight = newHeight;

		requestLayout();
	}
}
