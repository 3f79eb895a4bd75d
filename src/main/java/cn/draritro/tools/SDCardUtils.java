/*
 * Returns the external storage root as an absolute path with a trailing separator, so callers can
 * append a file name directly.
 */
package cn.draritro.tools;

import android.os.Environment;

import java.io.File;

/**
 * SD卡工具类
 * 注意：LogUtils的静态初始化会调用此类，这里不能打印LogUtils日志
 */
public class SDCardUtils {

    private SDCardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取SD卡路径，以路径分隔符结尾
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
