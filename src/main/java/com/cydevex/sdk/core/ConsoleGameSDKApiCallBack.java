package com.cydevex.sdk.core;

import android.app.Dialog;

/**
 * 包名：com.cydevex.sdk.core
 * 描述：SDK初始化回调
 */
public interface ConsoleGameSDKApiCallBack {
    /**
     * 初始化完成
     *
     * @param dialog 弹框
     * @param message 信息
     */
    public void initFinish(Dialog dialog, String message);
}
