package com.cydevex.sdk.callback;

/**
 * 链接回调接口
 */
public interface UrlCallback {
    /**
     * 链接被选中
     */
    void onUrlSelected(String url);
}
