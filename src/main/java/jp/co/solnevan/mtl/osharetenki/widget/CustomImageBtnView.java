/*
 * Builds a selector image from up to three drawable ids (pressed, enabled, not enabled) and sets
 * it as the view's image. The ids come from layout attributes in the two-argument and
 * three-argument constructors, or from setStateImageResources later, and both paths build the
 * selector the same way. A zero id skips its state. Order matters: a StateListDrawable uses the
 * first entry whose states match, so the pressed entry goes before the enabled one.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageBtnView extends ImageView {
    public int normalImageResource;
    public int pressedImageResource;
    public int disabledImageResource;

    public CustomImageBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute(attrs);
    }

    public CustomImageBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute(attrs);
    }

    /**
     * No attributes are read here, so the view has no image until setStateImageResources is
     * called.
     */
    public CustomImageBtnView(Context context) {
        super(context);
    }

    public void initAttribute(AttributeSet attrs) {
        StateListDrawable listDrawable = new StateListDrawable();

        // A null namespace reads unprefixed attributes in the layout XML; a missing attribute
        // yields 0, which drops that state below.
        normalImageResource = attrs.getAttributeResourceValue(null, "normalImageResource", 0);
        pressedImageResource = attrs.getAttributeResourceValue(null, "pressedImageResource", 0);
        disabledImageResource = attrs.getAttributeResourceValue(null, "disabledImageResource", 0);

        /* 各ボタン状態画像リソースを格納 */
        if (0 != pressedImageResource) {
            // Added first because a pressed button is usually also enabled; if the enabled entry
            // came first, the pressed image would never be chosen.
            listDrawable.addState(new int[] {
                    android.R.attr.state_pressed
            }, this.getResources().getDrawable(pressedImageResource));
        }
        if (0 != normalImageResource) {
            listDrawable.addState(new int[] {
                    android.R.attr.state_enabled
            }, this.getResources().getDrawable(normalImageResource));
        }
        if (0 != disabledImageResource) {
            // A negated state id matches when the view is not enabled.
            listDrawable.addState(new int[] {
                    -android.R.attr.state_enabled
            }, this.getResources().getDrawable(disabledImageResource));
        }

        // If all three ids are 0, an empty selector is set and no image shows.
        super.setImageDrawable(listDrawable);
    }

    /**
     * \param normalImageResource ノーマル画像
     * \param pressedImageResource 押下時画像
     * \param disabledImageResource ディスエーブル画像
     */
    public void setStateImageResources(final int normalImageResource, final int pressedImageResource,
            final int disabledImageResource) {

        // Each call replaces the whole selector, so passing 0 for a state removes that state's
        // image.
        this.normalImageResource = normalImageResource;
        this.pressedImageResource = pressedImageResource;
        this.disabledImageResource = disabledImageResource;

        StateListDrawable listDrawable = new StateListDrawable();

        if (0 != this.pressedImageResource) {
            listDrawable.addState(new int[] {
                    android.R.attr.state_pressed
            }, this.getResources().getDrawable(this.pressedImageResource));
        }
        if (0 != this.normalImageResource) {
            listDrawable.addState(new int[] {
                    android.R.attr.state_enabled
            }, this.getResources().getDrawable(this.normalImageResource));
        }
        if (0 != this.disabledImageResource) {
            listDrawable.addState(new int[] {
                    -android.R.attr.state_enabled
            }, this.getResources().getDrawable(this.disabledImageResource));
        }

        super.setImageDrawable(listDrawable);

    }

}
