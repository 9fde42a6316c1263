/*
 * Replacement for the app's backend, part 3: the objects of the S3 / CloudFront store, made from
 * stubs/backend/data per language folder (falling back to ja): updates.json, coordinates, timelines,
 * past fashion, divinations, Fashion Channel files, recommendations, popups, notices, popup ads and
 * placeholder PNGs; weather files come from Weather. Also the web pages built from the same data.
 */
package backend;

import static backend.Backend.API;
import static backend.Backend.DOWNLOAD;
import static backend.Backend.JST;
import static backend.Backend.arr;
import static backend.Backend.data;
import static backend.Backend.file;
import static backend.Backend.json;
import static backend.Backend.langs;
import static backend.Backend.o;
import static backend.Backend.result;
import static backend.Backend.stamp;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

final class Store {

	/** Timeline patterns offered in updates.json: files without a suffix and with "_b". */
	static final int PATTERNS = 2;
	private static final Pattern KEY = Pattern.compile("(api/v[2356]|media/v1)/(?:([a-z]{2}(?:[-_][A-Za-z]{2,4})?)/)?(.+)");
	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

	/** The object under a key of the download bucket, or null when there is none. */
	static byte[] object(String key) throws IOException {
		if (key.equals("api/v5/updates.json")) return bytes(updates());
		if (key.startsWith("images/")) return png(key);
		Matcher m = KEY.matcher(key);
		if (!m.matches()) return null;
		String lang = m.group(2) == null ? "ja" : m.group(2), k = m.group(1) + "/" + m.group(3);
		if (k.matches("api/v5/(android_(extra_)?recommendations|popup_ads|android_popups|android_notices)\\.json"))
			return Files.readAllBytes(file(lang, m.group(3)));
		if (k.equals("api/v5/coordinates.json")) return bytes(coordinates(lang));
		if (k.equals("api/v5/android_timeline.json")) return bytes(timeline(lang, 0, 0, 0));
		if (k.equals("media/v1/last_generate_time.json")) return bytes(o("lastupdate", Files.getLastModifiedTime(file(lang, "channel.json")).toMillis()));
		if (k.equals("media/v1/articles_android.json")) return bytes(channelTop(lang));
		if ((m = match("api/v6/android_timeline_([1-9])_([01])(?:_([b-z]))?\\.json", k)) != null)
			return bytes(timeline(lang, num(m, 1), num(m, 2), m.group(3) == null ? 0 : m.group(3).charAt(0) - 'a'));
		if ((m = match("api/v5/android_past_fashion_([1-9])\\.json", k)) != null) return bytes(pastFashion(lang, num(m, 1)));
		if ((m = match("api/v5/divinations_(\\d{4})(\\d\\d)\\.json", k)) != null) return bytes(divinations(lang, num(m, 1), num(m, 2)));
		if ((m = match("api/v2/weather/(\\w+)\\.json", k)) != null) return bytes(Weather.japan(lang, m.group(1)));
		if ((m = match("api/v3/world_weather/(\\w+)\\.json", k)) != null) return bytes(Weather.world(lang, m.group(1)));
		return null;
	}

	private static Matcher match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	private static int num(Matcher m, int group) {
		return Integer.parseInt(m.group(group));
	}

	private static byte[] bytes(JsonElement j) {
		return j == null ? null : Backend.G.toJson(j).getBytes(UTF_8);
	}

	private static String str(JsonElement o, String name) {
		return o.getAsJsonObject().get(name).getAsString();
	}

	private static int integer(JsonElement o, String name) {
		return o.getAsJsonObject().get(name).getAsInt();
	}

	/** An image of the timeline folder on the store. */
	private static String img(String name) {
		return "https://" + DOWNLOAD + "/images/v6/timeline/" + name;
	}

	// ---------------------------------------------------------------- updates and outfits

