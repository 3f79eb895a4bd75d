/*
 * Encrypts and decrypts UTF-8 strings with AES and carries the ciphertext as URL-safe Base64 with
 * no line breaks. Each call builds a fresh Cipher from the key string, and security exceptions are
 * rethrown as IllegalStateException.
 */
package cn.draritro.tools.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 * AES/ECB/PKCS5Padding，密钥为16个字符的UTF-8字节，密文为URL安全的Base64（不换行），可直接放入URL
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 加密
     *
     * @param plain 明文
     * @param key   16位密钥
     * @return URL安全的Base64密文
     */
    public static String encrypt(String plain, String key) {
        try {
            // plain must not be null. Its UTF-8 bytes are padded up to a multiple of 16, so a
            // 5-byte text gives 16 bytes and 24 Base64 characters ending in padding.
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /**
     * 解密
     *
     * @param cipherText URL安全的Base64密文
     * @param key        16位密钥
     * @return 明文
     */
    public static String decrypt(String cipherText, String key) {
        try {
            // Malformed Base64 raises IllegalArgumentException, which is not caught here. A wrong
            // key or damaged ciphertext that fails the padding check is rethrown as
            // IllegalStateException.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.URL_SAFE | Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes must number 16, 24 or 32; any other length makes init throw
        // InvalidKeyException, which callers see as IllegalStateException. Sixteen non-ASCII
        // characters encode to more than 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
