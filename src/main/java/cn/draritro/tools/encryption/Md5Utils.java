/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as lowercase hex text.
 */
package cn.draritro.tools.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Utils {

    private Md5Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * MD5摘要
     *
     * @return 32位小写十六进制字符串
     */
    public static String encodeByMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte non-negative, so a byte of 0xAB prints as "ab",
                // and %02x pads 0x05 to "05"; every byte gives exactly two characters, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
