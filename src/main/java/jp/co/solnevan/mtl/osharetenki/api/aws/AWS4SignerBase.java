package jp.co.solnevan.mtl.osharetenki.api.aws;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of AWS Signature Version 4 that every signer shares: the request to sign, the dates in
 * UTC and the canonical forms of path, query and headers, plus SHA-256 and HMAC.
 */
public abstract class AWS4SignerBase {

	protected URL endpointUrl;
	protected String httpMethod;
	protected String serviceName;
	protected String regionName;

	/** x-amz-date form, e.g. 20240131T235959Z. */
	protected final SimpleDateFormat dateTimeFormat;
	/** Date of the credential scope, e.g. 20240131. */
	protected final SimpleDateFormat dateStampFormat;

	public AWS4SignerBase(URL endpointUrl, String httpMethod, String serviceName, String regionName) {
		this.endpointUrl = endpointUrl;
		this.httpMethod = httpMethod;
		this.serviceName = serviceName;
		this.regionName = regionName;

		dateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		dateTimeFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
		dateStampFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		dateStampFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}

	/** The header names, lower case, sorted and joined by ';'. */
	protected static String getCanonicalizeHeaderNames(Map<String, String> headers) {
		StringBuilder sb = new StringBuilder();
		for (String name : sortedLowerCase(headers).keySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * One "name:value\n" line per header, names lower case and sorted, values trimmed with inner
	 * runs of spaces reduced to one.
	 */
	protected static String getCanonicalizedHeaderString(Map<String, String> headers) {
		if (headers == null || headers.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sortedLowerCase(headers).entrySet()) {
			sb.append(e.getKey()).append(':').append(e.getValue().replaceAll("\\s+", " ").trim()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The lines of the canonical request: method, path, query, headers, signed header names and
	 * the hash of the body.
	 */
	protected static String getCanonicalRequest(URL endpoint, String httpMethod, String queryParameters,
			String canonicalizedHeaderNames, String canonicalizedHeaders, String bodyHash) {
		return httpMethod + "\n"
				+ getCanonicalizedResourcePath(endpoint) + "\n"
				+ queryParameters + "\n"
				+ canonicalizedHeaders + "\n"
				+ canonicalizedHeaderNames + "\n"
				+ bodyHash;
	}

	/** The URL path with each segment encoded; "/" when the path is empty. */
	private static String getCanonicalizedResourcePath(URL endpoint) {
		String path = endpoint == null ? "" : endpoint.getPath();
		if (path == null || path.isEmpty()) {
			return "/";
		}
		String encoded = urlEncode(path).replace("%2F", "/");
		return encoded.startsWith("/") ? encoded : "/" + encoded;
	}

	/** The parameters encoded, sorted by name and joined as name=value&... */
	protected static String getCanonicalizedQueryString(Map<String, String> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			return "";
		}
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sorted.put(urlEncode(e.getKey()), urlEncode(e.getValue()));
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** scheme-algorithm, the date-time, the scope and the hex SHA-256 of the canonical request. */
	protected static String getStringToSign(String scheme, String algorithm, String dateTime, String scope,
			String canonicalRequest) {
		return scheme + "-" + algorithm + "\n"
				+ dateTime + "\n"
				+ scope + "\n"
				+ BinaryUtils.toHex(hash(canonicalRequest));
	}

	/** SHA-256 of the UTF-8 text. */
	private static byte[] hash(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("Unable to compute hash: " + e.getMessage(), e);
		}
	}

	/** MAC of the UTF-8 text with key, e.g. algorithm "HmacSHA256". */
	protected static byte[] sign(String stringData, byte[] key, String algorithm) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(stringData.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("Unable to calculate a request signature: " + e.getMessage(), e);
		}
	}

	/** Percent-encoding of RFC 3986: space as %20, '*' as %2A, '~' kept. */
	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static TreeMap<String, String> sortedLowerCase(Map<String, String> headers) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				sorted.put(e.getKey().toLowerCase(Locale.US), e.getValue());
			}
		}
		return sorted;
	}
}
