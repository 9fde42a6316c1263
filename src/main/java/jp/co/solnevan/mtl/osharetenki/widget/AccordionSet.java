/*
 * Expands and collapses a content layout when a button layout is tapped, animating the content's
 * height and rotating an arrow image inside the button. Setup computes the open height from the
 * content's child count and installs the click listener. Each tap flips the opened flag and
 * rotates the arrow, then a background thread eases the height toward the new state over 300 ms.
 * The thread posts each step back through a Handler, and the click handler, open() and the thread
 * all share the opened flag, start time and current height.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.osharetenki.R;

import calvizo.core.util.DisplayUtil;

/**
 * ボタンでコンテンツを開閉するアコーディオン
 * 
 */
public class AccordionSet {

	private LinearLayout btn;
	private LinearLayout content;

	private ImageView rollBtn;
	/**
	 * Height most recently computed by the animation thread and applied to the content on the
	 * handler's thread.
	 */
	private float current = 0;// コンテンツの高さを格納
	/**
	 * Read by the animation loop on every step, so flipping it mid-animation reverses the
	 * direction the loop eases toward.
	 */
	private boolean opened = false;// 開いているかチェック

	private DecelerateInterpolator interpolator = new DecelerateInterpolator();
	/**
	 * Created in setup, so it runs posted work on the looper of the thread that built this object;
	 * every view change goes through it.
	 */
	private Handler handler;
	private Thread thread;
	private float height;
	/**
	 * Reset on every tap; the running loop measures elapsed time from it.
	 */
	private int startTime;
	private static final int easeTime = 300;
	private static final int LINE_HEIGHT = 35; // 1段の高さ

	/**
	 * @param btn
	 *            アコーディオンメニューに使うボタン
	 * @param content
	 *            展開するコンテンツ
	 */
	public AccordionSet(LinearLayout btn, LinearLayout content) {
		this.btn = btn;
		this.content = content;
		setup();
	}

	/**
	 * contentが開いているかたずねる
	 * 
	 * @return 開いているならtrue
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * 閉じているときだけアニメーションなしで開く
	 */
	public void open() {
		// Calling this while already open does nothing, so the arrow is not rotated twice.
		if (!opened) {
			opened = true;
			handler.post(new Runnable() {

				@Override
				public void run() {
					content.setVisibility(View.VISIBLE);
					// Jumps straight to the full open height instead of easing there.
					content.getLayoutParams().height = (int) height;
					content.requestLayout();
					RotateAnimation rollBtnAni = new RotateAnimation(0, 90,
							rollBtn.getWidth() / 2, rollBtn.getHeight() / 2);
					// A zero duration with fill-after leaves the arrow turned 90 degrees at once.
					rollBtnAni.setDuration(0);
					rollBtnAni.setFillAfter(true);
					rollBtn.startAnimation(rollBtnAni);
				}
			});
		}
	}

	/**
	 * すべてセットアップ
	 */
	private void setup() {
		rollBtn = (ImageView) btn.findViewById(R.id.rollBtn);

		handler = new Handler();
		// 子ビュー2つを1段として、段数*1段の高さ+1dipで開いたときの高さを算出する
		height = (content.getChildCount() / 2 * DisplayUtil.dipToPx(
				content.getContext(), LINE_HEIGHT))
				+ DisplayUtil.dipToPx(content.getContext(), 1);

		interpolator = new DecelerateInterpolator();
		// Replaces any existing layout params with a full-width, zero-height box, so the content
		// starts collapsed.
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		content.setVisibility(View.GONE);


		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime = (int) System.currentTimeMillis();
				if (opened) {// 開いているかチェック
					// 最初開いているとき(rotation mode)
					opened = false;
					RotateAnimation rollBtnAni = new RotateAnimation(90, 0,
							rollBtn.getWidth() / 2, rollBtn.getHeight() / 2);
					rollBtnAni.setDuration(easeTime);
					rollBtnAni.setFillAfter(true);
					rollBtn.startAnimation(rollBtnAni);

				} else {
					// 最初閉じているとき(rotation mode)
					opened = true;
					// Made visible before the thread starts growing it from zero, so the height
					// changes can be seen.
					content.setVisibility(View.VISIBLE);
					RotateAnimation rollBtnAni = new RotateAnimation(0, 90,
							rollBtn.getWidth() / 2, rollBtn.getHeight() / 2);
					rollBtnAni.setDuration(easeTime);
					rollBtnAni.setFillAfter(true);
					rollBtn.startAnimation(rollBtnAni);
				}
				// スレッドが動いていなかったら動かす
				if (thread == null || !thread.isAlive()) {
					thread = null;
					makeThread();
					thread.start();
				}
			}
		});
	}

	/**
	 * 開閉アニメーション用のスレッドを生成
	 */
	private void makeThread() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					int diff = (int) System.currentTimeMillis() - startTime;
					// Once 300 ms have passed, the exact end height is applied and the loop ends.
					if (easeTime <= diff) {
						current = opened ? height : 0;
						threadFunc();
						break;
					}
					if (opened) {// 開放済みなら
						// コンテントの高さ＿最大値*補間時間＿/300=現在の高さ
						current = height
								* interpolator.getInterpolation(diff
										/ (float) easeTime);
					} else {
						// コンテントの高さ＿最大値*1-補間時間＿/300=現在の高さ(閉じきってない状態)
						current = height
								- height
								* interpolator.getInterpolation(diff
										/ (float) easeTime);
					}
					threadFunc();
				}
			}
		});
	}

	/**
	 * 現在の高さをコンテンツに反映して少し待つ
	 */
	private void threadFunc() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Skips the update after deleteAccordion has cleared the content reference.
				if (content != null) {
					content.getLayoutParams().height = (int) current;
					content.requestLayout();
				}
			}
		});
		try {
			// Paces the loop to about one step every 20 ms.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	public void deleteAccordion() {
		btn.setOnClickListener(null);
		btn = null;
		content = null;
		rollBtn = null;
	}

}
