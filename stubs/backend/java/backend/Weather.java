/*
 * Replacement for the app's backend, part 2: the area table (data/areas.csv, data/regions.csv) that the
 * area searches answer from, and the weather files, made at request time from each area's climate
 * (mean temperature, seasonal swing, chance of rain) and dated by this machine's clock.
 */
package backend;

import static backend.Backend.JST;
import static backend.Backend.arr;
import static backend.Backend.csv;
import static backend.Backend.data;
import static backend.Backend.json;
import static backend.Backend.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Answers area searches and builds weather responses from the area and region tables, which are
 * fetched through csv again on each call. The searches (by prefecture, word, distance or wide
 * area) turn matching Area rows into items through item, numbered in order of addition. day seeds
 * its Random from the area code and the epoch day, so one area and date give the same forecast on
 * every call: a mean temperature on a yearly cosine, mirrored south of the equator, and four
 * six-hour rain chances in steps of ten. japan and world build day, night and later parts from
 * such days through part, with texts from the language's weather.json.
 */
final class Weather {

	record Area(String code, String region, String ja, String en, double lat, double lon, ZoneId zone, double temp, double swing, int rain) {
		boolean japan() {
			return code.startsWith("0");
		}
	}

	/** A day's forecast: high and low °C, chance of rain for 0-6, 6-12, 12-18 and 18-24 h, humidity %, wind m/s. */
	record Day(LocalDate date, int high, int low, int[] rain, int humidity, int wind) {
		int dayRain() {
			return Math.max(rain[1], rain[2]);
		}
	}

	static List<Area> areas() {
		return csv("areas.csv").stream().map(r -> new Area(r[0], r[1], r[2], r[3], Double.parseDouble(r[4]), Double.parseDouble(r[5]),
				ZoneId.of(r[6]), Double.parseDouble(r[7]), Double.parseDouble(r[8]), Integer.parseInt(r[9]))).toList();
	}

	/** Prefectures, wide areas, mid areas and countries by code: code, parent, ja, en. */
	static Map<String, String[]> regions() {
		Map<String, String[]> m = new LinkedHashMap<>();
		csv("regions.csv").forEach(r -> m.put(r[0], r));
		return m;
	}

	static Area find(String code) {
		return areas().stream().filter(a -> a.code.equals(code)).findFirst().orElse(null);
	}

	private static boolean ja(String l) {
		return l == null || l.isEmpty() || l.startsWith("ja");
	}

	private static String name(String[] region, String l) {
		return region == null ? null : region[ja(l) ? 2 : 3];
	}

	private static JsonObject item(Area a, int index, int hit, String l) {
		String[] r = regions().get(a.region);
		return o("index", index, "is_japan", a.japan(), "mets_code", a.code, "hit_type", hit, "name", ja(l) ? a.ja : a.en,
				"pref_code", a.region, "pref_name", name(r, l), "lat", String.valueOf(a.lat), "lon", String.valueOf(a.lon));
	}

	// ---------------------------------------------------------------- searches

	static JsonObject byPref(String pref, String l) {
		List<JsonObject> items = new ArrayList<>();
		for (Area a : areas()) if (a.japan() && a.region.equals(pref)) items.add(item(a, items.size(), 0, l));
		return o("result", 0, "pref_code", pref, "count", items.size(), "item", items);
	}

	/** Areas whose name has the word (hit_type 0), then areas of a prefecture or country whose name has it (1); Japan first. */
	static JsonObject byWord(String word, String l) {
		String w = word == null ? "" : word.trim().toLowerCase();
		List<JsonObject> items = new ArrayList<>();
		Map<String, String[]> regions = regions();
		for (boolean japan : new boolean[] { true, false })
			for (int hit = 0; hit < 2 && !w.isEmpty(); hit++)
				for (Area a : areas()) {
					String[] r = regions.get(a.region);
					boolean city = (a.ja + "," + a.en).toLowerCase().contains(w), region = (r[2] + "," + r[3]).toLowerCase().contains(w);
					if (a.japan() == japan && (hit == 0 ? city : !city && region)) items.add(item(a, items.size(), hit, l));
				}
		return o("result", 0, "keyword", word, "count", items.size(), "item", items);
	}

	static JsonObject nearest(String lat, String lon, String count, String l) {
		double la = Math.toRadians(Double.parseDouble(lat)), lo = Math.toRadians(Double.parseDouble(lon));
		List<JsonObject> items = new ArrayList<>();
		areas().stream().sorted(Comparator.comparingDouble(a -> Math.acos(Math.min(1, Math.sin(la) * Math.sin(Math.toRadians(a.lat))
				+ Math.cos(la) * Math.cos(Math.toRadians(a.lat)) * Math.cos(lo - Math.toRadians(a.lon))))))
				.limit(count == null ? 10 : Integer.parseInt(count)).forEach(a -> items.add(item(a, items.size(), 0, l)));
		return o("result", 0, "lat", lat, "lon", lon, "count", items.size(), "item", items);
	}

