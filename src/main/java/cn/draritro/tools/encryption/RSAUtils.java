/*
 * Loads an RSA public key from Base64 X.509 text and encrypts data of any length with it. The key
 * text is decoded through Base64Utils, and encryptData splits the input into PKCS#1 v1.5 blocks,
 * encrypts each block separately and concatenates the ciphertexts.
 */
package cn.draritro.tools.encryption;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密工具类
 * 注意：LogUtils会调用此类，这里不能再打印LogUtils日志
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 从Base64字符串（X.509格式）加载公钥
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Utils.decode(publicKeyStr));
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    /**
     * 用公钥加密，数据按块加密后拼接（PKCS1每块最多为密钥字节数-11）
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding uses 11 bytes of every block, so a 2048-bit key gives 256 - 11 = 245
        // plaintext bytes per block, while each encrypted block is a full 256 bytes.
        int blockSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // The last block takes only what remains; for example, 300 bytes with 245-byte blocks
            // become 245 then 55.
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
