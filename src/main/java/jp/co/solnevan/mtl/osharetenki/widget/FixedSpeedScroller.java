/*
 * Makes every scroll started through this Scroller last the one duration given at construction,
 * whatever the caller asks for. The three constructors mirror Scroller's own and only add that
 * duration.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller{

    private final int mDuration;

    public FixedSpeedScroller(final Context context , final int duration) {
        super(context);
        mDuration = duration;
    }

    public FixedSpeedScroller(final Context context, final Interpolator interpolator , final int duration) {
        super(context, interpolator);
        mDuration = duration;
    }

    public FixedSpeedScroller(final Context context, final Interpolator interpolator, final boolean flywheel , final int duration) {
        super(context, interpolator, flywheel);
        mDuration = duration;
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument passed by the caller is discarded in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use Scroller's default duration
        // instead of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
