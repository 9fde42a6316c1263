/*
 * Dialog that lists alert codes in up to three sections: emergency warnings, warnings and
 * advisories. onCreateDialog takes the code list from the arguments. setViews loads the
 * background, classifies the list with AlertCode, and hands off to setAlertLayout. setAlertLayout
 * hides the area of each category the list lacks and fills the others through setItemImage. That
 * method walks the whole list for one section and maps each code to that section's string
 * resource. Matching codes become labelled images placed left to right in rows inflated from
 * main_alert_warning_row.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;

/**
 * MAIN 警報・注意報
 *
 */
public class MainAlertWarningDialogFragment extends MainBaseDialogFragment {

	//ClassName
	public static final String TAG = MainAlertWarningDialogFragment.class.getSimpleName();

	// fragmentName
	public static final String FRAGMENT_TAG = "MAIN_WARNING_DIALOG";
	// 警報リストの引数キー
	public static final String ARGUMENT_KEY_WARN_LIST = "ARGUMENT_KEY_WARN_LIST";
    // 警報リスト
    private ArrayList<String> mWarnList;
    // 緊急警報があるか
    private boolean mIsEmergencyWarning = false;
    // 警報があるか
    private boolean mIsWarning = false;
    // 注意報があるか
    private boolean mIsAdvisory = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 警報リスト
        mWarnList = getArguments().getStringArrayList(ARGUMENT_KEY_WARN_LIST);
        // A missing ARGUMENT_KEY_WARN_LIST leaves mWarnList null, and setViews then adds no alert
        // items.
        return super.onCreateDialog(savedInstanceState);

    }

	/**
     * Viewを設定する
     */
    @Override
    protected void setViews(View view) {
        // The background is loaded only under a RecruitWeatherBaseActivity; if loading fails, no
        // sections are filled or hidden.
        if(getActivity() instanceof RecruitWeatherBaseActivity) {

			boolean isSuccess = RecruitWeatherBaseActivity.setImageDrawable(
					(RecruitWeatherBaseActivity) getActivity(),
					(ImageView) view.findViewById(R.id.kehou_bg),
					R.drawable.keihou_bg);
			// 背景画像がロードできない場合は何もしない
			if(!isSuccess) {
				return;
			}

		}

        // 警報リストがない場合は何もしない
        if (mWarnList == null) {
            // With no list, every section stays as defined in the layout.
            return;
        }
        // 緊急警報、警報、注意報判定
        mIsEmergencyWarning = AlertCode.hasEmergencyWarning(mWarnList);
        mIsWarning = AlertCode.hasWarning(mWarnList);
        mIsAdvisory = AlertCode.hasAdvisory(mWarnList);
        // 警報レイアウトの表示
        setAlertLayout(view);

    }

    /**
     * 警報リストのレイアウト
     * @param view 警報リストのViewクラス
     */
    private void setAlertLayout(View view) {
        // 緊急警報
        if (mIsEmergencyWarning) {
            // 緊急警報
        	setItemImage((LinearLayout)view.findViewById(R.id.emergency_warning_parent_layout));
        } else {
            // The whole area is hidden, not just its item list, when the list has no code of this
            // kind.
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.emergency_warning_area);
            layout.setVisibility(View.GONE);
        }

        // 警報
        if (mIsWarning) {
            // 警報
        	setItemImage((LinearLayout)view.findViewById(R.id.warning_parent_layout));
        } else {
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.warning_area);
            layout.setVisibility(View.GONE);
        }

        // 注意報
        if (mIsAdvisory) {
            // 注意報
        	setItemImage((LinearLayout)view.findViewById(R.id.advisory_parent_layout));
        } else {
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.advisory_area);
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * 警報データをレイアウトに設定
     * @param parentLayout 設定する親レイアウト
     */
    private void setItemImage(LinearLayout parentLayout) {
    	// リソースを取得
    	Resources res = getActivity().getResources();

        // -1 means no resource; a parent id outside the three cases keeps stringResId at -1, so
        // every code is skipped.
        int stringResId = -1;
        int drawableResId = -1;
        // 警報アイテムレイアウト
        LinearLayout itemsParent = null;
        // 行内の列位置
        int layoutCounter = 0;

        // Every code is tried against this section's category, so a list with one warning and two
        // advisories gives the advisory section two items.
        for (String code : mWarnList) {
            switch (parentLayout.getId()) {
            // 注意報
            case R.id.advisory_parent_layout:
            	// テキストリソースIDを取得
                stringResId = AlertCode.getAdvisoryStringResId(code);
               	// 画像リソースIDを取得
                drawableResId = R.drawable.chuihou_v4;
                break;
            // 緊急警報
            case R.id.emergency_warning_parent_layout:
            	// テキストリソースIDを取得
                stringResId = AlertCode.getEmergencyWarningStringResId(code);
               	// 画像リソースIDを取得
                drawableResId = R.drawable.tokubetsu_v4;
                break;
            // 警報
            case R.id.warning_parent_layout:
            	// テキストリソースIDを取得
                stringResId = AlertCode.getWarningStringResId(code);
               	// 画像リソースIDを取得
                drawableResId = R.drawable.keihou_v4;
                break;
            }

            // 警報データがない場合は何もしない
            if(stringResId < 0) {
                // Codes outside the category neither add a row nor advance the column.
                continue;
            }

            // A row is inflated whenever the column is back at 0. With three slots per row and
            // five matching codes, two rows are made: columns 0–2, then 0–1.
            if (layoutCounter <= 0) {
                itemsParent = (LinearLayout) mInflater
                        .inflate(R.layout.main_alert_warning_row,
                                parentLayout, false);
                parentLayout.addView(itemsParent, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // TextView を取得
            View tv = itemsParent.getChildAt(layoutCounter);
            // A child that is not a TextView gets no text but still takes up a column.
            if (tv instanceof TextView) {

            	// 警報のテキストを設定
                ((TextView)tv).setText(stringResId);
                // 画像をスケーリングせずに読み込む
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		// inScaled false decodes the image at its stored pixel size, without density
        		// scaling.
        		options.inScaled = false;
        		options.inPurgeable = true;

                // 背景画像を設定
                CompatibleUtils.setBackgroundDrawable(tv, new BitmapDrawable(res, BitmapFactory.decodeResource(res, drawableResId, options)));

            }

            layoutCounter++;
            // The column wraps to 0 after the last child of the current row, and the next match
            // starts a new row.
            if(layoutCounter >= itemsParent.getChildCount()){
                layoutCounter = 0;
            }

        }

    }

	@Override
	protected int getLayoutResId() {
		// Layout inflated by the base dialog for this fragment.
		return R.layout.main_alert_warning;
	}



}
