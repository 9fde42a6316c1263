/*
 * A ListView that animates the row heights of keyed rows as they expand or collapse; the adapter
 * reads each row's height, fraction and running flag through the access methods. setTargetKeyAnim
 * resets an item, and startAnimation starts a background thread. For mDuration milliseconds after
 * the latest target, that thread recomputes each running item's height and posts expandRow to the
 * main handler. expandRow ends finished items, reports finished collapses to the listener and
 * rebuilds the list views. The item map, its lock, the handler and the pending runnable are
 * static, so every instance shares them, and init in any instance clears the map.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.adapter.SearchAreaDetailAdapter;
import jp.co.solnevan.mtl.osharetenki.util.OnExpandAnimListener;

import calvizo.core.util.DisplayUtil;

public class ExpandAnimListView extends ListView implements SearchAreaDetailAdapter.ExpandAnimListViewAccess {

    public static final String TAG = "ExpandAnimListView";

    /**
     * Animation length in milliseconds, used both as the loop length and as the divisor for
     * progress.
     */
    private int mDuration = DURATION_DEFAULT_MS;

    /**
     * Keyed by caller strings. Both the animation thread and the main thread use it, always while
     * holding mLockAnimCtrItemMap.
     */
    private static final Map<String, AnimCtrlItem> mAnimCtrItemMap = new HashMap<String, AnimCtrlItem>();
    private static final Object mLockAnimCtrItemMap = new Object();

    /**
     * interpolation is the open fraction from 0 to 1, heightRow is the current height in pixels,
     * and isRun marks an item still animating.
     */
    private class AnimCtrlItem {
        private boolean isRun;
        private boolean isExpand;
        private int heightRow;
        private float interpolation;
        private long startTime;
    }

    private Context mContext;
    /**
     * Full row height in pixels; it defaults to 50dp, which is 100px at density 2.
     */
    private int mHeightPx;
    private static final int HEIGHT_DEFAULT_DP = 50;
    private OnExpandAnimListener mExpandAnimListener;
    private Thread mAnimationThread;
    /**
     * Start time of the most recent target; the thread's loop runs until mDuration has passed from
     * it, so a new target extends a running loop.
     */
    private long mStartTimeThread;

    private static final int DURATION_DEFAULT_MS = 100;
    private static final DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
    /**
     * Example: for a full height of 100px the floor is 10px.
     */
    private static final float MIN_RATE_HEIGHT = 0.10f; // この割以下は高さ最小に
    private static final int DELAY_TIME_MS = 1;

    /**
     * Bound to the looper of the thread that first initializes this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * At most one pending row update exists at a time across all instances.
     */
    private static Runnable mRunnable = null;

    public ExpandAnimListView(Context context) {
        super(context);
        init(context);
    }

    public ExpandAnimListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandAnimListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        setDivider(null);
        mContext = context;
        mHeightPx = DisplayUtil.dipToPx(context, HEIGHT_DEFAULT_DP);
        synchronized (mLockAnimCtrItemMap) {
            // The map is shared, so this also drops items set up by other instances.
            mAnimCtrItemMap.clear();
        }
    }

    public void setExpandAnimListener(OnExpandAnimListener expandAnimListener) {
        mExpandAnimListener = expandAnimListener;
    }

    /**
     * true expands from the 10% floor to full height, and false collapses from full height; an
     * existing key's item is reset in place.
     */
    public void setTargetKeyAnim(String key, boolean isOpenCloseAnimation) {

        synchronized (mLockAnimCtrItemMap) {

            AnimCtrlItem itemAnim = mAnimCtrItemMap.get(key);
            if (null == itemAnim) {
                itemAnim = new AnimCtrlItem();
            }

            mStartTimeThread = itemAnim.startTime = System.currentTimeMillis();

            itemAnim.isRun = true;
            itemAnim.isExpand = isOpenCloseAnimation;
            itemAnim.interpolation = (itemAnim.isExpand ? 0f : 1f);
            itemAnim.heightRow = (itemAnim.isExpand ? (int) (mHeightPx * MIN_RATE_HEIGHT) : mHeightPx);

            if (!mAnimCtrItemMap.containsKey(key)) {
                mAnimCtrItemMap.put(key, itemAnim);
            }
        }
    }

    /**
     * Call this after setTargetKeyAnim. If a thread is still alive it returns, and the running
     * loop picks up the new item through the moved mStartTimeThread.
     */
    public void startAnimation() {
        startAnimThread();
    }

    private void startAnimThread() {

        if (null != mAnimationThread && mAnimationThread.isAlive()) {
            return;
        }

        mAnimationThread = null;

        mAnimationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass recomputes every running item and then posts a row update, with no
                // pause between passes.
                while (mDuration > (int) (System.currentTimeMillis() - mStartTimeThread)) {

                    synchronized (mLockAnimCtrItemMap) {

                        for (String keyItem : mAnimCtrItemMap.keySet()) {

                            final AnimCtrlItem itemAnim = mAnimCtrItemMap.get(keyItem);

                            if (!itemAnim.isRun) {
                                continue;
                            }

                            // Clamped at 0 so that a start time later than the current time still
                            // gives valid progress.
                            int diff = (int) (System.currentTimeMillis() - itemAnim.startTime);
                            if (diff < 0) {
                                diff = 0;
                            }

                            // Example: with a duration of 100 and diff 50, the input is 0.5, and
                            // the default decelerate curve 1-(1-t)^2 gives 0.75. An expand then
                            // shows 75px of 100, and a collapse shows 25px.
                            itemAnim.interpolation = mInterpolator.getInterpolation((float) diff / mDuration);

                            if (itemAnim.interpolation < 0f) {
                                itemAnim.interpolation = 0f;
                            }

                            // Items that started before the latest target can pass their own
                            // duration while the loop continues; the clamp holds them at the end.
                            if (itemAnim.interpolation > 1f) {
                                itemAnim.interpolation = 1f;
                            }

                            itemAnim.interpolation = (itemAnim.isExpand ? itemAnim.interpolation : 1f - itemAnim.interpolation);

                            // The height never drops below the floor, even though interpolation
                            // itself can reach 0.
                            if (itemAnim.interpolation < MIN_RATE_HEIGHT) {
                                itemAnim.heightRow = (int) (mHeightPx * MIN_RATE_HEIGHT);
                            } else {
                                itemAnim.heightRow = (int) (mHeightPx * itemAnim.interpolation);
                            }
                        }
                    }

                    expandRow();
                }

                // A final pass snaps every item to exactly 1 or 0, so expandRow can end its isRun.
                synchronized (mLockAnimCtrItemMap) {

                    for (String keyItem : mAnimCtrItemMap.keySet()) {

                        final AnimCtrlItem itemAnim = mAnimCtrItemMap.get(keyItem);

                        itemAnim.interpolation = (itemAnim.isExpand ? 1f : 0f);
                        itemAnim.heightRow = (itemAnim.isExpand ? mHeightPx : (int) (mHeightPx * MIN_RATE_HEIGHT));
                    }
                }

                expandRow();
            }
        });

        mAnimationThread.start();
    }

    private void expandRow() {

        // Removing the pending update means only the latest post runs, so rapid passes merge into
        // one rebuild.
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
        }

        mRunnable = new Runnable() {

            @Override
            public void run() {

                mRunnable = null;

                synchronized (mLockAnimCtrItemMap) {

                    for (String keyItem : mAnimCtrItemMap.keySet()) {

                        final AnimCtrlItem itemAnim = mAnimCtrItemMap.get(keyItem);

                        if (!itemAnim.isRun) {
                            continue;
                        }

                        if (itemAnim.isExpand) {
                            // An expand stops at 1 and a collapse at 0; the final snap ensures
                            // these exact values are reached.
                            itemAnim.isRun = (itemAnim.interpolation < 1.0f);
                        } else {
                            itemAnim.isRun = (itemAnim.interpolation > 0.0f);
                            if (!itemAnim.isRun) {
                                // The listener is used without a null check, so it must be set
                                // before any collapse finishes.
                                mExpandAnimListener.onCloseEndAnim(keyItem);
                            }
                        }
                    }

                    // Rebuilds the visible rows so the adapter reads the new heights.
                    invalidateViews();
                }
            }
        };

        mHandler.postDelayed(mRunnable, DELAY_TIME_MS);
    }

    /*
     * ExpandAnimListViewAccess
     */
    @Override
    public void setDuration(int value) {
        // Read by the running loop on each pass, so it also changes an animation already in
        // progress.
        mDuration = value;
    }

    @Override
    public void setHeightRow(int value) {
        // The value is in dp and is converted to pixels; it affects items the next time their
        // height is computed.
        mHeightPx = DisplayUtil.dipToPx(mContext, value);
    }

    @Override
    public int getHeightRow(String key) {

        synchronized (mLockAnimCtrItemMap) {

            AnimCtrlItem item = mAnimCtrItemMap.get(key);
            if (null != item) {
                return item.heightRow;
            } else {
                return mHeightPx;
            }
        }
    }

    @Override
    public float getInterpolation(String key) {

        synchronized (mLockAnimCtrItemMap) {
            AnimCtrlItem item = mAnimCtrItemMap.get(key);
            if (null != item) {
                return item.interpolation;
            } else {
                return 0f;
            }
        }
    }

    @Override
    public boolean isRun(String key) {

        synchronized (mLockAnimCtrItemMap) {
            AnimCtrlItem item = mAnimCtrItemMap.get(key);
            if (null != item) {
                return item.isRun;
            } else {
                return false;
            }
        }
    }

    /**
     * Drops all items and releases the listener, thread and context references;
     * setExpandAnimListener must be called again before a later collapse can finish.
     */
    public void cleanup() {
        synchronized (mLockAnimCtrItemMap) {
            mAnimCtrItemMap.clear();
        }
        mExpandAnimListener = null;
        mAnimationThread = null;
        mContext = null;
    }
}