	static JsonObject updates() {
		JsonArray locales = new JsonArray();
		LocalDate today = LocalDate.now(JST);
		for (String l : langs()) {
			String rec = stamp(file(l, "android_recommendations.json")), extra = stamp(file(l, "android_extra_recommendations.json"));
			String div = stamp(file(l, "divination.json"));
			locales.add(o("locale", l, "coordinates", o("updated_at", stamp(file(l, "coordinates.json"))),
					"recommendations", o("iphone_updated_at", rec, "android_updated_at", rec),
					"extra_recommendations", o("iphone_updated_at", extra, "android_updated_at", extra),
					"popups", o("android_updated_at", stamp(file(l, "android_popups.json"))),
					"notices", o("android_updated_at", stamp(file(l, "android_notices.json"))),
					"popup_ads", o("updated_at", stamp(file(l, "popup_ads.json"))),
					"divinations", List.of(o("month", today.getMonthValue(), "updated_at", div), o("month", today.plusMonths(1).getMonthValue(), "updated_at", div)),
					"timeline_pattern_number", PATTERNS));
		}
		String keys = Backend.keysStamp();
		return data(o("result", 0, "cf_key", o("updated_at", keys), "s3_key", o("updated_at", keys), "locales", locales));
	}

	/** The outfit database: per type a collection for each wear (locked as the catalogue's locks say), and per collection, umbrella and category a cloth. */
	static JsonObject coordinates(String lang) {
		JsonObject t = json(lang, "coordinates.json"), locks = t.getAsJsonObject("locks");
		String at = stamp(file(lang, "coordinates.json"));
		JsonArray cats = new JsonArray(), types = new JsonArray(), wears = new JsonArray(), cols = new JsonArray(), clothes = new JsonArray();
		for (JsonElement c : arr(t, "categories")) cats.add(o("category_id", integer(c, "category_id"), "category_name", str(c, "category_name")));
		for (JsonElement w : arr(t, "wears")) wears.add(o("wear_id", integer(w, "wear_id"), "wear_name", str(w, "wear_name")));
		for (JsonElement ty : arr(t, "types")) {
			String type = str(ty, "category_type");
			types.add(o("category_type", type));
			for (JsonElement w : arr(t, "wears")) {
				int wear = integer(w, "wear_id"), lock = locks.has(type + wear) ? integer(locks, type + wear) : 1;
				cols.add(o("category_type", type, "wear_id", wear, "collection_name", String.format(str(t, "collection_name"), str(ty, "name"), str(w, "wear_name")),
						"collection_glance", "g_" + type + wear, "collection_detail", "d_" + type + wear, "order_android", types.size(), "lock_type_android", lock,
						"detail_message_android", str(ty, "message"), "term", o("start", "2020-01-01 00:00:00", "end", "2099-12-31 23:59:59"),
						"updated_at", at, "deleted_at", "", "unlocked", lock == 1));
				for (int u = 0; u < 3; u++)
					for (JsonElement c : arr(t, "categories")) {
						String name = "c_" + type + wear + "_" + u + "_" + integer(c, "category_id");
						JsonArray items = new JsonArray();
						List<JsonElement> names = new ArrayList<>(arr(w.getAsJsonObject(), "items").asList());
						names.add(c.getAsJsonObject().get("item"));
						names.addAll(arr(t, "umbrella").get(u).getAsJsonArray().asList());
						names.forEach(n -> items.add(o("name", n)));
						clothes.add(o("category_type", type, "category_id", integer(c, "category_id"), "wear_id", wear, "cloth_id", name, "cloth_name", name,
								"cloth_detail_name", name + "_d", "cloth_large_name", name + "_l", "detail_items", items, "umbrella", u,
								"comment", String.format(arr(t, "comment").get(u).getAsString(), str(w, "wear_name"))));
					}
			}
		}
		return data(o("result", 0, "updated_at", at, "base_url", "https://" + DOWNLOAD + "/", "coord_folder", "images/v4/coordinates/",
				"categories", cats, "category_types", types, "wears", wears, "collections", cols, "clothe_detail_info", t.get("clothe_detail_info"), "clothes", clothes));
	}

