/*
 * Lets the user choose one of seven notification conditions, shown with a check mark. The starting
 * value comes from the "pref_condition" argument, with 127 as the default; row i of the layout
 * stands for CommonConstants.CONDITION_ARRAY[i]. A tap stores that row's value and moves the check
 * mark from the previously marked row. When the user leaves through back or home, the chosen value
 * is written into the activity's intent and returned with RESULT_OK.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.CommonConstants;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.dm.extension.utils.DeployUtils;

public class PushSettingsConditionFragment extends BaseFragment implements BaseFragment.BackPressedListener, BaseFragment.HomePressedListener {

    /**
     * ログ表示用の TAG
     */
    private static final String TAG = "PushSettingsConditionFragment";

    /**
     * クラス名
     */
    private static final String className = "PushSettingsDayOfWeekActivity";

    /**
     * Provides the xml ID of div.
     */
    private final static int[] div_resources = new int[] {
            R.id.div1,
            R.id.div2,
            R.id.div3,
            R.id.div4,
            R.id.div5,
            R.id.div6,
            R.id.div7,
    };

    /**
     * Provides the xml ID of a checkbox image.
     */
    private final static int[] div_check_resources = new int[] {
            R.id.div1_check,
            R.id.div2_check,
            R.id.div3_check,
            R.id.div4_check,
            R.id.div5_check,
            R.id.div6_check,
            R.id.div7_check,
    };

    /** 現在の設定内容 */
    private int prefCondition;

    /** 現在の設定してあるアイコンのレスID */
    private int curPrefCondResource = 0;

    /**
     * The initial condition value travels in the arguments, where setupViews reads it on first
     * setup.
     */
    public static PushSettingsConditionFragment newInstance(int prefCondition) {
    	PushSettingsConditionFragment fragment = new PushSettingsConditionFragment();
    	Bundle args = new Bundle();
    	args.putInt("pref_condition", prefCondition);
    	fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the views the previous screen left in the shared container before the base class
        // builds into it.
        container.removeAllViews();	// addViewToLeftPane()より先に行う

        super.onCreateView(inflater, container, savedInstanceState);
        // 表示座標の調整
        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));

        // コンテントエリア
        View parentView = inflater.inflate(R.layout.common_contents_parent, container , false);

        // アクションバー
        setupActionBar(parentView, getString(R.string.header_title_push_condition));

        // DrawerToggleにタイトルをセットする
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true, false);
        mBaseActivity.setSimpleName(TAG);

        // パレントの初期化
        mParent = null;

        return parentView;
    }

    @Override
    public void onResume() {
        // setupViews runs on every resume, but its mParent guard means the rows and listeners are
        // built only once per view.
        super.onResume();
        // フラグメントのセットアップ
        setupViews();
    }

    /**
     * View セットアップ処理
     */
    private void setupViews() {
        // Activityが画面から見えなくなった場合は処理中断
        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }

        // 画面から見えない場合は処理中断
        View parentView = getView();
        if (parentView == null) {
            return;
        }

        // コンテントエリアに画面イメージを切り替える時は先頭のみ行う
        if (mParent != null) return;

        // コンテントエリア(色付き背景)
        mParent = (ViewGroup) parentView.findViewById(R.id.contents_parent);

        // 画面イメージを追加する
        mInflater.inflate(R.layout.fragment_contents_push_settings_condition, mParent);

        // Push条件の設定値の取得
        prefCondition = getArguments().getInt("pref_condition", 127);

        // 条件の数だけ設定クリックのリスナーを仕込む
        int index = div_resources.length;
        // Seven rows come from div_resources, and the same index i selects the check image and the
        // condition value, so all three arrays must line up in order and length.
        for (int i = 0; i < index; i++) {

            final int checkRes = div_check_resources[i];
            final int constRes = CommonConstants.CONDITION_ARRAY[i];

            // 設定値
            LinearLayout divView = (LinearLayout) parentView.findViewById(div_resources[i]);

            // 最初に現在の設定をセットしてあげる
            checkCondition(checkRes, constRes);

            // A tap stores the row's value first, so the checkCondition call just below always
            // takes the matching branch.
            divView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ユーザーの設定をセレクタに従い保持
                    prefCondition = constRes;
                    // アイコンのレスIDとの紐付けで配置処理実行
                    checkCondition(checkRes, constRes);
                }
            });
        }
    }

    /**
     * アイコン配置処理
     *
     * @param checkRes アイコンのレスID
     * @param checkedCond アイコンの条件値
     */
    public void checkCondition(int checkRes, int checkedCond) {

        // getView() is used without a null check; both callers, setupViews and the row click
        // listeners, run only while the view exists.
        View parentView = getView();

        // 設定値
        ImageView check = (ImageView) parentView.findViewById(checkRes);

        DeployUtils.d(className, "pref_cond = " + prefCondition);
        DeployUtils.d(className, "target = " + checkedCond);

        // During the first pass only the row whose value equals prefCondition is shown; if none
        // matches, every check stays hidden and curPrefCondResource stays 0.
        if (prefCondition == checkedCond) {
            // 現在の設定内容と選択した条件値が同じ
            // 初期化時は「curPrefCondResource」も0

            // 選択中アイコンを表示する
            check.setVisibility(View.VISIBLE);

            // E.g. row 3 starts checked, so curPrefCondResource is div3_check; a tap on row 5
            // shows div5_check, hides div3_check and stores div5_check. Tapping row 5 again hides
            // nothing, and 0 means no row was marked before.
            if (checkRes != curPrefCondResource && curPrefCondResource != 0) {

                // 前に選択していたアイコンを消す
                ImageView preCheck = (ImageView) parentView.findViewById(curPrefCondResource);
                preCheck.setVisibility(View.INVISIBLE);
            }

            // 現在の設定リソースIDを保持
            curPrefCondResource = checkRes;

        } else {
            // 選択していないアイコンは表示しない
            check.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 結果値をセットする
     */
    private void setResultValues() {

        // The result is written into the activity's own intent, with "res_type" telling the
        // receiver that the extras hold a condition result.
        Intent resIntent = getWeatherActivity().getIntent();
        resIntent.putExtra("res_type", "res_condition");
        resIntent.putExtra("pref_condition", prefCondition);
        setResult(Activity.RESULT_OK, resIntent);
    }

    @Override
    public boolean onBackPressed() {
        // Back and home both write the result, so either way out hands the chosen value back.
        setResultValues();
        return true;
    }

    @Override
    public boolean onHomePressed() {
        setResultValues();
        return true;
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
    }

    @Override
    public String getGaCategoryName() {
        return null;
    }
}
