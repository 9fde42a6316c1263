/*
 * Slides rows of text sideways as a marquee. The owner sets the widths with setMarqueeWidth, calls
 * initMarquee to lay out the rows, and then calls startMarquee and stopMarquee. AnimationHandler
 * re-lays out each visible row wider than the area, placing the row's first child at the left and
 * its second child one gap further right; on a wait message it starts a TranslateAnimation that
 * slides the whole layout left by that distance. When the animation ends, waitOn queues the next
 * message, so the cycle repeats until a stop message is handled.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class MarqueeAreaLayout extends LinearLayout {

    // 文字が流れる速度
    private static final long MARQUEE_SPEED = 3000l;
    // 初回表示時の待ち時間
    private static final long FIRST_WAIT_TIME = 2000l;
    // 初回表示時の待ち時間
    private long mFirstWaitTime = FIRST_WAIT_TIME;

    // コメント表示領域の全体幅
    private int mCommentAreaWidth = 0;
    // 上に流れる方の文字の幅
    private int mMarqueeWidth = 0;
    // Animation中かどうか
    private boolean isAnimationRunning = false;

    /**
     * The gap after the first text is a third of the comment area width.
     */
    private static final int DIVISION_NUMBER = 3;

    private AnimationHandler handler;
    
    /**
     * Static, so a single lock is shared by start and stop calls on every instance.
     */
    private static final Object syncObject = new Object();

    /**
     * 移動ハンドラ.
     */
    class AnimationHandler extends Handler {

        private TranslateAnimation mAnimation; // 移動アニメーション
        public boolean stop_flg = false; // 画面移動終了フラグ(画面離脱時)
        private boolean wait_flg = false;		// 待機時移動動作フラグ
        private boolean init_flg = false;		// 初期化フラグ。初期化中は動かさない。

        /**
         * ハンドラメッセージ受信イベント.
         */
        @Override
        public void handleMessage(Message msg) {

            // 初期化・あるいは終了時停止指示である場合は画面配置だけ戻す
            if (init_flg || stop_flg) {
                // Clearing both flags and removing queued messages drops any pending delayed
                // start, which ends the loop; the layout below still runs.
                init_flg = false;
                stop_flg = false;
                removeMessages(0);
            } else if (wait_flg) {
            	wait_flg = false;
                marquee();
            }

            final int LEFT_PADDING = 0; //左端余白
            // For an area of 900 and a marquee of 600, leftMergin is 600 + 300 = 900 and areaWidth
            // is 1800; after the slide, the second text sits where the first one began.
            final int leftMergin = mMarqueeWidth + (mCommentAreaWidth / DIVISION_NUMBER);
            final int areaWidth = leftMergin + mCommentAreaWidth;
            // 自View配下の1行分の繰り返し
            for (int line_cnt = 0; line_cnt < getChildCount(); line_cnt++) {
                ViewGroup lineView = (ViewGroup) (getChildAt(line_cnt));

                if (lineView != null && lineView.getVisibility() == View.VISIBLE) {
                    // 1行分のTopとBottomを引き継いで、隣の行と被らないようにする
                    final int topTemp = lineView.getTop();
                    final int bottomTemp = lineView.getBottom();
                    // Rows keep their own top and bottom and only get the wider horizontal extent.
                    lineView.layout(LEFT_PADDING, topTemp, areaWidth, bottomTemp);
                    View itemCommentTextView;

                    // 1行分のViewのうち、移動するTextViewは2つあり、1つ目はコメント横のLeftViewへのTextView
                    itemCommentTextView = lineView.getChildAt(0);
                    if ((itemCommentTextView != null )) {
                        itemCommentTextView.layout(LEFT_PADDING, itemCommentTextView.getTop(), mMarqueeWidth, itemCommentTextView.getBottom());
                    }
                    // 2つ目はコメントRightViewへのTextView
                    itemCommentTextView = lineView.getChildAt(1);
                    if (itemCommentTextView != null) {
                        itemCommentTextView.layout(leftMergin, itemCommentTextView.getTop(), areaWidth, itemCommentTextView.getBottom());
                    }
                }
            }
            // The layout itself is widened to areaWidth so its off-screen part is drawn as it
            // slides in.
            MarqueeAreaLayout.this.layout(LEFT_PADDING, 0, areaWidth, MarqueeAreaLayout.this.getBottom());
            MarqueeAreaLayout.this.invalidate();
        }

        /**
         * 待ち時間後に移動を開始する
         */
        public void waitOn() {
            wait_flg = true;
            if (handler != null) {
                // Posts through the layout's current handler after mFirstWaitTime, which
                // startMarquee may shorten; Handler treats a negative delay as none.
                handler.sendEmptyMessageDelayed(0, mFirstWaitTime);
            }
        }

        /**
         * 初期化
         */
        public void init() {
            init_flg = true;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        /**
         * 繰り返し停止する
         */
        public void stop() {
            stop_flg = true;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        /**
         * 繰り返しタイマーを設定する
         */
        private void marquee() {

            // The same distance as leftMergin in handleMessage, so one pass brings the second text
            // to where the first one started.
            int moveX = mMarqueeWidth + (mCommentAreaWidth / DIVISION_NUMBER);
            MarqueeAreaLayout.this.clearAnimation();
            // 移動(fromX,toX,fromY,toY)
            mAnimation = new TranslateAnimation(0, moveX * -1, 0, 0);
            long duration = 0;
            // duration
            if (mCommentAreaWidth > 0) {
                // Speed is one comment-area width per MARQUEE_SPEED ms, so moveX 1500 over a width
                // of 900 gives 5000 ms; a width of 0 falls back to 3000 ms and avoids dividing by
                // zero.
                duration = (long) (((float) moveX / mCommentAreaWidth) * MARQUEE_SPEED);
            } else {
                duration = MARQUEE_SPEED;
            }
            mAnimation.setDuration(duration);
            // アニメーション
            mAnimation.setInterpolator(new LinearInterpolator());

            // On end, the wait returns to the full 2000 ms and the next pass is queued, which
            // forms the loop.
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                	// 初回の待ち時間を初期化
                	mFirstWaitTime = FIRST_WAIT_TIME;
                	// 待ち時間後に再度移動リクエストを送信する
                    waitOn();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Set before starting so that startMarquee does not build another handler while a pass
            // runs.
            isAnimationRunning = true;
            // アニメーション
            MarqueeAreaLayout.this.startAnimation(mAnimation);
        }
    }

    /**
     * コンストラクタ.
     */
    public MarqueeAreaLayout(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     */
    public MarqueeAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * レイアウト時処理.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 表示状態処理.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // 不可視処理の中ではアニメーションを停止させない
    }

    /**
     * マーキー幅設定処理.
     */
    public void setMarqueeWidth(final int commentAreaWidth,final int marqueeWidth) {
        mCommentAreaWidth = commentAreaWidth;
        mMarqueeWidth = marqueeWidth;
    }

    /**
     * マーキー幅取得.
     */
    public int getMarqueeWidth() {
        return mMarqueeWidth;
    }

    /**
     * マーキー配置情報の初期化.
     */
    public void initMarquee() {

        if (handler == null) {
            handler = new AnimationHandler();
        }
        handler.init();
    }

    /**
     * マーキー開始処理.
     */
    public void startMarquee(long elapsedTime) {
        synchronized (syncObject) {
            // An elapsed time of 500 ms shortens the first wait to 1500 ms.
            mFirstWaitTime = FIRST_WAIT_TIME - elapsedTime;
            if (!isAnimationRunning) {
                // A fresh handler starts with all of its flags clear.
                handler = new AnimationHandler();

                clearAnimation();
                handler.waitOn();
            }
        }
    }

    /**
     * マーキー停止処理.
     */
    public void stopMarquee() {
        synchronized (syncObject) {
            // Clearing the animation also resets isAnimationRunning, so startMarquee can start
            // again after this.
            setAnimation(null);
            clearAnimation();
            if(handler != null) {
            	handler.stop();
            }
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Every clear, including the one in marquee() before each pass, marks the marquee as not
        // running until startAnimation follows.
        isAnimationRunning = false;

    }
}
