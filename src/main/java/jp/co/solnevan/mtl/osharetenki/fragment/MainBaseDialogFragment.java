/*
 * Base for the popups shown as dialogs over the main screen; subclasses give the layout through
 * getLayoutResId and wire its views in setViews. onCreateDialog reads the point the popup grows
 * from out of the arguments, and onCreateView styles the window, inflates the layout, hooks up its
 * close button and attaches a scale-in animation from that point. The close button and the back
 * key both run one shrink-and-fade animation, whose end hides the view and cancels the dialog a
 * moment later. That cancel reaches onCancel, which clears the shared click flag and tells the
 * listener.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

import calvizo.core.util.DisplayUtil;

/**
 * メイン画面で使用するポップアップの親フラグメント
 */
public abstract class MainBaseDialogFragment extends DialogFragment {


    /**
     * ポップアップを登録するフラグメントメソッドのタグ
     */
    public static final String FRAGMENT_TAG = "BASE_MAIN_DIALOG";

    /**
     * parentX用のキー
     */
    public static final String ARGUMENT_KEY_X = "_X";

    /**
     * parentY用のキー
     */
    public static final String ARGUMENT_KEY_Y = "_Y";


    /**
     * ログ表示用の TAG
     */
    private static final String TAG = "MainBaseDialogFragment";
    /**
     * mContext holds the application context from onActivityCreated; mInflater is stored in
     * onCreateView before setViews runs, so subclasses can use it while building their views.
     */
    protected Context mContext;
    protected LayoutInflater mInflater;

    /**
     * 親のX座標
     */
    private int parentX;
    /**
     * 親のY座標
     */
    private int parentY;

    /**
     * ポップのアニメーション時間
     */
    private int mAnimDuration;

    /**
     * 表示アニメーションリスナ
     */
    private Animation.AnimationListener mShowAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

    };

    /**
     * ポップが閉じるときのアニメーション
     */
    private AnimationSet mCancelAnimation;

    /**
     * ポップが閉じるときのアニメーションリスナ
     */
    private Animation.AnimationListener mCancelAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing mCancelAnimation here reopens the guard in startCancelAnimation and in the
            // back-key handler.
            getView().clearAnimation();
            mCancelAnimation = null;

            /*
             * アニメーション実行後に再度表示されないよう
             * View.GONEを設定して非表示にする。
             */
            getView().setVisibility(View.GONE);

            // 少し時間をおいてからDialogを閉じる
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel() rather than dismiss() is used so that onCancel runs and fires the
                    // close callback.
                    getDialog().cancel();
                }
            }, 10);
        }
    };

    /**
     * リスナ
     */
    private MainBaseDialogFragmentListener mMainBaseDialogFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; a missing key falls back to the screen centre, e.g. a 1080x1920
        // display gives 540 and 960.
        parentX = getArguments().getInt(ARGUMENT_KEY_X, DisplayUtil.getDisplayWidth(getActivity()) / 2);
        parentY = getArguments().getInt(ARGUMENT_KEY_Y, DisplayUtil.getDisplayHeight(getActivity()) / 2);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are ignored, so a popup closes only through the close button or the back
        // key, both of which run the cancel animation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed, so it never dismisses the dialog at once; a
                // second press while the animation runs only returns true, without starting it
                // again.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCancelAnimation == null) {
                        startCancelAnimation();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // onCreateView also reads this duration, and it runs before onActivityCreated, so the
        // value is in place before either animation is built.
        mAnimDuration = mContext.getResources().getInteger(R.integer.anim_duration_short);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        RecruitWeatherBaseActivity.initDensity(dialog.getContext(), TAG + ",onCreateView()");
        if (dialog.getWindow() != null) {
            // requestFeature has to be called before the dialog's content view is set, which
            // DialogFragment does after onCreateView returns, so this must stay ahead of that
            // point.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mInflater = inflater;
        View v = inflater.inflate(getLayoutResId(), null);

        // setViews runs first, and every subclass layout must contain a view with
        // R.id.popup_close, or the findViewById below returns null.
        setViews(v);

        // close button
        v.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCancelAnimation();
            }
        });

        // アニメーション
        mAnimDuration = getActivity().getResources().getInteger(R.integer.anim_duration_short);
        Animation showAnimation = getShowAnimation();
        showAnimation.setAnimationListener(mShowAnimationListener);
        // setAnimation only schedules the scale-in, which starts when the view is first drawn.
        v.setAnimation(showAnimation);

        // ScrollViewへのフェード設定がある場合は、フェードをかける
        CommonUtilities.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);

        return v;
    }

    /**
     * リスナセット
     *
     * @param mainFragmentRefreshListener
     */
    public void setMainBaseDialogFragmentListener(MainBaseDialogFragmentListener mainFragmentRefreshListener) {
        this.mMainBaseDialogFragmentListener = mainFragmentRefreshListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // ポップアップを閉じる際のトリガーを一箇所にまとめています
        // ポップアップクリック処理が連続処理を防ぐフラグOFF
        Exclusive.mOnClickExclusiveMainFlag = false;

        // ポップアップを閉じたときの処理を実装
        if (mMainBaseDialogFragmentListener != null) {
            mMainBaseDialogFragmentListener.onClose();
        }

        super.onCancel(dialog);
    }

    /**
     * ポップアップで実装すべきUIセットメソッド
     *
     * @param v
     */
    protected abstract void setViews(View v);

    /**
     * ポップアップに使用するレイアウトIDをセットする
     *
     * @return layoutID
     */
    protected abstract int getLayoutResId();

    /**
     * ポップアップ表示用のアニメーションを取得
     * @return
     */
    private Animation getShowAnimation() {
        // The popup scales from 0 to full size around parentX and parentY, over mAnimDuration.
        return CommonUtilities.createScaleAnimation(getActivity(), parentX, parentY, 0, 1.0f, mAnimDuration);
    }

    /**
     * 閉じるのアニメーションを開始
     */
    private void startCancelAnimation() {
        // Ignores a second call while a close animation is already set, so rapid taps on the close
        // button start only one.
        if (mCancelAnimation != null) {
            return;
        }

        // AnimationSet(false) lets each child keep its own interpolator, and setDuration on the
        // set gives the scale-down and the fade the same length.
        mCancelAnimation = new AnimationSet(false);
        mCancelAnimation.addAnimation(getCancelAnimation());
        mCancelAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        mCancelAnimation.setAnimationListener(mCancelAnimationListener);
        mCancelAnimation.setDuration(mAnimDuration);
        // Only an existing view is animated; the dialog is cancelled from this animation's end, in
        // mCancelAnimationListener.
        if (getView() != null) {
            getView().startAnimation(mCancelAnimation);
        }
    }

    /**
     * ポップアップが閉じるアニメーションを取得
     *
     * @return
     */
    private Animation getCancelAnimation() {
        return CommonUtilities.createScaleAnimation(getActivity(), parentX, parentY, 1.0f, 0, mAnimDuration);
    }

    /**
     * ポップアップを閉じたときに呼ばれるListener
     */
    public interface MainBaseDialogFragmentListener {
        /**
         * Called from onCancel after the click flag has been reset.
         */
        public void onClose();
    }

}
