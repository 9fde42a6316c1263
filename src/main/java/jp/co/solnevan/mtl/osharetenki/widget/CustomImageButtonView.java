/*
 * An image button that shows a push image while touched, restores its base image on release or
 * exit, and calls its stored click listener on release. onTouch consumes every event.
 * setOnClickListener is overridden to store the listener in click_listener, which onTouch calls
 * itself. The base image is taken from android:background and the push image from an unprefixed
 * push_img_resource attribute. Hit testing uses the view's on-screen visible rect, enlarged by a
 * dp margin. That rect is refreshed on measure and on each down and up.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.dm.extension.utils.DeployUtils;

import calvizo.core.util.DisplayUtil;

public class CustomImageButtonView extends ImageView implements View.OnTouchListener {
    private final String className = "CustomImageButtonView";

    /**
     * Set on down and cleared when a move leaves the enlarged rect; a release only clicks while it
     * is true.
     */
    private boolean isInside;

    public int base_img_resource;
    public int push_img_resource;

    private static final String androidns = "http://schemas.android.com/apk/res/android";

    public View.OnClickListener click_listener;

    // スワイプ判定エラーオフセット
    private int TOUCH_ERROR_OFFSET = 10;
    /**
     * Holds screen coordinates, because move events are checked against raw screen positions.
     */
    private Rect rect = new Rect();

    /**
     * Without attributes both image ids stay 0 until setImageResource and setPushImgResource are
     * called.
     */
    public CustomImageButtonView(Context context) {
        super(context);
        init();

    }

    public CustomImageButtonView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init();
        initAttribute(attributes);
    }

    public void init() {
        setOnTouchListener(this);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void initAttribute(AttributeSet attributes) {
        // The background reference becomes the base image; super is called because the field is
        // already set.
        this.base_img_resource = attributes.getAttributeResourceValue(androidns, "background", 0);

        this.push_img_resource = attributes.getAttributeResourceValue(null, "push_img_resource", 0);
        super.setImageResource(this.base_img_resource);
        CompatibleUtils.clearBackgroundDrawables(this);
    }

    /**
     * Bound to the looper of the thread that creates the view, so posted work runs there.
     */
    Handler mHandler = new Handler();

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            // 押した時
            case MotionEvent.ACTION_DOWN:
                refreshRect();

                super.setImageResource(this.push_img_resource);
                isInside = true;
                break;
            // 離した時
            case MotionEvent.ACTION_UP:
                refreshRect();

                // If the finger left the rect, a move already restored the base image, and no
                // click fires.
                if (!isInside) {
                    break;
                }
                // ビットマップを元に戻す
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The restore is queued on the handler's thread rather than done at once,
                        // so the listener below usually runs before the base image returns.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Calls super so base_img_resource is not rewritten.
                                CustomImageButtonView.super.setImageResource(base_img_resource);
                            }
                        });
                    }
                }).start();

                // Listeners come only from the overridden setOnClickListener.
                if (this.click_listener != null) {
                    this.click_listener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isInside) {
                    break;
                }
                // Raw coordinates match the global rect. Example: a view spanning x 100 to 200
                // with 10dp at density 2 (20px) gives 80 to 220, so raw x 215 still counts as
                // inside.
                if (!isInsideOfView(ev.getRawX(), ev.getRawY())) {
                    super.setImageResource(this.base_img_resource);
                    isInside = false;
                }
                break;
            // The base image is restored, but isInside is left as is; the next down resets it.
            case MotionEvent.ACTION_CANCEL:
                super.setImageResource(this.base_img_resource);
                break;
        }

        // Returning true keeps the move and up events coming to this listener.
        return true;
    }

    @Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
	}
	
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        DeployUtils.d(className, "setted clicklistener");
        this.click_listener = l;
    }

    /**
     * Also records the id as the base, so later releases, exits and cancels restore this image.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.base_img_resource = resId;

    }

    public int getPushImgResource() {
        return this.push_img_resource;
    }

    /**
     * Takes effect at the next down.
     */
    public void setPushImgResource(int push_img_resource) {
        this.push_img_resource = push_img_resource;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the hit rect current when layout changes.
        refreshRect();
    }

    private void refreshRect() {
        // Fills rect with the visible part of the view in screen coordinates; the lines below
        // widen each side by the margin.
        getGlobalVisibleRect(rect);
        // 表示領域を拡張（エラーオフセット分）
        rect.bottom = rect.bottom + DisplayUtil.dipToPx(getContext(), TOUCH_ERROR_OFFSET);
        rect.top = rect.top - DisplayUtil.dipToPx(getContext(), TOUCH_ERROR_OFFSET);
        rect.right = rect.right + DisplayUtil.dipToPx(getContext(), TOUCH_ERROR_OFFSET);
        rect.left = rect.left - DisplayUtil.dipToPx(getContext(), TOUCH_ERROR_OFFSET);
    }

    private boolean isInsideOfView(float x, float y) {

        // Float coordinates are truncated to whole pixels.
        return rect.contains((int) x, (int) y);
    }
}
