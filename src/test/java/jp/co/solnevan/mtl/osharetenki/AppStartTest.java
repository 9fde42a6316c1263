package jp.co.solnevan.mtl.osharetenki;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start as a user meets it, through the start's own stepping: README's example session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class AppStartTest {

	@Test
	public void freshInstallGoesThroughTutorialAndAreaSetupToTheWeatherAndComesBackToIt() {
		AppStart start = new AppStart();
		start.print = false;
		start.run("--tap", "tutorial_next_btn", "--tap", "tutorial_next_btn", "--tap", "星占いを表示する", "--tap", "tutorial_next_btn",
				"--tap", "tutorial_notice_btn", "--tap", "tutorial_next_btn", "--tap", "tutorial_start_btn",
				"--tap", "日本", "--tap", "関東・甲信", "--tap", "東京", "--tap", "渋谷区", "--launch");
		List<String> s = start.screens;
		assertTrue(s.get(0), s.get(0).startsWith("== 01 TutorialActivity\n   [tutorial_page_01]"));
		assertTrue(s.get(7), s.get(7).startsWith("== 08 SearchAreaActivity / SearchAreaFragment"));
		assertTrue(s.get(10), s.get(10).matches("(?s)== 11 SearchAreaActivity / SearchAreaDetailFragment.*\"渋谷区\".*"));
		for (String main : new String[] {s.get(11), s.get(12)}) // the area's weather (board, icon) and outfit (avatar images)
			assertTrue(main, main.matches("(?s)== 1[23] RecruitWeatherActivity / RecruitWeatherFragment\n.*\"渋谷区\".*\"\\d+:\\d+発表\".*"
					+ "\\[main_tenki_ilust_\\d+]  \\[c_\\w+\\.png]  \\[c_\\w+\\.png].*"));
		assertTrue(s.size() == 13);
	}

	/** README's second example: a swipe up carries the timeline as far under either graphics mode (the device in touch
	 * mode, no list selection pulling it back), and the article tapped there opens. */
	@Test
	public void swipeUpToTheTimelineAndOpenAnArticle() {
		AppStart start = new AppStart();
		start.print = false;
		start.run("--tap", "tutorial_next_btn", "--tap", "tutorial_next_btn", "--tap", "星占いを表示する", "--tap", "tutorial_next_btn",
				"--tap", "tutorial_notice_btn", "--allow", "--tap", "tutorial_next_btn", "--tap", "tutorial_start_btn",
				"--tap", "検索", "--type", "渋谷", "--tap", "渋谷区 (東京都)", "--tap", "ここから地域を追加できます",
				"--swipe", "160,460,160,20", "--tap", "雨の日でも崩れないヘアアレンジ");
		String last = start.screens.get(start.screens.size() - 1);
		assertTrue(last, last.endsWith("(outside the app: android.intent.action.VIEW http://127.0.0.1:18080/article/detail/101?from=top)"));
	}
}
