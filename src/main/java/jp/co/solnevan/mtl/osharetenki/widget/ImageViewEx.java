/*
 * Tints the image with a color from a state list chosen by the current drawable state, so states
 * such as pressed recolor it.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * ImageViewの拡張
 */
public class ImageViewEx extends ImageView {

    private int maskResourceId;
    private Context context;

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Reads a mask resource attribute with no namespace, falling back to
        // R.color.image_mask_selector.
        maskResourceId = attrs.getAttributeResourceValue(null, "mask", R.color.image_mask_selector);
    }

    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();
        // A state with no match in the list gives color 0.
        setColorFilter(ContextCompat.getColorStateList(context, maskResourceId).getColorForState(getDrawableState(), 0));
        invalidate();
    }
}