	/** The image names the outfit database refers to, in every language. */
	private static Set<String> outfitImages() {
		Set<String> names = new HashSet<>();
		for (String l : langs()) {
			JsonObject d = coordinates(l).getAsJsonObject("data");
			for (JsonElement c : arr(d, "clothes")) for (String k : new String[] { "cloth_name", "cloth_detail_name", "cloth_large_name" }) names.add(str(c, k));
			for (JsonElement c : arr(d, "collections")) for (String k : new String[] { "collection_glance", "collection_detail" }) names.add(str(c, k));
		}
		return names;
	}

	/** A plain placeholder PNG, one colour per name: outfit images the database names, any timeline or popup-ad image. */
	private static byte[] png(String key) throws IOException {
		String name = key.replaceAll(".*/|\\.png$", "");
		boolean outfit = key.startsWith("images/v4/coordinates/");
		byte[] cached = PNGS.get(key);
		if (cached != null) return cached;
		if (!key.endsWith(".png") || (outfit ? !outfitImages().contains(name) : !key.matches("images/v6/(timeline|popup_ads)/[\\w.-]+"))) return null;
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(name.getBytes(UTF_8));
			int w = outfit ? 160 : 200, ht = outfit ? 320 : 120, rgb = Color.HSBtoRGB((h[0] & 255) / 256f, 0.35f + (h[1] & 255) / 640f, 0.9f);
			BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < ht; y++)
				for (int x = 0; x < w; x++) img.setRGB(x, y, x < 2 || y < 2 || x >= w - 2 || y >= ht - 2 ? rgb >> 1 & 0x7f7f7f : rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			PNGS.put(key, out.toByteArray());
			return out.toByteArray();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- timeline and past fashion

	private static JsonObject article(JsonElement a, int viewNo) {
		int id = integer(a, "article_id");
		return o("view_no", viewNo, "article_id", id, "article_title", str(a, "article_title"), "content_image", img("article_" + id + ".png"),
				"delivery_source_name", str(a, "delivery_source_name"), "description_image", img("article_" + id + "_s.png"), "pub_date", str(a, "pub_date"));
	}

	private static JsonObject fashion(JsonElement f) {
		JsonArray items = new JsonArray(), p = arr(f.getAsJsonObject(), "provider");
		for (JsonElement e : arr(f.getAsJsonObject(), "items")) {
			JsonArray it = e.getAsJsonArray();
			String id = str(f, "fashion_id") + "-" + (items.size() + 1);
			int regular = it.get(3).getAsInt(), sale = it.get(4).getAsInt();
			items.add(o("view_no", items.size() + 1, "fashion_item_id", id, "brand_name", it.get(1).getAsString(), "brand_image_url", img("brand_" + id + ".png"),
					"item_kind", it.get(2).getAsString(), "name", it.get(0).getAsString(), "desc", it.get(0).getAsString() + " / " + it.get(1).getAsString(),
					"regular_price", regular, "sale_price", sale, "discount_rate", String.valueOf(100 - sale * 100 / regular),
					"image_url", img("item_" + id + ".png"), "thumb_image_url", img("item_" + id + "_s.png"), "link_url", API + "/shop/" + id));
		}
		return o("fashion_id", str(f, "fashion_id"), "category_id", integer(f, "category_id"), "comment", str(f, "comment"), "created_at", Backend.now(),
				"fashion_items", items, "provider", o("icon_url", img("provider_" + p.get(0).getAsString() + ".png"), "id", p.get(0).getAsString(),
						"name", p.get(1).getAsString(), "affiliate_name", p.get(1).getAsString()));
	}

	private static boolean wears(JsonElement f, int wear) {
		JsonArray r = arr(f.getAsJsonObject(), "wear");
		return r.get(0).getAsInt() <= wear && wear <= r.get(1).getAsInt();
	}

	/** A timeline for a wear (0: any) and umbrella: outfits for that wear, articles for the weather, a ranking; pattern p rotates them. */
	static JsonObject timeline(String lang, int cloth, int umbrella, int pattern) {
		if (pattern >= PATTERNS) return null;
		JsonObject t = json(lang, "timeline.json");
		JsonArray contents = new JsonArray();
		for (JsonElement se : arr(t, "sections")) {
			JsonObject s = se.getAsJsonObject().deepCopy();
			String type = str(s, "type"), tag = type.equals("article") ? (umbrella > 0 ? "rain" : "sunny") : umbrella > 0 ? "" : "outdoor";
			List<JsonElement> list = new ArrayList<>();
			if (type.equals("fashion")) arr(t, "fashions").forEach(f -> {
				if (cloth == 0 || wears(f, cloth)) list.add(f);
			});
			else if (type.equals("ranking")) arr(t, "articles").asList().stream().sorted(Comparator.comparingInt(a -> -integer(a, "views"))).limit(3).forEach(list::add);
			else if (!type.equals("divination")) arr(t, "articles").forEach(a -> {
				if (str(a, "tag").equals(tag)) list.add(a);
			});
			if (!type.equals("ranking")) Collections.rotate(list, -pattern);
			JsonArray out = new JsonArray();
			for (JsonElement e : list) {
				JsonObject j = type.equals("fashion") ? fashion(e) : article(e, out.size() + 1);
				if (type.equals("ranking")) j.addProperty("ranking", out.size() + 1);
				out.add(j);
			}
			if (!type.equals("divination") && out.isEmpty()) continue;
			if (!out.isEmpty()) s.add(type.equals("fashion") ? "fashion" : "article", out);
			contents.add(s);
		}
		return data(o("result", 0, "contents", contents));
	}

	static JsonObject pastFashion(String lang, int wear) {
		JsonArray contents = new JsonArray();
		for (JsonElement f : arr(json(lang, "timeline.json"), "fashions")) if (wears(f, wear)) contents.add(o("type", "fashion", "fashion", fashion(f)));
		return data(o("result", 0, "contents", contents));
	}

	// ---------------------------------------------------------------- divinations

	/** A sign's (1-12) horoscope of a day: ranks are a shuffle of the day, the rest picked by day and sign. */
	private static JsonObject horoscope(JsonObject t, LocalDate d, int sign) {
		List<Integer> ranks = IntStream.rangeClosed(1, 12).boxed().collect(Collectors.toList());
		Collections.shuffle(ranks, new Random(d.toEpochDay()));
		Random r = new Random(d.toEpochDay() * 12 + sign);
		int rank = ranks.get(sign - 1);
		JsonArray comments = arr(t, "comments"), colors = arr(t, "colors"), items = arr(t, "items");
		return o("sign", arr(t, "signs").get(sign - 1).getAsString(), "comment", comments.get(r.nextInt(comments.size())).getAsString(),
				"color", colors.get(r.nextInt(colors.size())).getAsString(), "item", items.get(r.nextInt(items.size())).getAsString(),
				"rank", rank, "total", 5 - (rank - 1) / 3, "love", 1 + r.nextInt(5), "job", 1 + r.nextInt(5), "money", 1 + r.nextInt(5));
	}

	/** divinations_<yyyyMM>.json, held for this month and the next (JST). */
	static JsonObject divinations(String lang, int year, int month) {
		if (month < 1 || month > 12) return null;
		YearMonth ym = YearMonth.of(year, month), now = YearMonth.now(JST);
		if (!ym.equals(now) && !ym.equals(now.plusMonths(1))) return null;
		JsonObject t = json(lang, "divination.json");
		JsonArray days = new JsonArray();
		for (int d = 1; d <= ym.lengthOfMonth(); d++) {
			JsonArray signs = new JsonArray();
			for (int s = 1; s <= 12; s++) signs.add(horoscope(t, ym.atDay(d), s));
			days.add(o("day", d, "constellations", signs));
		}
		return data(o("result", 0, "divinations", days));
	}

	// ---------------------------------------------------------------- Fashion Channel

	private static JsonObject channelArticle(JsonElement a, int viewNo) {
		int id = integer(a, "article_id");
		return o("article_id", id, "article_title", str(a, "article_title"), "content_image", img("channel_" + id + ".png"),
				"delivery_source_name", str(a, "delivery_source_name"), "description_image", img("channel_" + id + "_s.png"),
				"pub_date", str(a, "pub_date"), "view_no", viewNo, "view_type", viewNo == 1 ? 1 : 0, "ad_id", 0, "unit_id", "");
	}

	private static List<JsonElement> channelArticles(JsonObject t, int category) {
		return arr(t, "articles").asList().stream().filter(a -> integer(a, "category_id") == category).toList();
	}

	static JsonObject channelTop(String lang) {
		JsonObject t = json(lang, "channel.json");
		JsonArray datas = new JsonArray();
		for (JsonElement c : arr(t, "categories")) {
			JsonArray list = new JsonArray();
			// The first page: the app asks /api/article for more only once it holds 20 of a category.
			channelArticles(t, integer(c, "category_id")).stream().limit(20).forEach(a -> list.add(channelArticle(a, list.size() + 1)));
			datas.add(o("category_id", integer(c, "category_id"), "category_name", str(c, "category_name"), "articles", list));
		}
		return o("datas", datas);
	}

	/** /api/article: count articles of a category from the 1-based position from. */
	static JsonObject channelList(Map<String, String> q) {
		JsonObject t = json(q.getOrDefault("l", "ja"), "channel.json");
		int category = Integer.parseInt(q.getOrDefault("category", "0")), from = Integer.parseInt(q.getOrDefault("from", "1"));
		if (arr(t, "categories").asList().stream().noneMatch(c -> integer(c, "category_id") == category)) return result(-1, "1", "no such category");
		List<JsonElement> all = channelArticles(t, category);
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, from - 1); i < all.size() && list.size() < Integer.parseInt(q.getOrDefault("count", "10")); i++)
			list.add(channelArticle(all.get(i), i + 1));
		return data(o("result", 0, "articles", list));
	}

	// ---------------------------------------------------------------- web pages

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>\n";
	}

	/** /fortune?sign=1-12&d=yyyyMMdd: that sign's horoscope, or every sign's. */
	static String fortunePage(Map<String, String> q) {
		LocalDate d;
		try {
			d = LocalDate.parse(q.get("d"), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			d = LocalDate.now(JST);
		}
		JsonObject t = json("ja", "divination.json");
		StringBuilder b = new StringBuilder();
		String sign = q.getOrDefault("sign", "");
		for (int s = 1; s <= 12; s++) {
			if (!sign.matches("([1-9]|1[0-2])") || Integer.parseInt(sign) == s) {
				JsonObject h = horoscope(t, d, s);
				b.append("<h2>").append(str(h, "sign")).append(" ").append(str(h, "rank")).append("位</h2><p>").append(str(h, "comment"))
						.append("</p><p>ラッキーカラー: ").append(str(h, "color")).append(" / ラッキーアイテム: ").append(str(h, "item")).append("</p>");
			}
		}
		return page(d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "の占い", b.toString());
	}

	/** /article/detail/<id>: a timeline or Fashion Channel article. */
	static String articlePage(String id) {
		List<JsonElement> all = new ArrayList<>(arr(json("ja", "timeline.json"), "articles").asList());
		all.addAll(arr(json("ja", "channel.json"), "articles").asList());
		for (JsonElement a : all)
			if (String.valueOf(integer(a, "article_id")).equals(id))
				return page(str(a, "article_title"), "<p>" + str(a, "delivery_source_name") + " " + str(a, "pub_date") + "</p><img src=\"" + img("article_" + id + ".png") + "\">");
		return null;
	}

	/** /shop/<fashion item id>: the item's shop page. */
	static String shopPage(String id) {
		for (JsonElement f : arr(json("ja", "timeline.json"), "fashions"))
			for (JsonElement i : arr(fashion(f), "fashion_items"))
				if (str(i, "fashion_item_id").equals(id))
					return page(str(i, "name"), "<p>" + str(i, "brand_name") + "</p><p>" + str(i, "sale_price") + "円</p><img src=\"" + str(i, "image_url") + "\">");
		return null;
	}
}
