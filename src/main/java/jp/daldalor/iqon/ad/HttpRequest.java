package jp.daldalor.iqon.ad;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GET request of the ad library, either to a path on the platform domain with query
 * parameters, or to a full URL (impression and click beacons). Call it off the main thread.
 */
public class HttpRequest {

	private static final int TIMEOUT_MS = 10000;

	private final String domain;
	private String path = "";
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private String userAgent;
	private int responseCode;
	private String response;

	/** A request to a full URL given to executeGet(String). */
	public HttpRequest() {
		this(null);
	}

	/** A request to a path on domain (host name, https). */
	public HttpRequest(String domain) {
		this.domain = domain;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Adds a query parameter; a null value is left out. */
	public void setParam(String name, Object value) {
		if (value != null) {
			params.put(name, value);
		}
	}

	public void setUserAgentString(String userAgent) {
		this.userAgent = userAgent;
	}

	/** GET https://domain/path?params. */
	public void executeGet() throws IOException {
		StringBuilder url = new StringBuilder("https://").append(domain).append('/').append(path);
		char separator = '?';
		for (Map.Entry<String, Object> e : params.entrySet()) {
			url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			separator = '&';
		}
		executeGet(url.toString());
	}

	/** GET url; the status and body are kept for getResponseCode and getJSONResponse. */
	public void executeGet(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			responseCode = connection.getResponseCode();
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			response = body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** HTTP status of the last executeGet, 0 before any. */
	public int getResponseCode() {
		return responseCode;
	}

	public JSONObject getJSONResponse() throws JSONException {
		return new JSONObject(response);
	}
}
