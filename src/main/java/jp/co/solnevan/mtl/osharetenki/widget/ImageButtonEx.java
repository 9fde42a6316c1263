/*
 * An image button that CoordinatorLayout positions through the nested Behavior, which lifts it
 * when a Snackbar overlaps it. On each change to a Snackbar dependency, the Behavior finds the
 * offset of the highest overlapping Snackbar and shifts the button by it, animating full-height
 * jumps and applying other values at once. The last applied offset is cached so that unchanged
 * values are skipped.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * FABボタン
 */
@CoordinatorLayout.DefaultBehavior(ImageButtonEx.Behavior.class)
public class ImageButtonEx extends ImageButton {

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 */
	public ImageButtonEx(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * FABボタンのレイアウト重なり制御
	 */
	public static class Behavior extends CoordinatorLayout.Behavior<ImageButtonEx> {

		/** スナックバー用制御フラグ */
		private static final boolean SNACKBAR_BEHAVIOR_ENABLED = true;

		/** アニメーションクラス */
		private FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

		/** y移動距離 */
		private float mTranslationY;

		/** コンストラクタ */
		public Behavior() {
		}

		/**
		 * 先に動作するView（本クラスでハンドルするのはSnackbarのみ)
		 */
		@Override
		public boolean layoutDependsOn(final CoordinatorLayout parent, final ImageButtonEx child, final View dependency) {
			// Only Snackbar layouts become dependencies, so only their moves trigger
			// onDependentViewChanged.
			return SNACKBAR_BEHAVIOR_ENABLED && (dependency instanceof Snackbar.SnackbarLayout);
		}

		/**
		 * snackbarによる自画面内コンテンツ変更イベント
		 */
		@Override
		public boolean onDependentViewChanged(final CoordinatorLayout parent, final ImageButtonEx child, final View dependency) {
			if (dependency instanceof Snackbar.SnackbarLayout) {
				updateTranslationForSnackbar(parent, child, dependency);
			}
			// Returns false because only the translation changes, not the button's layout size or
			// position.
			return false;
		}

		/**
		 * 重なっているSnackbarの位置に応じてFab位置を再計算する
		 * @param parent 親Coordinator
		 * @param fab FABボタン
		 * @param snackbar Snackbarレイアウト
		 */
		private void updateTranslationForSnackbar(final CoordinatorLayout parent, final ImageButtonEx fab, final View snackbar) {
			// 親子間の位置を計算
			final float translationY = getTranslationYForSnackbar(parent, fab);
			if (translationY == mTranslationY) {
				return;
			}
			// 前のフリテのアニメーションを終了
			final ViewPropertyAnimatorCompat anim = ViewCompat.animate(fab);
			anim.cancel();

			// A change of exactly the Snackbar's height, such as 0 to −144 for a 144-pixel bar, is
			// animated; partial steps while the bar slides are applied at once so the button
			// tracks it.
			if (Math.abs(translationY - mTranslationY) == snackbar.getHeight()) {
				// アニメーションしながら位置変更
				anim.translationY(translationY).setInterpolator(fastOutSlowInInterpolator).setListener(null);
			} else {
				// 即時位置変更
				ViewCompat.setTranslationY(fab, translationY);
			}
			// Cached even for animated moves, so the next change is compared against the target
			// rather than the value mid-animation.
			mTranslationY = translationY;
		}

		/**
		 * レイアウト内で一番上にあるSnackbarとの位置のオフセット値を算出
		 *
		 * @param parent 親Coordinator
		 * @param fab FABボタン
		 * @return 算出したオフセット値
		 */
		private float getTranslationYForSnackbar(final CoordinatorLayout parent, final ImageButtonEx fab) {

			// 依存関係にある Viewのうち一番上にあるSnackbarへの距離を計算
			float minOffset = 0;
			final List<View> dependencies = parent.getDependencies(fab);
			for (int i = 0, z = dependencies.size(); i < z; i++) {
				final View view = dependencies.get(i);
				// Snackbarと重なっている場合
				if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(fab, view)) {
					// Each overlapping bar contributes its translation minus its height; a
					// 144-pixel bar at translation 0 gives −144, and the most negative value wins.
					minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
				}
			}

			// Stays 0 when nothing overlaps, which puts the button back in its place.
			return minOffset;
		}
	}

}
