package com.cydevex.sdk.callback;

import android.app.Dialog;

/**
 * 弹出框显示接口
 */
public interface DialogCallback {
    /**
     * 显示弹出框
     */
    void show(Dialog dialog);

    /**
     * 带消息内容的显示
     */
	void showWithMessage(Dialog dialog, String msg);
}
