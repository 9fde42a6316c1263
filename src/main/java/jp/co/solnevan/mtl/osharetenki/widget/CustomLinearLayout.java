/*
 * A LinearLayout that acts as a button. It switches its background between a base and a push value
 * on touch, can recolor its first TextView child, and calls its stored click listener on release.
 * Each background is either a resource id or a color, and a non-zero id takes precedence in
 * changeBackground. The base comes from android:background; the push value comes from an
 * unprefixed push_resource attribute, either a reference or a color string. onMeasure caches the
 * first child if it is a TextView, and changeTextColor uses it only when changeTextColorFlg is
 * set.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.dm.extension.utils.DeployUtils;

public class CustomLinearLayout extends LinearLayout implements View.OnTouchListener {
    private final String className = "CustomLinearLayout";

    /**
     * True from down until a move leaves the bounds; a release only clicks while it is true.
     */
    private boolean isInside;

    public int base_resource;
    public int push_resource;
    /**
     * The colors are used only while the matching resource id is 0; the default 0 is a fully
     * transparent color.
     */
    public int base_color;
    public int push_color;

    private static final String androidns = "http://schemas.android.com/apk/res/android";

    public View.OnClickListener click_listener;

    private TextView textView = null;

    /**
     * ARGB values used for the normal and pressed text.
     */
    private int textColor = 0xFF446392;
    private int textPressedColor = 0xFFDE4E74;
    /**
     * Defaults to false, so the text color changes only after a caller sets it.
     */
    public boolean changeTextColorFlg = false;

    /**
     * With no attributes both ids and colors are 0, so pressing and releasing set a transparent
     * background.
     */
    public CustomLinearLayout(Context context) {
        super(context);
        init();

    }

    public CustomLinearLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        init();
        initAttribute(attributes);
    }

    public void init() {
        setOnTouchListener(this);
    }

    public void initAttribute(AttributeSet attributes) {
        // Yields 0 when android:background is a literal color rather than a reference, so the raw
        // string is parsed instead.
        this.base_resource = attributes.getAttributeResourceValue(androidns, "background", 0);
        if (this.base_resource == 0 && attributes.getAttributeValue(androidns, "background") != null) {
            String res = attributes.getAttributeValue(androidns, "background");
            // The exact lowercase string for opaque white becomes transparent white and is applied
            // at once. Any other string is only stored, and Color.parseColor throws on a format it
            // does not accept.
            if (res.equals("#ffffffff")) {
                this.base_color = Color.argb(0, 255, 255, 255);
                super.setBackgroundColor(this.base_color);
            } else {
                this.base_color = Color.parseColor(res);
            }
        }

        this.push_resource = attributes.getAttributeResourceValue(null, "push_resource", 0);
        // Same rule as the background, but the value is only stored and is not applied until a
        // press.
        if (this.push_resource == 0 && attributes.getAttributeValue(null, "push_resource") != null) {
            String res = attributes.getAttributeValue(null, "push_resource");
            if (res.equals("#ffffffff")) {

                this.push_color = Color.argb(0, 255, 255, 255);
            } else {
                this.push_color = Color.parseColor(res);
            }
        }
    }

    /**
     * true applies the push value and false the base value; a resource id wins over a color.
     */
    public void changeBackground(boolean isOn) {
        if (!isOn) {
            DeployUtils.d(className, "off");
            if (this.base_resource != 0) {
                super.setBackgroundResource(this.base_resource);
            } else {
                super.setBackgroundColor(this.base_color);
            }
        } else {
            DeployUtils.d(className, "on : " + this.push_resource);
            if (this.push_resource != 0) {
                super.setBackgroundResource(this.push_resource);
            } else {
                super.setBackgroundColor(this.push_color);
            }
        }

        if (this.changeTextColorFlg) {
            changeTextColor(isOn);
        }
    }

    private void changeTextColor(boolean isOn) {
        // Stays null until the first measure finds a TextView as child 0, so calls before layout
        // change nothing.
        if (this.textView != null) {
            if (isOn) {
                this.textView.setTextColor(textPressedColor);
            } else {
                this.textView.setTextColor(textColor);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            // 押した時
            case MotionEvent.ACTION_DOWN:
                // No bounds check is needed, since a down is delivered where the touch starts.
                changeBackground(true);

                isInside = true;
                break;
            // 離した時
            case MotionEvent.ACTION_UP:
                if (!isInside) {
                    break;
                }

                changeBackground(false);

                if (this.click_listener != null) {
                    this.click_listener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInside) {
                    break;
                }
                // Local coordinates are tested with no margin. Example: with a width of 300, x 299
                // is inside, while 300 and -1 are outside.
                if (!isInsideOfView((int) ev.getX(), (int) ev.getY())) {
                    changeBackground(false);
                    isInside = false;
                }
                break;
            // Restores the base value but leaves isInside unchanged; the next down resets it.
            case MotionEvent.ACTION_CANCEL:
                changeBackground(false);
                break;
        }

        // Consuming every event keeps the move and up events coming.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.click_listener = l;
    }

    /**
     * Records resId as the base so releases restore it. This is a separate method from
     * setBackgroundResource, which is not overridden here.
     */
    public void setBackgorundResource(int resId) {
        super.setBackgroundResource(resId);
        this.base_resource = resId;

    }

    /**
     * Records the color as the base; it is used on release only while base_resource is 0.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this.base_color = color;
    }

    public int getPushImgResource() {
        return this.push_resource;
    }

    /**
     * The new push value takes effect at the next press.
     */
    public void setPushBackgroundResource(int push_resource) {
        this.push_resource = push_resource;
    }

    public void setPushBackgroundColor(int push_color) {
        this.push_color = push_color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only child 0 is checked, and an earlier cache is kept if that child is no longer a
        // TextView.
        if (null != getChildAt(0)) {
            if (getChildAt(0) instanceof TextView) {
                this.textView = (TextView) getChildAt(0);
            }
        }

    }

    private boolean isInsideOfView(int x, int y) {
        // The bounds are the view's own width and height, taken from its layout edges.
        return 0 <= x && x < getRight() - getLeft() && 0 <= y && y < getBottom() - getTop();
    }
}
