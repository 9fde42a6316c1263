/*
 * Configure screen for the 4x2 widget size, keeping the base flow including the coordinate row. On
 * save it fills RemoteViews for widget4x2 through the 4x2 provider helper. It then sends an
 * explicit broadcast with the individual-update action and the widget id. Dialog callbacks pass
 * straight to the base handlers, so the dialog-id routing lives in the base class.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget4x2;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;

public class WidgetConfigureActivity4x2 extends WidgetConfigureActivity{
	private static final String TAG = WidgetConfigureActivity4x2.class.getSimpleName();
	protected String getSimpleNameTag() {
		return TAG;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        if(widget_first_flg){
        }
    }
	/**
	 * No tracking for this size, though the base addWidget still calls it before saving.
	 */
	@Override
	protected void trackWidgetSettingFinished() {
	}

	@Override
    public void updateWidget(final WidgetData widgetData) {
        final RemoteViews views =
                new RemoteViews(getPackageName(), getLayout());

        RecruitWeatherWidget4x2.loadingViews(this, views, widgetData, getLayout());

        // Explicit intent to the 4x2 provider; the action string differs for each widget size.
        final Intent intent = new Intent(this, RecruitWeatherWidget4x2.class);
        intent.setAction("jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_42");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetData.getWidgetId());
        sendBroadcast(intent);
    }

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
        super.onClickCustomDialogPosi(dto);
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
        super.onClickCustomDialogNega(dto);
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
	    super.onCancelCustomDialogCancel(dto);
	}

    public int getLayout() {
        return R.layout.widget4x2;
    }
}
