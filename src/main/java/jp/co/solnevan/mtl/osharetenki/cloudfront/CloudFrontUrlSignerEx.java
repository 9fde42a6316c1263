/*
 * Builds a CloudFront signed URL with a canned policy. The resource URL and the expiry in epoch
 * seconds form the policy JSON, which is signed with SHA1withRSA using a PKCS#8 RSA key. The
 * signature is turned into CloudFront's URL-safe Base64 and appended with the expiry and key pair
 * ID. Key and signing errors reach the caller as InvalidKeySpecException.
 */
package jp.co.solnevan.mtl.osharetenki.cloudfront;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

/**
 * CloudFrontの署名付きURL（既定ポリシー）を作る。
 * URLにExpires、Signature、Key-Pair-Idを付ける。Signatureはポリシー
 * {"Statement":[{"Resource":"URL","Condition":{"DateLessThan":{"AWS:EpochTime":有効期限}}}]}
 * のSHA1withRSA署名を、CloudFront用のBase64（'+'→'-'、'='→'_'、'/'→'~'）にしたもの。
 */
public class CloudFrontUrlSignerEx {

	/** プロトコル */
	public enum Protocol {
		/**
		 * The constant's name is put into the URL as the scheme, because protocol + "://" uses
		 * toString().
		 */
		http, https
	}

	/**
	 * 署名付きURLを取得する．
	 *
	 * @param protocol プロトコル
	 * @param distributionDomain ディストリビューションのドメイン
	 * @param privateKey RSA秘密鍵（PKCS#8、PEMまたはBase64）
	 * @param s3ObjectKey オブジェクト名
	 * @param keyPairId キーペアID
	 * @param dateLessThan 有効期限
	 * @return 署名付きURL
	 * @throws InvalidKeySpecException 秘密鍵が不正
	 * @throws IOException URLを作れない
	 */
	public static String getSignedURLWithCannedPolicy(Protocol protocol, String distributionDomain, String privateKey,
			String s3ObjectKey, String keyPairId, Date dateLessThan) throws InvalidKeySpecException, IOException {
		// The object key is joined unencoded after a "/", so it must already be in the form used
		// in the URL.
		String resourceUrl = protocol + "://" + distributionDomain + "/" + s3ObjectKey;
		// Milliseconds are truncated to whole seconds, e.g. 1700000000999 gives 1700000000.
		long expires = dateLessThan.getTime() / 1000;
		// For a canned policy CloudFront rebuilds this JSON from the URL and Expires, so it is
		// written without spaces in this exact field order.
		String policy = "{\"Statement\":[{\"Resource\":\"" + resourceUrl
				+ "\",\"Condition\":{\"DateLessThan\":{\"AWS:EpochTime\":" + expires + "}}}]}";
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(loadPrivateKey(privateKey));
			signature.update(policy.getBytes(StandardCharsets.UTF_8));
			// "&" is used when the URL already has a query. The key pair ID is appended unencoded.
			return resourceUrl + (resourceUrl.indexOf('?') < 0 ? "?" : "&") + "Expires=" + expires
					+ "&Signature=" + makeBytesUrlSafe(signature.sign()) + "&Key-Pair-Id=" + keyPairId;
		} catch (InvalidKeySpecException e) {
			// Rethrown unchanged so that it is not wrapped a second time by the broader catch
			// below.
			throw e;
		} catch (GeneralSecurityException e) {
			// Other failures (missing algorithm, unusable key, signing error) are wrapped, so
			// callers handle one checked type.
			throw new InvalidKeySpecException(e);
		}
	}

	/**
	 * PEMの見出し行と空白を除き、PKCS#8のRSA秘密鍵として読む。
	 */
	private static PrivateKey loadPrivateKey(String pem) throws GeneralSecurityException {
		// Removes "-----...-----" marker lines and all whitespace, so both PEM and bare Base64
		// work. A PKCS#1 body also loses its markers but is not PKCS#8, so generatePrivate rejects
		// it.
		String base64 = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
		} catch (IllegalArgumentException e) {
			// Invalid Base64 raises IllegalArgumentException, which is turned into the checked
			// type the caller expects.
			throw new InvalidKeySpecException(e);
		}
	}

	private static String makeBytesUrlSafe(byte[] bytes) {
		// Each character is swapped on its own, e.g. "ab+/=" becomes "ab-~_".
		return Base64.getEncoder().encodeToString(bytes).replace('+', '-').replace('=', '_').replace('/', '~');
	}
}
