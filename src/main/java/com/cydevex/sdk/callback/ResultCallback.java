package com.cydevex.sdk.callback;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    /**
     * 成功
     */
    void onSuccess(String code, String message);

    /**
     * 失败
     */
    void onFailure(String code, String message);
}
