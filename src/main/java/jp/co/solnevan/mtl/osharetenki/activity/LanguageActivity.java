/*
 * Hosts the language settings screen: it inflates activity_main and, only on a fresh start, places
 * a new LanguageFragment through transitFragment of the base activity.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.os.Bundle;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.fragment.LanguageFragment;

/**
 * 言語設定画面
 */
public class LanguageActivity extends RecruitWeatherBaseActivity {

	public static final String TAG = "LanguageActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base activity's setup runs before the layout is set.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// A recreated activity keeps the fragment that was restored.
		if (savedInstanceState == null) {
			//	言語設定画面のフラグメントをのせる
			transitFragment(LanguageFragment.newInstance(), false);
		}
	}
}