	static JsonObject byWideArea(String wide, String l) {
		Map<String, String[]> regions = regions();
		JsonArray mids = new JsonArray();
		int total = 0;
		for (String[] mid : regions.values()) {
			if (!mid[1].equals(wide)) continue;
			List<JsonObject> items = new ArrayList<>();
			for (String[] country : regions.values())
				for (Area a : areas()) if (country[1].equals(mid[0]) && a.region.equals(country[0])) items.add(item(a, items.size(), 0, l));
			mids.add(o("index", mids.size(), "mid_area_code", mid[0], "mid_area_name", name(mid, l), "count", items.size(), "item", items));
			total += items.size();
		}
		return o("result", 0, "wide_area_code", wide, "wide_area_name", name(regions.get(wide), l), "count", total, "mid_area", mids);
	}

	// ---------------------------------------------------------------- forecasts

	static Day day(Area a, LocalDate d) {
		Random r = new Random(a.code.hashCode() * 1_000_003L + d.toEpochDay());
		double mean = a.temp + a.swing * Math.signum(a.lat) * Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.25) + r.nextGaussian() * 2;
		// The day-to-day spread stays within the room up to 100 %: a climate of 100 % rains all day, every day.
		double room = 100 - a.rain, wet = a.rain + r.nextGaussian() * Math.min(25, room);
		int[] rain = new int[4];
		for (int i = 0; i < 4; i++) rain[i] = (int) Math.max(0, Math.min(100, Math.round((wet + r.nextGaussian() * Math.min(12, room)) / 10) * 10));
		return new Day(d, (int) Math.round(mean + 4 + r.nextDouble() * 2), (int) Math.round(mean - 4 - r.nextDouble() * 2), rain,
				Math.min(100, 40 + (rain[1] + rain[2]) / 4 + r.nextInt(15)), 1 + r.nextInt(6));
	}

	private static String code(int rain, int temp) {
		return rain < 20 ? "100" : rain < 30 ? "102" : rain < 40 ? "201" : rain < 50 ? "200" : rain < 60 ? "203" : temp <= 1 ? "400" : "300";
	}

	/** The hourly table's own codes: 010 clear, 020 cloudy, 030 rain, 050 snow. */
	private static String hourCode(int rain, int temp) {
		return rain < 30 ? "010" : rain < 60 ? "020" : temp <= 1 ? "050" : "030";
	}

	/** Wear 1 (sleeveless) to 9 (down coat) for a temperature. */
	private static int cloth(int t) {
		int c = 1;
		for (int step : new int[] { 26, 23, 20, 17, 14, 11, 8, 5 }) if (t < step) c++;
		return c;
	}

	private static int umbrella(int rain) {
		return rain < 30 ? 0 : rain < 60 ? 1 : 2;
	}

	private static int f(int c) {
		return Math.round(c * 9 / 5f + 32);
	}

	private static String ymd(LocalDate d) {
		return d.format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Keys of a day, night or tomorrow part (synop_*: the day before's, that the day is compared with); the Japan and world files read the ones they know. */
	private static JsonObject part(JsonObject w, Day d, Day prev, int rain, int clothTemp, boolean night) {
		String code = code(rain, d.low);
		int cloth = cloth(clothTemp), season = (int) Math.round(2 + 2 * Math.cos(2 * Math.PI * (d.date.getDayOfYear() - 172) / 365.25));
		return o("date", ymd(d.date), "dayofweek", String.valueOf(d.date.getDayOfWeek().getValue() % 7), "weather_code", code, "weather_code_raw", code,
				"weather_name", w.getAsJsonObject("names").get(code).getAsString(), "high", d.high, "low", d.low, "high_f", f(d.high), "low_f", f(d.low),
				"synop_high", prev.high, "synop_low", prev.low, "synop_high_f", f(prev.high), "synop_low_f", f(prev.low),
				"rainprob", String.valueOf(rain), "precipitation", String.valueOf(rain), "cloth", cloth, "uv", String.valueOf(night ? 0 : season + (rain < 30 ? 1 : 0)),
				"rough_skin_level", d.humidity < 50 ? 3 : d.humidity < 70 ? 2 : 1, "cold_level", d.low < 5 ? 3 : d.low < 12 ? 2 : 1,
				"pollen_level", d.date.getMonthValue() >= 2 && d.date.getMonthValue() <= 4 ? (rain < 40 ? 4 : 2) : 1,
				"comment", String.format(w.get("comment").getAsString(), d.high, rain), "clothes_comment", arr(w, "clothes").get(cloth - 1).getAsString(),
				"humidity", String.valueOf(d.humidity), "wind_velocity", String.valueOf(d.wind));
	}

	/** The latest forecast issue time, JST: 5, 11 or 17 o'clock. */
	private static LocalDateTime announced() {
		LocalDateTime now = LocalDateTime.now(JST);
		int h = now.getHour() >= 17 ? 17 : now.getHour() >= 11 ? 11 : now.getHour() >= 5 ? 5 : -7;
		return now.toLocalDate().atStartOfDay().plusHours(h);
	}

	/** api/v2/weather/<code>.json of a Japanese area: today, tonight and tomorrow by JST, hourly and weekly. */
	static JsonObject japan(String lang, String code) {
		Area a = find(code);
		if (a == null || !a.japan()) return null;
		JsonObject w = json(lang, "weather.json");
		LocalDate today = LocalDate.now(JST);
		Day t = day(a, today), m = day(a, today.plusDays(1)), y = day(a, today.minusDays(1));
		JsonObject day = part(w, t, y, t.dayRain(), t.high, false), night = part(w, t, y, t.rain[3], t.low + 2, true), tomorrow = part(w, m, t, m.dayRain(), m.high, false);
		day.addProperty("umbrella0_12", umbrella(Math.max(t.rain[0], t.rain[1])));
		day.addProperty("umbrella12_18", umbrella(t.rain[2]));
		night.addProperty("umbrella", umbrella(t.rain[3]));
		tomorrow.addProperty("umbrella", umbrella(m.dayRain()));
		day.add("warn", Backend.G.toJsonTree(t.dayRain() >= 90 ? List.of(t.low <= 1 ? "36" : "33") : List.of()));
		night.add("warn", Backend.G.toJsonTree(t.rain[3] >= 90 ? List.of(t.low <= 1 ? "36" : "33") : List.of()));
		JsonArray hourly = new JsonArray(), week = new JsonArray();
		for (Day d : List.of(t, m))
			for (int h = 0; h < 24; h++) {
				int temp = (int) Math.round(d.low + (d.high - d.low) * (1 + Math.cos(2 * Math.PI * (h - 14) / 24)) / 2), rain = d.rain[h / 6];
				hourly.add(o("date", ymd(d.date), "hour", String.valueOf(h), "weather_code", hourCode(rain, temp), "weather_code_raw", hourCode(rain, temp),
						"temperature", temp, "temperature_f", f(temp), "rain", rain >= 60 ? (rain - 50) / 10 : 0,
						"dayofweek", String.valueOf(d.date.getDayOfWeek().getValue() % 7), "humidity", d.humidity, "wind", d.wind));
			}
		for (int i = 1; i <= 7; i++) {
			Day d = day(a, today.plusDays(i));
			week.add(o("date", ymd(d.date), "dayofweek", String.valueOf(d.date.getDayOfWeek().getValue() % 7), "weather_code", code(d.dayRain(), d.low),
					"weather_code_raw", code(d.dayRain(), d.low), "high", d.high, "low", d.low, "high_f", f(d.high), "low_f", f(d.low), "rainprob", d.dayRain()));
		}
		LocalDateTime issued = announced();
		JsonObject area = o("code", a.code, "name", ja(lang) ? a.ja : a.en, "announced_date", issued.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")),
				"district_code", a.region, "temp_district_code", a.region);
		return data(o("result", 0, "weather", o("updated", issued.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "today", ymd(today),
				"area", area, "item", o("day", day, "night", night, "tomorrow", tomorrow)), "hourly1", o("item", hourly), "week", o("item", week)));
	}

	/** api/v3/world_weather/<code>.json: yesterday to six days on, by the area's own date, with its offset and summer time. */
	static JsonObject world(String lang, String code) {
		Area a = find(code);
		if (a == null || a.japan()) return null;
		JsonObject w = json(lang, "weather.json");
		ZoneRules z = a.zone.getRules();
		Instant now = Instant.now();
		LocalDate today = LocalDate.now(a.zone);
		JsonArray items = new JsonArray();
		for (int i = -1; i <= 6; i++) {
			Day d = day(a, today.plusDays(i)), prev = day(a, today.plusDays(i - 1));
			JsonObject day = part(w, d, prev, d.dayRain(), d.high, false), night = part(w, d, prev, d.rain[3], d.low + 2, true);
			day.addProperty("umbrella6_12", umbrella(d.rain[1]));
			day.addProperty("umbrella12_18", umbrella(d.rain[2]));
			night.addProperty("umbrella18_24", umbrella(d.rain[3]));
			items.add(o("day_and_night", o("index", i + 1, "date", ymd(d.date), "dayofweek", d.date.getDayOfWeek().getValue() % 7, "day", day, "night", night)));
		}
		ZoneOffsetTransition from = z.isDaylightSavings(now) ? z.previousTransition(now) : z.nextTransition(now);
		ZoneOffsetTransition to = from == null ? null : z.nextTransition(from.getInstant());
		boolean summer = from != null && to != null && from.isGap();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		JsonObject area = o("code", a.code, "name", ja(lang) ? a.ja : a.en, "gmt", String.valueOf(z.getStandardOffset(now).getTotalSeconds() / 3600f),
				"summer_time_start", summer ? from.getDateTimeBefore().format(f) : "", "summer_time_end", summer ? to.getDateTimeBefore().format(f) : "",
				"summer_time", summer ? String.valueOf(from.getDuration().getSeconds() / 3600f) : "",
				"announced_date", announced().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
		return data(o("result", 0, "weather", o("updated", Backend.now(), "area", area, "item", items)));
	}
}
