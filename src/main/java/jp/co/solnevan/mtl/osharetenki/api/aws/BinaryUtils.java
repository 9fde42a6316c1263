package jp.co.solnevan.mtl.osharetenki.api.aws;

import java.util.Locale;

public class BinaryUtils
{
    /**
     * Converts byte data to a Hex-encoded string.
     *
     * @param data
     *            data to hex encode.
     * @return hex-encoded string.
     */
    public static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            // toHexString sign-extends the byte. For example, 10 gives "a" and is padded to "0a",
            // and -1 gives "ffffffff" and is cut to its last two characters, "ff".
            String hex = Integer.toHexString(data[i]);
            if (hex.length() == 1)
            {
                // Append leading zero.
                sb.append("0");
            }
            else if (hex.length() == 8)
            {
                // Remove ff prefix from negative numbers.
                hex = hex.substring(6);
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Converts a Hex-encoded data string to the original byte data.
     *
     * @param hexData
     *            hex-encoded data to decode.
     * @return decoded data from the hex string.
     */
    public static byte[] fromHex(String hexData) {
        // Two hex characters make one byte; for example, "0aff" gives {0x0a, (byte) 0xff}. Values
        // above 127 wrap to negative through the byte cast.
        byte[] result = new byte[(hexData.length() + 1) / 2];
        String hexNumber = null;
        int stringOffset = 0;
        int byteOffset = 0;
        while (stringOffset < hexData.length()) {
            hexNumber = hexData.substring(stringOffset, stringOffset + 2);
            stringOffset += 2;
            result[byteOffset++] = (byte) Integer.parseInt(hexNumber, 16);
        }
        return result;
    }
}
