/*
 * Replacement for the app's own backend, which can't be had: the API host (key exchange, push
 * registration, area search, Fashion Channel, web pages), the S3 / CloudFront object store (Store)
 * and the SDS notice server. It answers from the plain files in stubs/backend/data. JDK and Gson only.
 * Ports: API 127.0.0.1:18080, store https 443 and http 80 (host names via stubs/backend/hosts).
 * Alone, from the project folder: java -cp target/test-classes:<class path> backend.Backend
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	/** Plaintext of R.string.api_key: a key chosen for this replacement. API requests must carry it. */
	public static final String API_KEY = "2de30cde57fff2dadda538dacf3548d1";
	public static final int API_PORT = 18080;
	public static final String API = "http://127.0.0.1:" + API_PORT;
	public static final String S3 = "s3-ap-northeast-1.amazonaws.com", DOWNLOAD = "download-bucket.test", UPLOAD = "upload-bucket.test";
	static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final ZoneId JST = ZoneId.of("Asia/Tokyo");
	static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

	/** Devices registered by /push/register, by reg_id. */
	public static final Map<String, User> USERS = new ConcurrentHashMap<>();
	/** Alarm of each device (/push/register_alarm), by reg_id: the query it was set with. */
	public static final Map<String, Map<String, String>> ALARMS = new ConcurrentHashMap<>();
	/** Logs posted to /api/imp, /api/click and /api/categoryimp, by "imp", "click", "categoryimp". */
	public static final Map<String, List<JsonObject>> LOGS = new ConcurrentHashMap<>();
	/** The upload bucket: files PUT to the addresses /api/post_image_url handed out. */
	public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
	/** Survey answers. */
	public static final List<Map<String, String>> SURVEYS = new CopyOnWriteArrayList<>();
	private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
	private static final String NO_NOTICES = "{\"versions\":[],\"notifications\":[]}";
	private static volatile String notices = NO_NOTICES;
	private static final AtomicInteger NEXT_USER = new AtomicInteger(1);
	private static final List<HttpServer> SERVERS = new ArrayList<>();
	private static Keys keys;

	public static class User {
		public int user_id;
		public boolean is_fahrenheit;
		public String locale, time_zone, gmt;
	}

	/** The keys /api/get_keys hands out; made once a run, so their stamp stays the same. */
	static final class Keys {
		final KeyPair rsa;
		final String keyPairId, accessKey, secretKey, stamp = now();

		Keys() throws GeneralSecurityException {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			rsa = g.generateKeyPair();
			keyPairId = "APKA" + random(8).toUpperCase();
			accessKey = "AKIA" + random(8).toUpperCase();
			secretKey = random(20);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend: API " + API + ", store https://" + S3 + "/" + DOWNLOAD + "/ and https://" + DOWNLOAD + "/, data " + DIR.resolve("data"));
	}

	/** Starts the three listeners; does nothing when they run already. */
	public static synchronized void start() throws IOException {
		if (!SERVERS.isEmpty()) return;
		try {
			if (keys == null) keys = new Keys();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = Files.newInputStream(DIR.resolve("keystore.jks"))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			// Conscrypt's TLS when it is on the class path: the JDK's fails once Robolectric puts Conscrypt first.
			Provider tls = Security.getProvider("Conscrypt");
			try {
				if (tls == null) tls = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				tls = null;
			}
			SSLContext ssl = tls == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", tls);
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(HttpServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 0), Backend::api);
			serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), Backend::store);
			serve(https, Backend::store);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		SERVERS.forEach(s -> s.stop(0));
		SERVERS.clear();
	}

	/** Sets the SDS notice answer, {"versions":[..],"notifications":[..]}; null for none. */
	public static void setNotices(String json) {
		notices = json == null ? NO_NOTICES : json;
	}

	static String keysStamp() {
		return keys.stamp;
	}

	/** The CloudFront key pair handed out this run (to check signed addresses). */
	public static KeyPair cloudFrontKeys() {
		return keys.rsa;
	}

	private static void serve(HttpServer server, HttpHandler handler) {
		server.createContext("/", x -> {
			try {
				handler.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					send(x, 500, "text/plain", e.toString());
				} catch (IOException ignored) {
				}
			} finally {
				x.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		SERVERS.add(server);
	}

	// ---------------------------------------------------------------- API host

	private static void api(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
		if (p.matches("/(api3?|push)/.*")) {
			JsonObject post = null;
			if ("POST".equals(x.getRequestMethod())) {
				try {
					post = JsonParser.parseString(body).getAsJsonObject();
				} catch (RuntimeException e) {
					post = new JsonObject();
				}
			}
			String key = post == null ? q.get("key") : post.has("key") ? post.get("key").getAsString() : null;
			if (!API_KEY.equals(key)) {
				send(x, 403, JSON, result(-1, "403", "invalid key"));
				return;
			}
			JsonObject answer = call(p, q, post);
			send(x, answer == null ? 404 : 200, JSON, answer == null ? result(-1, "404", "no such API") : answer);
			return;
		}
		if (p.equals("/sds/notification")) {
			send(x, 200, JSON, notices);
			return;
		}
		String html = p.equals("/fortune") ? Store.fortunePage(q)
				: p.startsWith("/article/detail/") ? Store.articlePage(p.substring(16))
				: p.startsWith("/shop/") ? Store.shopPage(p.substring(6)) : null;
		if (p.equals("/survey/send")) SURVEYS.add(form(body.isEmpty() ? x.getRequestURI().getRawQuery() : body));
		String page = p.equals("/help") || p.equals("/survey") ? p.substring(1) + ".html"
				: p.equals("/survey/send") ? "survey_sent.html" : p.matches("/\\w+(\\.html)?") ? p.substring(1).replace(".html", "") + ".html" : null;
		Path f = page == null ? null : DIR.resolve("data/pages").resolve(page);
		if (html == null && f != null && Files.isRegularFile(f)) html = Files.readString(f);
		send(x, html == null ? 404 : 200, HTML, html == null ? "<p>Not found</p>" : html);
	}

	private static JsonObject call(String p, Map<String, String> q, JsonObject post) {
		String reg = q.get("reg_id");
		switch (p) {
		case "/api/get_keys":
			return data(o("result", 0, "cf_key", o("updated_at", keys.stamp, "key_pair_id", encrypt(keys.keyPairId),
					"private_key", encrypt(pem(keys.rsa.getPrivate().getEncoded()))), "s3_key", o("updated_at", keys.stamp,
					"access_key", encrypt(keys.accessKey), "secret_access_key", encrypt(keys.secretKey))));
		case "/api/post_image_url":
			String name = UUID.randomUUID() + ".jpg";
			ISSUED.add(name);
			return o("url", "https://" + S3 + "/" + UPLOAD + "/" + name, "filename", name);
		case "/push/register":
			return reg == null || reg.isEmpty() ? result(-1, "1", "reg_id is required") : data(merge(o("result", 0), G.toJsonTree(register(reg, q))));
		case "/push/register_alarm":
			if (reg == null || reg.isEmpty() || q.get("mc") == null) return result(-1, "1", "reg_id and mc are required");
			ALARMS.put(reg, q);
			return result(0, null, null);
		case "/push/unregister_alarm":
			return reg != null && ALARMS.remove(reg) != null ? result(0, null, null) : result(-1, "2", "no alarm registered");
		case "/api3/search_by_pref":
			return data(Weather.byPref(q.get("pref"), q.get("l")));
		case "/api3/search_by_word":
			return data(Weather.byWord(q.get("word"), q.get("l")));
		case "/api3/search_by_llcs":
			return data(Weather.nearest(q.get("lat"), q.get("lon"), q.get("count"), q.get("l")));
		case "/api3/search_by_wide_area":
			return data(Weather.byWideArea(q.get("warea"), q.get("l")));
		case "/api/article":
			return Store.channelList(q);
		case "/api/imp":
		case "/api/click":
		case "/api/categoryimp":
			if (post == null || !post.has("logs") || !post.get("logs").isJsonArray()) return result(-1, "1", "logs are required");
			List<JsonObject> list = LOGS.computeIfAbsent(p.substring(5), k -> new CopyOnWriteArrayList<>());
			for (JsonElement e : post.getAsJsonArray("logs")) list.add(merge(o("uuid", post.get("uuid")), e));
			return result(0, null, null);
		default:
			return null;
		}
	}

	/** Keeps a record per reg_id; a new reg_id that names a known user_id takes that user's record over. */
	private static synchronized User register(String reg, Map<String, String> q) {
		User u = USERS.get(reg);
		if (u == null) {
			String id = q.get("user_id");
			u = USERS.entrySet().stream().filter(e -> String.valueOf(e.getValue().user_id).equals(id)).findFirst()
					.map(e -> USERS.remove(e.getKey())).orElseGet(User::new);
			if (u.user_id == 0) u.user_id = NEXT_USER.getAndIncrement();
			USERS.put(reg, u);
		}
		if (q.containsKey("f")) u.is_fahrenheit = "1".equals(q.get("f"));
		if (q.containsKey("l")) u.locale = q.get("l");
		if (q.containsKey("tz")) u.time_zone = q.get("tz");
		if (q.containsKey("gmt")) u.gmt = q.get("gmt");
		return u;
	}

	// ---------------------------------------------------------------- object store (S3 and CloudFront)

	private static void store(HttpExchange x) throws IOException {
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
		String key = x.getRequestURI().getPath().substring(1), bucket = host;
		if (host.equals("localhost") || host.equals("127.0.0.1")) {
			api(x);
			return;
		}
		if (host.equals(S3)) {
			int i = key.indexOf('/');
			bucket = i < 0 ? key : key.substring(0, i);
			key = i < 0 ? "" : key.substring(i + 1);
		}
		if ("PUT".equals(x.getRequestMethod())) {
			boolean ok = bucket.equals(UPLOAD) && ISSUED.contains(key);
			if (ok) UPLOADS.put(key, x.getRequestBody().readAllBytes());
			send(x, ok ? 200 : 403, "application/xml", ok ? "" : "<Error><Code>AccessDenied</Code></Error>");
			return;
		}
		byte[] b = bucket.equals(UPLOAD) ? UPLOADS.get(key) : bucket.equals(DOWNLOAD) ? Store.object(key) : null;
		String ext = key.replaceAll(".*\\.", "");
		send(x, b == null ? 404 : 200, b == null ? "application/xml" : ext.equals("json") ? JSON : ext.equals("png") ? "image/png" : "image/jpeg",
				b == null ? "<Error><Code>NoSuchKey</Code></Error>".getBytes(UTF_8) : b);
	}

	// ---------------------------------------------------------------- helpers

	static void send(HttpExchange x, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : (body instanceof JsonElement ? G.toJson((JsonElement) body) : String.valueOf(body)).getBytes(UTF_8);
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		if (!head) x.getResponseBody().write(b);
	}

	/** A JSON object from name, value pairs; null values are left out. */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
		return j;
	}

	static JsonObject merge(JsonObject to, JsonElement from) {
		from.getAsJsonObject().entrySet().forEach(e -> to.add(e.getKey(), e.getValue()));
		return to;
	}

	static JsonObject data(JsonObject d) {
		return o("data", d);
	}

	static JsonObject result(int result, String code, String message) {
		return data(o("result", result, "error", code == null ? null : o("error_code", code, "message", message)));
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return m;
	}

	/** A data file of a language folder, else of ja. */
	static Path file(String lang, String name) {
		Path f = DIR.resolve("data").resolve(lang).resolve(name);
		return Files.exists(f) ? f : DIR.resolve("data/ja").resolve(name);
	}

	static JsonObject json(String lang, String name) {
		try {
			return JsonParser.parseString(Files.readString(file(lang, name))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonArray arr(JsonObject o, String name) {
		return o.getAsJsonArray(name);
	}

	/** Rows of a CSV file of data/, comment lines left out. */
	static List<String[]> csv(String name) {
		try (Stream<String> s = Files.lines(DIR.resolve("data").resolve(name))) {
			return s.filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split(",", -1)).toList();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The language folders: those holding an outfit catalogue. */
	static List<String> langs() {
		try (Stream<Path> s = Files.list(DIR.resolve("data"))) {
			return s.filter(d -> Files.exists(d.resolve("coordinates.json"))).map(d -> d.getFileName().toString()).sorted().toList();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return LocalDateTime.now(JST).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** When a data file last changed, JST "yyyy-MM-dd HH:mm:ss". */
	static String stamp(Path f) {
		try {
			Instant t = Files.getLastModifiedTime(f).toInstant();
			return LocalDateTime.ofInstant(t, JST).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte c : b) s.append(String.format("%02x", c & 0xff));
		return s.toString();
	}

	private static String pem(byte[] pkcs8) {
		return "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(pkcs8) + "\n-----END PRIVATE KEY-----\n";
	}

	/** The format the app's CryptoAES reads: Base64(IV + AES/CBC/PKCS5 ciphertext), key SHA-256 of the API key. */
	static String encrypt(String value) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(API_KEY.getBytes(UTF_8)), "AES"), new IvParameterSpec(iv));
			byte[] enc = c.doFinal(value.getBytes(UTF_8)), all = new byte[16 + enc.length];
			System.arraycopy(iv, 0, all, 0, 16);
			System.arraycopy(enc, 0, all, 16, enc.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
