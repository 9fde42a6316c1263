/*
 * Configure screen for the 2x1 widget size. It reuses the base flow but disables the coordinate
 * row and shows a not-displayed label there. On save it fills RemoteViews for widget2x1 through
 * the provider helper and sends an explicit update broadcast. Dialog callbacks go unchanged to the
 * base handlers.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget2x1;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;

public class WidgetConfigureActivity2x1 extends WidgetConfigureActivity{
	private static final String TAG = WidgetConfigureActivity2x1.class.getSimpleName();
	protected String getSimpleNameTag() {
		return TAG;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onResume() {
        // Runs after the base onResume has built the rows, so the null listener and label set here
        // override the base ones on each resume.
        super.onResume();
        // Coordinate setting is not available for this widget size
        if(coodinateLayout != null){
            coodinateLayout.setOnClickListener(null);
            coodinateStr.setText(R.string.label_widget_settings_not_displayed);
        }
        if(widget_first_flg){
        }
    }
	@Override
	protected void trackWidgetSettingFinished() {
	}

	@Override
    public void updateWidget(final WidgetData widgetData) {
        // Built with the 2x1 layout and handed to the provider helper together with the widget
        // data.
        final RemoteViews views =
                new RemoteViews(getPackageName(), getLayout());

        RecruitWeatherWidget2x1.loadingViews(this, views, widgetData, getLayout());

        // Explicit broadcast to the 2x1 provider carrying only the size-specific action and the
        // widget id.
        final Intent intent = new Intent(this, RecruitWeatherWidget2x1.class);
        intent.setAction("jp.co.solnevan.mtl.osharetenki.WIDGET_INDIVIDUAL_21");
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
        return R.layout.widget2x1;
    }
}
