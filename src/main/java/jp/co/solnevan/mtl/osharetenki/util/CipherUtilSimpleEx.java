/*
 * Encrypts and decrypts strings with AES using a key picked by index from a shared key table,
 * exchanging ciphertext as lowercase hex text. encrypt turns the text into bytes, encrypts them
 * and hex-encodes the result, and decrypt runs those steps in reverse. Null or empty input comes
 * back unchanged. Failures are wrapped in RuntimeException, except that decrypt turns a missing
 * algorithm into R2SystemException.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solnevan.mtl.osharetenki.api.APIConstants;

import calvizo.core.exception.R2SystemException;

/**
 * AESでの暗号化/復号化、バイト配列と16進文字列の変換を行う
 */
public class CipherUtilSimpleEx {
    /**
     * 暗号化の鍵インデックス
     */
    public static final int API_KEY_INDEX = 2;

    /**
     * 鍵に指定するアルゴリズム名
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 暗号化
     * 
     * @param plainText
     *            暗号化したい文字列
     * @param keyIndex
     *            暗号化キーのインデックス
     * @return String 暗号化した文字列（16進表記）
     * @throws RuntimeException
     *             暗号化に失敗した
     */
    public static String encrypt(String plainText, int keyIndex) {
    	
    	// Null or empty text is returned as is, so a null argument gives null back.
    	if(TextUtils.isEmpty(plainText)){
    		return plainText;
    	}

        try {
            Cipher cipher = Cipher.getInstance("AES");
            // The key bytes come from the table entry at keyIndex; an index outside the table
            // throws inside the try and is wrapped below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    getKey(keyIndex), ALGORITHM));
            // Pairs with StringUtilEx.toString in decrypt for the conversion between text and
            // bytes.
            byte[] srcBytes = StringUtilEx.getBytes(plainText);
            return hex2String(cipher.doFinal(srcBytes));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 復号化
     *
     * @param cipherText
     *            復号化したい文字列（16進表記）
     * @param keyIndex
     *            復号化キーのインデックス
     * @return String 復号化した文字列
     * @throws R2SystemException
     *             アルゴリズムが見つからなかった
     * @throws RuntimeException
     *             復号化に失敗した
     */
    public static String decrypt(String cipherText, int keyIndex) throws R2SystemException {
    	
    	if(TextUtils.isEmpty(cipherText)){
    		return cipherText;
    	}

         try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    getKey(keyIndex), ALGORITHM));
            byte[] srcBytes = string2Hex(cipherText);
            return StringUtilEx.toString(cipher.doFinal(srcBytes));
        } catch (NoSuchAlgorithmException e) {
            // Only a missing algorithm becomes the checked exception; malformed hex, a wrong key
            // or bad padding surface as RuntimeException.
            throw new R2SystemException(e.getMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 鍵の取得する<br>
     * (ここではAPIConstantsのKEYSを使用)
     * 
     * @param idx
     *            鍵のインデックス
     * @return byte[] 鍵を返す
     */
    private static byte[] getKey(int idx) {
        return APIConstants.KEYS[idx];
    }

    /**
     * byte配列<->string<br>
     * byte配列から16進文字列に変換
     * 
     * @param byteData byte配列
     * @return String 16進文字列
     */
    private static String hex2String(byte[] byteData) {

        // Each byte becomes two hex characters, so 64 bytes fill the initial capacity exactly.
        final StringBuilder sb = new StringBuilder(128);
        for (final byte b : byteData) {
            // Masking with 0xff turns negative bytes into 0 to 255; e.g. byte -1 becomes 255 and
            // prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * 
     * string<->byte配列<br>
     * 16進文字列からbyte配列に変換
     * 
     * @param src 16進文字列
     * @return byte[] byte配列
     */
    private static byte[] string2Hex(String src) {

        // Odd-length input drops its last character because length / 2 rounds down; e.g. 5
        // characters give 2 bytes.
        byte[] dat = new byte[src.length() / 2];

        int j = 0;
        for (int i = 0; i < dat.length; i++) {
            // Each pair of characters is parsed in base 16; e.g. "a0" gives 160, which the cast
            // stores as -96.
            dat[i] = (byte) (Integer.parseInt(src.substring(j, j + 2), 16));
            j = j + 2;
        }

        return dat;
    }
}
