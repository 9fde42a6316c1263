/*
 * Animates a view's height from one value to another by writing the layout height on each frame
 * and requesting a new layout.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 縦方向に開閉するアニメーション.
 */
public class VerticalSpreadAnimation extends Animation {

    /** 対象ビュー */
    private View view;

    /** 開始時の縦幅 */
    private int fromHeight;

    /** 変化後の縦幅 */
    private int toHeight;

    /** 広がるアニメーションの判断 */
    private boolean isIncrease;

    /**
     * アニメーションを生成します.
     * @param view 対象のビュー
     * @param fromHeight 開始時の縦幅
     * @param toHeight 変化後の縦幅
     */
    public VerticalSpreadAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        // The direction is fixed here; equal heights take the shrinking branch, which then keeps
        // the height constant.
        this.isIncrease = fromHeight < toHeight;
    }

    /*
     * @see
     * android.view.animation.Animation#applyTransformation(float,
     * android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;

        if (isIncrease) {
            // Growing from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 * 0.5 = 200.
            newHeight = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);

        } else {
            // Shrinking counts down from fromHeight: 300 to 100 at 0.25 gives 100 + 200 * 0.75 =
            // 250.
            newHeight = toHeight + (int) ((fromHeight - toHeight) * (1.0f - interpolatedTime));
        }

        // The view must already have layout params; the new height takes effect only through the
        // layout pass that requestLayout asks for.
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    /*
     * @see
     * android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /*
     * @see android.view.animation.Animation#willChangeBounds()
     */
    @Override
    public boolean willChangeBounds() {
        // サイズが変わるので、trueを返す
        return true;
    }

}
