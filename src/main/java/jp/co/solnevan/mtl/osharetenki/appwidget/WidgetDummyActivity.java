/*
 * Shows a transparent layout, sets the improve-location-accuracy preference to false, then closes
 * itself within onCreate, so it never stays on screen.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

public class WidgetDummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_transparent_layout);

        //高精度での位置情報取得を抑制
        TempPreferenceUtils.setImproveLocationAccuracy(getApplicationContext(), false);
        // Finishing here means the activity closes right after the preference is written.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
