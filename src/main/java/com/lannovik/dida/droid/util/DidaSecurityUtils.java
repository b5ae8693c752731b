package com.lannovik.dida.droid.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安全工具类, 提供SHA-1摘要计算
 *
 */
public class DidaSecurityUtils {

    private static final String KEY_SHA = "SHA-1";

    /**
     * 进行SHA-1加密
     *
     * @param content 待加密的string内容
     * @return 加密后的string
     */
    public static String encryptSha(String content) {
        // Null input gives null. The result is also null if SHA-1 is unavailable.
        if (content == null) {
            return null;
        }
        String encodeStr = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance(KEY_SHA);
            try {
                // Hashes the ISO-8859-1 bytes; changing the charset would change the hex produced
                // for any non-ASCII input.
                mDigest.update(content.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] sha = mDigest.digest();
            encodeStr = toHex(sha);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encodeStr;
    }

    /**
     * Lowercase digits, so the output is always lowercase hex.
     */
    private static final String HEX = "0123456789abcdef";

    private DidaSecurityUtils() {
    }

    /**
     * Turns array of bytes into string representing each byte as unsigned hex
     * number.
     *
     * @param buf Array of bytes to convert to hex string
     * @return Generated hex string
     */
    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        // Two characters per byte: a 20-byte SHA-1 digest gives a 40-character string.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {

        // The masks undo sign extension. For byte -1, (b >> 4) is -1 and & 0x0f makes it 15,
        // giving "ff".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));

    }

}
