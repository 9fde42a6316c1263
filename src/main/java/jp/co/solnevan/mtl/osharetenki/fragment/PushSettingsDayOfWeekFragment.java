/*
 * Lets the user toggle which of the seven weekdays are selected, held as a bitmask in
 * pref_day_of_week. newInstance stores the starting mask in the arguments. onCreateView inflates
 * only a parent shell and leaves mParent null. On each resume, setupViews fills that shell once:
 * it reads the mask, shows a check image for each set bit and attaches toggle listeners to the
 * rows. Back or home writes the mask into the activity's intent and reports RESULT_OK.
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

import jp.co.solnevan.mtl.osharetenki.R;

public class PushSettingsDayOfWeekFragment extends BaseFragment implements BaseFragment.BackPressedListener, BaseFragment.HomePressedListener {
    private static final String TAG = "PushSettingsDayOfWeekFragment";

    /** 現在選択している曜日bit */
    private int pref_day_of_week;

    /** 曜日ごとのレイアウト */
    private LinearLayout[] weekdayLayouts;

    /** 全曜日定義 */
    private final static WeekdayLayoutData[] weekdayLayoutTable;
    /**
     * Ties one weekday row and its check image to one bit of the mask: Saturday is 1, doubling up
     * to Monday at 32, and Sunday is 64, so all seven together give 127.
     */
    private static class WeekdayLayoutData {
        final int linearLayoutId;
        final int checkImageId;
        final int targetBit;
        WeekdayLayoutData(int linearLayoutId, int checkImageId, int targetBit) {
            this.linearLayoutId = linearLayoutId;
            this.checkImageId = checkImageId;
            this.targetBit = targetBit;
        }
    }

    static {
        // 先頭の曜日＝月曜が上に来るよう定義
        weekdayLayoutTable = new WeekdayLayoutData[]{
            new WeekdayLayoutData(R.id.monday, R.id.monday_check, 32),
            new WeekdayLayoutData(R.id.tuesday, R.id.tuesday_check, 16),
            new WeekdayLayoutData(R.id.wednesday, R.id.wednesday_check, 8),
            new WeekdayLayoutData(R.id.thursday, R.id.thursday_check, 4),
            new WeekdayLayoutData(R.id.friday, R.id.friday_check, 2),
            new WeekdayLayoutData(R.id.saturday, R.id.saturday_check, 1),
            new WeekdayLayoutData(R.id.sunday, R.id.sunday_check, 64),
            };
    }

    /** newInstance **/
    public static PushSettingsDayOfWeekFragment newInstance(int pref_day_of_week) {
        PushSettingsDayOfWeekFragment fragment = new PushSettingsDayOfWeekFragment();
        // 項目選択状態
        Bundle bundle = new Bundle();
        // setupViews reads this key back, and an absent key falls back to 127, meaning every day
        // is selected.
        bundle.putInt("pref_day_of_week", pref_day_of_week);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getGaCategoryName() {
        return null;
    }

    public PushSettingsDayOfWeekFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Viewの再利用は行わないので必ずViewを破棄する
        container.removeAllViews();

        // 親のonCreateViewを呼ぶ
        super.onCreateView(inflater, container, savedInstanceState);

        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity()
                .findViewById(R.id.left_drawer));

        // 親レイアウトをインフレート
        View view = inflater.inflate(R.layout.common_contents_parent, container, false);
        // アクションバーセットアップ
        setupActionBar(view, getString(R.string.header_title_push_day_of_week));

        mBaseActivity.setupNavigationDrawer();
        // ドロワーメニュー
        mBaseActivity.enableNavigationDrawer(true, false);
        mBaseActivity.setSimpleName(TAG);

        // 中身はsetupViews()でインフレートするのでNULL
        mParent = null;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the mParent check inside setupViews makes only the first call
        // after view creation inflate the rows.
        setupViews();
    }

    /*
     * onResume()でViewのセットアップ
     */
    private void setupViews() {

        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }

        View root = getView();
        if (root == null) {
            return;
        }

        // mParentがnullでない＝すでに初期化済み
        if (mParent != null) {
            return;
        }

        Bundle args = getArguments();
        if(args == null){
            return;
        }

        // Assigning mParent here is what makes later resumes return early at the initialization
        // check above.
        mParent = (ViewGroup)root.findViewById(R.id.contents_parent);

        mInflater.inflate(R.layout.fragment_contents_push_settings_day_of_week, mParent);

        // 曜日情報（未指定時は全曜日）
        pref_day_of_week = args.getInt("pref_day_of_week", 127);

        // 曜日表示項目のViewとイベントを定義
        weekdayLayouts = new LinearLayout[7];

        // Assumes the table and weekdayLayouts both hold exactly seven entries, in the same
        // top-to-bottom order.
        for (int i = 0; i < 7; i++) {
            final WeekdayLayoutData data = weekdayLayoutTable[i];

            LinearLayout linearLayout = (LinearLayout) root.findViewById(data.linearLayoutId);
            weekdayLayouts[i] = linearLayout;
            // Draws the initial check state from the mask read from the arguments.
            checkDayOfWeek(data.checkImageId, data.targetBit);

            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 最後に残った1曜日は外せない
                    if ((pref_day_of_week ^ data.targetBit) == 0) {
                        // The mask equals this day's bit only when it is the sole day selected, so
                        // the XOR would leave 0; for example, mask 1 with a Saturday tap is
                        // ignored.
                        return;
                    }
                    // XOR flips just this day's bit; for example, mask 33 (Monday and Saturday)
                    // with a Saturday tap becomes 32.
                    pref_day_of_week = pref_day_of_week ^ data.targetBit;
                    // Redraws only the tapped day's check image, since no other bit changed.
                    checkDayOfWeek(data.checkImageId, data.targetBit);
                }
            });
        }
    }

    /**
    * 曜日指定チェックイベントを描画します。
    */
    public void checkDayOfWeek(int checkImageId, int targetBit) {

        if (getView() == null) {
            return;
        }

        ImageView imageView = (ImageView) getView().findViewById(checkImageId);
        // INVISIBLE rather than GONE keeps the row layout from shifting when the check mark is
        // hidden.
        imageView.setVisibility(
                (targetBit & pref_day_of_week) != 0 ? View.VISIBLE
                        : View.INVISIBLE);
    }

    /**
     * 結果返却を設定します。
     */
    private void setResultValues() {

        // Puts the extras onto the activity's own intent and passes that intent to setResult,
        // rather than building a new one.
        Intent result = getWeatherActivity().getIntent();
        result.putExtra("res_type", "res_pref");
        result.putExtra("pref_day_of_week", pref_day_of_week);
        setResult(Activity.RESULT_OK, result);
    }

    @Override
    public boolean onBackPressed() {
        setResultValues();
        return true;
    }

    @Override
    public boolean onHomePressed() {
        // Home press reports the same result as back press, so either way out returns the current
        // mask.
        setResultValues();
        return true;
    }

    @Override
    public void onDestroyView() {

        if (weekdayLayouts != null) {
            for (LinearLayout linearLayout : weekdayLayouts) {
                if (linearLayout != null) {
                    // The anonymous listeners capture this fragment and its mask, so they are
                    // detached before the row references are dropped.
                    linearLayout.setOnClickListener(null);
                }
            }
        }

        weekdayLayouts = null;

        super.onDestroyView();
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
    }

}
