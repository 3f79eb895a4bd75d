/*
 * Static 500 ms debounce shared by every caller in the process.
 */
package com.cydevex.sdk.utils;

/**
 * 渠道SDK的防重复点击，计时与通用层的 ClickGuard 分开
 */
public class ClickGuard {
    /**
     * Starts at 0, so the first call passes; rejected calls also reset it, so steady rapid taps
     * stay blocked.
     */
    private static long lastClickTime;

    /**
     * @return 距上次调用超过500毫秒时为 true；每次调用都会记录时间
     */
    public synchronized static boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        boolean result = curClickTime - lastClickTime > 500;
        lastClickTime = curClickTime;
        return result;
    }
}
