/*
 * Decrypts the values returned by /api/get_keys: the Base64 input is split into a 16-byte IV and
 * an AES-CBC ciphertext, and the AES key is the SHA-256 of the key string.
 */
package jp.co.solnevan.mtl.osharetenki.cloudfront;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * /api/get_keysが返す各キーの復号化を行う。
 * 形式: Base64( IV(16バイト) + AES/CBC/PKCS5Paddingの暗号文 )。AESの鍵は鍵文字列(UTF-8)のSHA-256。
 * サーバー側も同じ形式で暗号化する。
 */
public class CryptoAES {

	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

	/**
	 * Equal to the AES block size, which CBC needs as IV length.
	 */
	private static final int IV_LENGTH = 16;

	/**
	 * 復号化
	 *
	 * @param value 暗号化済みの値（Base64）
	 * @param key 鍵文字列（APIキー）
	 * @return 復号化した文字列
	 * @throws GeneralSecurityException 復号化に失敗した
	 */
	public static String decrypt(String value, String key) throws GeneralSecurityException {
		// Bad Base64 raises IllegalArgumentException here, not GeneralSecurityException.
		byte[] data = Base64.getDecoder().decode(value);
		// SHA-256 always gives 32 bytes, so any key string yields an AES-256 key.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// Input shorter than 16 bytes cannot supply an IV, and IvParameterSpec then throws
		// IllegalArgumentException.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
		// Example: 48 decoded bytes are a 16-byte IV and 32 bytes of ciphertext, giving at most 31
		// bytes of text after the padding is removed. A wrong key usually fails here with
		// BadPaddingException.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
