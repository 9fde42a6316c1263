/*
 * Picks a per-day timeline variant and turns it into a name suffix, keeping the chosen pattern and
 * the server time it was chosen in preferences. Only one shared instance exists, created on first
 * getInstance call with that call's context. A new pattern is chosen at most once per Tokyo
 * calendar day, and only when there is more than one pattern and the language is Japanese;
 * otherwise the suffix stays empty.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.db.dao.TimeLineDao;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils.Key;

public class RandomTimeLine {
	// 5 min
    private static final int MINUTES_5 = 5 * 60 * 1000;

	private static RandomTimeLine instance = null;
	private static final Object syncInstance = new Object();

	private Context context;
	private int patternNumber = 1;
	private Random random;

	private RandomTimeLine(Context context) {
		this.context = context;
		random = new Random(System.currentTimeMillis());
	}

	public static RandomTimeLine getInstance(Context context) {
		synchronized (syncInstance) {
			if (instance == null) {
				instance = new RandomTimeLine(context);
			}
			return instance;
		}
	}

	/**
	 * Set number of patterns
	 * @param number
	 */
	public void setPatternNumber(int number) {
		int oldPatternNumber = patternNumber;
		// Zero or negative counts fall back to 1; a changed count recomputes the pattern at once.
		patternNumber = number > 0 ? number : 1;
		if (patternNumber != oldPatternNumber) {
			getRandomSuffixOfTimeLine();
		}
	}

    public void setDefaultPattern() {
        long currentTime = PreferenceUtils.getServerTime(context);
        PreferenceUtils.putLong(context, Key.RANDOM_TIMELINE_TIME, currentTime);
        PreferenceUtils.putInt(context, Key.RANDOM_TIMELINE_PATTERN, 0);
    }

	/**
	 * In English version always return blank string
	 *
	 * @return random suffix of timeline
	 */
	public String getRandomSuffixOfTimeLine() {
		long currentTime = PreferenceUtils.getServerTime(context);
		int pattern = 0;
		if (1 != patternNumber && CommonUtilities.isJapaneseLang(context)) {
			int lastPattern = PreferenceUtils.getInt(context,
					Key.RANDOM_TIMELINE_PATTERN, -1);
			long lastTime = PreferenceUtils.getLong(context, Key.RANDOM_TIMELINE_TIME,
					0);
			if (lastPattern >= 0 && isTodayInJapan(currentTime, lastTime)) {
				pattern = lastPattern;
			} else {
				if (2 == patternNumber) { // Randomly between 2 pattern
					// With two patterns the choice alternates: last 0 gives 1, while 1 or none
					// stored (-1) gives 0.
					pattern = lastPattern == 0 ? 1 : 0;
				} else { // Randomly
					// Redraws until the result differs from the last pattern; this branch only
					// runs with three or more patterns, so the loop can end.
					do {
						pattern = random.nextInt(patternNumber);
					} while (pattern == lastPattern);
				}

				PreferenceUtils.putLong(context, Key.RANDOM_TIMELINE_TIME, currentTime);
				PreferenceUtils.putInt(context, Key.RANDOM_TIMELINE_PATTERN, pattern);

				// Only runs when a new pattern was just stored.
				new TimeLineDao(context).setNeedRefreshAll();
			}
		}

        if (pattern > 0) {
            // Pattern 1 gives 'b' and so "_b", and pattern 2 gives "_c"; pattern 0 never gets a
            // letter.
            pattern += 'a';
            return "_" + (char) pattern;
        } else {
            return "";
        }
	}

	private boolean isTodayInJapan(long currentTime, long lastTime) {
		// Start of the current day
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		TimeZone tz = calendar.getTimeZone();
		int offset = tz.getOffset(currentTime);
		// At UTC+9, 15:00 UTC is 54,000,000 ms; adding 32,400,000 gives exactly one day, remainder
		// 0, so 15:00 UTC is Tokyo midnight.
		long startOfDay = currentTime - (currentTime + offset) % (24 * 60 * 60 * 1000);

		return startOfDay <= lastTime && lastTime < startOfDay + 24 * 60 * 60 * 1000;
	}
}
