/*
 * Thin wrapper over Android's Base64 codec: encoding always yields a single line, and decoding
 * uses the default flags.
 */
package cn.draritro.tools.encryption;

import android.util.Base64;

/**
 * Base64工具类（不换行）
 * 注意：LogUtils会调用此类，这里不能再打印LogUtils日志
 */
public class Base64Utils {

    private Base64Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /** 编码为一行Base64字符串 */
    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** 解码Base64字符串 */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
